/*
 * Drives the sample push app from the welcome screen through the desktop into its page, taps the
 * element with id print, and checks the Bluetooth print screen that opens. A scan puts the adapter
 * into discovery, found-device broadcasts fill the new-devices list, and clicking an entry
 * connects and finishes the activity. openPrint walks the whole path once per test, so each test
 * starts from a freshly installed sample. Bluetooth permissions and the enabled adapter are set
 * after the tap but before the print activity is built from its intent.
 */
package com.welmerex.gaea.client.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welmerex.gaea.client.html.PageTestSupport.installSample;
import static com.welmerex.gaea.client.html.PageTestSupport.settle;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;


/**
 * 示例页面的打印链接打开蓝牙打印，搜索范围内的设备并向找到的打印机打印。
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {

	/** 从桌面打开示例应用，点它的打印链接，返回打开的蓝牙打印 */
	private static BluetoothPrint openPrint() throws Exception {
		// The app must be installed before the desktop is asked to open it.
		installSample("push@welmerex");
		Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		// The desktop is built from the intent the welcome activity started, so it starts as it
		// would after the welcome screen.
		Activity desk = Robolectric.buildActivity(DeskTopActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		Utils.openApp("push@welmerex", desk);
		settle();
		Intent next;
		// Drains every started intent until the one for GaeaAndroid, which hosts the app's page.
		while (!(next = shadowOf(desk).getNextStartedActivity()).getComponent().getClassName().equals(GaeaAndroid.class.getName()))
			;
		Robolectric.buildActivity(GaeaAndroid.class, next).setup();
		settle();

		// The screen is measured, laid out and drawn at 320 by 480 before the tap, so the link's
		// paintRect_ holds its drawn position.
		com.welmerex.gaea.client.html.view.ScreenView screen = GaeaMain.getInstance().screenView;
		screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 320, 480);
		screen.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// Module 0 is the window manager, and its active page is the one just opened.
		View link = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().getActivePage()
				.getElementById("print");
		// Aims at the centre of the link: a rect at x 10 with width 100 gives x = 10 + 100 / 2 =
		// 60.
		int x = link.paintRect_.x_ + link.paintRect_.width_ / 2, y = link.paintRect_.y_ + link.paintRect_.height_ / 2;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make one tap.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(adapter()).setEnabled(true);
		// The intent started by the tap is read from the desktop activity and must name
		// BluetoothPrint.
		next = shadowOf(desk).getNextStartedActivity();
		assertEquals(BluetoothPrint.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BluetoothPrint.class, next).setup().get();
	}

	private static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	@Test
	public void theScanListsDevicesInRangeAndAChosenOnePrints() throws Exception {
		BluetoothPrint print = openPrint();
		// Clicking scan starts discovery and sets the title to the scanning text.
		print.findViewById(R.id.button_scan).performClick();
		assertTrue(adapter().isDiscovering());
		assertEquals(print.getString(R.string.scanning), print.getTitle());

		BluetoothDevice printer = adapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("打印机");
		// The test delivers ACTION_FOUND and then ACTION_DISCOVERY_FINISHED itself. The list entry
		// joins the name and the address with a newline.
		print.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		print.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		settle();
		ListView found = (ListView) print.findViewById(R.id.new_devices);
		assertEquals(android.view.View.VISIBLE, print.findViewById(R.id.title_new_devices).getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("打印机\n00:11:22:33:44:55", found.getAdapter().getItem(0));
		assertEquals(print.getString(R.string.select_device), print.getTitle());

		// Clicking row 0 connects. The connection completes on later looper turns, so settle is
		// retried up to 20 times until the activity is finishing.
		found.performItemClick(null, 0, 0);
		for (int i = 0; i < 20 && !print.isFinishing(); i++)
			settle();
		assertTrue(print.isFinishing());
		assertEquals(print.getString(R.string.title_connected_to) + "打印机", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aScanThatFindsNothingSaysSo() throws Exception {
		BluetoothPrint print = openPrint();
		print.findViewById(R.id.button_scan).performClick();
		// With no ACTION_FOUND before the finish broadcast, the list still has one row, which
		// holds the none-found text.
		print.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		settle();
		ListView found = (ListView) print.findViewById(R.id.new_devices);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals(print.getString(R.string.none_found), found.getAdapter().getItem(0));
	}
}
