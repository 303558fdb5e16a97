/*
 * Shows a list of search categories and sends the chosen row on to the next screen, passing some
 * results back to the caller. Four boolean extras read in onCreate pick one of three layouts: the
 * plain list, a list whose first row opens coordinate entry, or a list whose first row opens the
 * map. getList builds index-only entries off the UI thread, DemoAdapter turns each index into a
 * label and icon from matching resource arrays, and doSearch maps a clicked row to the next
 * activity. onActivityResult passes result code 123 up, and turns a typed coordinate into a
 * WayPoint stored in DBDataCenter as makerNavi, asking first when a route or trail navigation is
 * active.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.activitys.DMapActivity;
import com.dordero.model.LonLat;
import com.dordero.util.CoordChange;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.model.MapSetInfo;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.PageScroller;

/** * 搜索类型选择
 *  */
public class SearchTypeActivity extends BaseActivity implements AlertDialog.OnDialogButtonClickListener {

	//UI显示区
	private ListView lv_searchtype;
	/**
	 * Holds only indexes as keys with empty values; labels are looked up by index in getView, so
	 * the list length must match the chosen names array.
	 */
	private List<Entry<Integer, String>> searchtypelist;
	private DemoAdapter adapter;
	
	private final String TAG = "SearchTypeActivity";

	/**
	 * Extra keys read back in onCreate; a missing extra leaves the matching flag false.
	 */
	public static final String RESULT_SEARCH_ONLYSELECT = "RESULT_SEARCH_ONLYSELECT";
	public static final String RESULT_SEARCH_ASWARNING = "RESULT_SEARCH_ASWARNING";
	public static final String RESULT_SEARCH_FROMMORE = "RESULT_SEARCH_FROMMORE";
	public static final String RESULT_SEARCH_FROMNAVILINE = "RESULT_SEARCH_FROMNAVILINE";

	boolean _onlyselect = false;
	boolean _asWarningpt = false;
	boolean _frommore = false;
	boolean _fromnaviline = false;
	/**
	 * The overloads that leave out a flag leave its extra unset, so that flag stays false.
	 */
	public static Intent createIntent(Context context,boolean _onlyselect){
		return new Intent(context,SearchTypeActivity.class).putExtra(RESULT_SEARCH_ONLYSELECT, _onlyselect);
	}
	public static Intent createIntent(Context context,boolean _onlyselect,boolean _asWarningpt){
		return new Intent(context,SearchTypeActivity.class).putExtra(RESULT_SEARCH_ONLYSELECT, _onlyselect).putExtra(RESULT_SEARCH_ASWARNING, _asWarningpt);
	}
	/**
	 * Opens the variant whose first row is coordinate entry, shifting every category down by one.
	 */
	public static Intent createIntentfromMore(Context context){
		return new Intent(context,SearchTypeActivity.class).putExtra(RESULT_SEARCH_FROMMORE, true);
	}
	/**
	 * Opens the variant whose first row opens the map; initView also forces _onlyselect to true
	 * for it.
	 */
	public static Intent createIntentfromNaviLine(Context context){
		return new Intent(context,SearchTypeActivity.class).putExtra(RESULT_SEARCH_FROMNAVILINE, true);
	}

	/**
	 * Icon per category index for the plain list; its length bounds the index used in getView.
	 */
	private final int[] SEARCHTYPE_IDS = {
			R.drawable.icon_point,
			R.drawable.icon_building,
			R.drawable.icon_government,
			R.drawable.icon_food,
			R.drawable.icon_hotel,
			R.drawable.icon_shopping,
			R.drawable.icon_gas,
			R.drawable.icon_school,
			R.drawable.icon_hospital,
			R.drawable.icon_traffic,
			R.drawable.icon_entertainment
	};
	/**
	 * Same icons with one extra first entry for the coordinate-entry row, so index i here is
	 * category i-1.
	 */
	private final int[] SEARCHTYPEMORE_IDS = {
			R.drawable.btn_compile_u,
			R.drawable.icon_point,
			R.drawable.icon_building,
			R.drawable.icon_government,
			R.drawable.icon_food,
			R.drawable.icon_hotel,
			R.drawable.icon_shopping,
			R.drawable.icon_gas,
			R.drawable.icon_school,
			R.drawable.icon_hospital,
			R.drawable.icon_traffic,
			R.drawable.icon_entertainment
	};
	/**
	 * Same layout as SEARCHTYPEMORE_IDS, but the first entry is the map row.
	 */
	private final int[] SEARCHTYPE_IDS_FROMNAVILINE = {
			R.drawable.btn_map_pressed,
			R.drawable.icon_point,
			R.drawable.icon_building,
			R.drawable.icon_government,
			R.drawable.icon_food,
			R.drawable.icon_hotel,
			R.drawable.icon_shopping,
			R.drawable.icon_gas,
			R.drawable.icon_school,
			R.drawable.icon_hospital,
			R.drawable.icon_traffic,
			R.drawable.icon_entertainment
	};

