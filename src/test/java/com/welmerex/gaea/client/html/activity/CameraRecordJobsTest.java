/*
 * Drives the media sample's camera and recording pages through the host activity and its child
 * activities. The PictureCamera shadow makes photos of a chosen size and can make the preview
 * fail. openSampleApp launches the sample before each test, page scripts start child activities
 * for a result, and returnResult hands each child's result back to host so the page sees it. The
 * tests trigger the SurfaceView callbacks themselves through surface.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welmerex.gaea.client.html.PageTestSupport.installSample;
import static com.welmerex.gaea.client.html.PageTestSupport.page;
import static com.welmerex.gaea.client.html.PageTestSupport.settle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.RecordListViewAdappter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 示例应用 media@welmerex 的页面脚本拍照、打开录音列表，结果经宿主交回脚本。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraRecordJobsTest.PictureCamera.class)
public class CameraRecordJobsTest {

	/** 相机的影子拍下一张 400 宽、height_ 高的 JPEG；failDisplay_ 时接不上预览 */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * Static so a test can set them before the code under test opens its own Camera; they keep
		 * their values across tests, so each test that relies on one assigns it.
		 */
		static int height_;
		static boolean failDisplay_;

		@Implementation
		protected void setPreviewDisplay(SurfaceHolder holder) {
			// The IOException goes through raise, so a checked exception leaves this method even
			// though its signature declares none.
			if (failDisplay_)
				PictureCamera.<RuntimeException>raise(new java.io.IOException("no preview"));
			super.setPreviewDisplay(holder);
		}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> void raise(Throwable t) throws T {
			throw (T) t;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A blank 400 by height_ bitmap compressed at quality 90; only the jpeg callback gets
			// it, and shutter and raw are ignored.
			Bitmap.createBitmap(400, height_, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * Host activity built in openSampleApp; results from child activities are fed back to it.
	 */
	private GaeaAndroid host;

	@Before
	public void openSampleApp() throws Exception {
		installSample("media@welmerex");
		Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		// Opening the app may start several activities from welcome, so the loop below skips
		// started intents until the one for the host activity.
		Utils.openApp("media@welmerex", welcome);
		settle();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		while (!GaeaAndroid.class.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(welcome).getNextStartedActivity();
		host = Robolectric.buildActivity(GaeaAndroid.class, next).setup().get();
		settle();
	}

	/** 子 Activity 的结果交回宿主（宿主只把 RESULT_OK 交给 GaeaProcessor） */
	private void returnResult(IntentForResult started, Activity child) throws InterruptedException {
		shadowOf(host).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	@Test
	public void pageTakesAPhotoWithTheBackCameraAndShowsIt() throws Exception {
		backAndFrontCameras();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HtmlPage home = page();
		// Both shots are saved to this one path.
		String path = Utils.getSysFilePath("sys:data/photo/media.jpg");
		com.welmerex.gaea.client.html.view.View img = home.getElementById("photo");
		// 第二张存到同一路径，页面显示的是刚拍的这张
		for (int height : new int[] { 300, 200 }) {
			PictureCamera.height_ = height;
			Thread.sleep(1100); // 一秒内再按快门不算
			home.js_.callJSFunction("shoot()");
			IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
			assertEquals(CustCameraActivity.class.getName(), started.intent.getComponent().getClassName());

			CustCameraActivity cam = Robolectric.buildActivity(CustCameraActivity.class, started.intent).setup().get();
			surface(cam, true);
			// 找到了前置摄像头（切换按钮还在），打开的是后置的 0 号
			assertEquals(0, ShadowCamera.getLastOpenedCameraId());
			assertEquals(android.view.View.VISIBLE, cam.findViewById(R.id.switch_camera).getVisibility());
			assertFalse(cam.isFinishing());

			// takePhoto reaches the shadow's takePicture, and savePhoto finishes the screen, which
			// then holds the result passed back to host.
			cam.findViewById(R.id.takePhoto).performClick();
			cam.findViewById(R.id.savePhoto).performClick();
			assertTrue(cam.isFinishing());
			returnResult(started, cam);

			// The 400 px wide shot is saved 320 wide, so heights scale by 320/400.
			assertEquals(320, BitmapFactory.decodeFile(path).getWidth());
			assertEquals(path, img.getAttributes().getAttribute_Str(253, ""));
			// The element shows half the scaled height: 300 gives 300*320/400 = 240, halved to
			// 120, and 200 gives 160, halved to 80; getting 80 on the second pass shows the new
			// photo was loaded.
			assertEquals(height * 320 / 400 / 2, img.viewHeight_);
		}
	}

	/** 0 号后置、1 号前置两个摄像头 */
	private static void backAndFrontCameras() {
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Registered with the shadow camera so the camera screen finds one back camera at id 0 and
		// one front camera at id 1.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
	}

	/** 从页面打开相机界面，画面建好 */
	private CustCameraActivity openCamera() throws Exception {
		// Storage is marked mounted before shooting, as in the photo test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		page().js_.callJSFunction("shoot()");
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		CustCameraActivity cam = Robolectric.buildActivity(CustCameraActivity.class, started.intent).setup().get();
		surface(cam, true);
		return cam;
	}

	private static void surface(CustCameraActivity cam, boolean created) {
		// The fake holder keeps the callbacks the activity registered; the list is copied so a
		// callback that adds or removes callbacks does not disturb the loop.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) cam.findViewById(R.id.cameraSurfaceView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			if (created)
				cb.surfaceCreated(holder);
			else
				cb.surfaceDestroyed(holder);
		}
	}

	@Test
	public void switchingToACameraWhosePreviewFailsLeavesTheScreenUp() throws Exception {
		backAndFrontCameras();
		CustCameraActivity cam = openCamera();
		// The first switch goes to the front camera, whose preview fails; the second, with
		// previews working again, must return to camera 0, and the screen must still be open after
		// both.
		PictureCamera.failDisplay_ = true;
		cam.findViewById(R.id.switch_camera).performClick();
		PictureCamera.failDisplay_ = false;
		cam.findViewById(R.id.switch_camera).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFalse(cam.isFinishing());
	}

	@Test
	public void aRetakeStillFollowsTheDevicesTurn() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added so the camera screen has a sensor to listen to.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		PictureCamera.height_ = 300;
		CustCameraActivity cam = openCamera();
		Thread.sleep(1100);
		cam.findViewById(R.id.takePhoto).performClick();
		// 拍完预览隐藏，画面销毁；重拍时再建
		surface(cam, false);
		Thread.sleep(1100);
		cam.findViewById(R.id.takePhoto).performClick();
		surface(cam, true);
		assertFalse(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void pageChoosesARecordingThatPlaysPausesAndResumes() throws Exception {
		// An empty file in the record folder; the media info added for its path gives it a 10000
		// ms length with no preparation delay, so the shadow player can play it.
		File rec = new File(Utils.getSysDirectory("data/record"), "a.amr");
		new FileOutputStream(rec).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getAbsolutePath()), new MediaInfo(10000, 0));
		ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every player created, to check that resuming reuses the first
		// one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Opens record.xhtml of the same sample straight from the current page, and settle lets it
		// become the active page.
		page().handleLinkOpen(new AttributeLink("record.xhtml", (short) 1, "media@welmerex"), null, false, host);
		settle();
		HtmlPage recordPage = page();
		recordPage.js_.callJSFunction("pick()");
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class, started.intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.record_list_view);
		RecordListViewAdappter adapter = (RecordListViewAdappter) lv.getAdapter();
		android.view.View row = adapter.getView(0, null, lv);

		// 播放、暂停、再点从暂停处接着放（同一个播放器）
		row.findViewById(R.id.record_right).performClick();
		// Advancing the main looper 2 seconds moves playback on, so the paused position is above
		// 0.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		row.findViewById(R.id.record_right).performClick();
		assertEquals(RecordListActivity.MEDIA_PAUSED, list.getStatus());
		int pausedAt = players.get(0).getCurrentPositionRaw();
		row.findViewById(R.id.record_right).performClick();
		assertEquals(RecordListActivity.MEDIA_RUNNING, list.getStatus());
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// The resumed position must be at least the paused one, which shows playback continued
		// from there on the same player.
		assertTrue(pausedAt > 0 && players.get(0).getCurrentPositionRaw() >= pausedAt);

		// 点行选中，确定交回它的路径
		lv.performItemClick(row, 0, 0);
		list.findViewById(R.id.record_list_ok).performClick();
		returnResult(started, list);
		assertEquals(rec.getAbsolutePath(), recordPage.get("record"));
	}
}
