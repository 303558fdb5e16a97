/*
 * Settings screen for POI collection: it turns automatic collection on or off and picks a save
 * mode, a collection mode and an interval, all held in the PoiCollectInfo singleton. initData
 * copies the stored values into _autocollect and _savemode and sets the switch icon and radio
 * buttons to match. Clicks and menu results then change those fields and the singleton, and
 * refresh redraws the mode and interval labels from the singleton. finish writes both fields back
 * and calls save, the only place in this screen where the settings are saved.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bhc.mapper.R;
import com.zenletia.model.PoiCollectInfo;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.BottomMenuWindow;

public class PoiCollectionActivity extends BaseActivity  implements  View.OnClickListener {
	private final String TAG = "PoiCollectionActivity";

	/**获取到Activity实例的Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, PoiCollectionActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.poicollection_activity);

		// initView must come before initData, which uses the views it finds.
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		ivzidongcaiji = (ImageView) findViewById(R.id.ivzidongcaiji);

		tv_ntmode = (TextView) findViewById(R.id.tv_ntmode);
		tv_ntintervel = (TextView) findViewById(R.id.tv_ntintervel);

		rg_qiya = (RadioGroup) findViewById(R.id.rg_qiya);
		radioButton_0 = (RadioButton) findViewById(R.id.radioButton_0);
		radioButton_1 = (RadioButton) findViewById(R.id.radioButton_1);

		rg_qiya.setOnCheckedChangeListener(new MyRadioButtonListener());
	}
	/**
	 * 0 means off; the toggle sets it to 1 and the mode menu to the chosen index plus one, and the
	 * interval menu offers times for 1 and distances for 2.
	 */
	int _autocollect=0;
	/**
	 * Save mode chosen by the radio buttons: 0 for the first and 1 for the second.
	 */
	int _savemode=1;
	public void initData() {
		_autocollect = PoiCollectInfo.getInstance().getAutocollect();
		_savemode = PoiCollectInfo.getInstance().getSavemode();

		setZidongcaiji(_autocollect);

		// Any value other than 0 checks the second button.
		if (_savemode == 0) {
			radioButton_0.setChecked(true);
			radioButton_1.setChecked(false);
			radioButton_0.requestFocus();
		} else {
			radioButton_0.setChecked(false);
			radioButton_1.setChecked(true);
			radioButton_1.requestFocus();
		}

		refresh();

	}

	public void initEvent() {
		findViewById(R.id.llSetting_2).setOnClickListener(this);
		findViewById(R.id.navitrackset_0).setOnClickListener(this);
		findViewById(R.id.navitrackset_1).setOnClickListener(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Any D-pad key makes the setting rows focusable on its first press.
			setFoucseCtrl();
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 设置初始控件焦点
	 */
	private boolean _isFirst = true;
	private int[] CTRL_IDS = { R.id.navitrackset_0, R.id.navitrackset_1, R.id.llSetting_2 };
	/**
	 * Runs its body only on the first call, making the three setting rows focusable so D-pad
	 * navigation can reach them.
	 */
	private void setFoucseCtrl() {

		if (!_isFirst)
			return;
		_isFirst = false;

		for (int i = 0; i < CTRL_IDS.length; i++) {
			View v = findViewById( CTRL_IDS[i]);
			v.setFocusable(true);
		}
	}

	private RadioGroup rg_qiya;
	private RadioButton radioButton_0;
	private RadioButton radioButton_1;
	/**
	 * Only updates the field; the value reaches PoiCollectInfo in finish.
	 */
	class MyRadioButtonListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radioButton_0:
				_savemode = 0;
				break;

			case R.id.radioButton_1:
				_savemode = 1;
				break;
			default:
				break;
			}
		}
	}

	ImageView ivzidongcaiji;
	/**
	 * The icon and the ll_autocollect section follow the value: 0 hides the section, any other
	 * value shows it.
	 */
	void setZidongcaiji(int autocollect){
		_autocollect =autocollect ;
		if (_autocollect==0) {
			ivzidongcaiji.setImageResource(R.drawable.swith_close);

			findViewById(R.id.ll_autocollect).setVisibility(View.GONE);
		}else{
			ivzidongcaiji.setImageResource(R.drawable.swith_open);

			findViewById(R.id.ll_autocollect).setVisibility(View.VISIBLE);

		}
	}
	//////////////////////////////////////////////////////////////////////////////
	/// 
	@Override
	public void finish() {
		//		 保存设置
		PoiCollectInfo.getInstance().setAutocollect(_autocollect);
		// Writes both fields back and saves them on every path that finishes the activity.
		PoiCollectInfo.getInstance().setSavemode(_savemode);
		PoiCollectInfo.getInstance().save(this);
		
		super.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.llSetting_2:
			// 0 becomes 1 and any other value becomes 0; for example, after mode index 1 has set
			// it to 2, a tap turns it off.
			if (_autocollect==0) {
				_autocollect = 1;
			}else {
				_autocollect =0;
			}
			setZidongcaiji(_autocollect);

			PoiCollectInfo.getInstance().setAutocollect(_autocollect);
			refresh();
			break;
		case R.id.navitrackset_0:
			toActivity(BottomMenuWindow.createIntent(context, PoiCollectInfo.COLLECTMODE_NAMES).putExtra("INTENT_TITLE",getString( R.string.jlms)),REQUEST_TO_BOTTOM_MENU_1,false);
			break;
		case R.id.navitrackset_1:
			// The interval list depends on the stored mode: 1 shows time intervals, 2 shows
			// distance intervals, and any other value only shows a toast.
			if (PoiCollectInfo.getInstance().getAutocollect()==1) {
				toActivity(BottomMenuWindow.createIntent(context, PoiCollectInfo.INTERVALSTR_TIMES).putExtra("INTENT_TITLE",getString( R.string.jljg)),REQUEST_TO_BOTTOM_MENU_2,false);
			}else  if (PoiCollectInfo.getInstance().getAutocollect()==2) {
				toActivity(BottomMenuWindow.createIntent(context, PoiCollectInfo.INTERVALSTR_DISTANCES).putExtra("INTENT_TITLE",getString( R.string.jljg)),REQUEST_TO_BOTTOM_MENU_2,false);
				
			}else 
				showShortToast( getString(R.string.zdwxszjljg));
			
			break;

		default:
			break;
		}

	}
	TextView tv_ntmode;
	TextView tv_ntintervel;
	void refresh(){
		tv_ntmode.setText(PoiCollectInfo.getInstance().getCollectmodeStr());
		tv_ntintervel.setText(PoiCollectInfo.getInstance().getIntervalStr());
	}

	private final int REQUEST_TO_BOTTOM_MENU_1 = 31;
	private final int REQUEST_TO_BOTTOM_MENU_2 = 32;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled menu leaves the settings unchanged.
		if(resultCode != RESULT_OK)
			return;
		
		int position; 
		switch (requestCode) {
		case REQUEST_TO_BOTTOM_MENU_1:
			if(data!=null){
				position = data.getIntExtra("RESULT_ITEM_ID", -1);
				// The menu index is shifted by one so that 0 keeps meaning off: index 0 gives 1,
				// index 1 gives 2, and a missing extra gives -1 + 1 = 0.
				PoiCollectInfo.getInstance().setAutocollect(position+1);
				_autocollect = position+1;
				refresh();
			}
			break;
		case REQUEST_TO_BOTTOM_MENU_2:
			if(data!=null){
				position = data.getIntExtra("RESULT_ITEM_ID", -1);
				// The chosen index is stored directly as the interval mode, and the labels are
				// redrawn.
				PoiCollectInfo.getInstance().setIntervalmode(position);
				refresh();
			}

			break;

		}

	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
