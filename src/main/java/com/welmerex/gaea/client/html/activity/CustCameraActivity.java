/*
 * Runs a full-screen landscape camera that shows a preview, takes one JPEG photo, shows it for
 * review and writes it to a path the caller passes in. onCreate reads the intent extras and finds
 * the front and back camera indices by reflection. surfaceCreated opens and configures the camera
 * through openCamera, and surfaceChanged starts the preview and autofocus. The shutter button
 * moves camerastatus_ from INIT to PRECAPTURE on takePicture, jpegCallback moves it to CAPTURE,
 * and a retake returns it to INIT. An orientation listener turns sensor angles into 0, 90, 180 or
 * 270, which rotate the button icons and the captured photo, and clear() releases the camera
 * whenever the surface or activity goes away.
 */
package com.welmerex.gaea.client.html.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.ThumbnailUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.location.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the preview surface's SurfaceHolder callback, the click handler for the buttons and
 * thumbnail, and the touch handler that moves the focus frame and starts autofocus.
 */
public class CustCameraActivity extends Activity implements
		SurfaceHolder.Callback, OnClickListener, OnTouchListener {

	/**
	 * Values held in the cameraType field and compared with equals when switching cameras,
	 * rotating the photo and showing the focus frame.
	 */
	public static class CameraType
	{
		public static final String FRONT = "FRONT";
		public static final String BACK = "BACK";
	}
	/**
	 * Empty callback. interProcessCameraButton passes null for the shutter and raw callbacks, so
	 * only jpegCallback receives picture data.
	 */
	public final class ShutterCallback implements
			android.hardware.Camera.ShutterCallback {

		public void onShutter() {
		}

	}

	public final class RawPictureCallback implements PictureCallback {

		public void onPictureTaken(byte[] data, Camera cam) {

		}

	}

	/**
	 * Forwards autofocus results to the activity's onAutoFocus, which swaps the focus frame
	 * drawable.
	 */
	private final class AutoFocusCallback implements
			android.hardware.Camera.AutoFocusCallback {
		public void onAutoFocus(boolean success, Camera cam) {
			CustCameraActivity.this.onAutoFocus(success, cam);
		}
	}

	/**
	 * Display size in pixels, refreshed from the display metrics by moveFocusArea and by the
	 * orientation listener.
	 */
	private int screenAllWidth_;
	private int screenAllHeight_;
	ImageView imageview_;
	SurfaceView surfaceView_;
	SurfaceHolder surfaceHolder_;
	private Camera camera;
	/**
	 * Holds one of the CAMERASTATUS values. It starts at the int default 0, which is INIT.
	 */
	private int camerastatus_;
	private Parameters parameters;
	private FrameLayout takeFrame;
	/**
	 * Tells rotateImage whether to show a thumbnail of photoBitmap or the placeholder picture.
	 */
	private boolean isHaveCapture;
	/**
	 * The decoded and rotated capture, set by jpegCallback and written by savePhoto. A non-null
	 * value enables the save button.
	 */
	private Bitmap photoBitmap;
	private MyOrientationEventListener orientationListener;
	/**
	 * Latest quantized device orientation in degrees. It is used as a negative rotation for icons
	 * and for the displayed photo.
	 */
	private int currentOrientation = 0;
	/**
	 * The orientation the icons were last rotated to. jpegCallback uses it to rotate the captured
	 * photo.
	 */
	private int showingOrientation = 0;
	Thread mCameraOpenThread;

	private ImageView closePhoto;
	private ImageView focusImage;
	private ImageView switchCamera;
	private ImageView savePhoto;
	private ImageView tackPhoto;
	/**
	 * Target width from the "pwidth" extra. 0 means no subsampling on decode and no scaling on
	 * save.
	 */
	private int pwidth;

	/**
	 * Long and short sides of the display, set in onCreate and used as the target for preview size
	 * selection.
	 */
	private int videoSizeW = 0;
	private int videoSizeH = 0;

	// 图片存储路径
	private String rootPath;

	private boolean savealbum;

	/**
	 * Capture states. INIT is live preview, PRECAPTURE means a picture was requested, and CAPTURE
	 * means a photo is on screen.
	 */
	private class CAMERASTATUS {
		static final int INIT = 0;
		static final int PRECAPTURE = 0x1;
		static final int CAPTURE = 0x2;
	}
	
	/**
	 * -1 makes openCamera fall back to the no-argument Camera.open().
	 */
	private int camIdx = -1;
	private String cameraType = CustCameraActivity.CameraType.BACK;

	/**
	 * Static, so the one-second shutter debounce is shared across instances. The initial -1 lets
	 * the first press through.
	 */
	public static long currentTime = -1;

	private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

	protected final ShutterCallback mShutterCallback = new ShutterCallback();
	protected final RawPictureCallback mRawPictureCallback = new RawPictureCallback();

	/**
	 * Set in surfaceCreated before openCamera attaches the preview to it, so opening the camera
	 * must happen after the surface exists.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	
	private boolean infront = false;
	
	/**
	 * Indices stay -1 until findCameraIndices finds a camera with that facing.
	 */
	private int frontIndex = -1;    
	private int backIndex = -1;      		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, flag);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.camera);

		// The bundle is used without a null check, so the launching intent must carry these
		// extras.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		rootPath = bundle.getString("path");
		pwidth = bundle.getInt("pwidth");
		savealbum = bundle.getBoolean("savealbum");
		infront = bundle.getBoolean("infront");

		// The activity is fixed in landscape. The orientation listener handles icon rotation
		// instead of the layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		surfaceView_ = (SurfaceView) findViewById(R.id.cameraSurfaceView);
		surfaceView_.setBackgroundColor(Color.TRANSPARENT);
		surfaceView_.setOnTouchListener(this);
		surfaceHolder_ = surfaceView_.getHolder();
		surfaceHolder_.addCallback(this);
		surfaceHolder_.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder_.setKeepScreenOn(true);
		switchCamera = (ImageView) findViewById(R.id.switch_camera);
		switchCamera.setOnClickListener(this);
		tackPhoto = (ImageView) findViewById(R.id.takePhoto);
		tackPhoto.setOnClickListener(this);
		closePhoto = (ImageView) findViewById(R.id.closePhoto);
		closePhoto.setOnClickListener(this);
		savePhoto = (ImageView) findViewById(R.id.savePhoto);
		savePhoto.setOnClickListener(this);
		// Saving stays disabled until jpegCallback produces a bitmap.
		this.setSaveButtonEnable(false);
		imageview_ = (ImageView) findViewById(R.id.current_picture);
		imageview_.setOnClickListener(this);
		takeFrame = (FrameLayout) findViewById(R.id.takephoto_layout);
		focusImage = (ImageView) this.findViewById(R.id.focus_image);

		DisplayMetrics dMetric = this.getResources().getDisplayMetrics();
		int tempWidth = dMetric.widthPixels;
		int tempHeigth = dMetric.heightPixels;
		// For example, a display that reports 720 by 1280 gives videoSizeW 1280 and videoSizeH 720
		// whatever the current orientation.
		videoSizeW = Math.max(tempWidth, tempHeigth);
		videoSizeH = Math.min(tempWidth, tempHeigth);

		// The listener is enabled only when the device can report orientation. Otherwise the icons
		// keep their initial rotation.
		orientationListener = new MyOrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL);
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}
		
		/**
		 * 先寻找前置摄像头的Index
		 */
		findCameraIndices();
		
		/**
		 * 如果发现没有前置摄像头，禁止前置摄像头的打开，并隐藏摄像头切换按钮
		 */
		if(frontIndex < 0)
		{
			infront = false;
			switchCamera.setVisibility(View.GONE);
		}
			
		// With no front camera, infront was forced false, so this picks backIndex. If that is also
		// -1, openCamera uses the default camera.
		camIdx = infront ? frontIndex : backIndex;
		if( infront )
		{
			cameraType = CustCameraActivity.CameraType.FRONT;
		}
		
		isHaveCapture = false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_camera:
		{
			// Only one camera can be open at a time, so the current one is stopped and released
			// before the other index is opened. The focus frame is hidden for the front camera.
			if (this.cameraType.equals(CustCameraActivity.CameraType.BACK)) {
				focusImage.setVisibility(View.GONE);
				// This branch is reachable only when frontIndex was found, because onCreate hides
				// the switch button otherwise.
				camIdx = frontIndex;
				this.cameraType = CustCameraActivity.CameraType.FRONT;
			} else {
				// The frame is shown again only in INIT, so it does not cover a photo under
				// review.
				if (camerastatus_ == CAMERASTATUS.INIT) {
					focusImage.setVisibility(View.VISIBLE);
				}
				camIdx = backIndex;
				this.cameraType = CustCameraActivity.CameraType.BACK;
			}
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			openCamera(camIdx);
			// openCamera leaves camera null when the preview cannot be attached.
			if (camera != null) {
				camera.startPreview();
				setAutoFocus();
			}
		}
			break;
		case R.id.savePhoto: {
			// savePhoto sets the result on success, then clear releases the camera before the
			// activity finishes.
			if (photoBitmap != null) {
				savePhoto();
				clear(); 
				finish();
			}
		}
			break;
		case R.id.takePhoto:
			interProcessCameraButton();
			break;
		// Closes without setting a result in this branch.
		case R.id.closePhoto:	
			clear();
			finish();
			break;		
		}
	}

	public void setSaveButtonEnable(boolean show) {	
		savePhoto.setEnabled(show);
	}

	void openCamera(int camIdx)
	{

		try {
			// When a camera is already open, opening is skipped but the preview display and
			// parameters are still applied below.
			if (camera == null) {
				if (camIdx >= 0) {
					// open(int) is found by reflection as the method named open that takes one
					// parameter. It is static, so the receiver argument is ignored.
					Class<?> cameraClass = Class.forName("android.hardware.Camera");					
					// The first declared method named open with one parameter is used.
					// getDeclaredMethods returns methods in no fixed order.
					Method[] methods = cameraClass.getDeclaredMethods();
					for (Method method : methods) {
						String methodName = method.getName();
						// 反射调用带参数的 open(int)
						Class<?>[] parTypes = method.getParameterTypes();
						if (methodName.equals("open") && parTypes.length == 1) {
							camera = (Camera) method.invoke(cameraClass, camIdx);
							break;
						}				
					}
					
				} else {
					// No index was found, so the no-argument open gives the device's default
					// camera.
					camera = Camera.open();
					
				}
			}
		} catch (Exception e) {						
			Toast.makeText(this, "系统不支持拍摄，请原谅", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		try {
			// Attaches the preview to the holder stored by surfaceCreated.
			camera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			camera.release();
			camera = null;
			return;
		}

		parameters = camera.getParameters();
		List<Size> previewSizes = parameters.getSupportedPreviewSizes();
		Size optimalSize = getOptimalPreviewSize(previewSizes, videoSizeW, videoSizeH);
		
		// Falls back to the screen size when the camera reports no preview sizes.
		int photoWidth = videoSizeW;
		int photoHeight = videoSizeH;
		if (null != optimalSize){
			photoWidth = optimalSize.width;
			photoHeight = optimalSize.height;
		}
		// The surface takes the chosen preview width and the screen's short side, centered. For
		// example, a 960 by 720 preview on a 1280 by 720 screen leaves bands at both sides.
		FrameLayout.LayoutParams layoutpm = new FrameLayout.LayoutParams(photoWidth,
				videoSizeH);
		layoutpm.gravity = Gravity.CENTER;
		surfaceView_.setLayoutParams(layoutpm);

		parameters.setPreviewSize(photoWidth, photoHeight);		

		String phonemodel = Global.getGlobal().getPhoneModel();
		
		// For these two model strings, the picture size is forced to the preview size. Other
		// models set it only when the supported picture sizes contain that exact size, otherwise
		// the camera's default stays.
		if ("5855".equals(phonemodel)
				|| "huawei c8812".equals(phonemodel)) {
			parameters.setPictureSize(photoWidth, photoHeight);
		} else {
			List pictureSizes = parameters.getSupportedPictureSizes();
			if (pictureSizes != null && pictureSizes.size() > 0) {
				Iterator iterator = pictureSizes.iterator();
				while (iterator.hasNext()) {
					Size size = (Size) iterator.next();
					if (size.width != photoWidth || size.height != photoHeight){
						continue;
					}
					parameters.setPictureSize(photoWidth, photoHeight);
					break;
				}
			}
		}

		parameters.set("jpeg-quality", 100);
		List<String> flashModes = parameters.getSupportedFlashModes();
		// Auto flash is set only when the camera lists it. The parameters are applied in both
		// branches.
		if ((flashModes == null) || !flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)){
			camera.setParameters(parameters);
			return;
		}
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		camera.setParameters(parameters);

	}

	/**
	 * Returns rootPath when the write succeeds and null otherwise. With no mounted external
	 * storage it returns null without a toast, and the save button stays enabled.
	 */
	private String savePhoto() {
		boolean isSavePhotoOK = false;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// With pwidth 0, or a bitmap no wider than pwidth, the photo is written at quality 85.
			// A wider bitmap is scaled by DrawableUtil with pwidth as the width.
			if (pwidth == 0) {
				isSavePhotoOK = DrawableUtil.saveBitmap(photoBitmap, 85, rootPath);
			} else {
				if (pwidth < photoBitmap.getWidth()) {
					isSavePhotoOK = DrawableUtil.scaleAndSaveBitmap(photoBitmap, rootPath, pwidth, 0, 85);
				} else {
					isSavePhotoOK = DrawableUtil.saveBitmap(photoBitmap, 85, rootPath);
				}
			}
			// Disabled whatever the outcome, so one save runs per capture.
			this.setSaveButtonEnable(false);
			if(isSavePhotoOK){
				// The extra is added to the activity's own intent, which is then handed back as
				// the result data.
				getIntent().putExtra("value", rootPath);
				// The path is returned to the caller under "value".
				setResult(RESULT_OK, getIntent());				
				return rootPath;
			}else{
				Toast.makeText(this, "数据保存失败，请原谅", Toast.LENGTH_LONG)
				.show();
			}
		}
		return null;

	}

	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		Log.i("surfaceChanged----------------------");
		// The camera is opened in surfaceCreated. Here the focus frame is reset to the centre, and
		// preview and autofocus start. Failures are only logged.
		if(null != camera)
		{
			try {		
				if (this.cameraType.equals(CustCameraActivity.CameraType.BACK)) {
					focusImage.setVisibility(View.VISIBLE);
				}
				moveFocusArea(null, false);
				camera.startPreview();
				setAutoFocus();
			} catch (Exception e) {
				Log.e("surfaceChanged exception ="+e.getMessage());
			}
		}		
	}

	public void surfaceCreated(SurfaceHolder holder) {			
		Log.i("surfaceCreated--------------------------");
		// Stored before openCamera, because openCamera passes it to setPreviewDisplay.
		mSurfaceHolder = holder;		
		openCamera(camIdx);
		// clear() disabled the listener when the surface was destroyed, for example on a retake.
		if (orientationListener != null && orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Hiding the SurfaceView after a capture also destroys the surface, so the camera is
		// released here as well as on exit.
		clear();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Turns orientation tracking back on when a launched activity returns.
		if (orientationListener != null) {
			orientationListener.enable();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void interProcessCameraButton() {
		long localTime = System.currentTimeMillis();
		// Presses within 1000 ms of the last accepted press are ignored. For example, presses at
		// 5000 and 5600 ms run only the first.
		if (localTime - currentTime > 1000L) {
			currentTime = localTime;
			switch (camerastatus_) {
			// Requests a JPEG and moves to PRECAPTURE until jpegCallback sets CAPTURE. The shutter
			// sound plays right after the request.
			case CAMERASTATUS.INIT:
				if (camera != null) {
					focusImage.setVisibility(View.GONE);
					camerastatus_ = CAMERASTATUS.PRECAPTURE;
					camera.takePicture(null,null, jpegCallback);
					shootSound(this);
				}
				break;

			// A press while the picture is still pending makes the calling thread sleep for 3
			// seconds, then restores the preview views and INIT.
			case CAMERASTATUS.PRECAPTURE:
				if (camera != null) {
					
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {						
						e.printStackTrace();
					}					
					camerastatus_ = CAMERASTATUS.INIT;
					Resources res = getResources();		
					Matrix matrix = new Matrix();
					// The shot icon is rotated by the negative orientation, matching how
					// rotateImage turns the other icons.
					matrix.postRotate(-currentOrientation);
					Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.shot);
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					Bitmap rotatebitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
							height, matrix, true);			
					tackPhoto.setImageBitmap(rotatebitmap);	
					this.setSaveButtonEnable(false);
					imageview_.setVisibility(View.GONE);
					surfaceView_.setVisibility(View.VISIBLE);
				}
				break;
				
			// Retake: the review image is hidden and the SurfaceView is made visible again. This
			// recreates its surface, so surfaceCreated reopens the camera and surfaceChanged
			// restarts the preview.
			case CAMERASTATUS.CAPTURE:
				if (this.cameraType.equals(CustCameraActivity.CameraType.BACK)) {
					focusImage.setVisibility(View.VISIBLE);
				}
				else
				{
					focusImage.setVisibility(View.GONE);
				}
				
				camerastatus_ = CAMERASTATUS.INIT;
				Resources res = getResources();		
				Matrix matrix = new Matrix();
				matrix.postRotate(-currentOrientation);
				Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.shot);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Bitmap rotatebitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);			
				tackPhoto.setImageBitmap(rotatebitmap);				
				this.setSaveButtonEnable(false);
				imageview_.setVisibility(View.GONE);
				surfaceView_.setVisibility(View.VISIBLE);
				break;

			}
		}

	}

	public void shootSound(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume( AudioManager.STREAM_NOTIFICATION);
	
		// No sound when the notification stream is muted.
		if (volume != 0)
		{
			MediaPlayer shootMP = null;
			String path = Global.getFileRootPath()+"cameraudio/camera.wav";
	
			if (shootMP == null)
				shootMP = MediaPlayer
						.create(context,Uri.parse("file:///"+ path));
			if (shootMP != null) {
				// Each call creates its own player, which is released when playback completes.
				shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				shootMP.start();
			}
		}
	}

	/**
	 * Safe to call repeatedly, because each member is checked for null. It runs from
	 * surfaceDestroyed, onDestroy, save and close. The orientation listener is kept, so
	 * surfaceCreated enables it again.
	 */
	private void clear() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
		// Nulled in every case, so the next openCamera opens a new camera.
		camera = null;
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	/**
	 * Returns null only for a null or empty list. The first pass keeps sizes whose aspect ratio is
	 * within 0.05 of w/h and picks the height closest to h. For example, for a 1280 by 720 target,
	 * 640 by 480 is rejected, and 1280 by 720 beats 1920 by 1080.
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		if (sizes == null)
			return null;
		Size optimalSize = null;
		double targetRatio = (double) w / h;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = h;
		for (Iterator iterator = sizes.iterator();
				iterator.hasNext();) {
			Size size = (Size) iterator.next();
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > 0.05D) {
				continue;
			}
			// Using >= keeps the earlier size when two heights tie.
			if (Math.abs(size.height - targetHeight) >= minDiff){
				continue;
			}
			optimalSize = size;
			minDiff = Math.abs(size.height - targetHeight);
		}

		if (optimalSize != null){			
			return optimalSize;
		}
		// 没有比例相符的尺寸时，只按高度选择最接近的
		minDiff = Double.MAX_VALUE;
		// Second pass: the nearest height with any aspect ratio.
		for (Iterator iterator = sizes.iterator();
				iterator.hasNext();) {
			Size size = (Size) iterator.next();
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		return optimalSize;
	}

	/**
	 * Returns rootPath under "dir" with RESULT_OK, whether or not a photo was saved.
	 */
	private void cameraBack() {
		getIntent().putExtra("dir", this.rootPath);
		setResult(RESULT_OK, getIntent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Runs for every key press, including back, before the default handling finishes the
		// activity.
		cameraBack();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clear checks for a camera that is already released, so running it after surfaceDestroyed
		// has no further effect.
		clear();
	}

	/**
	 * Runs after takePicture. It decodes and rotates the JPEG, shows it in place of the preview
	 * and enables saving when decoding succeeds.
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera cam) {	
			CustCameraActivity.this.camerastatus_ = CAMERASTATUS.CAPTURE;
			CustCameraActivity.this.tackPhoto.setImageResource(R.drawable.reshot);
			BitmapFactory.Options options = new BitmapFactory.Options();
			Matrix rotateMatrix = new Matrix();

			if (data != null) {
				rotateMatrix.reset();
				
				// The front camera's image is rotated the opposite way from the back camera's.
				if(cameraType.equals(CameraType.FRONT))
				{
					rotateMatrix.postRotate(-showingOrientation);
				}
				else
				{
					rotateMatrix.postRotate(showingOrientation);
				}
				
				try {
					// A bounds-only decode reads the size, and the sample size is short side
					// divided by pwidth. For example, 2592 by 1944 with pwidth 640 gives 1944 /
					// 640 = 3.
					if (CustCameraActivity.this.pwidth != 0) {
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0,
								data.length, options);
						options.inSampleSize = (Math.min(
								options.outWidth, options.outHeight) / CustCameraActivity.this.pwidth);

						// Results of 0 or 1 mean full size. For example, a 480-pixel short side
						// with pwidth 640 gives 0, which becomes 1.
						if (options.inSampleSize <= 1) {
							options.inSampleSize = 1;

						}
						options.inJustDecodeBounds = false;
						options.inDensity = Global.getGlobal().densityDpi;
					}

					// With pwidth 0 the options are untouched, so this is a full-size decode.
					photoBitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, options);

					if (photoBitmap != null) {
						Log.e("camera photoBitmap width = "+photoBitmap.getWidth());
						Log.e("camera photoBitmap height = "+photoBitmap.getHeight());						
						int width = photoBitmap.getWidth();
						int height = photoBitmap.getHeight();		
						photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, width,
								height, rotateMatrix, true);
		
					}

				} catch (OutOfMemoryError e) {
			
					try {
						// Each retry after an OutOfMemoryError adds 2 to the sample size, with at
						// most two retries. When pwidth is 0 the sample size starts at 0, so the
						// first retry uses 2. If every retry fails, there is no photo.
						options.inSampleSize += 2;
						photoBitmap = BitmapFactory.decodeByteArray(data,
								0, data.length, options);
						photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0,
								photoBitmap.getWidth(), photoBitmap.getHeight(),
								rotateMatrix, true);
					} catch (OutOfMemoryError e1) {
						try {
							options.inSampleSize += 2;
							photoBitmap = BitmapFactory.decodeByteArray(
									data, 0, data.length,
									options);
							photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0,
									photoBitmap.getWidth(), photoBitmap.getHeight(),
									rotateMatrix, true);
						} catch (OutOfMemoryError e2) {
							photoBitmap = null;
						}

					}
			
				}
			
			}

			if (photoBitmap != null) {	
				Matrix matrix = new Matrix();			
				// The displayed copy is counter-rotated by the current orientation, so it lines up
				// with the rotated icons. photoBitmap itself keeps the capture rotation.
				matrix.postRotate(-currentOrientation);
				Bitmap rotatebitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
						photoBitmap.getHeight(), matrix, true);				
				CustCameraActivity.this.imageview_.setImageBitmap(rotatebitmap);
				imageview_.setVisibility(View.VISIBLE);
				// Hiding the SurfaceView destroys its surface, which runs surfaceDestroyed and
				// releases the camera while the photo is reviewed.
				surfaceView_.setVisibility(View.GONE);
				isHaveCapture = true;			
			}

			if (photoBitmap != null) {
				CustCameraActivity.this.setSaveButtonEnable(true);
			} else {
				CustCameraActivity.this.setSaveButtonEnable(false);
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed. Autofocus and frame movement run only while
		// a camera is open.
		if (null != camera) {
			setAutoFocus();
			moveFocusArea(event, true);			
		}
		return false;
	}

	// 聚焦框大小为 120 像素
	private void moveFocusArea(MotionEvent event,boolean isTouch) {
		// The frame is 120 pixels square. Without a touch it is centred on the display: 1280 by
		// 720 gives (580, 300).
		int x = 0;
		int y = 0;//设置聚焦框初始位置
		if (isTouch == false) {
			// 初始化聚焦区域
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			this.screenAllWidth_ = metrics.widthPixels;
			this.screenAllHeight_ = metrics.heightPixels ;
			x = ((this.screenAllWidth_ - 120) / 2);
			y = ((this.screenAllHeight_ - 120) / 2);
			
		} else {
			// 设置聚焦区域
			int l = surfaceView_.getLeft();
			int t = surfaceView_.getTop();
			int r = surfaceView_.getRight();
			int b = surfaceView_.getBottom();
			
			// Event coordinates are relative to the SurfaceView, so its left and top are added to
			// get parent coordinates.
			x = ((int) event.getX() + l);
			y = ((int) event.getY() + t);

			// Built from left, top, width and height. A touch it does not contain leaves the frame
			// where it is.
			Rect_ focusLimitRect = new Rect_(l, t, r - l, b - t);
			
			if (focusLimitRect.contains(x, y)) {
				// Subtracting half the frame size centres the frame on the touch point.
				x = x - 60;
				y = y - 60;
			} else {
				return;
			}
			// The clamps keep the frame inside the surface and left of the button panel, with a
			// 2-pixel margin. For example, surface 160 to 1120 by 0 to 720 and a touch mapped to
			// (1110, 700) give (1050, 640), then x 998 and y 598.
			int takeFrameLeft = takeFrame.getLeft();
			if (x <= 0) {
				x = 0;
			}
			if (y <= 0) {
				y = 0;
			}
			if ((x + 120) > r) {
				x = r - 122;
			}
			if ((x + 120) > takeFrameLeft) {
				x = takeFrameLeft - 122;
			}
			if ((y + 120) > b) {
				y = b - 122;
			}
			if (x <= l) {
				x = l;
			}
		}
		focusImage.setBackgroundResource(R.drawable.camera_focus);
		AbsoluteLayout.LayoutParams localLayoutParams = new AbsoluteLayout.LayoutParams(
				120, 120,
				Math.abs(x), Math.abs(y));
		focusImage.setLayoutParams(localLayoutParams);
	}

	@SuppressLint("NewApi")
	public void onAutoFocus(boolean success, Camera cam) {

		// Swaps the frame drawable to show whether the focus succeeded.
		if (success) {				
			focusImage.setBackgroundResource(R.drawable.focus_success);
		} else {
			focusImage.setBackgroundResource(R.drawable.focus_fail);
			
		}		
	}

	public void resetFocusState() {
	}

	private void setAutoFocus() {
		// Autofocus is started only when the camera lists FOCUS_MODE_AUTO. Every caller checks
		// that camera is not null first.
		Camera.Parameters localParameters = camera.getParameters();
		List<String> localFocusModes = localParameters.getSupportedFocusModes();
		if ((localFocusModes == null)
				|| !localFocusModes
				.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			return;
		}
		camera.autoFocus(this.mAutoFocusCallback);
	}

	private class MyOrientationEventListener extends OrientationEventListener {
		public MyOrientationEventListener(Context context,
				int rate) {
			super(context, rate);
		}

		public void onOrientationChanged(int orientation) {
			// The device is flat or the angle is unknown. The last orientation is kept.
			if (ORIENTATION_UNKNOWN == orientation) {
				return;
			}
			// Quantizes the sensor angle into four sectors for the landscape-locked screen. For
			// example, 30 becomes 90, 90 becomes 180, 180 becomes 270 and 270 becomes 0.
			if ((orientation >= 315) || (orientation < 45)) {
				currentOrientation = 90;
			} else {
				if ((orientation >= 45) && (orientation < 135)) {
					currentOrientation = 180;
				} else if ((orientation >= 135) && (orientation < 225)) {
					currentOrientation = 270;
				} else if ((orientation >= 225) && (orientation < 315)) {
					currentOrientation = 0;
				}
			}
			// Icons are redrawn only when the sector changes. showingOrientation is then updated,
			// and jpegCallback reads it.
			if (showingOrientation != currentOrientation) {
				this.rotateImage();
				showingOrientation = currentOrientation;
			}
			 DisplayMetrics metrics =
			 getResources().getDisplayMetrics();
			 screenAllWidth_ = metrics.widthPixels;
			 screenAllHeight_ = metrics.heightPixels;
		}

		/**
		 * Decodes each icon resource and turns it by the negative orientation. The thumbnail is a
		 * 100 by 100 extract of the photo once one exists. A failure is logged and stops the
		 * remaining icons from being rotated.
		 */
		private void rotateImage() {
			try {
				Resources res = getResources();		
				Matrix matrix = new Matrix();
				matrix.postRotate(-currentOrientation);			
				Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.back);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Bitmap rotatebitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);			
				closePhoto.setImageBitmap(rotatebitmap);

				bitmap = BitmapFactory.decodeResource(res, R.drawable.shot);
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				rotatebitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);					
				tackPhoto.setImageBitmap(rotatebitmap);

				bitmap = BitmapFactory.decodeResource(res, R.drawable.save);
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				rotatebitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);					
				savePhoto.setImageBitmap(rotatebitmap);

				bitmap = BitmapFactory.decodeResource(res, R.drawable.camera_switch);
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				rotatebitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);					
				switchCamera.setImageBitmap(rotatebitmap);

				if(!isHaveCapture){
					bitmap = BitmapFactory.decodeResource(res,
							R.drawable.photo_camera_nopicture);
				}else{
					bitmap = ThumbnailUtils.extractThumbnail(photoBitmap, 100, 100);
				}

				width = bitmap.getWidth();
				height = bitmap.getHeight();
				rotatebitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);					
				imageview_.setImageBitmap(rotatebitmap);
			} catch (Exception e) {
				Log.e("旋转图片异常="+e.getMessage());
			}

		}

	}
	
	private void findCameraIndices() {        		        	
		int cameraCount = 0;  
		// Camera counts and infos exist only from API level 9, so on older devices both indices
		// stay -1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {  
			try {  
				Method[] methods = Camera.class.getMethods();  
				for (Method method : methods) {  
					String methodName = method.getName();  
					if (methodName.equals("getNumberOfCameras") && method.getParameterTypes().length == 0) {  
						Object cameraNumber = null;  
						try {  
							// getNumberOfCameras is static, so the receiver is ignored. A failed
							// invoke leaves cameraNumber null, and parseObjToInt gets 0 as its
							// fallback.
							cameraNumber = method.invoke(method);  
							
						} catch (IllegalArgumentException e) {  
							e.printStackTrace();  
						} catch (IllegalAccessException e) {  
							e.printStackTrace();  
						} catch (InvocationTargetException e) {  
							e.printStackTrace();  
						}  
						cameraCount = Utils.parseObjToInt(cameraNumber, 0);  
					}  
				}  
			} catch (SecurityException e) {  
				e.printStackTrace();  
			} 

			try {
				Class<?> cameraClz = Class.forName("android.hardware.Camera");

				// Each index fills a new CameraInfo through getCameraInfo(int, CameraInfo), and
				// its facing is compared with the class's FRONT and BACK constants. When several
				// cameras share a facing, the last index wins.
				for (int idx = 0; idx < cameraCount; idx++) {     

					Method[] methods = Camera.class.getMethods(); 

					for (Method method : methods) {  
						String methodName = method.getName();  
						
						if (methodName.equals("getCameraInfo") && method.getParameterTypes().length == 2) { 
							Object cameraInfo = Class.forName(
									"android.hardware.Camera$CameraInfo")
									.getConstructor().newInstance();
							method.invoke(cameraClz, idx, cameraInfo);

							Class<?> cameraInfoClz = cameraInfo
									.getClass();
							// getCameraInfo is static, so changing the class passed as the invoke
							// receiver does not change later calls.
							cameraClz = Class
									.forName("android.hardware.Camera$CameraInfo");

							Field frontField = cameraClz
									.getField("CAMERA_FACING_FRONT");
							int front = frontField.getInt(null);

							Field facingField = cameraInfoClz
									.getField("facing");
							int facing = facingField
									.getInt(cameraInfo);
    
							if (facing == front) {   
								frontIndex = idx;
							}  
							
							Field backField = cameraClz
									.getField("CAMERA_FACING_BACK");
							int back = (Integer) backField.get(null);

							 if(facing == back){
								 backIndex = idx;
							  }  
							
						}  
					}  
				}  
			} catch (InstantiationException e) { 
				e.printStackTrace(); 
			} catch (IllegalArgumentException e) { 
				e.printStackTrace(); 
			} catch (NoSuchMethodException e) { 
				e.printStackTrace(); 
			} catch (NoSuchFieldException e) { 
				e.printStackTrace(); 
			} catch (SecurityException e) { 
				e.printStackTrace(); 
			} catch (ClassNotFoundException e) { 
				e.printStackTrace(); 
			} catch (IllegalAccessException e) { 
				e.printStackTrace(); 
			} catch (InvocationTargetException e) { 
				e.printStackTrace(); 
			}   
		}  
	}  
	
}
