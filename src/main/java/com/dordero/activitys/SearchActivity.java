/*
 * Runs a point-of-interest and address search around a selected city, working through the shared
 * map kit singleton reached via Start. Input comes from the keyword box, the category grid, the
 * mode radio buttons or the history list, and all of it goes to startQuery. startQuery builds a
 * SearchParm, stores it on the map kit and runs nearQuery on a worker thread. The worker then
 * signals mHandler, whose finishedSearch turns the map kit's mPOIResult into adapter rows on the
 * UI thread and clears mIsSearching, the flag that blocks overlapping queries. Row actions hand a
 * result to routing, to the map screen or to a nearby search, and every exit passes through
 * finish, which saves keyword history.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.CitysAdapter;
import com.dordero.adapters.SearchResultItemAdapter;
import com.dordero.adapters.SearchResultItemAdapter.POIDesc;
import com.dordero.adapters.SearchResultItemAdapter.SeachResultListener;
import com.dordero.model.HistoryData;
import com.dordero.model.KeywordHandle;
import com.dordero.model.LonLat;
import com.dordero.model.POITypeObj;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.SearchParm;
import com.dordero.model.SpecialTypeBean;
import com.dordero.naviframe.Start;
import com.dordero.view.SpecialTypeView;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.manager.CityDB;
import zuo.biao.library.model.City;
import zuo.biao.library.ui.PlacePickerWindow;
import zuo.biao.library.util.StringUtil;

public class SearchActivity extends Activity {
	
	
	/**
	 * Extra key read in onActivityResult to get the package name passed to CityDB.getInstance when
	 * the city database is first needed.
	 */
	public static final String INTENT_PACKAGE_NAME = "INTENT_PACKAGE_NAME";
	
	/**
	 * Index into mPOITypeObjList whose strType1 becomes the query's poiType; it starts at the
	 * first entry and is changed only by onTypeClick.
	 */
	private int mTypeIndex = 0;
	
	private InputMethodManager inputMethodManager;

	private ListView listView;
	/**
	 * Holds the result rows; it stays empty until finishedSearch supplies them through
	 * setDataList.
	 */
	SearchResultItemAdapter mAdapter;
	
	private Button mBtsearchkey;
	private Button mBtclearkey; 
	
	private ListView mKeyListView;
	/**
	 * Shows keyword history; it is loaded from KeywordHandle each time setKeyboardUI(true) runs.
	 */
	private CitysAdapter mKeyAdapter = null; 
	
	private AutoCompleteTextView mInput;
	private RadioGroup mRadiogroup;
	private RadioButton mSearchmode1,mSearchmode2;
	private TextView mTvCurCity;
	
	/**
	 * Map centre captured once in onCreate; finishedSearch measures each result's direction and
	 * distance from this point, while the query itself is centred on mSearchCenterLon/Lat.
	 */
	LonLat mCenterLL;
	/**
	 * Query centre, taken from the map kit's city position at creation and refreshed when a city
	 * change comes back through onActivityResult.
	 */
	private double mSearchCenterLon, mSearchCenterLat;
	
	private ArrayList<POITypeObj> mPOITypeObjList = new ArrayList<POITypeObj>();
	
	SpecialTypeView specialTypeView; 
	
	/**
	 * Built in initUI with one bean per mPOITypeObjList entry in the same order, so a bean's
	 * position equals the type index it reports on click.
	 */
	ArrayList<SpecialTypeBean> mTypeList = null;
	/**
	 * Position of the highlighted bean; -1 means none, so the first click has nothing to deselect.
	 */
	int mPreSelectType = -1;
	
	private int mSelectType = 0;    // 模式(0:兴趣点搜索 1:地址搜索)
	
	/**
	 * Forwards grid clicks; typeIndex is the id each bean was given in initUI, which is its list
	 * position.
	 */
	SpecialTypeBean.onQTItemClickListener onQTClick = new SpecialTypeBean.onQTItemClickListener(){

		@Override
		public void onClick(View view, int typeIndex) {
			onTypeClick(typeIndex);			
		}
		
	};
	
	/**
	 * Set at the start of startQuery and cleared only at the end of finishedSearch, so taps that
	 * arrive during a query are dropped, not queued.
	 */
	boolean mIsSearching =false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);

		// The query centre comes from the selected city's position, not from the map centre kept
		// in mCenterLL.
		mSearchCenterLon     = Start.getInstance().MapKit().mCityPosition.lon;
		mSearchCenterLat     = Start.getInstance().MapKit().mCityPosition.lat;
		mCenterLL            = Start.getInstance().MapKit().getMapCenter();
		
		// Must follow setContentView, since every findViewById in initUI needs the inflated
		// layout.
		initUI() ;
		
		
	}
	
	
	/**
	 * Rebuilds the category table from scratch. The list order fixes the indexes used by
	 * onTypeClick and startQuery; for example, index 8 is the Airport entry that startQuery gives
	 * a wider radius, so inserting or reordering entries shifts that rule.
	 */
	private void setPOITypeList() {
		mPOITypeObjList.clear();
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search00, "All POI",     "All POI",                           getString(R.string.nearsearch_text_all),     0xffff7d7d));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search09, "07. Tourist", "27. Tourist", getString(R.string.nearsearch_text_9), 0xff50c7ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search03, "03. 酒店",    "23. 酒店",    getString(R.string.nearsearch_text_3), 0xff5ada3d));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search13, "11. Railway Station",  "31. Railway Station", getString(R.string.nearsearch_text_13), 0xff50c7ff));

		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search01, "01. 餐饮",    "21. 餐饮",    getString(R.string.nearsearch_text_1),     0xfffdaa20));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search04, "04. Leisure",     "24. Leisure",      getString(R.string.nearsearch_text_4),      0xfff072ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search02, "02. 购物",    "22. 购物",    getString(R.string.nearsearch_text_2),     0xff9c70ff));		
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search07, "06. Bank",      "26. Bank",        getString(R.string.nearsearch_text_7),       0xfffdaa20));

		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search14, "16. Airport",    "36. Airport",       getString(R.string.nearsearch_text_14),       0xff50c7ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search11, "09. Medical",         "29. Medical",          getString(R.string.nearsearch_text_11),       0xfffdaa20));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search12, "10.\tPublic Transport Stop",  "30.\tPublic Transport Stop", getString(R.string.nearsearch_text_12),       0xff5ada3d));

		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search08, "12. Petrol Station",    "32. Petrol Station",        getString(R.string.nearsearch_text_8),        0xff5ada3d));		
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search16, "15. Hospital",  "35. Hospital",  getString(R.string.nearsearch_text_16),       0xff9c70ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search10, "08. Police Station",  "28. Police Station",  getString(R.string.nearsearch_text_10),                       0xffff7d7d));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search15, "14. Sport",  "34. Sport",  getString(R.string.nearsearch_text_15),                         0xfff072ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search06, "05. Post Office",        "25. Post Office",          getString(R.string.nearsearch_text_6),                        0xffff7d7d));		
		
	}
	
	// --------------------------------------
	void getSelCity()      { 
		// Each read falls back to the map kit's current value, so a missing key leaves that value
		// unchanged; coordinates are stored as floats and lose precision on the way back to
		// double.
		SharedPreferences sp = getSharedPreferences("CN", 0);
		Start.getInstance().MapKit().mSelCityName         = sp.getString("selcityname",  Start.getInstance().MapKit().mSelCityName);
		Start.getInstance().MapKit().mCityPosition.lon    = sp.getFloat("citylon",  (float)Start.getInstance().MapKit().mCityPosition.lon);
		Start.getInstance().MapKit().mCityPosition.lat    = sp.getFloat("citylat",  (float)Start.getInstance().MapKit().mCityPosition.lat);
	}
	
	// --------------------------------------
	private void initUI() {
		
		mTvCurCity = (TextView)findViewById(R.id.title);
		
		mInput = (AutoCompleteTextView)findViewById(R.id.search_input);
		
		specialTypeView = (SpecialTypeView)findViewById(R.id.ms_type_around);
		
		mBtsearchkey = (Button)findViewById(R.id.searchkey_btn );
		// The search and clear buttons start hidden; setKeyboardUI shows them only while the
		// keyword list is up.
		mBtsearchkey.setVisibility(View.GONE);
		mBtclearkey = (Button)findViewById(R.id.clearkey_btn );
		mBtclearkey.setVisibility(View.GONE);
		
		mRadiogroup = (RadioGroup) findViewById(R.id.radiogroup_types); 
		mRadiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {      // 类型改变
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changeDataType(checkedId);	
			}
		});
		
		mSearchmode1 = (RadioButton) findViewById(R.id.btn_searchmode_poi); 
		mSearchmode2 = (RadioButton) findViewById(R.id.btn_searchmode_housenumber);
		
		mSelectType = 0;
		// Checking this button fires the radio listener at once. Because mSelectType is already 0,
		// changeDataType sees no change and skips inputMethodManager, which is not assigned until
		// the end of initUI.
		mSearchmode1.setChecked(true);
		
		mTvCurCity.setText(Start.getInstance().MapKit().mSelCityName);
		if ("CN".compareToIgnoreCase("twn") == 0) {
			findViewById(R.id.ctrl_searchmode).setVisibility(View.VISIBLE);
		}
		
		setPOITypeList();
		mTypeList = new ArrayList<SpecialTypeBean>();  
		for (int i=0; i<mPOITypeObjList.size(); ++i) {
			POITypeObj obj = mPOITypeObjList.get(i);
			
			// The bean id i is what onQTClick passes back to onTypeClick as the index into both
			// mTypeList and mPOITypeObjList.
			SpecialTypeBean bean = new SpecialTypeBean(i, obj.resTypeIcon, obj.strTypeName,obj.selectedClr, onQTClick);
			mTypeList.add(bean);
		}
		specialTypeView.setData(mTypeList);
	
		
		mAdapter = new SearchResultItemAdapter( this);    
		listView = (ListView) findViewById(R.id.listview);     
		// 禁用滚动条
		listView.setVerticalScrollBarEnabled(false);
		
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row index matches the map kit's result list, because finishedSearch builds
				// rows in that order; onListItem checks it against that list.
				onListItem( position);
			}
		});
		
		//点击列表事件信息处理
		mAdapter.setListener(new SeachResultListener() {
			//导航
			@Override
			public void onRoute(POIDesc desc) {
				
				// Builds a history record from the row and appends it as a destination on the
				// shared route plan before opening the route planner with mode 3.
				HistoryData rd = new HistoryData();
				rd.name = desc.name;
				rd.lon = desc.pos.GetLon();
				rd.lat = desc.pos.GetLat();
				rd.address = desc.addr;
				RoutePlanDataHandle.getInstance().addDest(rd);   
				RoutePlanActivity.launch(SearchActivity.this, 3);
				
			}
			//地图
			@Override
			public void onMap(POIDesc desc) {
				
				// Flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
				inputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 2);
				                               
				   Intent intent = new Intent(SearchActivity.this, NaviActivity.class);
				   intent.putExtra("mapcenterlon", desc.pos.GetLon());
				   intent.putExtra("mapcenterlat", desc.pos.GetLat());
				   String poiString = desc.name;
				   // Road or street names get the owner prepended; for example, name "中山路" with
				   // owner "A区" is sent as "A区中山路".
				   if (poiString.contains("路") || poiString.contains("街")) {
					   poiString = desc.owner + poiString;
				   }
				   intent.putExtra("poiname", poiString);
				   intent.putExtra("showOnmap", true);
				   // Started for a result, so a 106 or 113 coming back from the map screen is
				   // passed up by onActivityResult and closes this screen.
				   startActivityForResult(intent, 3);				   
			}
			//周边搜索
			@Override
			public void onAround(POIDesc desc) {
				
				// Moves the shared map centre to the row's position, then returns 113 to the
				// caller and closes.
				Start.getInstance().MapKit().setMapCenter(new LonLat(desc.pos.GetLon(), desc.pos.GetLat()));//周边搜索  即设置地图界面的中心点为查询点
				SearchActivity.this.setResult(113);   //Activity返回值
				
				SearchActivity.this.finish();
			}
			
		});
		
		// A 1000-character threshold keeps the AutoCompleteTextView's own dropdown from appearing;
		// suggestions come through mKeyListView instead.
		mInput.setThreshold(1000);     
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {				
				// Any of these IME actions starts a search; returning false still lets the system
				// apply its default handling for the action.
				if ( actionId == EditorInfo.IME_ACTION_NEXT 
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						) {
					onKeyWordChange();
				}

				return false;
			}         
		});
		mInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {       
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onKeyWordChange();
			}
		});
		
		// 监听键盘弹出与收起事件        
        final View activityRootView = findViewById(R.id.search_layout);
        // onGlobalLayout fires on every layout pass; comparing against preHeight makes it react
        // only when the height gap changes.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
			private int preHeight = 0;

			public void onGlobalLayout() {
				// The gap between the root view and this layout grows when the soft keyboard takes
				// space; for example, 1920 minus 1100 gives 820 and switches to keyword mode. Only
				// the appearing case is handled here; result mode returns through finishedSearch.
				int heightDiff = activityRootView.getRootView().getHeight()
						- activityRootView.getHeight();
				if (preHeight == heightDiff)
					return;        
				preHeight = heightDiff;
				if (heightDiff > 100) { // 如果差值大于100一般是软键盘弹出
					setKeyboardUI(true);
				}
			}
		});
        
        mKeyListView = (ListView) findViewById(R.id.keyword_list);
    	mKeyAdapter = new CitysAdapter(this);
    	mKeyListView.setAdapter(mKeyAdapter);
    	mKeyListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onKeyListItem(position);
			}
		});
    	
    	// The screen opens in keyword mode, with history shown and results hidden, before any
    	// query has run.
    	setKeyboardUI(true);
    	
    	mInput.setText("");
    	mInput.requestFocus();
    	// Assigned last, so nothing earlier in initUI may call inputMethodManager.
    	inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
    	// Toggling with flags 0 brings up the keyboard for the focused, emptied input.
    	inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    	
		
	}
 
	protected void onKeyListItem(int position) {
		
		// The position indexes mListKey, the same list given to mKeyAdapter in setKeyboardUI, so
		// rows and entries line up only while that list is unchanged.
		String name = KeywordHandle.getInstance().mListKey.get(position);
		mInput.setText(name);
		
		onKeyWordChange();
	}
	
	/**
	 * Switches between keyword mode (history list, search and clear buttons) and result mode
	 * (title, result list, and the category grid in POI mode); true also reloads history and
	 * scrolls it to the top.
	 */
	protected void setKeyboardUI(boolean isKeyboard) {
		if (isKeyboard) {
        	mBtsearchkey.setVisibility(View.VISIBLE);
        	mBtclearkey.setVisibility(View.VISIBLE);
        	findViewById(R.id.ctrl_keywordlist).setVisibility(View.VISIBLE);

        	findViewById(R.id.ctrl_searchmode).setVisibility(View.GONE);
        	findViewById(R.id.ctrl_title).setVisibility(View.GONE);

        	findViewById(R.id.listview).setVisibility(View.GONE);
        	
        	mKeyAdapter.setNameDatas(KeywordHandle.getInstance().mListKey);
        	mKeyAdapter.notifyDataSetChanged();
        	mKeyListView.setSelection(0);
        }
        else{
        	mBtsearchkey.setVisibility(View.GONE);
        	mBtclearkey.setVisibility(View.GONE);
        	findViewById(R.id.ctrl_title).setVisibility(View.VISIBLE);
        	if ("CN".compareToIgnoreCase("twn") == 0) {
        		findViewById(R.id.ctrl_searchmode).setVisibility(View.VISIBLE);
    		} 
        	
        	if ( mSelectType == 0 ) {
        		findViewById(R.id.view_commend_feature_types).setVisibility(View.VISIBLE);
        	}
        	findViewById(R.id.listview).setVisibility(View.VISIBLE);
        	findViewById(R.id.ctrl_keywordlist).setVisibility(View.GONE);
        }
	}
	
	// --------------------------------------
	private void changeDataType(int checkedId) {
		// Keeps the old mode so a query runs only on a real change; checking the already-selected
		// button does nothing.
		int preSelectType = mSelectType;
		if (checkedId == R.id.btn_searchmode_poi) {        // 点击兴趣点
			mSelectType = 0;
			findViewById(R.id.view_commend_feature_types).setVisibility(View.VISIBLE);
			findViewById(R.id.null_divide).setVisibility(View.GONE);
		}
		else if (checkedId == R.id.btn_searchmode_housenumber) {      // 点击地址
			mSelectType = 1;
			findViewById(R.id.view_commend_feature_types).setVisibility(View.GONE);
			findViewById(R.id.null_divide).setVisibility(View.VISIBLE);
		}
		
		if (preSelectType != mSelectType) {
			inputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 2);
			startQuery();     // 开始查询
		}
	}
	
	protected void onListItem(int position) {
		inputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 2);
		
		// Rejects positions outside the current result list, for example a stale click after a new
		// query returned fewer rows.
		if (position < 0 || position >= Start.getInstance().MapKit().mPOIResult.size()) { return; }
		
		NavFrameSDK.POIDescription obj = (NavFrameSDK.POIDescription)Start.getInstance().MapKit().mPOIResult.get(position);
		double lon = (double)Start.getInstance().MapKit().mPOIResult.get(position).position.lon;
		double lat = (double)Start.getInstance().MapKit().mPOIResult.get(position).position.lat;
		String tipName = Start.getInstance().MapKit().mPOIResult.get(position).name;
		if (tipName.contains("\n")) {  
			tipName = tipName.split("\n")[0];	
		}
		
		// Stores the POIs near the chosen point on the map kit before starting PoiInfoActivity,
		// which receives only the name through the intent.
		Start.getInstance().MapKit().mTipPoiList = Start.getInstance().MapKit().getNearPoi(new LonLat(lon, lat), false);
		Intent intent = new Intent(SearchActivity.this, PoiInfoActivity.class);
		intent.putExtra("tipname", obj.name );
		startActivityForResult(intent, 114);
	}
	
	
	protected void onKeyWordChange() {
		
		startQuery();
	}
	

	// --------------------------------------
	private void onTypeClick(int index) {
		
		// The bounds check skips the initial -1 and any out-of-range value.
		if (mPreSelectType >= 0 && mPreSelectType < mTypeList.size() ) {
		  mTypeList.get(mPreSelectType).setSelected(false);
		}
		mTypeList.get(index).setSelected(true);
		mPreSelectType = index;
		specialTypeView.notifyDataChanged();
		
		mTypeIndex = index;
		// Choosing a category queries at once with whatever keyword is in the box.
		startQuery();
		 
	}
	
	// --------------------------------------
	public void onSearch(View view) {
		
		onKeyWordChange();
	}
 

	public void onClearkey(View view) {
		 // Only the text is cleared; the current results stay listed.
		 mInput.setText("") ;
	}
	
	@Override
	public void finish() {
		
		// Runs on every way out, including onBack, the back key and results passed up from child
		// screens, so history is always saved.
		KeywordHandle.getInstance().save();
		super.finish();
	}
	
	public void onBack(View view) { 
		
		setResult(105);   //Activity返回值
		finish();
		 
	}
	
	// --------------------------------------
	boolean mIsTWNMengzhi =false;
	private void startQuery() {
		// Returns at once while a query is in flight.
		if (mIsSearching) { return; }
		mIsSearching = true;
		
		inputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 2);
		SearchParm parm        = new SearchParm();
		  
		parm.dLon              = mSearchCenterLon;
		parm.dLat              = mSearchCenterLat;
		// The category comes from mTypeIndex; address mode replaces it with the fixed address
		// type.
		parm.poiType           = mPOITypeObjList.get(mTypeIndex).strType1;
		if (mSelectType == 1) {
			parm.poiType = "42. Address";
		}
		
		mIsTWNMengzhi = false;
		if (parm.poiType.compareToIgnoreCase("42. Address") == 0
				&& "CN".compareToIgnoreCase("twn") == 0) {
			mIsTWNMengzhi = true;
		}
		
		// Radius rules apply in order, each overriding the one before: 50 km with a keyword or 3
		// km without; 100 km for the Airport entry at index 8; and back to 50 km in address mode.
		// For example, an empty keyword in POI mode with Airport selected goes from 3000 to
		// 100000.
		parm.range             = 50 * 1000;
		parm.keyword           = mInput.getText().toString();
		if (parm.keyword.length() < 1) {
			parm.range 		   = 3000;
		}
		else{
			// Only non-empty keywords are added to history.
			KeywordHandle.getInstance().add(parm.keyword);
		}
		if (mTypeIndex == 8) {
			parm.range = 100 * 1000;
		}
		
		if (mSelectType == 1) { 
			parm.range 		   = 50 * 1000;
		}
		
		if (parm.keyword.length() > 20) {
			parm.keyword       = parm.keyword.substring(0, 20);
		}
		
		// The parameters travel through the map kit instead of as arguments; nearQuery on the
		// worker thread reads them from mSearchParm.
		Start.getInstance().MapKit().mSearchParm = parm; 
		
		
		// Cancels any leftover dialog first so mPB holds at most one; finishedSearch dismisses it.
		if (mPB != null) { mPB.cancel(); mPB = null; }
		mPB = ProgressDialog.show(SearchActivity.this, "正在查询", "查询中...");
		// The query runs off the UI thread and leaves its rows in mPOIResult; views are touched
		// only after mHandler receives 1100 on the main thread.
		new Thread ( new Runnable() {
			@Override
			public void run() {
				// Pauses briefly before querying; an interrupt is only printed and the query still
				// runs.
				try { Thread.sleep(250); } catch (InterruptedException e) { e.printStackTrace(); }
				Start.getInstance().MapKit().nearQuery(false);  //第一次搜索
				if ( mIsTWNMengzhi ) {
					if (Start.getInstance().MapKit().mSearchParm.keyword.length() > 1
							&& Start.getInstance().MapKit().mPOIResult.size() < 1 ) {  //查询结果为0时
						int pos = Start.getInstance().MapKit().mSearchParm.keyword.indexOf("路");
						if ( pos < 1) {
							pos = Start.getInstance().MapKit().mSearchParm.keyword.indexOf("街");
						}
						
						if (pos > 0) {                                                   
							mHandler.sendEmptyMessage(1103);
							
							// 截取到“路”或“街”为止，再查询一次
							Start.getInstance().MapKit().mSearchParm.keyword = Start.getInstance().MapKit().mSearchParm.keyword.substring(0, pos + 1);
							Start.getInstance().MapKit().nearQuery(false);
						}
					}
				}
				// Sent whether or not anything was found, so any normal return reaches
				// finishedSearch and releases mIsSearching.
				mHandler.sendEmptyMessage(1100);   //查询完成后发送该消息，执行finishedSearch函数
			}})
		.start();
	}

	/**
	 * Created on the main thread while the activity is built, so it handles messages on the main
	 * looper, where finishedSearch may update views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1100) {     
					finishedSearch();
				}
				else if ( msg.what == 1103){
					Toast.makeText(SearchActivity.this, "此门牌号查询无结果，将继续搜索近似门牌！", Toast.LENGTH_LONG).show();   
				}
		}};
		
		// --------------------------------------
		protected void finishedSearch() {
			if (mPB != null) { mPB.dismiss(); mPB = null; }
			
 
			// Rows are built in mPOIResult order, and each one records its index i, matching the
			// positions onListItem uses.
			List<POIDesc> dataFormat = new ArrayList<POIDesc>();  
			for (int i=0; i<Start.getInstance().MapKit().mPOIResult.size(); ++i) {
				POIDesc obj = new POIDesc();
				NavFrameSDK.POIDescription poiDescription = Start.getInstance().MapKit().mPOIResult.get(i);
				obj.name    = poiDescription.name;    // 设置名称
				obj.owner   = poiDescription.owner;
				LonLat ll   = new LonLat(poiDescription.position.lon, poiDescription.position.lat);
				obj.pos     = ll;    // 设置坐标
				// Direction and distance are taken from mCenterLL; the distance is cut to a whole
				// number before being formatted.
				obj.direct  = Start.getInstance().MapKit().getDirection(mCenterLL, ll); 
				int distance = (int)Start.getInstance().MapKit().getDistance(mCenterLL, ll);
				obj.distance = Start.getInstance().MapKit().getDistanceString(distance);
				obj.index    = i;
				
				if (poiDescription.address != null) {      // 设置地址
					obj.addr = poiDescription.address;
					
				}
				// A road or street name takes the owner as its address; any other name keeps its
				// own, or an empty one when it has none.
				if (obj.name.contains("路") || obj.name.contains("街")) {
					obj.addr = poiDescription.owner;   
				} else if (obj.addr == null) {
					obj.addr = "";
				}

				if (poiDescription.tel != null) { obj.phone = poiDescription.tel; }              

				dataFormat.add(obj);
			}
			
			
			mAdapter.setDataList(dataFormat);
			mAdapter.notifyDataSetChanged();
				
			if (Start.getInstance().MapKit().mPOIResult.size() <= 0) {
				// An empty result still reaches this point, so the list is cleared and the user is
				// told.
				Toast.makeText(SearchActivity.this, "查询无结果", Toast.LENGTH_SHORT).show();
			}
			listView.setSelection(0);
			
			// Switches to result mode first and releases mIsSearching last, so a new query can
			// start only after the UI is settled.
			setKeyboardUI(false);
			
			mIsSearching =false;
		}
	
		/**
		 * Progress dialog for the running query; startQuery shows it and finishedSearch dismisses
		 * it.
		 */
		ProgressDialog mPB;
		
		public void onChangeCity(View view){
			
			Log.d("THZ", "click city change");
			// Refuses to open the city picker once the clock passes a fixed millisecond limit,
			// showing a toast instead.
			if(System.currentTimeMillis()>1506787200000l){
				
				Toast.makeText(SearchActivity.this, "已过使用期限", Toast.LENGTH_SHORT).show();
				return;

			}
			// Uses REQUEST_TO_PLACE_PICKER, which onActivityResult matches to recognise the
			// picker's reply.
			Intent it = PlacePickerWindow.createIntent(this, getPackageName(), 2);
	        startActivityForResult(it, REQUEST_TO_PLACE_PICKER);   
		}
		
		@Override    //点击后退按钮时执行
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
		    // The back key behaves like onBack, setting result 105 and finishing, which saves
		    // history; returning true stops the default handling.
		    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		    {
		    	setResult(105);
		    	finish();
		        return true;
		    }
		    
		    return super.onKeyDown(keyCode, event);
		   
		}

		@Override
		protected void onResume() {
			
			super.onResume();
		}
	 
		
		@Override
		protected void onPause() {
		
			super.onPause();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
			
			// Result 111 is tested before the request code, so it takes effect for any request;
			// the city is read as already set on the map kit.
			if (resultCode == 111)
			{
				mTvCurCity.setText(Start.getInstance().MapKit().mSelCityName);
				mSearchCenterLon = Start.getInstance().MapKit().mCityPosition.lon;
				mSearchCenterLat = Start.getInstance().MapKit().mCityPosition.lat;
				startQuery();
			}
			else
		    if(requestCode == REQUEST_TO_PLACE_PICKER && data != null)
		    {//PlacePickerWindow回调   
		        // Index 1 of the returned place list is used as the city, so lists with fewer than
		        // two entries are ignored.
		        ArrayList<String> list = data.getStringArrayListExtra("RESULT_PLACE_LIST");
		        if (list != null && list.size() > 1) {
		        	String placeResult = StringUtil.getTrimedString(list.get(1));   
		        	Start.getInstance().MapKit().mSelCityName = placeResult;
		        		// The city database is opened on the first pick and reused for later ones.
		        		if (cityDB == null) { 
		        	cityDB = CityDB.getInstance(this, StringUtil.getTrimedString(getIntent().getStringExtra(SearchActivity.INTENT_PACKAGE_NAME)));
		        		}      
		        	// If the name is not found, the search centre, title and results stay as they
		        	// were.
		        	_selCity = cityDB.getCity(placeResult);
		        	if (_selCity != null) {
		        		Start.getInstance().MapKit().mCityPosition.lon = _selCity.getLongitude();
		        		Start.getInstance().MapKit().mCityPosition.lat = _selCity.getLatitude();
		        		
		        		mTvCurCity.setText(Start.getInstance().MapKit().mSelCityName);
		        		mSearchCenterLon = Start.getInstance().MapKit().mCityPosition.lon;
		        		mSearchCenterLat = Start.getInstance().MapKit().mCityPosition.lat;
		        		startQuery();      
		        	}
		        }
		    }else if(resultCode == 106)
		    {
		    	// 106 and 113 from child screens are passed up to this screen's caller, which
		    	// closes this screen.
		    	setResult(106);
		    	finish();
		    }
		    else if(resultCode == 113){
		    	
		    	setResult(113);
		    	finish();
		    }
		    else {
		    super.onActivityResult(requestCode, resultCode, data);
		    }
		}
		
		/**请求选择城市列表*/     
		private static final int REQUEST_TO_PLACE_PICKER = 10;    //类常量
		/**缓存城市对象*/
		City _selCity;
		CityDB cityDB;
		
		
}
