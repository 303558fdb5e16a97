/*
 * Shows and edits sensor calibration: a temperature reading corrected by a stored offset, the
 * current pressure reading, and an on/off switch kept as the height-use flag. All settings live in
 * the SensorSetInfo singleton, which onCreate loads before any view code reads it and finish
 * writes back. Row clicks open a number editor or the pressure calibration screen, or flip the
 * switch. onActivityResult turns their results into a new temperature offset, a redraw, or a reset
 * to defaults.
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
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.model.SensorSetInfo;
import com.zenletia.model.TripDataFileHandle;

import java.text.DecimalFormat;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.TopMenuWindow;

public class SensorSetActivity extends BaseActivity implements View.OnClickListener,
		AlertDialog.OnDialogButtonClickListener {
	private final String TAG = SensorSetActivity.class.getSimpleName();
	/**
	 * Shared settings object; edits on this screen change it in memory, and only finish persists
	 * them.
	 */
	SensorSetInfo _setInfo;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, SensorSetActivity.class);
	}

	private ScrollView svDemoMain;
	private TextView tv_set3, tv_set4;
	
	private ImageView iv_useqiyah;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensorset_activity);
		_setInfo= SensorSetInfo.getInstance();
		// Loading has to happen before initData, which reads the offset and the height-use flag.
		_setInfo.load(SensorSetActivity.this);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		svDemoMain = (ScrollView) findViewById(R.id.svDemoMain);
		tv_set3 = (TextView) findViewById(R.id.tv_set3);
		tv_set4 = (TextView) findViewById(R.id.tv_set4);
		iv_useqiyah = (ImageView) findViewById(R.id.iv_useqiyah);
		
	}

	@Override
	public void initData() {
		refresh();
		setUseqiyah(_setInfo.isHeightuse());
	}

	 /**
	  * Corrected temperature (raw trip reading plus offset); editWendu seeds the editor with it
	  * and the result handler replaces it.
	  */
	 double _wendu = 0;
	void refresh() {
		double wd = TripDataFileHandle.getInstance().mTripDatainfo.getWendu();
		_wendu = wd+ _setInfo.getWenduX();
		String[] arr = SysUtils.getInstance().getWenduStr(_wendu);
		tv_set3.setText(arr[0] + arr[1]);
		// Without a pressure source the row is left blank; the same null check in onClick blocks
		// the calibration screen.
		if (null != QiyaCenter.getInstance()._thisQiyaInfo) {
			String[] arr2 = SysUtils.getInstance().getQiyaStr(QiyaCenter.getInstance()._thisQiyaInfo.getSPV() * 100.0F);
			tv_set4.setText(arr2[0] + arr2[1]);
		} else {
			tv_set4.setText("");
		}
	}
	
	/**
	 * Rows that setFoucseCtrl makes focusable; they must match the ids wired in initEvent.
	 */
	private int[] CTRL_IDS = { R.id.sensorset_3 ,R.id.sensorset_4,R.id.sensorset_5};
	boolean _isFirst = true;
	
	@Override
	public void initEvent() {
		findViewById(R.id.sensorset_3).setOnClickListener(this);
		findViewById(R.id.sensorset_4).setOnClickListener(this);
		findViewById(R.id.sensorset_5).setOnClickListener(this);
	}
	
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				setFoucseCtrl();
				break;
			default:
				break;
			}
			// The key always reaches the base class afterwards, so D-pad handling there is kept.
			return super.onKeyUp(keyCode, event);
		}
		
		// On the first D-pad key press, make the setting rows focusable
		private void setFoucseCtrl(){
			// _isFirst makes the rows focusable only once, however many keys follow.
			if(!_isFirst)
				return;
			_isFirst = false;
			
			for(int i=0; i<CTRL_IDS.length; i++){
				findViewById(CTRL_IDS[i]).setFocusable(true);
			}
			
		}
	
	@Override
	public void finish() {
			// Saving before the base finish means every change, including a menu reset, reaches
			// storage on leaving.
			_setInfo.save(SensorSetActivity.this);
		super.finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onForwardClick(View v) {
		Intent intent = TopMenuWindow.createIntent(context, getResources().getStringArray(
				R.array.top_menu));
		toActivity(intent, REQUEST_TO_TOP_MENU, false);
	}
	boolean _useqiyah = true;
	/**
	 * Keeps the field, the stored flag and the switch image in step; the switch row toggles
	 * through here.
	 */
	void setUseqiyah(boolean use) {
		_useqiyah = use;
		_setInfo.setHeightuse(_useqiyah);
		if (!_useqiyah) {
			iv_useqiyah.setImageResource(R.drawable.swith_close);
		}else {
			iv_useqiyah.setImageResource(R.drawable.swith_open);
		}
	}

	private final int REQUEST_TO_QIYA = 23;
	private final int REQUEST_TO_WENDU = 25;
	private final int REQUEST_TO_TOP_MENU = 30;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sensorset_3://温度
			editWendu();
			break;
		case R.id.sensorset_4://气压
			if (null == QiyaCenter.getInstance()._thisQiyaInfo) {
				showShortToast("设备没有气压传感器不能校准。");
			}else {
				Intent intent=QiyaSetActivity.createIntent(this);
				toActivity(intent,REQUEST_TO_QIYA);
			}
			break;
		case R.id.sensorset_5:
			setUseqiyah(!_useqiyah);
			break;			
		default:
			break;
		}
	}
	
	private void editWendu() {
		// Mode 1 labels the editor in Fahrenheit; the result handler uses the same test to convert
		// the answer back.
		String unit=(SysUtils.getInstance().wendu_mode == 1)?" °F":"°C";
		double seed = (SysUtils.getInstance().wendu_mode == 1) ? _wendu * 1.8 + 32.0 : _wendu;
		intent=EditNumberActivity.createIntentD(context, getString(R.string.qdywd), (float) (seed), unit);
		toActivity(intent,REQUEST_TO_WENDU);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled editors and screens leave everything unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_TO_QIYA:
			svDemoMain.smoothScrollTo(0, 0);
				refresh();
			break;
		case REQUEST_TO_WENDU:
			if(null == data)
				return;
			svDemoMain.smoothScrollTo(0, 0);
			
			String newwd = data.getStringExtra("RESULT_VALUE");
			// -1000 survives when the text is not a number, so the check below rejects it together
			// with any entry at or below -1000.
			double wendu=-1000;
			try {
				wendu = Double.valueOf(newwd);
			} catch (NumberFormatException e) {
			}
			if (wendu <= -1000) {
				showShortToast(getString(R.string.cwdwdz));
				return;
			}
			String unit = "°C";
			if (SysUtils.getInstance().wendu_mode != 1) {
				_wendu = wendu;
			}else {
				unit = " °F";
				// Fahrenheit input is kept in Celsius: 68 °F gives (68 - 32) / 1.8 = 20.
				_wendu = (wendu - 32.0) / 1.8;
			}
			DecimalFormat df = new DecimalFormat("0.0");
			// The label shows the value as typed, in the user's unit, to one decimal place.
			tv_set3.setText(df.format(wendu) + unit);
			// The stored offset is the entered value minus the raw reading: entering 20 while the
			// sensor reads 18.5 stores 1.5, which refresh adds back later.
			_setInfo.setWenduX((float) (_wendu - TripDataFileHandle.getInstance().mTripDatainfo.getWendu()));
			break;
		case REQUEST_TO_TOP_MENU:
			if (null != data) {
				int position = data.getIntExtra("RESULT_POSITION", -1);
				switch (position) {
				case 0://恢复默认
					// Position 0 of the top menu restores default settings and redraws both
					// readings.
					_setInfo.reset();
					refresh();
					setUseqiyah(_setInfo.isHeightuse());
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public Activity getActivity() {	return this;}
	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {}

}