	//请求码
	private final int REQUEST_TO_SEARCH = 23;
	/**
	 * Request codes that onActivityResult uses to tell which child activity returned.
	 */
	private final int REQUEST_TO_EDIT_LONLAT_INFO = 24;
	private final int REQUEST_TO_ONMAP = 26;
	
	//生命周期 >>>>>>>>>>>>>>>>>>>>
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.searchtype_activity);
		// The flags must be read before initView and initData run, because both branch on them.
		intent = getIntent();
		_onlyselect = intent.getBooleanExtra(RESULT_SEARCH_ONLYSELECT, _onlyselect);
		_asWarningpt = intent.getBooleanExtra(RESULT_SEARCH_ASWARNING, _asWarningpt);
		_frommore = intent.getBooleanExtra(RESULT_SEARCH_FROMMORE, _frommore);
		_fromnaviline = intent.getBooleanExtra(RESULT_SEARCH_FROMNAVILINE, _fromnaviline);
		initView();
		initData();
		initEvent();
		
	}
	//生命周期(end) >>>>>>>>>>>>>>>>>>>>

	@Override
	public void initView() {//必须调用
		
		autoSetTitle();
		lv_searchtype = (ListView)findViewById(R.id.lv_searchtype);
		// Runs before initData, so every search started from this screen in the navi-line variant
		// gets _onlyselect true.
		if(_fromnaviline) _onlyselect = true;


		
	}
	
	
	/**
	 * Creates and attaches the adapter on the first call only; later calls just refresh its data.
	 */
	private void setList(List<Entry<Integer, String>> list) {
		if(adapter == null){
			adapter = new DemoAdapter(context);
			lv_searchtype.setAdapter(adapter);
		}
		adapter.refresh(list);
		
	}
	
	@Override
	public void initData() {//必须调用
		
		//开启线程，获取数据
		showProgressDialog(R.string.loading);
		// getList runs on a worker thread, and the list is handed to the adapter back on the UI
		// thread because setList touches the ListView.
		runThread(TAG + "initData", new Runnable() {
			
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
	
	//按名称数组的长度生成列表项
	protected List<Entry<Integer, String>> getList() {
		// Builds a fresh list sized by the names array of the active variant, e.g. a 12-name array
		// gives keys 0 to 11.
		searchtypelist = new ArrayList<Entry<Integer,String>>();
		if(_frommore){
			String[] strs = getResources().getStringArray(R.array.searchtypemore_names);
			for (int i = 0; i < strs.length; i++) {
				searchtypelist.add(new Entry<Integer, String>(i, ""));
			}
		}else if(_fromnaviline){
			String[] strs = getResources().getStringArray(R.array.searchtypefromline_names);
			for (int i = 0; i < strs.length; i++) {
				searchtypelist.add(new Entry<Integer, String>(i, ""));
			}
		}else{
			String[] strs = getResources().getStringArray(R.array.searchtype_names);
			for (int i = 0; i < strs.length; i++) {
				searchtypelist.add(new Entry<Integer, String>(i, ""));
			}
		}
		return searchtypelist;
	}

	


	//UI事件处理>>>>>>>>>>>>>>>>>>>>>>>
	@Override
	public void initEvent() {//必须调用
		lv_searchtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				doSearch(position);

			}
		});
		new PageScroller(lv_searchtype).init();
		

		
	}

	/**
	 * Turns a row position into the next screen; in the two extended variants row 0 is the extra
	 * action and the rest are shifted.
	 */
	private void doSearch(int position){
		if (_frommore) {
			if (position == 0) {
				intent = EditLonLatActivity.createIntent(context, null);
				toActivity(intent, REQUEST_TO_EDIT_LONLAT_INFO);
			} else {
				// Drops the extra first row so HCSearchActivity gets the plain category index,
				// e.g. row 3 becomes category 2.
				toActivity(HCSearchActivity.createIntent(this, position - 1,_onlyselect,_asWarningpt), REQUEST_TO_SEARCH);
			}
		}else if (_fromnaviline) {
			if (position == 0) {
				toActivity(DMapActivity.createIntentFromAdd(context), REQUEST_TO_ONMAP);

			} else {
				toActivity(HCSearchActivity.createIntent(this, position - 1,_onlyselect,_asWarningpt), REQUEST_TO_SEARCH);
			}
		}else{
			// In the plain list the row position is already the category index.
			toActivity(HCSearchActivity.createIntent(this, position,_onlyselect,_asWarningpt), REQUEST_TO_SEARCH);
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
	
	//DemoAdapter>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
		
		private final long serialVersionUID = 3;
		public DemoAdapter(Activity context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.icontext_view, parent, false);
			}
					
			//获取控件
			TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
			ImageView iv_icon = BaseViewHolder.get(convertView, R.id.iv_icon);
			
			// The key equals the row's position in the list built by getList.
			int type = getItem(position).getKey();
			int len = SEARCHTYPE_IDS.length;
			int namesid = R.array.searchtype_names;
			if (_frommore) {
				len = SEARCHTYPEMORE_IDS.length;
				namesid = R.array.searchtypemore_names;
			}else if(_fromnaviline){
				len = SEARCHTYPE_IDS_FROMNAVILINE.length;
				namesid = R.array.searchtypefromline_names;
			}
			// Keys outside the active icon array fall back to the first entry, e.g. key 12 with
			// the 12-entry more array shows entry 0.
			if (type < 0 || type >= len) {
				type = 0;
			}
			// Reads the names array of the same variant as the icons, so label and icon share one
			// index.
			tv_name.setText(getResources().getStringArray(namesid)[type]);

			if (_frommore) {
				iv_icon.setImageResource(SEARCHTYPEMORE_IDS[type]);
			}else if(_fromnaviline){
				iv_icon.setImageResource(SEARCHTYPE_IDS_FROMNAVILINE[type]);
			}else{
				iv_icon.setImageResource(SEARCHTYPE_IDS[type]);
			}
				
			return super.getView(position, convertView, parent);
		}
		
		@Override
		public long getItemId(int position) {
			// IDs are offset by serialVersionUID, so position 2 gets ID 5.
			return serialVersionUID + position;
		}
		
	}
	//DemoAdapter(end)<<<<<<<<<<<<<<<<<<<<<<<<<<<
	
	//回调>>>>>>>>>>>>>>>>>>>>>>>>>>>

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Whichever child returned, result code 123 is passed up unchanged and this screen closes.
		if(requestCode == REQUEST_TO_SEARCH){
			if(resultCode == 123){//on Map
				setResult(123);
				finish();
			}
		}else if(requestCode == REQUEST_TO_ONMAP){
			if(resultCode == 123){//on Map
				setResult(123);
				finish();
			}
		}else if (requestCode == REQUEST_TO_EDIT_LONLAT_INFO) {
			if (data != null) {
				LonLat ll;
				// For coord_format above 2 the result comes back as a string, which is parsed with
				// the current coord_mode and format and converted only when the map is set to gcj02.
				if (SysUtils.getInstance().coord_format > 2) {
					String ll_str = data.getStringExtra("RESULT_VALUE");
					int mode = SysUtils.getInstance().coord_mode;
					int format = SysUtils.getInstance().coord_format;
					LonLat orig = CoordChange.getInstance().change2LL(ll_str, mode, format);
					ll = orig;
					if (MapSetInfo.getInstance().isgcj02())
						ll = Utils.wgs84togcj02(orig.GetLon(), orig.GetLat());
				} else {
					// Otherwise the result is a serialized LonLat, converted only when the map is
					// set to gcj02.
					ll = (LonLat) data.getSerializableExtra("RESULT_VALUE");
					if (MapSetInfo.getInstance().isgcj02())
						ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
				}
				// Only a valid point becomes a WayPoint, named from the coordinate text itself.
				if (ll != null && ll.IsValid()) {
					mWayPoint = new WayPoint();
					mWayPoint.setName(Utils.getLLStr(ll, 2));
					mWayPoint.setLL(ll);
					// An active route or trail navigation triggers a confirm dialog with request
					// code 11; onDialogButtonClick then does the same store and finish.
					if(DBDataCenter.getInstance().routeNavi != null)
						new AlertDialog(context, "", getString(R.string.qstopdest) + mWayPoint.getName() + "]？", true, 11,
								this).show();
					else if(DBDataCenter.getInstance().wayTrailNavi != null)
						new AlertDialog(context, "", getString(R.string.qstopdest_line) + mWayPoint.getName() + "]？", true, 11,
								this).show();
					else{
						// Clears both other navigation targets so makerNavi is the only one set,
						// then returns result code 106 to the caller.
						DBDataCenter.getInstance().routeNavi = null;
						DBDataCenter.getInstance().wayTrailNavi = null;
						DBDataCenter.getInstance().makerNavi = mWayPoint;
						setResult(106);
						finish();
					}
				}
			}
		}
		switch (resultCode)
		{
			case -1://RESULT_OK
				break;
			default:
				break;
		}
	}
	//回调(end)<<<<<<<<<<<<<<<<<<<<<<<<<<
	private WayPoint mWayPoint;
	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		if (!isPositive) {
			return ;
		}else{
			// Only request code 11 from the destination dialog is handled; a negative answer
			// leaves everything unchanged and keeps this screen open.
			switch (requestCode) {
				case 11:
					DBDataCenter.getInstance().routeNavi = null;
					DBDataCenter.getInstance().wayTrailNavi = null;
					DBDataCenter.getInstance().makerNavi = mWayPoint;
					setResult(106);
					finish();
				break;
			}
		}
		
	}
	@Override
	public Activity getActivity() {
		return this;
	}
}
