/*
 * Shows and edits the parameters of one projection held by the LambertParmFileHandle singleton,
 * namely the object it exposes as mLambertSetInfoEdit. Each of eight rows opens a numeric editor
 * through editParm, with a request code and a value range chosen per field. onActivityResult
 * parses the returned text into that same shared object and redraws every field with refresh. The
 * screen's title and the visibility of the parallel2 row depend on which preset object of the
 * handle is being edited. Every exit goes through finish, which saves through the handle first.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bhc.mapper.R;
import com.zenletia.model.LambertParmFileHandle;
import com.zenletia.model.LambertSetInfo;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.TopMenuWindow;

public class LambertSetActivity extends BaseActivity implements View.OnClickListener,
AlertDialog.OnDialogButtonClickListener{

	public static Intent createIntent(Context context) {
		return new Intent(context, LambertSetActivity.class);
	}


	/**
	 * Same reference as the handle's mLambertSetInfoEdit, so edits made here land directly on the
	 * object the handle holds.
	 */
	LambertSetInfo mLambertSetInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lambertset_activity);


		// Null means no projection was selected for editing; finish() still runs save() before
		// closing.
		mLambertSetInfo = LambertParmFileHandle.getInstance().mLambertSetInfoEdit;
		if(mLambertSetInfo == null) {
			finish();
			return;
		}


		initView();
		initData();
		initEvent();
	}

	private ScrollView svDemoMain;
	public void initView() {
		svDemoMain = (ScrollView) findViewById(R.id.svDemoMain);
		tv_ZLAT = (TextView) findViewById(R.id.tv_ZLAT);
		tv_ZLON = (TextView) findViewById(R.id.tv_ZLON);
		tv_parallel1 = (TextView) findViewById(R.id.tv_parallel1);
		tv_parallel2 = (TextView) findViewById(R.id.tv_parallel2);
		tv_TY = (TextView) findViewById(R.id.tv_TY);
		tv_utmc = (TextView) findViewById(R.id.tv_utmc);
		tv_EW = (TextView) findViewById(R.id.tv_EW);
		tv_SN = (TextView) findViewById(R.id.tv_SN);

		// Compared by reference: the row is hidden only when the edited object is the handle's
		// lambert0 instance itself.
		if(LambertParmFileHandle.getInstance().lambert0 == mLambertSetInfo)
			findViewById(R.id.lambertset_parallel2).setVisibility(View.GONE);

		String[] gh_name7 = getResources().getStringArray(R.array.topbar1_names_7);
		String[] gh_name6 = getResources().getStringArray(R.array.topbar1_names_6);
		// Picks the title by reference identity against the handle's preset objects.
		// Stereograph0..3 take entries 1..4 of gh_name7, and lambert0 and lambert1 take entries 2
		// and 1 of gh_name6. If nothing matches, the title is left unchanged.
		if(mLambertSetInfo == LambertParmFileHandle.getInstance().stereograph0)
			tvBaseTitle.setText(gh_name7[1]+getString(R.string.cssz));
		else if(mLambertSetInfo == LambertParmFileHandle.getInstance().stereograph1)
			tvBaseTitle.setText(gh_name7[2]+getString(R.string.cssz));
		else if(mLambertSetInfo == LambertParmFileHandle.getInstance().stereograph2)
			tvBaseTitle.setText(gh_name7[3]+getString(R.string.cssz));
		else if(mLambertSetInfo == LambertParmFileHandle.getInstance().stereograph3)
			tvBaseTitle.setText(gh_name7[4]+getString(R.string.cssz));
		else if(mLambertSetInfo == LambertParmFileHandle.getInstance().lambert0)
			tvBaseTitle.setText(gh_name6[2]+getString(R.string.setting));
		else if(mLambertSetInfo == LambertParmFileHandle.getInstance().lambert1)
			tvBaseTitle.setText(gh_name6[1]+getString(R.string.setting));
		else if(mLambertSetInfo == LambertParmFileHandle.getInstance().polyconic)
			tvBaseTitle.setText(R.string.dyztysz);
	}

	private TextView tv_ZLAT;
	private TextView tv_ZLON;
	private TextView tv_parallel1;
	private TextView tv_parallel2;
	private TextView tv_TY;
	private TextView tv_utmc;
	private TextView tv_EW;
	private TextView tv_SN;
	public void initData() {
		refresh();
	}


	/**
	 * Redraws all eight fields from mLambertSetInfo; concatenating with "" turns each numeric
	 * field into text. Called after every edit and after a reset.
	 */
	void refresh() {
		tv_ZLAT.setText(""+mLambertSetInfo.ZLAT);
		tv_ZLON.setText(""+mLambertSetInfo.ZLON);
		tv_TY.setText(""+mLambertSetInfo.TY);
		tv_EW.setText(""+mLambertSetInfo.EW);
		tv_SN.setText(""+mLambertSetInfo.SN);
		tv_parallel1.setText(""+mLambertSetInfo.parallel1);
		tv_parallel2.setText(""+mLambertSetInfo.parallel2);
		tv_utmc.setText(""+mLambertSetInfo.utmc);
	}


	/**
	 * Row ids map in order to editParm indices 0-7 in onClick.
	 */
	public void initEvent() {
		findViewById(R.id.lambertset_0).setOnClickListener(this);
		findViewById(R.id.lambertset_1).setOnClickListener(this);
		findViewById(R.id.lambertset_2).setOnClickListener(this);
		findViewById(R.id.lambertset_3).setOnClickListener(this);
		findViewById(R.id.lambertset_4).setOnClickListener(this);
		findViewById(R.id.lambertset_parallel1).setOnClickListener(this);
		findViewById(R.id.lambertset_parallel2).setOnClickListener(this);
		findViewById(R.id.lambertset_utmc).setOnClickListener(this);
	}


	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
	}


	@Override
	public void finish() {
		// Runs before super.finish() so every way out of the screen, including the early exit in
		// onCreate, calls save.
		LambertParmFileHandle.getInstance().save(this);
		super.finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private final String TAG = "LambertSetActivity";


	@Override
	public void onForwardClick(View v) {//顶部导航栏按钮点击事件
		// Opens the top menu for a result; choosing position 0 resets the parameters in
		// onActivityResult.
		toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu)), REQUEST_TO_TOP_MENU, false);
	}
	private final int REQUEST_TO_TOP_MENU = 30;

	/**
	 * Request codes 31-38 pair one-to-one with editParm indices 0-7, and onActivityResult uses
	 * them to decide which field receives the result.
	 */
	private final int REQUEST_TO_ZLAT = 31;
	private final int REQUEST_TO_ZLON = 32;
	private final int REQUEST_TO_TY = 33;
	private final int REQUEST_TO_EW = 34;
	private final int REQUEST_TO_SN = 35;
	private final int REQUEST_TO_P1 = 36;
	private final int REQUEST_TO_P2 = 37;
	private final int REQUEST_TO_UTMC = 38;
	@Override
	public void onClick(View v) {//必须为 implements OnClickListener
		switch (v.getId()) {
		case R.id.lambertset_0:
			editParm(0);
			break;
		case R.id.lambertset_1:
			editParm(1);
			break;
		case R.id.lambertset_2:
			editParm(2);
			break;
		case R.id.lambertset_3:
			editParm(3);
			break;
		case R.id.lambertset_4:
			editParm(4);
			break;
		case R.id.lambertset_parallel1:
			editParm(5);
			break;
		case R.id.lambertset_parallel2:
			editParm(6);
			break;
		case R.id.lambertset_utmc:
			editParm(7);
			break;

		default:
			break;
		}
	}

	/**
	 * Starts from the ZLAT case (index 0) as the default, and the switch overrides the title,
	 * start value and request code for the other indices. Example: index 6 yields the parallel2
	 * title, parallel2's current value and request code 37.
	 */
	private void editParm(int which){
		Intent intent = null;
		String title = getString(R.string.lambertset_originlat);
		double defValue = (double)mLambertSetInfo.ZLAT;
		int requestCode = REQUEST_TO_ZLAT;
		switch (which) {
		case 0:
			break;
		case 1:
			title = getString(R.string.lambertset_originlon);
			defValue = (double)mLambertSetInfo.ZLON;
			requestCode = REQUEST_TO_ZLON;
			break;
		case 2:
			title = getString(R.string.lambertset_scale);
			defValue = (double)mLambertSetInfo.TY;
			requestCode = REQUEST_TO_TY;
			break;
		case 3:
			title = getString(R.string.lambertset_dxpc);
			// EW and SN are cast to int and then widened back into the double defValue; they are
			// cast to int again when the integer editor is built, e.g. 500 becomes 500.0 and then
			// 500.
			defValue = (int)mLambertSetInfo.EW;
			requestCode = REQUEST_TO_EW;
			break;
		case 4:
			title = getString(R.string.lambertset_nbpc);
			defValue = (int)mLambertSetInfo.SN;
			requestCode = REQUEST_TO_SN;
			break;
		case 5:
			title = getString(R.string.lambertset_parallel1);
			defValue = (double)mLambertSetInfo.parallel1;
			requestCode = REQUEST_TO_P1;
			break;
		case 6:
			title = getString(R.string.lambertset_parallel2);
			defValue = (double)mLambertSetInfo.parallel2;
			requestCode = REQUEST_TO_P2;
			break;
		case 7:
			title = getString(R.string.lambertset_utmc);
			defValue = (double)mLambertSetInfo.utmc;
			requestCode = REQUEST_TO_UTMC;
			break;

		default:
			break;
		}


		// Chooses the editor by index: 1 is limited to -180..180, 3 and 4 use the integer editor,
		// 2 and 7 have no range, and all others (0, 5, 6) are limited to -90..90.
		if(which == 1)//-180~180
			intent = EditNumberActivity.createIntentDLimt(context, title+getString(R.string.parmsetting), defValue, "", -180.0, 180.0);
		else if(which == 3 || which == 4)//int
			intent = EditNumberActivity.createIntent(context, title+getString(R.string.parmsetting), (int) defValue, "");
		else if(which == 2 || which == 7)//no limit
			intent = EditNumberActivity.createIntentD(context, title+getString(R.string.parmsetting), defValue, "");
		else//-90~90
			intent = EditNumberActivity.createIntentDLimt(context, title+getString(R.string.parmsetting), defValue, "", -90.0, 90.0);

		toActivity(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled editors or menus change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_TO_TOP_MENU:
			// Only menu position 0 acts; reset() changes the shared object in place, so refresh()
			// is needed to show the new values.
			if(data != null && data.getIntExtra("RESULT_POSITION", -1) == 0) {//恢复默认值
				mLambertSetInfo.reset();
				refresh();
			}
			break;
		case REQUEST_TO_ZLAT:
			if(data != null){
				// Scrolls back to the top before redrawing after each accepted edit.
				svDemoMain.smoothScrollTo(0, 0);
				String result = data.getStringExtra("RESULT_VALUE");
				// The editor returns its value as a string under "RESULT_VALUE"; it is parsed with
				// Double.valueOf for the decimal fields and Integer.valueOf for EW and SN.
				mLambertSetInfo.ZLAT = Double.valueOf(result);
				refresh();
			}
			break;
		case REQUEST_TO_ZLON:
			if(data != null){
				svDemoMain.smoothScrollTo(0, 0);
				String result = data.getStringExtra("RESULT_VALUE");
				mLambertSetInfo.ZLON = Double.valueOf(result);
				refresh();
			}
			break;
		case REQUEST_TO_TY:
			if(data != null){
				svDemoMain.smoothScrollTo(0, 0);
				String result = data.getStringExtra("RESULT_VALUE");
				mLambertSetInfo.TY = Double.valueOf(result);
				refresh();
			}
			break;
		case REQUEST_TO_EW:
			if(data != null){
				svDemoMain.smoothScrollTo(0, 0);
				String result = data.getStringExtra("RESULT_VALUE");
				mLambertSetInfo.EW = Integer.valueOf(result);
				refresh();
			}
			break;
		case REQUEST_TO_SN:
			if(data != null){
				svDemoMain.smoothScrollTo(0, 0);
				String result = data.getStringExtra("RESULT_VALUE");
				mLambertSetInfo.SN = Integer.valueOf(result);
				refresh();
			}
			break;
		case REQUEST_TO_P1:
			if(data != null){
				svDemoMain.smoothScrollTo(0, 0);
				String result = data.getStringExtra("RESULT_VALUE");
				mLambertSetInfo.parallel1 = Double.valueOf(result);
				refresh();
			}
			break;
		case REQUEST_TO_P2:
			if(data != null){
				svDemoMain.smoothScrollTo(0, 0);
				String result = data.getStringExtra("RESULT_VALUE");
				mLambertSetInfo.parallel2 = Double.valueOf(result);
				refresh();
			}
			break;
		case REQUEST_TO_UTMC:
			if(data != null){
				svDemoMain.smoothScrollTo(0, 0);
				String result = data.getStringExtra("RESULT_VALUE");
				mLambertSetInfo.utmc = Double.valueOf(result);
				refresh();
			}
			break;

		default:
			break;
		}

	}




	@Override
	public Activity getActivity() {
		return this;
	}

}
