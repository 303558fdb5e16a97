/*
 * Lets the user pick one route point (the start, a replacement for an existing destination, or an
 * extra destination) and writes it into the shared RoutePlanDataHandle. The point can come from
 * the saved preview position, from a history row, from a keyword search run on a background task,
 * or from child screens for map, nearby and favourite picking. Every path that commits a point
 * here sets result 107 and finishes. When a child screen returns 107, this screen returns 107 as
 * well, so the whole chain closes. The mode and destination index arrive as intent extras, which
 * the two launch helpers set.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.PlanFuncAdapter;
import com.dordero.adapters.PlanHistoryAdapter;
import com.dordero.adapters.SearchAroundItemAdapter;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.HistoryFileHandle;
import com.dordero.model.LonLat;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.SearchParm;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

public class AddRoutePointActivity extends Activity {
	/**
	 * Mode codes carried in the "mode" extra. They choose the title and which RoutePlanDataHandle
	 * call doAddRoutePoint makes.
	 */
	public static int SET_START = 1;
	public static int SET_DEST = 2;
	public static int ADD_DEST = 3;
	/**
	 * Stays ADD_DEST when the intent carries no extras at all.
	 */
	private int mMode = ADD_DEST;
	/**
	 * Destination index that SET_DEST uses to pick which destination to replace; it is also
	 * forwarded to the child pickers.
	 */
	private int mPos  = -1;
	PlanFuncAdapter mFuncAdapter;
	PlanHistoryAdapter mHistoryAdapter;
	ArrayList<PlanFuncAdapter.PlanFuncItem> mItems;
	ProgressDialog mPB;
	SearchAroundItemAdapter mSearchAdapter;
	ListView mListFunc,mListHistory,mListSearch;
	private AutoCompleteTextView mInput;
	private Button mBtsearchkey, mBtclearkey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addroutepoint);
		mInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		
		// When extras exist, a missing "pos" yields 0 rather than the field's -1, and a given
		// preName pre-fills the search box.
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			mMode = b.getInt("mode");
			mPos = b.getInt("pos",0);
			String preName = b.getString("preName");
			if(preName != null){
				mInput.setText(preName);
			}
		}
		
		TextView tvtitle = (TextView)findViewById(R.id.title);
		// Any mode other than SET_START and SET_DEST, ADD_DEST included, gets the third title.
		if(mMode == SET_START){
			tvtitle.setText("设置起点");
		}else if(mMode == SET_DEST){
			tvtitle.setText("修改目的地");
		}else{
			tvtitle.setText("添加目的地");
		}

		mListFunc = (ListView)findViewById(R.id.listview_func);
		mListHistory = (ListView)findViewById(R.id.listview_history);
		mListSearch = (ListView)findViewById(R.id.listview_searchresult);
		mItems = new ArrayList<PlanFuncAdapter.PlanFuncItem>();
		
		// Row order matters: onFunc maps funcID 0 to 3 onto the handlers in this same order, so
		// inserting or reordering a row changes which action each row triggers.
		addItem(R.drawable.icon_mylocation, "我的位置");
		addItem(R.drawable.icon_maplocation, "地图选点");
		addItem(R.drawable.icon_nearlocation, "周边选点");
		addItem(R.drawable.icon_favlocation, "收藏选点");
		
		mFuncAdapter = new PlanFuncAdapter(this, mItems);
		mFuncAdapter.setListener(new PlanFuncAdapter.PlanFuncListener(){
			@Override
			public void onFunc(int funcID) {
				if( funcID==0){
					onMyLocation();
				}else if( funcID==1){
					onMap();
				}else if( funcID==2){
					onNear();
				}else if( funcID==3){
					onFav();
				}
			}
		});
		mListFunc.setAdapter( mFuncAdapter );
		
		mHistoryAdapter = new PlanHistoryAdapter(this);
		// History rows either commit at once (onItem) or edit favourites and history in place,
		// refreshing the adapter so the row redraws with its new state.
		mHistoryAdapter.setListener(new PlanHistoryAdapter.HistoryItemListener(){
            @Override
            public void onEmpty(){
                alertClearHistory();
            }
            @Override
            public void onDelFav(HistoryData data){
                FavoriteFileHandle.getInstance().deleteByHist(data);
                mHistoryAdapter.notifyDataSetChanged();
            }
            @Override
            public void onAddFav(HistoryData data){
            	FavoriteFileHandle.getInstance().addByHist(data);
            	mHistoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItem(HistoryData data){
            	doAddRoutePoint(data);
            	setResult(107);
            	finish();
            }
        });
		mListHistory.setAdapter( mHistoryAdapter );


		mSearchAdapter = new SearchAroundItemAdapter(this);
		mListSearch.setAdapter( mSearchAdapter );
		mListSearch.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	onSearchResultItem(position);
            }
        });
		
		mBtsearchkey = (Button)findViewById(R.id.searchkey_btn);
		mBtsearchkey.setVisibility(View.GONE);
		mBtclearkey = (Button)findViewById(R.id.clearkey_btn);
		mBtclearkey.setVisibility( View.GONE );
		
		// Show the search/clear buttons only while the soft keyboard takes up screen space
		final View activityRootView = findViewById(R.id.addroutepoint_layout);  
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
             private int preHeight = 0;
              @Override 
              public void onGlobalLayout() { 
                  // Root height minus this layout's height grows when the keyboard shrinks the
                  // layout. For example, 1920 minus 1100 gives 820, which is above 100 and shows
                  // the buttons, while 1920 minus 1850 gives 70 and hides them.
                  int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();  
                  System.out.println( "height differ = "+heightDiff );
                  // Global layout fires often, so an unchanged gap returns early instead of
                  // resetting visibility each pass; since preHeight starts at 0, a first gap of 0
                  // keeps the GONE state set above.
                  if( preHeight==heightDiff)
                	  return;
                  preHeight = heightDiff;
                  if( heightDiff>100 ) {
                	  mBtsearchkey.setVisibility( View.VISIBLE );
                	  mBtclearkey.setVisibility( View.VISIBLE );
                  }else {
                	  mBtsearchkey.setVisibility( View.GONE );
                	  mBtclearkey.setVisibility( View.GONE );
                  }
              } 
         }); 
		
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId,
                    KeyEvent event) {
                // These keyboard actions call startQuery directly, without the empty-keyword check
                // that onSearch makes; returning false leaves the editor's default handling of the
                // action in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startQuery();
                }
                return false;
            }
        });
	}

    /**
     * Does nothing when the native history is already empty; otherwise it asks for confirmation
     * before clearing it and refreshing the list.
     */
    protected void alertClearHistory(){
        if( HistoryFileHandle.getInstance().getNativeHistory().size()<=0)
            return;
        new AlertDialog.Builder(this)
        .setTitle(getString(R.string.dlg_title))
        .setMessage("您确认清空所有历史记录吗？")
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HistoryFileHandle.getInstance().clearNativeHistory();
                mHistoryAdapter.notifyDataSetChanged();
            }
        })
        .setNegativeButton(getString(R.string.cancel), null)
        .show();
    }

	/**
	 * ADD_DEST appends, SET_DEST replaces the destination at mPos, and any other mode value,
	 * SET_START included, sets the start.
	 */
	private void doAddRoutePoint( HistoryData data ){
		if(mMode == ADD_DEST){
			RoutePlanDataHandle.getInstance().addDest(data);
		}else if(mMode == SET_DEST){
			RoutePlanDataHandle.getInstance().changeDest(data, mPos);
		}else{
			RoutePlanDataHandle.getInstance().setStart(data);
		}
	}
	/**
	 * Commits the hit at index from MapKit's shared mPOIResult, which the last DoQueryTask read;
	 * the tapped row position is used as that index, so the adapter rows must stay in mPOIResult
	 * order, as onPostExecute builds them.
	 */
	protected void onSearchResultItem(int index) {
		// Returns early when Utils.isFastDoubleClick reports true, so repeated taps do not commit
		// the point twice.
		if (Utils.isFastDoubleClick()) {
			return;
		}

		// Rejects any position outside the current mPOIResult size before the three lookups below
		// index into it.
		if (index < 0 || index >= Start.getInstance()
                .MapKit().mPOIResult.size())
			return;

		HistoryData data = new HistoryData();

		double dLon = Start.getInstance().MapKit().mPOIResult
				.get(index).position.lon;
		double dLat = Start.getInstance().MapKit().mPOIResult
				.get(index).position.lat;
		String name = Start.getInstance()
				.MapKit().mPOIResult.get(index).name;

		data.setLl(new LonLat(dLon, dLat));
		data.setName( name );
		
		doAddRoutePoint(data);
		setResult(107);
		finish();
	}
	
	/**
	 * Starts this screen for a result with request code 3 and only the mode; no pos extra is sent.
	 */
	public static void launch(Activity activity, int mode){
		Intent intent = new Intent(activity, AddRoutePointActivity.class);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 3);
	}
	
	/**
	 * Used to edit an existing destination: pos selects which one SET_DEST replaces, and preName
	 * fills the search box.
	 */
	public static void launchChangeDest(Activity activity, int mode, int pos, String preName){
		Intent intent = new Intent(activity, AddRoutePointActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("pos", pos);
		intent.putExtra("preName", preName);
		activity.startActivityForResult(intent, 3);
	}
	
	/**
	 * The favourites picker gets mode and index under TypeFlag and DestIndex. It is started for a
	 * result, so a 107 reply also closes this screen through onActivityResult.
	 */
	protected void onFav(){
		if (Utils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, NewFavActivity.class);
		intent.putExtra("TypeFlag", mMode);
		intent.putExtra("DestIndex", mPos);
		startActivityForResult(intent,3);
	}

	/**
	 * Forwards mode and pos under the same extra names this screen reads, started for a result
	 * like the other pickers.
	 */
	protected void onNear() {
		Intent it = new Intent(this, SearchAroundActivity.class);
		it.putExtra("mode", mMode);
		it.putExtra("pos", mPos);
		startActivityForResult(it, 3);
	}

	/**
	 * Opens the map picker at MapKit's current map centre, with the mode under TypeFlag, the index
	 * under DestIndex, and showOnmap set.
	 */
	protected void onMap(){
		if (Utils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, NaviActivity.class);
		intent.putExtra("TypeFlag", mMode);
		intent.putExtra("DestIndex", mPos);
		intent.putExtra("showOnmap", true);
		intent.putExtra("mapcenterlon", Start.getInstance().MapKit().getMapCenter().GetLon());
		intent.putExtra("mapcenterlat", Start.getInstance().MapKit().getMapCenter().GetLat());
		startActivityForResult(intent,3);
	}

	/**
	 * Takes its coordinates from the saved system settings' preview position, names the point with
	 * the current-position string, then commits it.
	 */
	protected void onMyLocation(){
		if (Utils.isFastDoubleClick()) {
			return;
		}
		HistoryData data = new HistoryData();
		
		double dLon, dLat;
		dLon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
		dLat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
		
		data.setLl(new LonLat(dLon, dLat));
		data.setName( getString(R.string.the_current_position) );
		doAddRoutePoint(data);
		setResult(107);
		this.finish();
	}

	private void addItem( int icon, String name ){
		PlanFuncAdapter.PlanFuncItem item = new PlanFuncAdapter.PlanFuncItem();
		item.imgId = icon;
		item.text = name;
		mItems.add(item);
	}

	/**
	 * While the search result list is visible, back leaves input mode instead of closing;
	 * otherwise the screen closes, also with result 107.
	 */
	public void onBack(View vw) {
		if (mListSearch.getVisibility() == View.GONE) {
			setResult(107);
			finish();
		} else {
			backFromInputMode();
		}
	}
	@Override
    public void onBackPressed() {
		onBack(null);
	}
	
	/**
	 * Brings back the function and history lists, empties the box, and hides the keyboard;
	 * HIDE_NOT_ALWAYS leaves it up if it was explicitly forced open.
	 */
	public void backFromInputMode() {
		mListSearch.setVisibility(View.GONE);
		mListFunc.setVisibility(View.VISIBLE);
		mListHistory.setVisibility(View.VISIBLE);
		mInput.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInput.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);  
	}
	public void onClearkey( View vw){
		mInput.setText("");
	}
	/**
	 * Shows a toast and skips the search when the keyword is empty.
	 */
	public void onSearch( View vw ){
		if ( mInput.getText().toString().length() == 0) {
			alertErr("您未输入查询关键词!");
			return;
		}
		startQuery();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child result of 107 is passed up: this screen returns the same code and closes, so the
		// original caller sees a pick made in any child.
		if(107 == resultCode){
            setResult(107);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * Switches to result mode before the task runs, so the search list is on screen when results
	 * arrive.
	 */
	protected void startQuery() {
		mListSearch.setVisibility(View.VISIBLE);
		mListFunc.setVisibility(View.GONE);
    	mListHistory.setVisibility(View.GONE);
		(new DoQueryTask()).execute( (Void)null);
	}

	void alertErr(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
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
     * Runs a keyword POI search through MapKit off the main thread. onPreExecute reads the keyword
     * on the UI thread, doInBackground stores the parameters on MapKit and calls nearQuery, and
     * onPostExecute rebuilds the result rows from MapKit's mPOIResult.
     */
    public class DoQueryTask extends AsyncTask<Void, Integer, Boolean> {
    	String keyword = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancels any dialog left by an earlier query, so only one is open and mPB refers to
            // the new one.
            if (mPB != null) {
                mPB.cancel();
                mPB = null;
            }
            mPB = ProgressDialog.show(AddRoutePointActivity.this, "正在查询", "查询中...");
            // The keyword is captured here because views must be read on the UI thread, not in
            // doInBackground.
            keyword = 	mInput.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	SearchParm parm = new SearchParm();
        	// The search centres on MapKit's city position with range 100000 across all POI types,
        	// and the parameters are assigned to mSearchParm before nearQuery is called.
        	parm.dLon = Start.getInstance().MapKit().mCityPosition.lon;
        	parm.dLat = Start.getInstance().MapKit().mCityPosition.lat;
	        parm.poiType = "All POI";
	        parm.range = 100000;
	        parm.keyword = keyword;
	        Start.getInstance().MapKit().mSearchParm = parm;
	        
	        int ret = Start.getInstance().MapKit().nearQuery(false);
	        if ( ret<0){
	        	return false;
	        }else {
	        	return true;
	        }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mPB != null) {
                mPB.cancel();
                mPB = null;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(mInput.getWindowToken(),
    				InputMethodManager.HIDE_NOT_ALWAYS);  
    		
    		List<SearchAroundItemAdapter.POIDesc> listDesc = new ArrayList<SearchAroundItemAdapter.POIDesc>();
    		
    		int index = 0;
    		// Direction is measured from the current map centre, while the distance text comes
    		// from each hit's rank through getDistanceString.
    		LonLat tempLL = Start.getInstance().MapKit().getMapCenter();
    		
    		while(index < Start.getInstance().MapKit().mPOIResult.size()) {
    			
    			SearchAroundItemAdapter.POIDesc poiDesc = new SearchAroundItemAdapter.POIDesc();
    			
    			NavFrameSDK.POIDescription desc = Start.getInstance()
						.MapKit().mPOIResult.get(index);

				poiDesc.name = desc.name;
				LonLat destLL = new LonLat(desc.position.lon,
						desc.position.lat);

				poiDesc.direct = Start.getInstance()
						.MapKit().getDirection(tempLL, destLL);
				poiDesc.distance = Start.getInstance()
						.MapKit().getDistanceString(desc.rank);
				
				// Records the hit's position in mPOIResult, and rows are added in that order, so a
				// tapped row's position matches what onSearchResultItem looks up.
				poiDesc.index = index;
                
                // Address and phone are copied only when non-null; otherwise those POIDesc fields
                // keep whatever defaults POIDesc gives them.
                if (desc.address != null) {
                    poiDesc.addr = desc.address;
                }
                
                if (desc.tel != null) {
                    poiDesc.phone = desc.tel;
                }
                
                listDesc.add(poiDesc);
                
                index++;
    		}
    		
    		mSearchAdapter.setDataList( listDesc );
    		mSearchAdapter.notifyDataSetChanged();
    		
    		// An empty result still replaces the adapter data with an empty list and then shows
    		// the no-result toast.
    		if (Start.getInstance()
                    .MapKit().mPOIResult.size() <= 0) {
    			alertErr("查询无结果");
    		}
            super.onPostExecute(result);
        }
    }
}
