/*
 * Starts, each through its own intent, the screens and one service that the app itself never
 * opens, and checks under Robolectric what each shows, toasts or hands back. Activities are
 * launched from the Application with FLAG_ACTIVITY_NEW_TASK and then fetched with open(). Clicks,
 * answers to child screens and row choices come from MoreToolsJobsTest, and timing help comes from
 * App. The USB test swaps in a fresh GPSProvider singleton and feeds it a sentence through the
 * LocationManager shadow. The torch test drives LightService through a ServiceController and reads
 * its camera field by reflection.
 */
package com.zenletia.activity_fragment;

import static com.zenletia.activity_fragment.MoreToolsJobsTest.answer;
import static com.zenletia.activity_fragment.MoreToolsJobsTest.click;
import static com.zenletia.activity_fragment.MoreToolsJobsTest.open;
import static com.zenletia.activity_fragment.MoreToolsJobsTest.pick;
import static com.zenletia.activity_fragment.MoreToolsJobsTest.started;
import static com.zenletia.activity_fragment.MoreToolsJobsTest.text;
import static com.bhc.mapper.App.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.activitys.GPSProvider;
import com.dordero.util.SysUtils;
import com.zenletia.view.LightService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens and the service nothing in the app starts, each started by Android with its intent. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensJobsTest {
	/**
	 * The Robolectric application: start launches activities from it and the torch test starts its
	 * service on it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private <T extends Activity> T start(Intent i) {
		// The intent is started from the Application, not from an Activity, so Android requires
		// FLAG_ACTIVITY_NEW_TASK on it; open() then returns the screen that was launched.
		app.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return open();
	}

	@Test
	public void fishHuntShowsThePositionAndAChosenDate() {
		FishHuntActivity fish = start(FishHuntActivity.createIntent(app));
		// The expected text is built with the same SysUtils call the screen uses: getLLStr gives
		// two lines, and the first is checked against tv_lat and the second against tv_lon.
		String[] ll = SysUtils.getInstance().getLLStr(SysUtils.getInstance().getLL()).split("\n");
		assertEquals(ll[0], text(fish, R.id.tv_lat));
		assertEquals(ll[1], text(fish, R.id.tv_lon));
		fish.findViewById(R.id.ctrl_1).performClick();
		Activity date = open();
		((DatePicker) ((ViewGroup) ((ViewGroup) date.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0))
				.updateDate(2024, 5, 21);
		// DatePicker months count from zero, so the month 5 set above is June, and the screen is
		// expected to show 2024-6-21 with no zero padding.
		click(date, "确定");
		// Hands the picker's result back to the fish screen, which fills tv_datetime from it.
		answer(fish, date);
		assertEquals("2024-6-21", text(fish, R.id.tv_datetime));
	}

	@Test
	public void controlPointCalibrationScreensLeadOneToTheNext() {
		DJZActivity djz = start(DJZActivity.createIntent(app));
		((EditText) djz.findViewById(R.id.etEditTextInfo_N)).setText("2500000");
		// The test expects the clear button to echo, as a toast, the value typed into the _N
		// field.
		click(djz, "清除参数");
		assertEquals("2500000", ShadowToast.getTextOfLatestToast());
		click(djz, "计算参数");
		DJZParamActivity params = open();
		ListView lv = params.findViewById(R.id.lv_param);
		// The parameter list fills in later, so the test waits up to 3000 for an adapter that
		// holds exactly four rows before it reads any title.
		assertTrue(within(3000, () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4));
		App.pass(100);
		assertEquals(params.getString(R.string.kzd_t) + "1", text(params, R.id.tv_title_0));
		// The forward button opens a list of choices; answering it with position 0 on the next
		// line leads to the screen for adding a point.
		params.onForwardClick(null);
		pick(params, "RESULT_POSITION", 0); // 添加控制点
		DJZAddPtActivity add = open();
		assertTrue(add.findViewById(R.id.etEditTextInfo_E).isShown());
	}

	@Test
	public void mediaManagementAnswersItsPictureRow() {
		MediaManageActivity media = start(MediaManageActivity.createIntent(app));
		media.findViewById(R.id.llSetting_0).performClick();
		assertEquals("图片管理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listOrderReturnsTheNewPositionAndRefusesOneOutOfRange() {
		// The screen is opened for position 3 in a list of 10, so its order button offers 1~10.
		ListOrderCtrlActivity order = start(ListOrderCtrlActivity.createIntent(app, 3, 10));
		assertEquals("输入顺序(1~10)", ((Button) order.findViewById(R.id.bt_orderitem_4)).getText());
		click(order, "上移");
		assertTrue(order.isFinishing());
		// The result code carries the new position: moving up from 3 gives 2.
		assertEquals(2, shadowOf(order).getResultCode());

		order = start(ListOrderCtrlActivity.createIntent(app, 3, 10));
		// 12 lies outside 1~10, so it must leave the screen open and show a warning; 5 is then
		// accepted and closes the screen.
		for (String typed : new String[] { "12", "5" }) {
			order.findViewById(R.id.bt_orderitem_4).performClick();
			Activity number = open();
			((EditText) number.findViewById(R.id.etEditTextInfo)).setText(typed);
			click(number, "确定");
			answer(order, number);
			if (typed.equals("12")) {
				assertEquals("请输入有效顺序(1~10)", ShadowToast.getTextOfLatestToast());
				assertFalse(order.isFinishing());
			}
		}
		assertTrue(order.isFinishing());
		// The typed 5 comes back as 4, one less than the number typed, which matches up from 3
		// giving 2.
		assertEquals(4, shadowOf(order).getResultCode());
	}

	/** With no USB gadget serial port the screen logs that it can't open it and keeps showing the GPS's NMEA text. */
	@Test
	public void usbNmeaOutputWithNoUsbDeviceSaysSoAndRuns() {
		// A phone's /dev holds no ttyGS0 and can't be written; on a root host a folder there blocks it.
		File port = new File("/dev/ttyGS0");
		// blocked is true only if this test made the folder, so finally deletes nothing that was
		// already there.
		boolean blocked = port.mkdir();
		// A new GPSProvider replaces the static instance so that no NMEA text from an earlier test
		// is still held when the sentence below arrives.
		ReflectionHelpers.setStaticField(GPSProvider.class, "instance", ReflectionHelpers.callConstructor(GPSProvider.class));
		try {
			App.start(); // the phone's GPS hands its first sentence to the app
			String rmc = "$GPRMC,020304.00,A,3114.4000,N,12129.4000,E,3.9,45.0,160524,,,A*6B\r\n";
			// The sentence goes in as an NMEA message through the LocationManager shadow; idle()
			// then runs the queued work so the app holds it before the screen opens.
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateNmeaMessage(rmc,
					System.currentTimeMillis());
			App.idle();
			UsbNmeaOutputActivity usb = start(UsbNmeaOutputActivity.createIntent(app));
			// The screen must show the sentence exactly, trailing CR LF included.
			assertEquals(rmc, text(usb, R.id.nmea_text));
			assertTrue(ShadowLog.getLogsForTag("SerialPort:").stream().anyMatch(l -> l.msg.equals("can't new the bufWriter")));
			// once a second (timer thread) it shows the GPS NMEA text again
			assertTrue(within(3000, () -> ShadowLog.getLogsForTag("SerialPort:").stream()
					.filter(l -> l.msg.equals("output GPS NMEA!!!")).count() >= 2));
			// Back is sent as a down event followed by an up event, the pair a real key press
			// produces.
			usb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			usb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(usb.isFinishing());
		} finally {
			if (blocked) {
				port.delete();
			}
		}
	}

	@Test
	public void lightServiceKeepsTheTorchOnUntilStopped() {
		app.startService(new Intent(app, LightService.class));
		ServiceController<LightService> torch = Robolectric.buildService(LightService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// camera is a private field of the service, so reflection is used to read it and check the
		// torch mode and preview on it.
		Camera camera = ReflectionHelpers.getField(torch.get(), "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		torch.destroy();
		// Destroying the service must release the camera it opened.
		assertTrue(shadowOf(camera).isReleased());
	}
}
