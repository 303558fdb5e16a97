/*
 * Lists search results near a centre point, either the user's stored waypoints or map POIs of one
 * category, and lets the user pick one. onCreate reads the category index and mode flags from the
 * launching Intent. initData fixes the centre, and doSearch runs getList on a worker thread, then
 * hands the entries to DemoAdapter on the UI thread. Each list entry holds only an index into
 * mWaypointList or mPOIResult, whichever _typeIndex selects, so those lists must stay in step with
 * searchpoilist. The top menu, the keyword editor and the city picker change mKey, _centerLL or
 * _isAll, then search again.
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

import com.dordero.NavFrameSDK;
import com.dordero.activitys.DMapActivity;
import com.dordero.model.KeywordHandle;
import com.dordero.model.LonLat;
import com.dordero.model.SearchParm;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.manager.CityDB;
import zuo.biao.library.model.City;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.ui.EditTextInfoWindow;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.PlacePickerWindow;
import zuo.biao.library.ui.TopMenuWindow;
import zuo.biao.library.util.StringUtil;

public class HCSearchActivity extends BaseActivity {

	private CityDB cityDB;	
	/**
	 * When _onlyselect is true, a picked result is stored in DBDataCenter and this screen closes;
	 * otherwise the result opens on a map. A _typeIndex of 0 means waypoints, and 1 to 10 index
	 * SEARCHTYPE_SMFCFG and SEARCHTYPE_IDS.
	 */
	boolean _onlyselect,_asWarningpt;
	int _typeIndex;

	public static final String INTENT_PACKAGE_NAME = "INTENT_PACKAGE_NAME";
	private final String TAG = "HCSearchActivity";
	public static final String RESULT_HCSEARCH_TYPEINDEX = "RESULT_HCSEARCH_TYPEINDEX";
	public static final String RESULT_SEARCH_ONLYSELECT = "RESULT_SEARCH_ONLYSELECT";
	public static final String RESULT_SEARCH_ASWARNING = "RESULT_SEARCH_ASWARNING";
	/**
	 * Icons run parallel to SEARCHTYPE_SMFCFG by index; for waypoints the row uses each waypoint's
	 * own type icon instead of entry 0.
	 */
	private final int [] SEARCHTYPE_IDS ={ 
			                     R.drawable.icon_point,R.drawable.icon_building,R.drawable.icon_government,
			                     R.drawable.icon_food, R.drawable.icon_hotel,R.drawable.icon_shopping,
			                     R.drawable.icon_gas, R.drawable.icon_school,R.drawable.icon_hospital,
			                     R.drawable.icon_traffic, R.drawable.icon_entertainment};
	/**
	 * Strings passed as SearchParm.poiType; entry 0 is empty because type 0 searches waypoints,
	 * not the map, and the array length bounds _typeIndex in getList.
	 */
	private final String [] SEARCHTYPE_SMFCFG ={ 
			                     "","All POI", "Government",
			                     "Restaurant", "Hotel", "Shopping", 
			                     "Gasstation", "Education", "Hostial", 
			                     "Traffic", "Entertainments"};	
	
	
	private DemoAdapter adapter;
	private ListView lv_poilist;
    /**
     * Each entry's key indexes the current result list; its value is always empty.
     */
    private List<Entry<Integer, String>> searchpoilist;		
	/**
	 * Stops doSearch from starting a second search while a worker thread is still filling
	 * searchpoilist.
	 */
	private boolean mIsSearching = false;
	private String mKey = "";//查询关键字

	private LonLat _centerLL;
	private City _selCity;
	private List<NavFrameSDK.POIDescription> mPOIResult = new ArrayList<NavFrameSDK.POIDescription>();//地图搜索结果
	private ArrayList<WayPoint> mWaypointList=new ArrayList<WayPoint>();//航点搜索结果
	private ArrayList<WayPoint> mPendingWaypointList;
	private List<NavFrameSDK.POIDescription> mPendingPOIResult;
	/**
	 * Set by the menu's search-all choice, passed to searchWaypt, and cleared when a search
	 * completes.
	 */
	private boolean _isAll=false;

	private final int REQUEST_TO_TOP_MENU = 30;
	private final int REQUEST_TO_EDIT_TEXT_INFO = 23;
	private final int REQUEST_TO_PLACE_PICKER = 10;
	private final int REQUEST_TO_ONMAP = 26;

	public static Intent createIntent(Context context,int selectedIndex,boolean onlyselect) {
		return new Intent(context, HCSearchActivity.class)
		.putExtra(RESULT_SEARCH_ONLYSELECT,onlyselect)
		.putExtra(INTENT_PACKAGE_NAME,context.getPackageName())
		.putExtra(RESULT_HCSEARCH_TYPEINDEX,selectedIndex);		
	}
	/**
	 * Same as the other factory plus the warning-point flag; the three-argument form leaves that
	 * flag false in onCreate.
	 */
	public static Intent createIntent(Context context,int selectedIndex,boolean onlyselect,boolean aswarningpt) {
		return new Intent(context, HCSearchActivity.class)
		.putExtra(RESULT_SEARCH_ONLYSELECT,onlyselect)
		.putExtra(RESULT_HCSEARCH_TYPEINDEX,selectedIndex)
		.putExtra(INTENT_PACKAGE_NAME,context.getPackageName())
		.putExtra(RESULT_SEARCH_ASWARNING,aswarningpt);		
		
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hcsearch_activity);
		intent = getIntent();
		// The field values, still 0 and false here, serve as defaults when an extra is absent.
		_typeIndex=intent.getIntExtra(RESULT_HCSEARCH_TYPEINDEX, _typeIndex);
		_onlyselect=intent.getBooleanExtra(RESULT_SEARCH_ONLYSELECT, _onlyselect);
		_asWarningpt=intent.getBooleanExtra(RESULT_SEARCH_ASWARNING, _asWarningpt);	
        initView();
        initData();
        initEvent();		
	}
	@Override
	public void initView() {
		autoSetTitle();
		lv_poilist=(ListView) findViewById(R.id.lv_poilist);
	}
	/**
	 * The adapter is created on the first result, so later searches only refresh it.
	 */
	private void setList( List<Entry<Integer, String>> list) {
		if (adapter == null) {
			adapter = new DemoAdapter( context);
			lv_poilist.setAdapter(adapter);
		}
		adapter.refresh(list);
	}
	@Override
	public void initData() {
		// The centre defaults to the current position; a marker being edited in DBDataCenter takes
		// precedence.
		_centerLL=SysUtils.getInstance().getLL();
		if(DBDataCenter.getInstance().makerEdit!=null)
			_centerLL=DBDataCenter.getInstance().makerEdit.getLL();				
		doSearch();
	}

	/**
	 * A request made while a search is running is dropped, not queued; the flag is released and
	 * _isAll reset only in the UI callback, after the list is shown.
	 */
	private void doSearch(){
		if (mIsSearching) return;
		mIsSearching = true;
		showProgressDialog(R.string.loading);
        runThread("HCSearchActivityinitData", new Runnable() {
            @Override
            public void run() {
        		final List<Entry<Integer, String>> list = getList();
        		runUiThread(new Runnable() {
        			@Override
        			public void run() {
        				dismissProgressDialog();
        				if(mPendingWaypointList!=null)
        					mWaypointList=mPendingWaypointList;
        				if(mPendingPOIResult!=null)
        					mPOIResult=mPendingPOIResult;
        				mPendingWaypointList=null;
        				mPendingPOIResult=null;
        				searchpoilist = list;
        				setList(searchpoilist);
        				mIsSearching = false;
        				_isAll=false;
        			}
        		});
            }
        });
	}
	/**
	 * Builds a new result list and returns it, empty when there is no centre; an
	 * out-of-range type index falls back to 0, the waypoint search.
	 */
	protected List<Entry<Integer, String>> getList() {
        List<Entry<Integer, String>> list=new ArrayList<Entry<Integer, String>>();
        if(_centerLL==null) return list;
        
		if(_typeIndex<0 || _typeIndex>=SEARCHTYPE_SMFCFG.length)
			_typeIndex=0;
		//如果是航点
		int index=0;
		if(_typeIndex==0){	
			// The entries are just the positions 0 to n-1 of the waypoint list.
			ArrayList<WayPoint> waypoints=DBDataCenter.getInstance().searchWaypt(mKey, _centerLL,_isAll);
			for(index=0;index<waypoints.size();index++)
				list.add(new Entry<Integer, String>(index,""));		
			mPendingWaypointList=waypoints;
		}
		else{
			// The centre and the car position are converted from WGS-84 to GCJ-02 for the query,
			// and results are converted back at 191, so the rest of the screen works in WGS-84.
			LonLat centerLL=Utils.wgs84togcj02(_centerLL.GetLon(), _centerLL.GetLat());
			
			
			LonLat carLL=SysUtils.getInstance().getLL();
			carLL=Utils.wgs84togcj02(carLL.GetLon(), carLL.GetLat());			
			SearchParm parm=new SearchParm();
			parm.dLon=centerLL.GetLon();
			parm.dLat=centerLL.GetLat();
			parm.dLonCar=carLL.GetLon();
			parm.dLatCar=carLL.GetLat();
			parm.poiType=SEARCHTYPE_SMFCFG[_typeIndex];
			// The range is 50*1000 = 50000 with a keyword; an empty keyword narrows it to 3000, or
			// to 300 for type 1.
			parm.range=50*1000;
			
			parm.keyword=mKey;
			if(parm.keyword.length()<1){
				parm.range=3*1000;
				if(_typeIndex==1)//类型1时范围较小
					parm.range=300;
			}else{
				// Only non-empty keywords are recorded in KeywordHandle.
				KeywordHandle.getInstance().add(mKey);
			}	
			// The query reads its parameters from MapKit's shared mSearchParm and leaves results
			// in MapKit's mPOIResult, whose positions this loop then rewrites in place.
			Start.getInstance().MapKit().mSearchParm=parm;
			Start.getInstance().MapKit().nearQuery(false);

			List<NavFrameSDK.POIDescription> result = new ArrayList<NavFrameSDK.POIDescription>(Start.getInstance().MapKit().mPOIResult);
			for (int i = 0; i < result.size(); i++) {
				LonLat ll=Utils.gcj02towgs84(result.get(i).position.lon, result.get(i).position.lat);
				result.get(i).position.lon=ll.GetLon();
				result.get(i).position.lat=ll.GetLat();
				
				list.add(new Entry<Integer, String>(i,""));
			}
			mPendingPOIResult=result;

		}
		return list;
	} 
	/**
	 * Finds the selected city's id by exact name among startQueryCity results, leaving the owner
	 * at 0 if none match, then reuses the existing mSearchParm for smartQuery. It appends to
	 * searchpoilist without clearing it, and returns it unchanged when no city is selected.
	 */
	protected List<Entry<Integer, String>> searchPoiBySmartdata(){
		if(_selCity==null) return searchpoilist;
		//根据名称获得城市ID
        NavFrameSDK.AreaDescription temp = NavFrameSDK.getInstance().new AreaDescription();
        int nCityID=0;
        boolean b = Start.getInstance().MapKit().startQueryCity("S",0, 0);
        // The loop stops at the first name match or when getResultCity reports no entry at i.
        for (int i = 0; b && Start.getInstance().MapKit().getResultCity(i, temp); i++)
        {
        	if(temp.name.compareTo(_selCity.getCity())==0){
        		nCityID=temp.axid;
        		break;
        	}
        }
        
        //查询
		Start.getInstance().MapKit().mSearchParm.keyword=mKey;
		Start.getInstance().MapKit().mSearchParm.owner=nCityID;
		Start.getInstance().MapKit().mSearchParm.type=0;
		Start.getInstance().MapKit().mSearchParm.isABC=false;
		
		NavFrameSDK.CLonLat llCar=NavFrameSDK.getInstance().new CLonLat();
		llCar.lon=SysUtils.getInstance().getLL().GetLon();
		llCar.lat=SysUtils.getInstance().getLL().GetLat();
		Start.getInstance().MapKit().smartQuery(true);

		mPOIResult = Start.getInstance().MapKit().mPOIResult;
		for (int i = 0; i < mPOIResult.size(); i++)
		{
			//结果坐标转换为WGS84
			LonLat ll=Utils.gcj02towgs84(mPOIResult.get(i).position.lon, mPOIResult.get(i).position.lat);
			mPOIResult.get(i).position.lon=ll.GetLon();
			mPOIResult.get(i).position.lat=ll.GetLat();
			
			searchpoilist.add(new Entry<Integer, String>(i,""));
		}
		return searchpoilist;
	}
	
	@Override
	public void initEvent() {
		lv_poilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectePOI(position);
			}
		});
		new PageScroller(lv_poilist).init();
	}
	/**
	 * Turns the tapped row into a WayPoint; an out-of-range position falls back to the first item.
	 */
	private void selectePOI(int position) {
		WayPoint mpoint;
		//如果是航点
		if(_typeIndex==0){
			int nIndex=position;
			if(nIndex<0 || nIndex>=mWaypointList.size())
				nIndex=0;
			mpoint=new WayPoint(mWaypointList.get(nIndex),0L);
		}else{
			int nIndex=position;
			if(nIndex<0 || nIndex>=mPOIResult.size())
				nIndex=0;
			mpoint=new WayPoint(mPOIResult.get(nIndex));
		}

		if(_onlyselect){
			// In select-only mode the point goes back through DBDataCenter.makerSeach, not through
			// Intent extras.
			DBDataCenter.getInstance().makerSeach=mpoint;	
			// Callers must test for result code 123, not RESULT_OK.
			setResult(123);
			finish();
		}
		else
			toActivity(DMapActivity.createIntent(context, mpoint.getName(),mpoint.getLL()),REQUEST_TO_ONMAP);		

	}
	@Override
	public void onForwardClick(View v) {
		toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu_hcsearch)),
				REQUEST_TO_TOP_MENU, false);
	}

	@Override
	public void finish() {
		
		super.finish();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}	

	/**
	 * Renders each entry by looking up its key in whichever result list _typeIndex selects, and
	 * reuses recycled row views through BaseViewHolder.
	 */
	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
		//仅供参考，如果是业务处理，去掉这个
		private final long serialVersionUID = 3;

		public DemoAdapter( Activity context) {
			super( context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView =LayoutInflater.from(context).inflate(R.layout.hcpoi_searchresult_view, parent, false);
			ImageView iv_icon   = BaseViewHolder.get(convertView, R.id.iv_icon);
			TextView  tv_name   = BaseViewHolder.get(convertView, R.id.tv_name);
			TextView  tv_address= BaseViewHolder.get(convertView, R.id.tv_address);
			TextView  tv_distance=BaseViewHolder.get(convertView, R.id.tv_distance);
			TextView  tv_dir=BaseViewHolder.get(convertView, R.id.tv_dir);
			int poiIndex=getItem(position).getKey();
			LonLat carLL=SysUtils.getInstance().getLL();
			//如果是航点
			if(_typeIndex==0){
				int nIndex=poiIndex;
				if(nIndex<0 || nIndex>=mWaypointList.size())
					nIndex=0;
				WayPoint mpoint;	
				mpoint=mWaypointList.get(nIndex);
				iv_icon.setImageResource(mpoint.getTypeIcon());
				tv_name.setText(mpoint.getName());
				
				// Waypoint distance is measured live from the current position; for POIs the
				// distance text comes from poi.rank instead.
				int dis = (int) Start.getInstance().MapKit().getDistance(mpoint.getLL(),carLL);
				int dis2=(int)mpoint.getDistance();
				int dis3=Math.abs(dis2-dis);
				String[] distanceStr=SysUtils.getInstance().getDistanceStr(dis);
				tv_distance.setText(distanceStr[0] + " "+distanceStr[1]);	
				
				// The direction is taken from the current position towards the point.
				tv_dir.setText(Start.getInstance().MapKit().getDirection(carLL,mpoint.getLL()));	
				
				// For waypoints the address line shows the waypoint's time.
				tv_address.setText(SysUtils.getInstance().getTimeStr(mpoint.getDatetime()));
			}
			else{
				int nIndex=poiIndex;
				if(nIndex<0 || nIndex>=mPOIResult.size())
					nIndex=0;
				iv_icon.setImageResource(SEARCHTYPE_IDS[_typeIndex]);
				NavFrameSDK.POIDescription poi=mPOIResult.get(nIndex);
				
				tv_name.setText(poi.name);
				tv_address.setText(poi.address); 			
	            LonLat p1=new LonLat(poi.position.lon,poi.position.lat);
	            String[] distanceStr=SysUtils.getInstance().getDistanceStr(poi.rank);
	            tv_distance.setText(distanceStr[0] + " "+distanceStr[1]);	
				
				tv_dir.setText(Start.getInstance().MapKit().getDirection(carLL,p1));

			}
			return super.getView(position, convertView, parent);
		}
		@Override
		public long getItemId(int position) {
			//仅供参考，如果是业务处理，去掉这个
			return 3 + position;
		}

	}

	public void onChangeCity(){
	    startActivityForResult(PlacePickerWindow.createIntent(this,getPackageName(),2), REQUEST_TO_PLACE_PICKER);		
	}
	/**
	 * ismenu chooses the popup editor over the full-screen one; the current keyword pre-fills it,
	 * and the result arrives under REQUEST_TO_EDIT_TEXT_INFO.
	 */
	private void inputKeyword(boolean ismenu){
		if(ismenu)
			intent = EditTextInfoWindow.createIntent(context, 200, getString(R.string.cxgjz), mKey,getPackageName());
		else
			intent = EditTextInfoActivity.createIntent(context, 200, getString(R.string.cxgjz), mKey);
		toActivity(intent, REQUEST_TO_EDIT_TEXT_INFO,!ismenu);
	}	
	/**跳转到其它Activity获取到结果后调用
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that is not RESULT_OK is ignored for every request code, including the map
		// screen's.
		super.onActivityResult(requestCode, resultCode, data);
		//data = intent
		//requestCode = 跳转时的请求码
		//resultCode = 结果类型
		if (requestCode == REQUEST_TO_ONMAP) {
			
			if (resultCode != RESULT_OK) {
				return;
			}			
		}		
		//RESULT_CANCELED一般不处理
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		case REQUEST_TO_TOP_MENU:
			if (data != null) {
				// Menu positions 0, 1 and 2 mean edit keyword, change city and search all.
				switch (data.getIntExtra("RESULT_POSITION", -1)) {
				case 0:
					inputKeyword(true);
					break;
				case 1:
					onChangeCity();
					break;
				case 2://搜索全部
					_isAll=true;
					doSearch();
					break;
				default:
					break;
				}
			}
			break;
		case REQUEST_TO_PLACE_PICKER:
			if (data != null) {
				ArrayList<String> city_district = data.getStringArrayListExtra("RESULT_PLACE_LIST");
				// The list needs at least two entries, and entry 1 is taken as the city name.
				if (city_district != null && city_district.size() > 1) {
					String city=StringUtil.getTrimedString(city_district.get(1));

			        // CityDB is opened once, using the package name from the launching Intent's
			        // INTENT_PACKAGE_NAME extra.
			        if(cityDB==null)
			            cityDB = CityDB.getInstance(this, StringUtil.getTrimedString(getIntent().getStringExtra(INTENT_PACKAGE_NAME)));	
			        
			        tvBaseTitle.setText(city);
			        _selCity = cityDB.getCity(city);
			        			        			       
			        if(_selCity!=null){
			        	LonLat lon_clt=new LonLat(_selCity.getLongitude(),_selCity.getLatitude());
						LonLat carLL=SysUtils.getInstance().getLL();
			        	
			        	LonLat centerLL;
						double dis=Start.getInstance().MapKit().getDistance(carLL,lon_clt);
						// If the city lies within 1000 of the car by getDistance, the car position
						// becomes the centre; a city 5000 away becomes the centre itself. The
						// keyword is cleared so the search of the new area is unfiltered.
						if(dis<1000)
							centerLL=carLL;
						else
							centerLL=lon_clt;
						_centerLL=centerLL;
						mKey="";
						doSearch();		        	
			        }
				}
			}
			break;			
		case REQUEST_TO_EDIT_TEXT_INFO:
			// The keyword is cleared first, so a result without data searches with an empty
			// keyword, which getList turns into the narrower range.
			mKey="";
			if (data != null) {
				mKey=StringUtil.getTrimedString( data.getStringExtra("RESULT_VALUE") );
			}
			doSearch();			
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
