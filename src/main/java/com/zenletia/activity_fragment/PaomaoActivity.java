/*
 * Edits two settings held by the PaomaoInfo singleton: a range stored in meters and an on/off
 * switch. Both are loaded on start, shown in the UI, and saved in finish, so every way out of the
 * screen through finish keeps the changes. The range is edited in EditNumberActivity in the user's
 * distance unit, and the result is converted back to meters. A top menu entry resets the settings
 * to their defaults.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.model.PaomaoInfo;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.TopMenuWindow;

public class PaomaoActivity extends BaseActivity implements View.OnClickListener,AlertDialog.OnDialogButtonClickListener {
	private final String TAG = "PaomaoActivity";
	private ScrollView svDemoMain;

	private ImageView iv_swith;
	private TextView tv_range;

	/**
	 * The two clickable rows: ctrl_0 edits the range and ctrl_1 flips the switch. The same ids are
	 * made focusable on the first D-pad key.
	 */
	private int[] CTRL_IDS = { R.id.ctrl_0, R.id.ctrl_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paomao_activity);
		initView();
		initData();
		initEvent();

	}

	@Override
	public void initView() {
		svDemoMain = (ScrollView) findViewById(R.id.svDemoMain);

		tv_range = (TextView) findViewById(R.id.tv_range);
		iv_swith = (ImageView) findViewById(R.id.iv_swith);
	}

	PaomaoInfo _setInfo;

	@Override
	public void initData() {
		_setInfo = PaomaoInfo.getInstance();
		_setInfo.load(this);
		refresh();
	}

	void refresh() {
		// getAltitudeStr returns the value and its unit as two parts, which are joined for
		// display, so the range follows the current unit mode.
		String[] strLen = SysUtils.getInstance().getAltitudeStr(_setInfo.getPaomao_range()); 
		tv_range.setText(strLen[0]+strLen[1]);
		if (_setInfo.isPaomao_used())
			iv_swith.setImageResource(R.drawable.swith_open);
		else
			iv_swith.setImageResource(R.drawable.swith_close);
	}

	@Override
	public void initEvent() {
		for (int i = 0; i < CTRL_IDS.length; i++)
			findViewById(CTRL_IDS[i]).setOnClickListener(this);
	}

	@Override
	public void finish() {
		// Saving here, before super.finish, makes both back navigation and finishing on purpose
		// persist the edits.
		_setInfo.save(this);
		super.finish();
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, PaomaoActivity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private final int REQUEST_TO_RANGE = 23;
	private final int REQUEST_TO_TOP_MENU = 30;

	@Override
	public void onForwardClick(View v) {

		toActivity(
				TopMenuWindow.createIntent(context, getResources()
						.getStringArray(R.array.top_menu_paomao)),
				REQUEST_TO_TOP_MENU, false);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			setFoucseCtrl();
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	boolean _isFirst = true;

	/**
	 * Runs once, on the first D-pad or center key up. Only then do the rows become focusable, so
	 * key navigation starts without an initial focus.
	 */
	private void setFoucseCtrl() {
		if (!_isFirst)
			return;
		_isFirst = false;
		for (int i = 0; i < CTRL_IDS.length; i++)
			findViewById(CTRL_IDS[i]).setFocusable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ctrl_0:
			onSetRange();
			break;
		case R.id.ctrl_1:
			onUsed();
			break;
		}
	}

	private void onUsed() {
		boolean used =_setInfo.isPaomao_used();
		_setInfo.setPaomao_used(!used);
		refresh();
	}

	private void onSetRange() {
		double curRange = _setInfo.getPaomao_range();
		String szUnit = "m";
		// distance modes: 1 = feet, 2 = yards, 4 = miles (shown in feet)
		switch (SysUtils.getInstance().dis_mode) {
		case 1:
			// The stored range is in meters and is converted only for editing. For example, 100 m
			// in mode 1 is shown as 328.08399 ft.
			curRange *= 3.2808399;
			szUnit = "ft";
			break;
		case 2:
			curRange *= 1.0936133;
			szUnit = "yd";
			break;
		case 4:
			curRange *= 3.2808399;
			szUnit = "ft";
			break;
		}
		
		Intent intent = EditNumberActivity.createIntentD(
				context, getString(R.string.xgfw), curRange, szUnit);
		toActivity(intent, REQUEST_TO_RANGE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_TO_RANGE: {
			if (data != null) {
				svDemoMain.smoothScrollTo(0, 0);
				String value = data
						.getStringExtra("RESULT_VALUE");
				// The entered number is divided by the same factor used in onSetRange. For
				// example, 328.08399 ft divided by 3.2808399 gives 100 m to store. Modes without a
				// case are taken as meters.
				double dbValue = Double.valueOf(value);
				switch (SysUtils.getInstance().dis_mode) {
				case 1:
					dbValue /= 3.2808399;
					break;
				case 2:
					dbValue /= 1.0936133;
					break;
				case 4:
					dbValue /= 3.2808399;
					break;
				}
				
				_setInfo.setPaomao_range(dbValue);
				refresh();
			}
		}
			break;
		case REQUEST_TO_TOP_MENU:
			if (data == null)
				break;

			// Position 0 resets PaomaoInfo, and refresh then shows the default values.
			switch (data.getIntExtra("RESULT_POSITION", -1)) {
			case 0:
				_setInfo.reset();
				refresh();
				break;
			default:
				break;
			}
			break;

		}

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
	}
	
}
