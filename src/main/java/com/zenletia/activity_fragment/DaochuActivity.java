/*
 * Lets the user tick stored waypoints, routes and tracks and write the ticked ones to a GPX, KML
 * or SHP file, then either show a summary or hand the file to a share intent. initData loads the
 * three lists on a worker thread through resetAlldata, then builds the list on the UI thread.
 * _mode picks which list the ListView shows, and three id-to-Boolean maps hold each category's
 * ticks. The tabs, check marks, row taps and select-all all flip entries in those maps and redraw
 * the marks. Export runs onDaochu, then the format dialog, onDialogItemClick, onDoNext, and
 * doDaochu off the UI thread, then finishDaochu or finishSHPDaochu on it; _needshare decides
 * whether the result is shared or summarised.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.activitys.AppContext;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.calvavel.JniUtils;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.IECenter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.TopMenuWindow;

/**
 * 导出
 */
public class DaochuActivity extends BaseActivity implements AlertDialog.OnDialogButtonClickListener, View.OnClickListener, ItemDialog.OnDialogItemClickListener {
	/**
	 * Builds the explicit intent that opens this screen.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, DaochuActivity.class);
	}
	
	private final String TAG = DaochuActivity.class.getSimpleName();
	//views
	private TextView tv_daochu,iv_stydl_0,iv_stydl_1,iv_stydl_2,iv_check0, iv_check1, iv_check2;
	private ListView lv_all;
	private Button bt_daochu;
	private Button bt_selectall;
	private Button bt_share;
	
	/**
	 * Category on display: 0 waypoints, 1 routes, 2 tracks. setList, onClickItem and the adapter
	 * read it, and only setMode changes it.
	 */
	private int _mode = 0;
	/**
	 * Source lists from the database; the Entry keys in the adapter lists are positions in these.
	 */
	private ArrayList<WayPoint> mNaviptList = new ArrayList<WayPoint>();
	private ArrayList<Route> mNaviLineList = new ArrayList<Route>();
	private ArrayList<WayTrail> mNaviTrackList = new ArrayList<WayTrail>();
	/**
	 * Sort order passed to every DBDataCenter list query; onActivityResult sets it to 0 or 1 and
	 * reloads.
	 */
	int _order = 0;
	/**
	 * Starts true because every item starts ticked; onSelectAll reads it to choose between ticking
	 * and unticking everything.
	 */
	boolean _isSelectedAll = true;
	/**
	 * True only while the export is meant for sharing. onShare sets it, the export buttons clear
	 * it, and finishDaochu clears it after sending.
	 */
	boolean _needshare = false;
	
	//adapter
	private DemoAdapter adapter;
	/**
	 * One entry per source item, with key i pointing at index i; the string value is always empty.
	 */
	private List<Entry<Integer, String>> naviptlist;
	private List<Entry<Integer, String>> navilinelist;
	private List<Entry<Integer, String>> navitracklist;
	/**
	 * Tick state keyed by database id: hashMap for waypoints, hashMap1 for routes, hashMap2 for
	 * tracks. resetAlldata fills them only while null, so a reload after an order change keeps
	 * earlier ticks.
	 */
	private HashMap<Long, Boolean> hashMap;
	private HashMap<Long, Boolean> hashMap1;
	private HashMap<Long, Boolean> hashMap2;
	
	//导出菜单
    private final String[] TOPBAR_NAMES   = {"GPX", "KML", "SHP"};
    private final String[] TOPBAR_NAMES_SHARE   = {"GPX", "KML"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daochu_activity);

