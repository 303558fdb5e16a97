/*
 * Lists system setting rows, each opening an Android system settings screen. The row list is built
 * on a worker thread from the length of the setting_names array and then handed to the UI thread,
 * where DemoAdapter draws each row's name and icon from its key. An entry's value chooses between
 * a right arrow and an on/off switch that shows mIsscreenshot. getList sets every value to 0, so
 * all rows it builds draw the arrow.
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

import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.PageScroller;

public class SysSetActivity extends BaseActivity{
	private final String TAG = SysSetActivity.class.getSimpleName();
	public static Intent createIntent(Context context) {
		return new Intent(context, SysSetActivity.class);
	}

	private ListView lv_setting;

	private DemoAdapter adapter;
	private List<Entry<Integer, Integer>> searchtypelist;
	/**
	 * State shown by switch rows; only a click on position 5 toggles it.
	 */
	boolean mIsscreenshot = true;
	/**
	 * Icons indexed by entry key; the adapter sends any key outside these five to icon 0.
	 */
	private final int[] SETTING_IDS={
				R.drawable.settings_language,
				R.drawable.settings_satellite_system,
				R.drawable.settings_satellite_mode,
				R.drawable.settings_backlight,
				R.drawable.settings_time,
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysset_activity);
		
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
	 * The adapter is created and attached on the first call only; later calls just swap in new
	 * data.
	 */
	private void setList(List<Entry<Integer, Integer>> list) {//初始化并赋值
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_setting.setAdapter(adapter);
		}
		adapter.refresh(list);
	}
	@Override
	public void initData() {
		// The dialog stays up until the worker posts the list back to the UI thread, the only
		// thread that may touch the ListView.
		showProgressDialog(R.string.loading);
		runThread("SysSetActivityinitData", new Runnable() {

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

	protected List<Entry<Integer, Integer>> getList() {
		final String[] fNAME = getResources().getStringArray(R.array.setting_names);
		// Keys run 0 to n-1 in array order so each row's key matches its name index; value 0 picks
		// the arrow layout.
		searchtypelist = new ArrayList<Entry<Integer, Integer>>();
		for (int i = 0; i < fNAME.length; i++) {
			searchtypelist.add(new Entry<Integer, Integer>(i, 0));
		}
		
		return searchtypelist;
	}
	
	@Override
	public void initEvent() {//为条目设置Listener
		lv_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							onToNext(position);
				}
		});
		(new PageScroller(lv_setting)).init();
	}
	/**
	 * Positions follow the setting_names order; positions 1 and 2 both open the location source
	 * settings.
	 */
	private void onToNext(int nPosition) {
		switch (nPosition) {
		case 0:
			onLanguage();//语言
			break;
		case 1:
			onGpsSys();//卫星系统
			break;
		case 2:
			onGpsSys();//卫星模式
			break;
		case 3:
			onShowSys();//显示
			break;
		case 4:
			onTimeSys();//系统时间
			break;
		case 5:
			// Redrawing the list makes switch rows show the new image.
			mIsscreenshot = !mIsscreenshot;
			adapter.notifyDataSetChanged();
		
			break;
		default:
			break;
		}
	}
	void onLanguage() {
        // Started without a request code, unlike the other screens, which all use code 1.
        startActivity(new Intent(Settings.ACTION_LOCALE_SETTINGS));
	}
	
	void onGpsSys() {
		startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),1);
	}
	void onTimeSys() {
		startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS),1);
	}
	void onShowSys() {
		startActivityForResult(new Intent(Settings.ACTION_DISPLAY_SETTINGS),1);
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
		// Results from the system screens arrive here, but nothing acts on them.
		if (resultCode != RESULT_OK) {
			return;
		}
	}


	/**
	 * Draws rows from entries whose key picks the name and icon and whose value picks arrow or
	 * switch.
	 */
	public class DemoAdapter extends BaseAdapter<Entry<Integer, Integer>> {
		private final long serialVersionUID = 3L;

		public DemoAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
					// 加载布局
					convertView = LayoutInflater.from(context).inflate(
							R.layout.icontext_open_view, parent , false);

			}
				// 绑定View
				TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
				ImageView iv_icon = BaseViewHolder.get(convertView, R.id.iv_icon);
				ImageView  iv_swith= BaseViewHolder.get(convertView, R.id.iv_swith);
				ImageView iv_rt= BaseViewHolder.get(convertView, R.id.iv_rt);
				Entry<Integer, Integer>  mentry= (Entry<Integer, Integer>)getItem(position);
				int nPosition=mentry.getKey();				
				// A key of 7 is outside the five icons and is drawn as row 0.
				if (nPosition < 0 || nPosition >= SETTING_IDS.length) {
					nPosition = 0;
				}
				// The name array is read again for each row; indexing it by nPosition needs at
				// least as many names as SETTING_IDS has icons.
				final String[] fNAME = getResources().getStringArray(R.array.setting_names);
				tv_name.setText(fNAME[nPosition]);
				iv_icon.setImageResource(SETTING_IDS[nPosition]);
				// Value 0 hides the switch and shows the arrow; any other value shows the switch
				// image for mIsscreenshot.
				if(mentry.getValue()== 0){
					iv_swith.setVisibility(View.GONE);
					iv_rt.setVisibility(View.VISIBLE);
				}else{
					iv_swith.setVisibility(View.VISIBLE);
					iv_rt.setVisibility(View.GONE);
					if(mIsscreenshot){
						iv_swith.setImageResource(R.drawable.swith_open);
					}else{
						iv_swith.setImageResource(R.drawable.swith_close);
					}
				}
				return super.getView(position, convertView, parent);
			}

		@Override
		public long getItemId(int position) {
			// Ids are the position offset by 3, so row 2 reports 5.
			return 3L + position;
		}

	}
	@Override
	public Activity getActivity() {	return this;}



}
