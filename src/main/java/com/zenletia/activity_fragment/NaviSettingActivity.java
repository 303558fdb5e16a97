/*
 * Shows four navigation preferences as label/value rows, lets the user pick each one from a bottom
 * menu, and writes the choice back into the SysUtils singleton. The row list is built on a worker
 * thread from the stored navi_mode indices and handed to the adapter on the UI thread. A row tap
 * opens BottomMenuWindow with that row's option array under its own request code. onActivityResult
 * checks the returned index, then updates both the row text and the matching navi_mode field.
 * finish persists the settings, and the first top-menu entry resets them and rebuilds the list.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import zuo.biao.library.ui.BottomMenuWindow;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.TopMenuWindow;

public class NaviSettingActivity extends BaseActivity {
	private final String TAG = NaviSettingActivity.class.getSimpleName();

	private ListView lv_navis;
	
	/**
	 * Each stored navi_modeN is an index into its array here, so reordering entries changes the
	 * meaning of saved values; the bounds checks in onActivityResult hard-code these lengths (2,
	 * 2, 2, 5) and must change with them.
	 */
	private String[] NAVISET_0=new String[]{"逐点导航","就近点导航"};
	private String[] NAVISET_1=new String[]{"直线导航","道路导航"};
	private String[] NAVISET_2=new String[]{"驾车","步行"};
	private String[] NAVISET_3=new String[]{"3m","5m","10m","15m","20m"};
	/**
	 * Written by getList on the worker thread and later edited in place by setListValue on the UI
	 * thread; getList replaces it with a fresh list rather than clearing it.
	 */
	private List<Entry<String, String>> navisetlist;
	private DemoAdapter adapter;

	public static Intent createIntent(Context context) {
		return new Intent(context, NaviSettingActivity.class);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.navisetting_activity);
		SysUtils.getInstance().loadeUnit();
		initView();
		initData();
		initEvent();
	}

	
	@Override
	public void initView() {
		autoSetTitle();	
		
		lv_navis=(ListView) findViewById(R.id.lv_navis);
	}

	/**
	 * The adapter is created and attached only on the first call; later calls just push the new
	 * list into the existing adapter.
	 */
	private void setList(List<Entry<String, String>> navisetlist) {
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_navis.setAdapter(adapter);
		}
		adapter.refresh(navisetlist);
	}


	@Override
	public void initData() {
		showProgressDialog(R.string.loading);
		// getList only reads settings and strings, so it can run off the UI thread, but setList
		// touches the ListView and must go through runUiThread.
		runThread("NaviSettingActivityinitData", new Runnable() {
			
			@Override
			public void run() {
				navisetlist = getList();
				runUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						setList(navisetlist);
					}
				});
				
			}
		});
	}

	/**
	 * Rows are added in a fixed order, so a row's position is the same index that onToNext and
	 * setListValue use. Each navi_modeN must be a valid index into its array, e.g. navi_mode3 must
	 * be in 0..4.
	 */
	protected List<Entry<String, String>>  getList() {
		navisetlist = new ArrayList<Entry<String, String>>();
		String ISET_0 = NAVISET_0[SysUtils.getInstance().navi_mode0];
		String ISET_1 = NAVISET_1[SysUtils.getInstance().navi_mode1];
		String ISET_2 = NAVISET_2[SysUtils.getInstance().navi_mode2];
		String ISET_3 = NAVISET_3[SysUtils.getInstance().navi_mode3];
		navisetlist.add(new Entry<String, String>(getString(R.string.naviset_0), ISET_0));
		navisetlist.add(new Entry<String, String>(getString(R.string.naviset_1), ISET_1));
		navisetlist.add(new Entry<String, String>(getString(R.string.naviset_2), ISET_2));
		navisetlist.add(new Entry<String, String>(getString(R.string.naviset_3), ISET_3));
		return navisetlist;
	}
	

	@Override
	public void initEvent() {
		lv_navis.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				onToNext(position);
			}
		});
		
		new PageScroller(lv_navis).init();
	}


	/**
	 * Maps the tapped row to its option array and request code; positions other than 0 to 3 do
	 * nothing.
	 */
	private void onToNext(int position){
		switch(position){
			case(0):
				// The chosen index comes back as RESULT_ITEM_ID and is handled in onActivityResult
				// under the same request code.
				toActivity(BottomMenuWindow.createIntent(context, NAVISET_0)
								.putExtra("INTENT_TITLE", getString(R.string.naviset_0)),
						REQUEST_TO_BOTTOM_MENU_0, false);
				
				break;
			case(1):
				toActivity(BottomMenuWindow.createIntent(context, NAVISET_1)
								.putExtra("INTENT_TITLE", getString(R.string.naviset_1)),
						REQUEST_TO_BOTTOM_MENU_1, false);
				
				break;
			case(2):
				toActivity(BottomMenuWindow.createIntent(context, NAVISET_2)
								.putExtra("INTENT_TITLE", getString(R.string.naviset_2)),
						REQUEST_TO_BOTTOM_MENU_2, false);
				
				break;
			case(3):
				toActivity(BottomMenuWindow.createIntent(context, NAVISET_3)
								.putExtra("INTENT_TITLE", getString(R.string.naviset_3)),
						REQUEST_TO_BOTTOM_MENU_3, false);
				
				break;
		}
	}


	@Override
	public void finish() {
		// Saving here rather than on each change means every exit through finish persists whatever
		// navi_mode values are current at that moment.
		SysUtils.getInstance().saveNaviSet();
		super.finish();
	}
	


	@Override
	public void onForwardClick(View v) {
		toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu)), REQUEST_TO_TOP_MENU, false);
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed menus return early, leaving both the row text and the stored mode
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		//** from top menu
		case(REQUEST_TO_TOP_MENU):
			// Only top-menu entry 0 acts. initData is rerun so the rows are rebuilt from the reset
			// navi_mode values.
			if(data!=null && data.getIntExtra("RESULT_POSITION", -1)==0){
				SysUtils.getInstance().resetNaviSet();
				initData();
			}
			break;

		//**bottom menu			
		case(REQUEST_TO_BOTTOM_MENU_0):
			{
				if(data!=null){
					int pos=data.getIntExtra("RESULT_ITEM_ID", -1);
					// The missing-extra default of -1 fails this check, as does any index past the
					// two entries of NAVISET_0.
					if(pos>=0 && pos<2){
						// The row text and the stored index are changed together so the list shows
						// what will be saved.
						setListValue(0, NAVISET_0[pos]);
						SysUtils.getInstance().navi_mode0 = pos;
					}						
						
				}
			}
			break;
		case(REQUEST_TO_BOTTOM_MENU_1):
		{
			if(data!=null){
				int pos=data.getIntExtra("RESULT_ITEM_ID", -1);
				if(pos>=0 && pos<2){
					setListValue(1, NAVISET_1[pos]);
					SysUtils.getInstance().navi_mode1 = pos;
				}
					
					
			}
		}
			break;
		case(REQUEST_TO_BOTTOM_MENU_2):
		{
			if(data!=null){
				int pos=data.getIntExtra("RESULT_ITEM_ID", -1);
				if(pos>=0 && pos<2){
					setListValue(2, NAVISET_2[pos]);
					SysUtils.getInstance().navi_mode2 = pos;
				}
					
			}
		}
			break;
		case(REQUEST_TO_BOTTOM_MENU_3):
		{
			if(data!=null){
				int pos=data.getIntExtra("RESULT_ITEM_ID", -1);
				// NAVISET_3 has five entries; e.g. pos 2 shows "10m" and stores 2.
				if(pos>=0 && pos<5){
					setListValue(3, NAVISET_3[pos]);
					SysUtils.getInstance().navi_mode3 = pos;
				}
					
			}
		}
			break;
		}
				
	}
	
	private void setListValue(int i, String string) {
		// navisetlist is still null until the background load in initData finishes, so the list is
		// rebuilt from the current settings before one row is overwritten.
		if(navisetlist==null || navisetlist.size()!=4){
			navisetlist=getList();
		}
		if(i<0 || i >=navisetlist.size()){
			return;
		}
		else{
			navisetlist.get(i).setValue(string);
			adapter.refresh(navisetlist);
		}
		
	}

	/**
	 * Each menu result is routed by these codes, so they must stay distinct from one another.
	 */
	private final int REQUEST_TO_TOP_MENU = 30;
	private final int REQUEST_TO_BOTTOM_MENU_0 = 31;
	private final int REQUEST_TO_BOTTOM_MENU_1 = 32;
	private final int REQUEST_TO_BOTTOM_MENU_2 = 33;
	private final int REQUEST_TO_BOTTOM_MENU_3 = 34;
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	
	
	
	//Adapter begin <<--------------------------------------------
	/**用于显示Entry<String, String>键值对的列表适配器
	 */
	public class DemoAdapter extends BaseAdapter<Entry<String, String>> {
		private static final long serialVersionUID = 3L;

		public DemoAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {//必须实现
			//convertView为空则出初始化item布局
			if (convertView == null) {
				// A layout is inflated only when no recycled row view is handed in.
				convertView = LayoutInflater.from(context).inflate(R.layout.texttext_view, parent, false);
			}

			TextView tv_name_0 = BaseViewHolder.get(convertView, R.id.tv_name_0);
			TextView tv_name_1 = BaseViewHolder.get(convertView, R.id.tv_name_1);

			Entry<String, String> item = getItem(position);
			
			tv_name_0.setText(item.getKey());
			tv_name_1.setText(item.getValue());

			return super.getView(position, convertView, parent);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the constant plus the position, e.g. row 2 gets id 5.
			return serialVersionUID + position;// 不会与其它项冲突就行
		}

	}
	//Adapter end >>--------------------------------------------

}