		// Views must be found before initData's UI callback calls setList and before initEvent
		// attaches listeners to them.
		initView();
		initData();
		initEvent();
	}
	
	@Override
	public void initView() {
		lv_all = (ListView) findViewById(R.id.lv_all);
		tv_daochu = (TextView) findViewById(R.id.tv_daochu);
		// The icon font makes the fonticon string resources draw as glyphs.
		tv_daochu.setTypeface(AppContext.getInstances().getIconfont());
		bt_daochu = (Button) findViewById(R.id.bt_daochu);
		bt_selectall = (Button) findViewById(R.id.bt_selectall);
		bt_share = (Button) findViewById(R.id.bt_share);

		iv_stydl_0 = (TextView) findViewById(R.id.iv_stydl_0);
		iv_stydl_1 = (TextView) findViewById(R.id.iv_stydl_1);
		iv_stydl_2 = (TextView) findViewById(R.id.iv_stydl_2);
		
		iv_check0 = (TextView) findViewById(R.id.iv_check0);
		iv_check1 = (TextView) findViewById(R.id.iv_check1);
		iv_check2 = (TextView) findViewById(R.id.iv_check2);
		iv_check0.setTypeface(AppContext.getInstances().getIconfont());
		iv_check1.setTypeface(AppContext.getInstances().getIconfont());
		iv_check2.setTypeface(AppContext.getInstances().getIconfont());
		// The tab marks start ticked to match the maps, which start with every id true.
		iv_check0.setText(R.string.fonticon_xz);
		iv_check1.setText(R.string.fonticon_xz);
		iv_check2.setText(R.string.fonticon_xz);
	}
	
	/**
	 * Creates the adapter on first use, then feeds it the entry list of the current mode. A
	 * category with no items gets an unticked, disabled tab mark so it cannot be toggled.
	 */
	private void setList() {
		if (adapter == null) {
			adapter = new DemoAdapter(context);
			lv_all.setAdapter(adapter);
		}
		
		if (_mode == 0) {
			adapter.refresh(naviptlist);
		} else if (_mode == 1) {
			adapter.refresh(navilinelist);
		}else{
			adapter.refresh(navitracklist);
		}

		if (naviptlist.size() == 0) {
			iv_check0.setText(R.string.fonticon_wxz);
			iv_check0.setEnabled(false);
		}
		if (navilinelist.size() == 0) {
			iv_check1.setText(R.string.fonticon_wxz);
			iv_check1.setEnabled(false);
		}
		if (navitracklist.size() == 0) {
			iv_check2.setText(R.string.fonticon_wxz);
			iv_check2.setEnabled(false);
		}
	}

	@SuppressWarnings("unchecked")
	private void resetAlldata() {
		// Runs on the worker thread from initData and replaces all three source lists from the
		// database in _order.
		mNaviptList = DBDataCenter.getInstance().getWaypointListByOrder(_order);
		mNaviLineList = DBDataCenter.getInstance().getRouteList(_order);
		ArrayList<WayTrail> list = DBDataCenter.getInstance().getWaytrailListByOrder(_order);
		
		// 排除当前正在记录的轨迹
		mNaviTrackList.clear();
		// Tracks whose id equals getThisWayTrailID are left out of the list.
		Long WayTrailId = DBDataCenter.getInstance().getThisWayTrailID();
		for(WayTrail w: list){
			if(!w.getId().equals(WayTrailId)){
				mNaviTrackList.add(w);
			}
		}

		// Entry lists are rebuilt on every load; for example three waypoints give keys 0, 1 and 2.
		naviptlist = new ArrayList<Entry<Integer, String>>();
		for (int i = 0; i < mNaviptList.size(); i++) {
			naviptlist.add(new Entry<Integer, String>(i, ""));
		}
		
		navilinelist = new ArrayList<Entry<Integer, String>>();
		for (int i = 0; i < mNaviLineList.size(); i++) {
			navilinelist.add(new Entry<Integer, String>(i, ""));
		}
		
		navitracklist = new ArrayList<Entry<Integer, String>>();
		for (int i = 0; i < mNaviTrackList.size(); i++) {
			navitracklist.add(new Entry<Integer, String>(i, ""));
		}
		
		// Every item starts ticked: each id maps to true.
		if (hashMap == null) {
			hashMap = new HashMap<Long, Boolean>();
			for (int i = 0; i < mNaviptList.size(); i++) {
				hashMap.put(mNaviptList.get(i).getId(), true);
			}
		}
		
		if (hashMap1 == null) {
			hashMap1 = new HashMap<Long, Boolean>();
			for (int i = 0; i < mNaviLineList.size(); i++) {
				hashMap1.put(mNaviLineList.get(i).getId(), true);
			}
		}
		
		if (hashMap2 == null) {
			hashMap2 = new HashMap<Long, Boolean>();
			for (int i = 0; i < mNaviTrackList.size(); i++) {
				hashMap2.put(mNaviTrackList.get(i).getId(), true);
			}
		}
	}
	
	/**
	 * idx is the ListView position, which equals the entry key because entries are built in order.
	 * Toggles that item in the current mode's map, then redraws all three tab marks.
	 */
	private void onClickItem(int idx) {
		if (_mode == 0) {
			Long val = mNaviptList.get(idx).getId();
			boolean b = hashMap.get(val);
			hashMap.put(val, (!b));
		} else if (_mode == 1){
			Long val = mNaviLineList.get(idx).getId();
			boolean b = hashMap1.get(val);
			hashMap1.put(val, (!b));
		} else {
			Long val = mNaviTrackList.get(idx).getId();
			boolean b = hashMap2.get(val);
			hashMap2.put(val, (!b));
		}
		
		
		// A tab mark is ticked only while its map holds no false. For example, with three
		// waypoints all true, untapping one makes the mark unticked.
		if (hashMap.isEmpty() || hashMap.containsValue(false)) {
			iv_check0.setText(R.string.fonticon_wxz);
		} else {
			iv_check0.setText(R.string.fonticon_xz);
		}
		
		if (hashMap1.isEmpty() || hashMap1.containsValue(false)) {
			iv_check1.setText(R.string.fonticon_wxz);
		} else {
			iv_check1.setText(R.string.fonticon_xz);
		}
		
		if (hashMap2.isEmpty() || hashMap2.containsValue(false)) {
			iv_check2.setText(R.string.fonticon_wxz);
		} else {
			iv_check2.setText(R.string.fonticon_xz);
		}
		
		
		// Redraws the rows so each row's mark follows the map.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void initData() {
		// The progress dialog covers the load and is dismissed in the UI callback.
		showProgressDialog(R.string.loading);
		runThread(TAG + "initData", new Runnable() {
			@Override
			public void run() {
				resetAlldata();
				// setList touches views, so it runs back on the UI thread and only after the lists
				// and maps exist.
				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						setList();
						// The label offers to deselect, since everything starts ticked.
						bt_selectall.setText(getString(R.string.selectallno));
					}
				});
			}
		});
	}
	
	@Override
	public void initEvent() {
		tv_daochu.setOnClickListener(this);
		bt_daochu.setOnClickListener(this);		
		
		// Tab rows switch the mode; the check marks toggle a whole category.
		findViewById(R.id.ll_ctrl_0).setOnClickListener(this);
		findViewById(R.id.ll_ctrl_1).setOnClickListener(this);
		findViewById(R.id.ll_ctrl_2).setOnClickListener(this);
		
		iv_check0.setOnClickListener(this);
		iv_check1.setOnClickListener(this);
		iv_check2.setOnClickListener(this);

		lv_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickItem(position);
			}
		});
		
		new PageScroller(lv_all).init();
	}

	//onClick监听器<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	@Override
	public void onForwardClick(View v) {//右上角按钮
		// Opens TopMenuWindow with the top_menu_daochu entries. The picked position comes back in
		// onActivityResult under REQUEST_TO_TOP_MENU.
		toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu_daochu))
    			, REQUEST_TO_TOP_MENU, false);
	}
	
	private final int REQUEST_TO_TOP_MENU = 30;//右上角菜单请求码
	/**
	 * Sets every item of category i (0 waypoints, 1 routes, 2 tracks) to _b, then sets that tab's
	 * mark from its map and redraws the rows.
	 */
	public void selectAll(boolean _b, int i) {
		if (i == 0) {
			for (int j = 0; j < mNaviptList.size(); j++) {
				hashMap.put(mNaviptList.get(j).getId(), _b);
			}
			if (hashMap.isEmpty() || hashMap.containsValue(false)) {
				iv_check0.setText(R.string.fonticon_wxz);
			} else {
				iv_check0.setText(R.string.fonticon_xz);
			}
		} else if (i == 1){
			for (int j = 0; j < mNaviLineList.size(); j++) {
				hashMap1.put(mNaviLineList.get(j).getId(), _b);
			}
			if (hashMap1.isEmpty() || hashMap1.containsValue(false)) {
				iv_check1.setText(R.string.fonticon_wxz);
			} else {
				iv_check1.setText(R.string.fonticon_xz);
			}
		} else {
			for (int j = 0; j < mNaviTrackList.size(); j++) {
				hashMap2.put(mNaviTrackList.get(j).getId(), _b);
			}
			if (hashMap2.isEmpty() || hashMap2.containsValue(false)) {
				iv_check2.setText(R.string.fonticon_wxz);
			} else {
				iv_check2.setText(R.string.fonticon_xz);
			}
		}
		
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Ticks or unticks all three categories together, based on _isSelectedAll. The button label
	 * then names the opposite action.
	 */
	public void onSelectAll(View v) {
		if (_isSelectedAll == true) {
			selectAll(false, 0);
			selectAll(false, 1);
			selectAll(false, 2);
			_isSelectedAll = false;
			bt_selectall.setText(getString(R.string.selectall));
		} else {
			selectAll(true, 0);
			selectAll(true, 1);
			selectAll(true, 2);
			_isSelectedAll = true;
			bt_selectall.setText(getString(R.string.selectallno));
		}
	}
	
	public void onShare(View v) {
		// The flag is set before the format dialog opens, so finishDaochu sends the file instead
		// of showing a summary.
		_needshare = true;
		onDaochu();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {		
		switch(v.getId()) {
			case R.id.ll_ctrl_0:
			case R.id.ll_ctrl_1:
			case R.id.ll_ctrl_2:
				// setMode receives the tapped row's view id.
				setMode(v.getId());
				break;
			case R.id.tv_daochu:
			case R.id.bt_daochu:
				_needshare = false;
				onDaochu();
				break;
			case R.id.iv_check0:
				onCheck(0);
				break;
			case R.id.iv_check1:
				onCheck(1);
				break;
			case R.id.iv_check2:
				onCheck(2);
				break;
		}
	}

	/**
	 * Returns early when the mode is already current, so nothing is recolored or reloaded.
	 * Otherwise it colors the chosen tab label and mark as selected and the others as normal, then
	 * setList swaps the adapter's data.
	 */
	private void setMode(int id) {
		if (id == R.id.ll_ctrl_0) {
			if (_mode == 0) return;
			_mode = 0;
			iv_stydl_0.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_selected));
			iv_stydl_1.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			iv_stydl_2.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			iv_check0.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_selected));
			iv_check1.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			iv_check2.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
		} else if (id == R.id.ll_ctrl_1){
			if (_mode == 1) return;
			_mode = 1;
			iv_stydl_0.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			iv_stydl_1.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_selected));
			iv_stydl_2.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			iv_check0.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			iv_check1.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_selected));
			iv_check2.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
		} else {
			if (_mode == 2) return;
			_mode = 2;
			iv_stydl_0.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			iv_stydl_1.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			iv_stydl_2.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_selected));
			iv_check0.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			iv_check1.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
			iv_check2.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_selected));
		}
		setList();
	}
	/**
	 * Ticks the whole category if any item in it is unticked, and otherwise unticks all of them.
	 * For example, with 2 of 5 routes unticked, one tap ticks all 5 and the next tap unticks all
	 * 5.
	 */
	private void onCheck(int k){
		if (k == 0) {
			if(hashMap.containsValue(false)){
				selectAll(true, 0);
			}else{
				selectAll(false, 0);
			}
		} else if (k == 1){
			if(hashMap1.containsValue(false)){
				selectAll(true, 1);
			}else{
				selectAll(false, 1);
			}
		} else {
			if(hashMap2.containsValue(false)){
				selectAll(true, 2);
			}else{
				selectAll(false, 2);
			}
		}
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onDaochu() {
		// Both dialogs use request code DIALOG_STYLE, so onDialogItemClick handles both and treats
		// the position as the export style.
		if(_needshare){
			new ItemDialog(context, TOPBAR_NAMES_SHARE, getString(R.string.share_gs)
	    		, DIALOG_STYLE, this).show();
		}else{
			new ItemDialog(context, TOPBAR_NAMES, getString(R.string.daochu_item)
	    	, DIALOG_STYLE, this).show();
		}
		
	}
	/**
	 * doDaochu queries the database and writes files, so it runs on a worker thread. The result
	 * handler then runs on the UI thread: style 2 shows a toast, other styles go to finishDaochu.
	 */
	private void onDoNext(final int style) {
		showProgressDialog(R.string.loading);
		runThread(TAG + "daochuData", new Runnable() {
			@Override
			public void run() {
				doDaochu(style);
				
				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (style == 2 ) {
							finishSHPDaochu();
						} else {
							finishDaochu();
						}
					}
				});
			}
		});
	}
	private void finishSHPDaochu() {
		// _savePath here is the SHP folder or the error text set by doDaochu.
		showShortToast("SHP：" + _savePath);
	}

	//导出
	@SuppressWarnings("unused")
	private void doDaochu(int style) {
		// Collects the ticked items of each category, keeping list order.
		ArrayList<WayPoint> list0 = new ArrayList<WayPoint>();
		for (int i = 0; i < mNaviptList.size(); i++) {
			boolean b = hashMap.get(mNaviptList.get(i).getId());
			if (b) {
				list0.add(mNaviptList.get(i));
			}
		}
		ArrayList<Route> list1 = new ArrayList<Route>();
		for (int i = 0; i < mNaviLineList.size(); i++) {
			boolean b = hashMap1.get(mNaviLineList.get(i).getId());
			if (b) {
				Route route = mNaviLineList.get(i);
				// A route's waypoints are loaded only when that route is exported, and they are
				// stored on the shared Route object.
				route.waypointList = DBDataCenter.getInstance().getWaypointListByRoute(route);
				list1.add(route);
			}
		}
		ArrayList<WayTrail> list2 = new ArrayList<WayTrail>();
		for (int i = 0; i < mNaviTrackList.size(); i++) {
			boolean b = hashMap2.get(mNaviTrackList.get(i).getId());
			if (b) {
				WayTrail w = mNaviTrackList.get(i);
				// Track points are loaded the same way, only for ticked tracks.
				w.trackPointList = DBDataCenter.getInstance().getTrackPointByWayTrail(w, null);
				list2.add(mNaviTrackList.get(i));
			}
		}
		String stamp = "";
		//时间作为路径名称
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String Date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
		stamp = Date;
		
		// SHP also writes a GPX first, because the native conversion below reads that GPX file.
		if (style == 0 || style == 2) {
			IECenter.getInstance().export2GPX(stamp, list0, list1, list2);
			// The summary fills daochu_format with the three counts and the output path.
			_daochuInfo = String.format(getString(R.string.daochu_format), list0.size(), list1.size(), list2.size(), IECenter.EXDIR_GPX + stamp + ".gpx");
			_savePath = IECenter.EXDIR_GPX + stamp + ".gpx";
			
		} else {
			IECenter.getInstance().export2KML(stamp, list0, list1, list2);
			_daochuInfo = String.format(getString(R.string.daochu_format), list0.size(), list1.size(), list2.size(), IECenter.EXDIR_KML + stamp + ".KML");
			_savePath = IECenter.EXDIR_KML + stamp + ".KML";
		}
		
		// SHP: 先导出GPX, 再由本地库转换
		if (style == 2) {
			// The SHP output root is this folder only when is240x320 is true; otherwise it is
			// under Start.RUNDIR. Each export gets its own stamp subfolder.
			String strMount = Environment.getExternalStorageDirectory()+"/SHP/";
			
			if (!SysUtils.getInstance().is240x320) {
				strMount = Start.RUNDIR + "/HCMap_EX/SHP/";
			}
			strMount += stamp + "/";
			
			File file = new File(strMount);
			if (!file.exists()) file.mkdirs();
			// The command string is the stamp, "-o", the output base path and the input GPX path.
			// A return of 0 makes _savePath the output folder; any other code replaces it with a
			// message holding that code.
			String param = stamp + " -o " + strMount + stamp + " " + _savePath;
			JniUtils jniUtils = JniUtils.getInstance();
			int ret = jniUtils.receiveCMD(param);
			if (ret == 0) {
				_savePath = strMount;
			} else {
				_savePath = "导出异常, ret=" + ret;
			}
		}
	}
	

	/**
	 * doDaochu writes these two fields on the worker thread, and the UI-thread finish handlers
	 * read them afterward.
	 */
	String _daochuInfo = "";
	String _savePath = "";
	private void finishDaochu() {
		if (_needshare) {
			if (_savePath.length() > 1) {
				ArrayList<Uri> uris  = new ArrayList<Uri>();  
			    Uri uri = null;
			    
				File file = new File(_savePath);  
				uri = Uri.fromFile(file);  
				uris.add(uri);
				
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);  
				intent.setType("*/*");  
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				startActivity(intent); 
			}  
			_needshare = false;
		} else {
			// The path prefix is swapped for an SD label, but only in the displayed text.
			_daochuInfo= _daochuInfo.replace("/mnt/sdcard2", "SD卡");
			new AlertDialog(context, getString(R.string.daochu_cwd), _daochuInfo, false, 0, this).show();
		}
	}


	/////////////////////////导出格式
	private static final int DIALOG_STYLE = 1;

	@Override
	public void onDialogItemClick(int requestCode, int position,
			String item) {
		// A negative position is clamped to 0, which means GPX.
		if (position < 0) position = 0;
		if (requestCode == DIALOG_STYLE) {
			onDoNext(position);
		}
	}
	///////////////////////////////
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			break;
		default:
			return;
		}

		switch (requestCode) {//请求码
		case REQUEST_TO_TOP_MENU://菜单
			if(data != null) {
				// Menu positions 0 and 1 set the sort order and reload; a missing extra reads as
				// -1, and it and any other position do nothing.
				switch (data.getIntExtra("RESULT_POSITION", -1)) {//得到菜单序号，根据序号判断点击了哪个item
				case 0://第一个
					_order = 0;
					initData();
					break;
				case 1://第二个
					_order = 1;
					initData();
					break;
				}

			}
			break;
		}
	}
    private final int DIALOG_SET_TOPBAR			= 1;
	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		// Only the positive button of the request-0 summary dialog ends the screen, with
		// RESULT_OK.
		if(isPositive == false) {
			return;
		}

		if(requestCode == 0) {
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////////
//adapter>>>
	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
		private final long serialVersionUID = 3;//3L

		public DemoAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no recycled row to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.daochu_view, parent, false);
			}

			TextView tv_index = (TextView) BaseViewHolder.get(convertView, R.id.tv_index);
			TextView tv_name = (TextView) BaseViewHolder.get(convertView, R.id.tv_name);
			TextView tv_distance = (TextView) BaseViewHolder.get(convertView, R.id.tv_distance);
			TextView tv_area = (TextView) BaseViewHolder.get(convertView, R.id.tv_area);
			TextView tv_time = (TextView) BaseViewHolder.get(convertView, R.id.tv_time);
			TextView iv_check = (TextView) BaseViewHolder.get(convertView, R.id.iv_check);
			iv_check.setTypeface(AppContext.getInstances().getIconfont());

			Entry<Integer, String> item = getItem(position);
			int idx = item.getKey();
			Boolean b = false;
			// Distance and area are never filled here, so they are cleared to keep a recycled row
			// from showing stale text.
			tv_distance.setText("");
			tv_area.setText("");
			
			// The bounds check means a key that does not fit the current mode's list shows no
			// data, and b stays false, so the row is unticked.
			if (_mode == 0 && (idx >= 0 && idx < mNaviptList.size())) {
				com.zenletia.database.dbmodel.WayPoint mWayPoint = mNaviptList.get(idx);
				// The label is a prefix plus a two-digit, 1-based number: idx 4 gives 05, and idx
				// 99 gives 100.
				tv_index.setText(getString(R.string.navipt) + new DecimalFormat("00").format(idx + 1));
				tv_name.setText(mWayPoint.getName());
				tv_time.setText(SysUtils.getInstance().getTimeStr(mWayPoint.getDatetime()));
				b = hashMap.get(mWayPoint.getId());
			} else if (_mode == 1 && (idx >= 0 && idx < mNaviLineList.size())){
				Route mRoute = mNaviLineList.get(idx);
				tv_index.setText(getString(R.string.naviline) + new DecimalFormat("00").format(idx + 1));
				tv_name.setText(mRoute.getName());
				tv_time.setText(SysUtils.getInstance().getTimeStr(mRoute.getDatetime()));
				b = hashMap1.get(mRoute.getId());
			} else if (_mode == 2 && (idx >= 0 && idx < mNaviTrackList.size())){
				WayTrail mWayTrail = mNaviTrackList.get(idx);
				tv_index.setText(getString(R.string.navitrack) + new DecimalFormat("00").format(idx + 1));
				tv_name.setText(mWayTrail.getName());
				tv_time.setText(SysUtils.getInstance().getTimeStr(mWayTrail.getStarttime()));
				b = hashMap2.get(mWayTrail.getId());
			}
			
			if (b == true) {
				iv_check.setText(R.string.fonticon_xz);
			} else {
				iv_check.setText(R.string.fonticon_wxz);
			}

			// The filled row is passed to the base adapter's getView, and its result is returned.
			return super.getView(position, convertView, parent);
		}

		@Override
		public long getItemId(int position) {
			// The id is 3 plus the position, so position 0 gives id 3.
			return serialVersionUID + position;
		}
	}
}
