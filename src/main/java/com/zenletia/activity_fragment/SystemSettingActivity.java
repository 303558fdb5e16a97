/*
 * Main settings menu that opens the app's sub-setting screens. The list is built off the UI thread
 * from one of two name arrays, chosen by SysUtils.is240x320, and the same flag later picks the
 * icon table in DemoAdapter and the position map in the click handler. The 240x320 layout puts an
 * extra first row for Android's own settings, so every other row there sits one position lower.
 * Both maps give a screen the same request code, and onActivityResult takes no action on any
 * result.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.PageScroller;

public class SystemSettingActivity extends BaseActivity{
	private final String TAG = SystemSettingActivity.class.getSimpleName();
	public static Intent createIntent(Context context) {
		return new Intent(context, SystemSettingActivity.class);
	}

	private ListView lv_setting;

	private DemoAdapter adapter;
	private List<Entry<Integer, String>> searchtypelist;
	/**
	 * Icons for the 240x320 layout: one more entry than SETTING_IDS, led by the system settings
	 * icon; the order must match syssetting_names2_240x320 and onToNext240x320.
	 */
	private final int[] SETTING_IDS_240x320 = {
			R.drawable.settings_settings,//系统设置
			R.drawable.settings_map,//地图设置
			R.drawable.settings_function,//导航轨迹
			R.drawable.settings_save,//收藏夹
			R.drawable.settings_unit,//单位
			R.drawable.settings_coordinates,//坐标
			R.drawable.settings_direction,//方向
			R.drawable.settings_altimeter,//传感器
			R.drawable.settings_track,//亮度声音
			R.drawable.settings_about//关于
			};
	/**
	 * Icons for other screen sizes; the order must match syssetting_names2 and onToNext.
	 */
	private final int[] SETTING_IDS = {
				R.drawable.settings_map,//地图设置
				R.drawable.settings_function,//导航轨迹
				R.drawable.settings_save,//收藏夹
				R.drawable.settings_unit,//单位
				R.drawable.settings_coordinates,//坐标
				R.drawable.settings_direction,//方向
				R.drawable.settings_altimeter,//传感器
				R.drawable.settings_track,//亮度声音
				R.drawable.settings_about//关于
			};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemsetting_activity);
		
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		autoSetTitle();
		lv_setting = (ListView) findViewById(R.id.lv_setting);
	}

	/**
	 * The adapter is created and attached on the first call only; later calls just refresh its
	 * data.
	 */
	private void setList(List<Entry<Integer, String>> list) {//初始化并赋值
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_setting.setAdapter(adapter);
		}
		adapter.refresh(list);
	}
	@Override
	public void initData() {
		// The progress dialog covers the worker run and is dismissed on the UI thread just before
		// the list is shown.
		showProgressDialog(R.string.loading);
		runThread("SystemSettingActivityinitData", new Runnable() {

			@Override
			public void run() {
				searchtypelist = getList();
				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						setList(searchtypelist);
					}
				});
			}
		});
	}

	protected List<Entry<Integer, String>> getList() {
		// The flag chosen here must still hold when the adapter and click handler read it, or keys
		// would index the other layout's tables.
		if(SysUtils.getInstance().is240x320){
			String[] fNAME = getResources().getStringArray(R.array.syssetting_names2_240x320);
			searchtypelist = new ArrayList<Entry<Integer, String>>();
			for (int i = 0; i < fNAME.length; i++) {
				// Keys run 0 to n-1 so each row's key is its index into the name and icon arrays;
				// the string value is never read.
				searchtypelist.add(new Entry<Integer, String>(i, ""));
			}
		}
		else{
			String[] fNAME = getResources().getStringArray(R.array.syssetting_names2);
			searchtypelist = new ArrayList<Entry<Integer, String>>();
			for (int i = 0; i < fNAME.length; i++) {
				searchtypelist.add(new Entry<Integer, String>(i, ""));
			}
		}
		
		return searchtypelist;
	}
	
	@Override
	public void initEvent() {//为条目设置Listener
		lv_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The flag is read at click time to pick the position map that matches the
					// list built for this layout.
					if(SysUtils.getInstance().is240x320){
						onToNext240x320(position);
					}else {
						onToNext(position);
					}
						
				}
		});
		(new PageScroller(lv_setting)).init();
	}
	
	/**
	 * Position 0 opens Android's settings; every other position opens an app screen with a request
	 * code equal to its position.
	 */
	private void onToNext240x320(int nPosition) {
		Intent itent;
		switch (nPosition) {
		case 0://系统设置
			itent = new Intent(Settings.ACTION_SETTINGS);
			// Started through startActivityForResult directly rather than toActivity, since the
			// target is a system screen.
			startActivityForResult(itent,0);
			break;
		case 1://地图设置
			itent = MapSettingActivity.createIntent(this);
			toActivity(itent, 1);
			break;
		case 2://导航轨迹
			itent = NaviTrackSettingActivity.createIntent(this);
			toActivity(itent, 2);
			break;
		case 3://收藏夹
			itent = PoiCollectionActivity.createIntent(this);
			toActivity(itent, 3);
			break;
		case 4://单位
			itent = UnitActivity.createIntent(this);
			toActivity(itent, 4);
			break;
		case 5://坐标
			itent = CoordSetActivity.createIntent(this);
			toActivity(itent, 5);
			break;
		case 6://方向
			itent = CourseActivity.createIntent(this);
			toActivity(itent, 6);
			break;
		case 7://传感器
			itent = SensorSetActivity.createIntent(this);
			toActivity(itent, 7);
			break;
		case 8://亮度声音
			itent = NaviSettingActivity.createIntent(this);
			toActivity(itent, 8);
			break;
		case 9://关于
			itent = AboutActivity.createIntent(this);
			toActivity(itent, 9);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Position n uses request code n + 1, so each screen keeps the code it has in the 240x320 map:
	 * position 4 here and 5 there both open CoordSetActivity with code 5.
	 */
	private void onToNext(int nPosition) {
		Intent itent;
		switch (nPosition) {
		case 0:
			itent = MapSettingActivity.createIntent(this);
			toActivity(itent, 1);
			break;
		case 1:
			itent = NaviTrackSettingActivity.createIntent(this);
			toActivity(itent, 2);
			break;
		case 2:
			itent = PoiCollectionActivity.createIntent(this);
			toActivity(itent, 3);
			break;
		case 3:
			itent = UnitActivity.createIntent(this);
			toActivity(itent, 4);
			break;
		case 4:
			itent = CoordSetActivity.createIntent(this);
			toActivity(itent, 5);
			break;
		case 5:
			itent = CourseActivity.createIntent(this);
			toActivity(itent, 6);
			break;
		case 6:
			itent = SensorSetActivity.createIntent(this);
			toActivity(itent, 7);
			break;
		case 7:
			itent = NaviSettingActivity.createIntent(this);
			toActivity(itent, 8);
			break;
		case 8:
			itent = AboutActivity.createIntent(this);
			toActivity(itent, 9);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onActivityResult( int requestCode,  final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the sub-screens are received, but nothing here acts on them.
		if (resultCode != RESULT_OK) {
			return;
		}
	}


	/**
	 * Draws each row's name and icon from the entry key, using the tables for the current layout.
	 */
	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
		private final long serialVersionUID = 3L;

		public DemoAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
					// 加载布局
					convertView = LayoutInflater.from(context).inflate(
							R.layout.icontext_view, parent , false);

			}
				// 绑定View
				TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
				ImageView iv_icon = BaseViewHolder.get(convertView, R.id.iv_icon);
				
				// Each branch pairs the key with the icon table and name array of the same layout.
				if(SysUtils.getInstance().is240x320){
					Entry<Integer, String>  mentry= (Entry<Integer, String>)getItem(position);
					int nPosition=mentry.getKey();
					// Keys outside the table fall back to the first row's name and icon.
					if (nPosition < 0 || nPosition >= SETTING_IDS_240x320.length) {
						nPosition = 0;
					}
					// Indexing by nPosition needs the name array to be at least as long as the
					// icon table, since the clamp checks only the icons.
					final String[] fNAME = getResources().getStringArray(R.array.syssetting_names2_240x320);
					tv_name.setText(fNAME[nPosition]);
					iv_icon.setImageResource(SETTING_IDS_240x320[nPosition]);
				}else{
					Entry<Integer, String>  mentry= (Entry<Integer, String>)getItem(position);
					int nPosition=mentry.getKey();
					if (nPosition < 0 || nPosition >= SETTING_IDS.length) {
						nPosition = 0;
					}
					// With ten icons in the other table, row 9 here would be clamped to 0 against
					// the nine-entry SETTING_IDS.
					final String[] fNAME = getResources().getStringArray(R.array.syssetting_names2);
					tv_name.setText(fNAME[nPosition]);
					iv_icon.setImageResource(SETTING_IDS[nPosition]);
				}
				
				
				return super.getView(position, convertView, parent);
			}

		@Override
		public long getItemId(int position) {
			// Ids are the position offset by 3, so row 4 reports 7.
			return 3L + position;
		}

	}
	@Override
	public Activity getActivity() {	return this;}



}
