/*
 * Drives screens under Robolectric and checks the windows they open. Each test builds a screen,
 * triggers it, and builds the started window from the recorded intent with startNext. It then
 * fills or clicks that window, with click finding views by text, and hands the finished window's
 * result back with giveBack. The screen is then checked. The helpers share no state; only
 * FreshDb.open in setUp runs before each test.
 */
package zuo.biao.library.ui;

import static com.bhc.mapper.App.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bhc.mapper.R;
import com.dordero.activitys.FreshDb;
import com.dordero.util.SysUtils;
import com.zenletia.activity_fragment.AboutActivity;
import com.zenletia.activity_fragment.RiyueActivity;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.manager.SystemCenter;
import com.zenletia.model.VCodeFileHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import zuo.biao.library.manager.CityDB;

/** The windows started from project screens: what they show and what the screen gets back. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
	/**
	 * JUnit runs this before each test method, so FreshDb.open is called once per test.
	 */
	@Before
	public void setUp() {
		FreshDb.open();
	}

	/**
	 * Depth-first walk that appends the text of each visible TextView, parents before children.
	 * EditText and Button extend TextView, so their text counts too. Visibility is checked on the
	 * view alone, so a visible child of a GONE parent is still collected.
	 */
	private static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * Starts at the decor view, so the title bar and all window content are included.
	 */
	private static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		texts(a.getWindow().getDecorView(), out);
		return out;
	}

	@SuppressWarnings("unchecked")
	private static Activity startNext(Activity caller) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
		return Robolectric.buildActivity((Class<Activity>) Class.forName(started.intent.getComponent().getClassName()),
				started.intent).setup().get();
	}

	/** Hands what window returned to the screen that started it. */
	private static void giveBack(Activity caller, Activity window) {
		// A window only has a result to hand back once it has called finish, so this catches a
		// confirm click that did nothing.
		assertTrue(window.isFinishing());
		// get, unlike the peek in startNext, removes the recorded start; its intent lets
		// Robolectric pair the result with the original request code.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(started.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
	}

	/** Clicks the view showing text; a list row is clicked through its list. */
	private static void click(Activity a, String text) {
		// Breadth-first search: all is both queue and visited list, growing while the loop walks
		// it, so the shallowest view with the exact text wins; visibility is not checked.
		List<View> all = new ArrayList<>();
		all.add(a.getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				// A list row is reported through the list's item-click listener, so it goes
				// through performItemClick, with the row's position as both position and id.
				if (v.getParent() instanceof ListView) {
					ListView lv = (ListView) v.getParent();
					int p = lv.getPositionForView(v);
					lv.performItemClick(v, p, p);
				} else {
					v.performClick();
				}
				return;
			}
			// Robolectric creates no list rows by itself; populateItems makes them so they are
			// queued below and can match.
			if (v instanceof ListView) {
				shadowOf((ListView) v).populateItems();
			}
			for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
				all.add(((ViewGroup) v).getChildAt(j));
			}
		}
		// Reached only after every queued view, list rows included, failed to match.
		throw new AssertionError("no " + text);
	}

	/**
	 * About's forward button opens the input window. A key padded with spaces is entered and
	 * confirmed. The key must be stored trimmed, and About must still show its error toast.
	 */
	@Test
	public void editTextInfoHandsTheKeyToAboutWhichStillRefusesIt() throws Exception {
		SystemCenter.getInstance().saveSysInfo(new SystemAllInfo(null, "MacCode", "0a1b2c3d4e5f"));
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The title bar's right-button handler is called directly with a null view.
		a.onForwardClick(null);
		Activity window = startNext(a);
		// The window is recognised by About's input title being among its visible texts.
		assertTrue(texts(window).contains(a.getString(R.string.about_inputtitle)));
		EditText et = find(window.getWindow().getDecorView(), EditText.class);
		// The spaces must be gone once the key is stored, as asserted below.
		et.setText(" ABCD-1234 ");
		click(window, "确定");
		giveBack(a, window);

		assertEquals("ABCD-1234", VCodeFileHandle.getInstance().getLicenseKey());
		// Only the most recent toast is read, so the error must be the last one shown after the
		// key came back.
		assertEquals(a.getString(R.string.about_inputerro), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * RiyueActivity's ctrl_1 opens the date window. Its range and opening day are checked, then 15
	 * June 2020 is chosen and the screen's date text must show it.
	 */
	@Test
	public void datePickerFromRiyueShowsTheChosenDay() throws Exception {
		RiyueActivity a = Robolectric.buildActivity(RiyueActivity.class).setup().get();
		a.findViewById(R.id.ctrl_1).performClick();
		Activity window = startNext(a);
		DatePicker picker = find(window.getWindow().getDecorView(), DatePicker.class);
		// The deprecated Date constructor counts years from 1900 and months from 0: new Date(116,
		// 0, 1) is 1 January 2016 and new Date(130, 0, 1) is 1 January 2030, both at local
		// midnight.
		assertEquals(new Date(116, 0, 1).getTime(), picker.getMinDate());
		assertEquals(new Date(130, 0, 1).getTime(), picker.getMaxDate());
		assertEquals(new Date().getDate(), picker.getDayOfMonth());
		// DatePicker months are 0-based too, so 5 is June, matching new Date(120, 5, 15) below.
		picker.updateDate(2020, 5, 15);
		click(window, "确定");
		giveBack(a, window);

		TextView tv = a.findViewById(R.id.tv_datetime);
		// The expected text comes from the same SysUtils formatter, so this checks the chosen day,
		// not the format.
		assertEquals(SysUtils.getInstance().getDateStr(new Date(120, 5, 15).getTime()), tv.getText().toString());
	}

	/** HCSearchActivity's city picker, through the intent it builds (that screen does not compile yet). */
	@Test
	public void placePickerReturnsProvinceAndCityFoundInCityDB() {
		// city.db is written into the app's databases folder with three cities in two provinces,
		// for the picker and CityDB to read by that name.
		File f = RuntimeEnvironment.getApplication().getDatabasePath("city.db");
		// getDatabasePath does not create the folder, and SQLite cannot create the file without
		// it.
		f.getParentFile().mkdirs();
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null)) {
			db.execSQL("CREATE TABLE city(province TEXT, name TEXT, longitude REAL, latitude REAL)");
			db.execSQL("INSERT INTO city VALUES('浙江','杭州',120.16,30.27),('浙江','宁波',121.55,29.87),('江苏','南京',118.80,32.06)");
		}
		Activity w = Robolectric.buildActivity(PlacePickerWindow.class,
				PlacePickerWindow.createIntent(RuntimeEnvironment.getApplication(), "com.bhc.mapper", 2)).setup().get();
		ListView lv = find(w.getWindow().getDecorView(), ListView.class);
		// Rows exist only after populateItems, so getChildAt can return them.
		shadowOf(lv).populateItems();
		// Order is not asserted, but row 1 is clicked next and the result must start with 浙江, so
		// 浙江 has to be the second row.
		assertTrue(texts(w).containsAll(Arrays.asList("江苏", "浙江")));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// After the province choice the list is looked up and populated again, now holding that
		// province's cities; row 1 must be 杭州.
		lv = find(w.getWindow().getDecorView(), ListView.class);
		shadowOf(lv).populateItems();
		assertTrue(texts(w).containsAll(Arrays.asList("宁波", "杭州")));
		lv.performItemClick(lv.getChildAt(1), 1, 1);

		// Choosing a city sets the result at once; no confirm click comes before this read.
		ArrayList<String> place = shadowOf(w).getResultIntent().getStringArrayListExtra("RESULT_PLACE_LIST");
		assertEquals(Arrays.asList("浙江", "杭州"), place);
		// The returned name must lead back through CityDB to the longitude inserted above, 120.16.
		assertEquals(120.16, CityDB.getInstance(w, "com.bhc.mapper").getCity(place.get(1)).getLongitude(), 1e-9);
	}

	/** MarkerPointActivity's picture choice and crop, through the intents it builds (that screen does not compile yet). */
	@Test
	public void selectPictureAndCutPictureReturnAPicturePath() throws Exception {
		// Three windows in turn. A photo from the camera is saved under dir, and an album choice
		// with an empty folder returns an empty path. Cutting an 800x600 JPEG gives a 200x200
		// photo1.jpg.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics");
		Activity w = Robolectric.buildActivity(SelectPictureActivity.class,
				SelectPictureActivity.createIntent2(RuntimeEnvironment.getApplication(), dir.getPath())).setup().get();
		click(w, "拍照");
		ShadowActivity.IntentForResult camera = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is never run: its request is answered with a 40x30 bitmap in the data extra,
		// the shape of a thumbnail reply to ACTION_IMAGE_CAPTURE.
		shadowOf(w).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		String photo = shadowOf(w).getResultIntent().getStringExtra("RESULT_PICTURE_PATH");
		// The path must lie under the given folder and name an existing file, so the window wrote
		// the bitmap there.
		assertTrue(photo.startsWith(dir.getPath()) && new File(photo).isFile());

		w = Robolectric.buildActivity(SelectPictureActivity.class,
				SelectPictureActivity.createIntent2(RuntimeEnvironment.getApplication(), "")).setup().get();
		click(w, "从相册选择");
		// No album result is fed in, so this empty path is set as soon as the button is clicked.
		assertEquals("", shadowOf(w).getResultIntent().getStringExtra("RESULT_PICTURE_PATH"));

		// dir exists by now, since the photo above was written into it; FileOutputStream does not
		// create folders.
		File big = new File(dir, "big.jpg");
		try (FileOutputStream out = new FileOutputStream(big)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		w = Robolectric.buildActivity(CutPictureActivity.class, CutPictureActivity.createIntent(
				RuntimeEnvironment.getApplication(), big.getPath(), dir.getPath(), "photo1", 200)).setup().get();
		// The cut result is read straight after setup, with no click.
		String cut = shadowOf(w).getResultIntent().getStringExtra("RESULT_PICTURE_PATH");
		assertEquals(new File(dir, "photo1.jpg").getPath(), cut);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds only the size is read into outWidth and outHeight.
		o.inJustDecodeBounds = true;
		try (java.io.FileInputStream in = new java.io.FileInputStream(cut)) {
			BitmapFactory.decodeStream(in, null, o);
		}
		assertEquals(200, o.outWidth);
		assertEquals(200, o.outHeight);
	}
}
