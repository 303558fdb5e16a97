/*
 * Lists points of interest around a fixed centre for a chosen category, and lets each result be
 * routed to, shown on the map, or used as a new search centre. onCreate builds the category list,
 * captures the map centre into llcenter_ and runs the first query. A category tap goes through
 * onTypeClick to startQuery, which runs MapKit().nearQuery on a worker thread and widens the
 * radius while nothing is found. It then posts message 1100 so finishedSearch fills the adapter on
 * the main thread. Results live in the shared MapKit().mPOIResult, so list positions index
 * straight into it.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.SearchResultItemAdapter;
import com.dordero.model.HistoryData;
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

public class SearchAroundActivity extends Activity {

	ListView listView;
	SearchResultItemAdapter mAdapter;
	ProgressDialog mPB;
	SpecialTypeView mgv;
	/**
	 * Search radius in metres; always one of DIS, except for the index-8 category, where
	 * startQuery forces 100000.
	 */
	int mDistance = 500;
	int mTypeIndex = 0;
    /**
     * Stays -1 when the intent carries no extras; with extras, a missing "mode" or "pos" key reads
     * as 0 through Bundle.getInt's default. onListItem2 takes the route-editing branch only when
     * this is above 0, and doAddRoutePoint picks its operation from it.
     */
    int mAddDestMode = -1;
    int mAddDestPos = -1;
	/**
	 * An entry's position in this list is the type index used by mTypeIndex, mTypeList and
	 * startQuery.
	 */
	private ArrayList<POITypeObj> mPOITypeObjList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searcharound);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.search_around);

        Bundle bd = getIntent().getExtras();
        if(bd!=null){
            mAddDestMode = bd.getInt("mode");
            mAddDestPos = bd.getInt("pos");
        }


		// Entry order matters: index 0 is the initial selection and index 8 ("16. Airport") gets
		// the fixed 100 km radius in startQuery, so inserting or moving an entry shifts both
		// rules. Each entry's strType1 field is sent as the query's poiType.
		mPOITypeObjList.clear();
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search00, "All POI", "All POI",
				getString(R.string.nearsearch_text_all), 0xffff7d7d));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search09, "07. Tourist", "27. Tourist",
				getString(R.string.nearsearch_text_9), 0xff50c7ff));

		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search03, "03. 酒店", "23. 酒店",
				getString(R.string.nearsearch_text_3), 0xff5ada3d));

		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search13, "11. Railway Station", "31. Railway Station",
				getString(R.string.nearsearch_text_13), 0xff50c7ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search01, "01. 餐饮", "21. 餐饮",
				getString(R.string.nearsearch_text_1), 0xfffdaa20));

		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search04, "04. Leisure", "24. Leisure",
				getString(R.string.nearsearch_text_4), 0xfff072ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search02, "02. 购物", "22. 购物",
				getString(R.string.nearsearch_text_2), 0xff9c70ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search07, "06. Bank", "26. Bank",
				getString(R.string.nearsearch_text_7), 0xfffdaa20));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search14, "16. Airport", "36. Airport",
				getString(R.string.nearsearch_text_14), 0xff50c7ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search11, "09. Medical", "29. Medical",
				getString(R.string.nearsearch_text_11), 0xfffdaa20));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search12, "10.\tPublic Transport Stop", "30.\tPublic Transport Stop",
				getString(R.string.nearsearch_text_12), 0xff5ada3d));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search08, "12. Petrol Station", "32. Petrol Station",
				getString(R.string.nearsearch_text_8), 0xff5ada3d));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search16, "15. Hospital", "35. Hospital",
				getString(R.string.nearsearch_text_16), 0xff9c70ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search10, "08. Police Station", "28. Police Station",
				getString(R.string.nearsearch_text_10), 0xffff7d7d));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search15, "14. Sport", "34. Sport",
				getString(R.string.nearsearch_text_15), 0xfff072ff));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search06, "05. Post Office", "25. Post Office",
				getString(R.string.nearsearch_text_6), 0xffff7d7d));

		mAdapter = new SearchResultItemAdapter(this);
		// The adapter calls back once per row action, and each callback turns the row's POIDesc
		// into data another screen or the shared MapKit can use.
		mAdapter.setListener(new SearchResultItemAdapter.SeachResultListener() {

			@Override
			public void onRoute(SearchResultItemAdapter.POIDesc des) {
				// The POI is appended as a destination in the shared RoutePlanDataHandle before
				// the planner opens, so it is already there when the planner starts.
				HistoryData data = new HistoryData();
				data.name = des.name;
				data.lon = des.pos.GetLon();
				data.lat = des.pos.GetLat();
				data.address = des.addr;
                RoutePlanDataHandle.getInstance().addDest(data);
                RoutePlanActivity.launch(SearchAroundActivity.this, 3);
			}

			@Override
			public void onMap(SearchResultItemAdapter.POIDesc des) {
				Intent intent = new Intent(SearchAroundActivity.this, NaviActivity.class);
				intent.putExtra("mapcenterlon", des.pos.GetLon());
				intent.putExtra("mapcenterlat", des.pos.GetLat());
				String name = des.name;
				// Names containing either checked character get des.owner prefixed before being
				// used as the map label; other names pass unchanged.
				if (name.contains("路") || name.contains("街")) {
					name = des.owner + name;
				}
				intent.putExtra("poiname", name);
				intent.putExtra("showOnmap", true);
				// Started for a result so that codes 106 and 113 from the map screen come back
				// through onActivityResult.
				startActivityForResult(intent, 3);
			}

			@Override
			public void onAround(SearchResultItemAdapter.POIDesc des) {
				// Moves the shared map centre to this POI and finishes with 113 instead of
				// re-querying on this screen.
				Start.getInstance().MapKit().setMapCenter(new LonLat(des.pos.GetLon(), des.pos.GetLat()));
				setResult(113);
				finish();
			}
		});

		// initUI must run first because it creates mTypeList, and llcenter_ must be captured
		// before onTypeClick(0), because startQuery returns without searching while llcenter_ is
		// invalid. The centre is read only once, so later map moves do not change where this
		// screen searches from.
		initUI();
		llcenter_ = Start.getInstance().MapKit().getMapCenter();
		onTypeClick(0);
	}

	private void initUI() {
		mgv = (SpecialTypeView) findViewById(R.id.ms_type_around);
		mTypeList = new ArrayList<>();
		for (int i = 0; i < mPOITypeObjList.size(); i++) {
			POITypeObj obj = mPOITypeObjList.get(i);
			// The bean's id is the loop index, so the position onQTClick receives matches
			// mPOITypeObjList. onQTClick is a field initializer, so it is already set here even
			// though it is declared further down.
			SpecialTypeBean item = new SpecialTypeBean(i, obj.resTypeIcon, obj.strTypeName, obj.selectedClr, onQTClick);
			mTypeList.add(item);
		}
		mgv.setData(mTypeList);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItem2(position);
			}
		});
	}

    /**
     * Mode 3 appends a destination and mode 2 replaces the destination at mAddDestPos. Every other
     * value, such as 1, sets the start point.
     */
    private void doAddRoutePoint(HistoryData data){
        if(mAddDestMode==3){
            RoutePlanDataHandle.getInstance().addDest(data);
        }else if(mAddDestMode==2){
            RoutePlanDataHandle.getInstance().changeDest(data,mAddDestPos);
        }else{
            RoutePlanDataHandle.getInstance().setStart(data);
        }
    }


	protected void onListItem(int position) {
		// Positions outside the shared result list are ignored; a newer search can replace that
		// list.
		if (position >= 0 && position < Start.getInstance().MapKit().mPOIResult.size()) {
			NavFrameSDK.POIDescription des = Start.getInstance().MapKit().mPOIResult.get(position);
			double lon = Start.getInstance().MapKit().mPOIResult.get(position).position.lon;
			double lat = Start.getInstance().MapKit().mPOIResult.get(position).position.lat;
			String[] items;
			String name = Start.getInstance().MapKit().mPOIResult.get(position).name;
			if (name.contains("\n")) {
				items = name.split("\n");
				name = items[0];
			}
			// POIs near the tapped item are stored in the shared mTipPoiList before
			// PoiInfoActivity opens with request code 114 and the raw des.name.
			Start.getInstance().MapKit().mTipPoiList = Start.getInstance().MapKit().getNearPoi(new LonLat(lon, lat),
					false);
            Intent it = new Intent(this,PoiInfoActivity.class);
            it.putExtra("tipname",des.name);
            startActivityForResult(it,114);
		}
	}

    protected void onListItem2(int position) {
        if (position >= 0 && position < Start.getInstance().MapKit().mPOIResult.size()) {
            NavFrameSDK.POIDescription des = Start.getInstance().MapKit().mPOIResult.get(position);
            double lon = Start.getInstance().MapKit().mPOIResult.get(position).position.lon;
            double lat = Start.getInstance().MapKit().mPOIResult.get(position).position.lat;
            String name = des.name;
            // A positive mode means the screen was opened to pick a route point. The POI becomes a
            // HistoryData, doAddRoutePoint applies it, and the screen finishes with 107; otherwise
            // this behaves like onListItem.
            if(mAddDestMode>0) {

                HistoryData data = new HistoryData();
                data.setLl(new LonLat(lon, lat));
                data.setName(name);
                doAddRoutePoint(data);
                setResult(107);
                finish();

            }else {

                Start.getInstance().MapKit().mTipPoiList = Start.getInstance().MapKit().getNearPoi(new LonLat(lon, lat),
                        false);
                Intent it = new Intent(this, PoiInfoActivity.class);
                it.putExtra("tipname", des.name);
                startActivityForResult(it, 114);
            }
        }
    }

    int mPreSelectType = -1;
    private void onTypeClick(int type) {
        // The previous highlight is cleared only when an earlier selection exists; the initial -1
        // skips it.
        if (mPreSelectType >= 0 && mPreSelectType < mTypeList.size()) {
            SpecialTypeBean item = mTypeList.get(mPreSelectType);
            item.setSelected(false);
        }
        // Every category change restarts at the smallest radius, 500 m, so a radius widened by an
        // earlier empty search is not carried over.
        disIndex = 0;
        mDistance = DIS[disIndex];
        SpecialTypeBean item = mTypeList.get(type);
        item.setSelected(true);
        mPreSelectType = type;
        mgv.notifyDataChanged();
        mTypeIndex = type;
        startQuery();
    }

    ArrayList<SpecialTypeBean> mTypeList = null;
    SpecialTypeBean.onQTItemClickListener onQTClick = new SpecialTypeBean.onQTItemClickListener() {
        @Override
        public void onClick(View v, int position) {
            onTypeClick(position);
        }
    };


	public void onBack(View view) {
		setResult(105);
		finish();
	}

	/**
	 * Sets a radius and searches. startQuery maps the value back to a DIS index and falls back to
	 * index 0 when the value is not in DIS.
	 */
	public void onDistance(int dis) {
		mDistance = dis;
		startQuery();
	}

	boolean mIsSearching = false;

	/**
	 * mIsSearching allows one query at a time and is cleared only in finishedSearch. An invalid
	 * centre returns before the flag is set, so no dialog or thread starts.
	 */
	private void startQuery() {
		if(mIsSearching)
			return;
		if(!llcenter_.IsValid()){
			return;
		}
		mIsSearching = true;
		SearchParm parm = new SearchParm();
		parm.dLon = llcenter_.GetLon();
		parm.dLat = llcenter_.GetLat();
		parm.poiType = mPOITypeObjList.get(mTypeIndex).strType1;
		// Category index 8 always searches 100000 m and sets disIndex to 3, so the widening loop
		// makes at most one attempt. Other categories look up the current radius in DIS: for
		// example 5000 gives disIndex 2, and an unlisted radius gives 0.
		if(mTypeIndex==8){
			mDistance = 100000;
			disIndex = 3;
		}else{
			disIndex=0;
			for(int i=0;i<4;i++){
				if(mDistance == DIS[i]){
					disIndex = i;
					break;
				}
			}
		}
		parm.range = mDistance;// 单位：米

		// nearQuery reads its parameters from MapKit().mSearchParm, and the worker thread edits
		// range there while widening.
		Start.getInstance().MapKit().mSearchParm = parm;
		// Cancels a leftover dialog so only one progress dialog is ever shown.
		if (mPB != null) {
			mPB.cancel();
			mPB = null;
		}
		mPB = ProgressDialog.show(this, "正在查询", "查询中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 无结果时逐级扩大搜索范围
				while(disIndex<4 && Start.getInstance().MapKit().nearQuery(false)==0){	
					disIndex++;
					if(disIndex<4){
						mDistance = DIS[disIndex];
						Start.getInstance().MapKit().mSearchParm.range = mDistance;
					}
				}
	                 try {
	                     Thread.sleep(100);
	                 } catch (InterruptedException e) {
	                     e.printStackTrace();
	                 }
	             
			    // Keeps disIndex within DIS's index range 0..3 after an exhausted widening.
			    if(disIndex>=4){
			    	disIndex = 3;
			    
			    }
	            // finishedSearch touches views, so it is reached through mHandler on the main
	            // thread rather than being called from this worker.
	            mHandler.sendEmptyMessage(1100);
			}
		}).start();
	}

	@Override
	public void finish() {
		// Dismisses any open progress dialog before the window goes away, which covers finishing
		// in the middle of a search.
		if (mPB != null) {
			mPB.dismiss();
			mPB = null;
		}
		super.finish();
	}

	protected void finishedSearch() {
		if (mPB != null) {
			mPB.dismiss();
			mPB = null;
		}
		List<SearchResultItemAdapter.POIDesc> items = new ArrayList<SearchResultItemAdapter.POIDesc>();
		// Direction is measured from the current map centre, while the distance below uses the
		// llcenter_ captured in onCreate. The two are the same point unless the map centre has
		// moved since onCreate.
		LonLat p0 = Start.getInstance().MapKit().getMapCenter();
		for (int i = 0; i < Start.getInstance().MapKit().mPOIResult.size(); i++) {
			SearchResultItemAdapter.POIDesc item = new SearchResultItemAdapter.POIDesc();
			NavFrameSDK.POIDescription des = Start.getInstance().MapKit().mPOIResult.get(i);
			item.name = des.name;
			LonLat ll = new LonLat(des.position.lon, des.position.lat);
			item.owner = des.owner;
			item.pos = ll;
			item.direct = Start.getInstance().MapKit().getDirection(p0, ll);
			int dis = (int) Start.getInstance().MapKit().getDistance(llcenter_, ll);
			item.distance = Start.getInstance().MapKit().getDistanceString(dis);
			// index records the row's position in mPOIResult, matching the positions that
			// onListItem2 receives.
			item.index = i;
			// address and tel are copied only when present; otherwise the POIDesc defaults stay.
			if (des.address != null) {
				item.addr = des.address;
			}
			if (des.tel != null) {
				item.phone = des.tel;
			}
			items.add(item);
		}
		mAdapter.setDataList(items);
		mAdapter.notifyDataSetChanged();
		// The flag is cleared only after the adapter is updated, which lets the next startQuery
		// proceed.
		mIsSearching = false;

		if (Start.getInstance().MapKit().mPOIResult.size() <= 0) {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, "查询无结果", 0).show();
		}
		listView.setSelection(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back consumes the key and finishes with the same code 105 as onBack.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(105);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 106 and 113 from child screens are forwarded by finishing with the same code, so
		// they travel on to this screen's caller.
		if (resultCode == 106) {
			setResult(106);
			finish();
		}else if(resultCode==113){
			setResult(113);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Search radii in metres, tried in this order by the widening loop; disIndex points into this
	 * array.
	 */
	int[] DIS = { 500, 1000, 5000, 10000 };
	int disIndex = 0;
	LonLat llcenter_ = new LonLat();
	/**
	 * Created on the main thread with the default constructor, so handleMessage runs there; 1100
	 * is the only message handled.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1100) {
				finishedSearch();
			}
		}
	};
}
