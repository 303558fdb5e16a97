/*
 * Shows details for one entry of the map kit's shared tip POI list and lets the user search
 * nearby, plan a route, start navigation or toggle a favorite. onCreate builds two caption lists
 * from each entry's name. It then picks the entry whose name contains the "tipname" extra, or
 * inserts a new entry at the map center. showPosInfo loads the chosen entry into mPoiData, which
 * every button then reads. Results go back to the caller as numeric result codes just before
 * finish.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.ListA2VAdapter;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PoiInfoActivity extends Activity {

	private TextView mPoiName;
	private TextView mPoiAddr;
	private TextView mPoiPhone;
	private ListView mListView;
	private Button mAddfav;
	private Button mAddfav2;
	
	private ListA2VAdapter mAdapter = null;//listView的适配器
	/**
	 * mListText and mListText2 run in parallel with mTipPoiList: index i holds the first and
	 * second line of entry i's name, so a list position maps to the same POI.
	 */
	private ArrayList<String> mListText = new ArrayList<String>();
	private ArrayList<String> mListText2 = new ArrayList<String>();
	/**
	 * Replaced by showPosInfo; this is the entry that routing, navigation and favorite actions
	 * use.
	 */
	private NavFrameSDK.POIDescription mPoiData = NavFrameSDK.getInstance().new POIDescription();
	/**
	 * Index into mTipPoiList of the entry shown first; set to -1 while onCreate searches.
	 */
	private int mTipIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poiinfo);
		onInitUI();
		
		Bundle bundle = getIntent().getExtras();
		String tipname = "";
		if( bundle !=null ){
			tipname = bundle.getString("tipname");
			if (tipname == null) {
				tipname = "";
			}
		}
		
		// The search keeps the first entry whose full name contains tipname. With no extra,
		// tipname is "", which every name contains, so entry 0 wins when the list is non-empty.
		mTipIndex = -1;
		int count = Start.getInstance().MapKit().mTipPoiList.size();
		for (int ii = 0; ii < count; ++ii) {
			String fullname = Start.getInstance().MapKit().mTipPoiList.get(ii).name;
			// A name "A\nB" gives captions "A" and "B"; a name with no newline gives "A" and an
			// empty second caption. Any lines after the second are not shown.
			String[] strlist = fullname.split("\n");
			mListText.add(strlist[0]);
			if (strlist.length>1) {
				mListText2.add(strlist[1]);
			}
			else {
				mListText2.add("");
			}
			if (fullname.contains(tipname) && mTipIndex < 0) {
				mTipIndex = ii;
			}
		}
		
		// When nothing matched, including an empty list, tipname becomes a new first entry placed
		// at the current map center. Captions are inserted at index 0 so both caption lists stay
		// in step with the shared list.
		if (mTipIndex < 0) {
			mTipIndex = 0;
			String[] strlist = tipname.split("\n");
			mListText.add(0, strlist[0]);
			if (strlist.length>1) {
				mListText2.add(0, strlist[1]);
			}
			else {
				mListText2.add(0, "");
			}

			NavFrameSDK.POIDescription tempdata = NavFrameSDK.getInstance().new POIDescription();
			tempdata.name = tipname;
			tempdata.position.lon = Start.getInstance().MapKit().getMapCenter().GetLon();
			tempdata.position.lat = Start.getInstance().MapKit().getMapCenter().GetLat();
			// This changes the list owned by the map kit, so the inserted entry is still there
			// after this screen closes.
			Start.getInstance().MapKit().mTipPoiList.add(0, tempdata);
			mPoiData = tempdata;
		}
		
		mAdapter = new ListA2VAdapter(this, mListText, mListText2);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rapid repeat taps are ignored here and in every button handler.
				if( Utils.isFastDoubleClick() )
					return;
				showPosInfo(position);
			}
			
		});
		// Shows the matched or inserted entry.
		showPosInfo(mTipIndex);
	}
	
    private void onInitUI() {
    	((TextView)findViewById(R.id.title)).setText(R.string.poiinfo_title_text);
    	mPoiName = (TextView)findViewById(R.id.poiinfo_item_name);
    	mPoiAddr = (TextView)findViewById(R.id.poiinfo_item_addr);
    	mPoiPhone = (TextView)findViewById(R.id.poiinfo_item_phone);
    	mListView = (ListView)findViewById(R.id.listview);
    	mListView.setVerticalScrollBarEnabled(false);
    	mAddfav = (Button)findViewById(R.id.btn_add_fav);
    	mAddfav2 = (Button)findViewById(R.id.btn_add_fav2);
    }
    
	/**
	 * Returns without touching the view when the list is null or empty. An out-of-range index
	 * falls back to entry 0 and resets mTipIndex.
	 */
	private void showPosInfo(int index) {
		if (Start.getInstance().MapKit().mTipPoiList == null )
			return;
		int count = Start.getInstance().MapKit().mTipPoiList.size();
		if (count < 1)
			return;
		
		if (index < 0 || index >= count) {
			mTipIndex = 0;
			index = 0;
		}		
		mPoiData = Start.getInstance().MapKit().mTipPoiList.get(index);
		mPoiName.setText(mPoiData.name);
		mPoiAddr.setText(mPoiData.address);
		
		// Several numbers stored as "a;b" are shown one per line.
		String pnstr = mPoiData.tel.replace(";", "\n");
		mPoiPhone.setText(pnstr);
		// Each newly shown entry re-decides which favorite button is visible.
		checkIsfav();
	}
	
	//周边搜索
	public void onClickedSearchArround(View view) {
		if( Utils.isFastDoubleClick() )
			return;
		setResult(113);
		finish();
	}

	//添加路径规划
	public void onAddRoute(View view) {
		if( Utils.isFastDoubleClick() )
			return;
		// Copies the current POI into a history record, queues it as a route destination, then
		// opens the route planner.
		HistoryData hdata = new HistoryData();
		hdata.name = mPoiData.name;
		hdata.lon = mPoiData.position.lon;
		hdata.lat = mPoiData.position.lat;
		hdata.address = mPoiData.address;
		RoutePlanDataHandle.getInstance().addDest(hdata);
		RoutePlanActivity.launch(this, 3);
	}
	
	//设置Poi为目的地，使用车行路线导航
	public void onClickedToNavi(View view) {
		if( Utils.isFastDoubleClick() )
			return;
		// Replaces any earlier destinations with a single one at the current POI and clears the
		// navigation start. Car route options are applied before result 106 is returned.
		Start.getInstance().MapKit().mNavDest = new NavFrameSDK.NavDest[1];
    	Start.getInstance().MapKit().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();
    	Start.getInstance().MapKit().mNavDest[0].pos.lon = mPoiData.position.lon;
    	Start.getInstance().MapKit().mNavDest[0].pos.lat = mPoiData.position.lat;
    	Start.getInstance().MapKit().mNavDest[0].name = mPoiData.name;
    	Start.getInstance().MapKit().mNavDest[0].eid = 0;
    	Start.getInstance().MapKit().clearNavStart();
    	
    	Start.getInstance().MapKit().setCarRouteOption();
		setResult(106);

		finish();
	}

	public void onAddfav(View view) {
		if( Utils.isFastDoubleClick() )
			return;
		FavoriteData obj = getFavData();
		FavoriteFileHandle.getInstance().add(obj);
		Toast.makeText(this, this.getString(R.string.fav_collectsuccess), Toast.LENGTH_SHORT).show();
		// Exactly one of the two favorite buttons is visible: adding shows mAddfav2, deleting
		// shows mAddfav again.
		mAddfav.setVisibility(View.GONE);
		mAddfav2.setVisibility(View.VISIBLE);
	}

	public void onDelfav(View view) {
		if( Utils.isFastDoubleClick() )
			return;
		FavoriteData obj = getFavData();
		FavoriteFileHandle.getInstance().delete(obj);
		Toast.makeText(this, this.getString(R.string.fav_uncollect), Toast.LENGTH_SHORT).show();
		mAddfav2.setVisibility(View.GONE);
		mAddfav.setVisibility(View.VISIBLE);
	}
	
	private void checkIsfav() {
		FavoriteData obj = getFavData();
		boolean ishave = FavoriteFileHandle.getInstance().haveSameFav(obj);
		if (ishave) {
			mAddfav.setVisibility(View.GONE);
			mAddfav2.setVisibility(View.VISIBLE);
		}
		else {
			mAddfav2.setVisibility(View.GONE);
			mAddfav.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * add, delete and haveSameFav all get a record built here, so favorite matching depends on
	 * these fields. pcode is the first 4 bytes of the POI's pcode decoded as GBK. If that charset
	 * is unsupported, pcode stays unset and the record is still returned.
	 */
	private FavoriteData getFavData() {
		FavoriteData obj = new FavoriteData();
		obj.name = mPoiData.name;
		obj.lon = mPoiData.position.lon;
		obj.lat = mPoiData.position.lat;
		obj.address = mPoiData.address;
		obj.phoneNum = mPoiData.tel;
		obj.countryID = "CN";
		try {
			obj.pcode = new String(mPoiData.pcode, 0, 4, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	//返回按钮
	public void onBack(View view){
		setResult(105);
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key and onBack both return result 105.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			setResult(105);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 106 result from a child screen is passed on and this screen closes, so the caller sees
		// the same code. Any other result refreshes the favorite buttons, since the child may have
		// changed favorites.
		if (resultCode == 106)//开始路径规划
		{
			setResult(106);
			this.finish();
        	return;
		}
		
		checkIsfav();
		
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
