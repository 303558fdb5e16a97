/*
 * Lets the user search for a city by keyword and pick one, storing the choice in the shared MapKit
 * state from Start. The search key, the IME action key and dropdown item clicks all lead to
 * searchCitys. searchCitys runs queryCitys on a worker thread and posts message 1100 to mHandler,
 * and finishedSearch then shows mPOIResult in the list. Before any search, the list shows cities
 * from the history file. Tapping a row runs onSelected, which copies the name and position from
 * the row shown, persists them through saveSelCity, adds a history entry and finishes with a result
 * code.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.CitysAdapter;
import com.dordero.model.HistoryCityFileHandle;
import com.dordero.model.HistroyCityData;
import com.dordero.model.LonLat;
import com.dordero.model.PoiCityData;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends Activity {

    private ListView       mListView;
    private TextView       mTvCurCity;
    private AutoCompleteTextView mInput;
    private Button         mBtsearchkey;
    private Button         mBtclearkey;
    private ArrayList<PoiCityData> citylist_;
    TextView               mTvCurrentCountry;

    private CitysAdapter   mAdapter = null;

    private boolean        seachspotcity_ = false;
    /**
     * Gates both the persistence in saveSelCity and the automatic pick of the first result in
     * finishedSearch.
     */
    private boolean        needShowCountry = false;

    /**
     * When true, onCreate shows the car-position button, which leads to onCarpos.
     */
    private boolean        needShowCarpos = false;
    /**
     * Filled by showHistroy from HistoryCityFileHandle and replaced on every call.
     */
    ArrayList<HistroyCityData> mListHistorycity = new ArrayList<HistroyCityData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city_select);

        mTvCurCity = (TextView) findViewById(R.id.title);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setVerticalScrollBarEnabled(false);
        mInput = (AutoCompleteTextView) findViewById(R.id.search_input);
        mInput.setHint("请输入城市名称...");

        mTvCurrentCountry = (TextView) findViewById(R.id.current_country);

        // Without extras all three flags stay false and the title falls back to the current
        // mSelCityName.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String curcity = b.getString("curCity");
            mTvCurCity.setText(curcity);
            seachspotcity_ = b.getBoolean("seachspotcity",false);
            needShowCountry = b.getBoolean("showcountry",false);
            needShowCarpos = b.getBoolean("needShowCarpos",false);
        }
        else
            mTvCurCity.setText(Start.getInstance().MapKit().mSelCityName);
        if(needShowCarpos) {
            this.findViewById(R.id.carposition_btn).setVisibility(View.VISIBLE);
        }
        this.findViewById(R.id.changecountry_id).setVisibility(View.GONE);

        mInput.setCursorVisible(true);
        // Suggestions appear only after 1000 typed characters, so the dropdown effectively never
        // opens on its own.
        mInput.setThreshold(1000);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Returns false in every case, so the IME still does its default handling of the
                // action after the search starts.
                if(actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||  //搜索按钮
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED)   //回车按钮
                onKeyWordChange();
                return false;
            }
        });

        mInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                onKeyWordChange();
            }
        });

        mAdapter = new CitysAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                onSelected(position);
            }
        });

        mBtsearchkey = (Button) findViewById(R.id.searchkey_btn);
        mBtclearkey = (Button) findViewById(R.id.clearkey_btn);
        // Starts hidden; the global layout listener below shows or hides both buttons as the
        // keyboard opens or closes.
        mBtclearkey.setVisibility(View.GONE);
        final View activityRootView = this.findViewById(R.id.searchcity_layout);
        ViewTreeObserver viewTreeObserver = activityRootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        private int preHeight = 0;

            @Override
            public void onGlobalLayout() {
                // The gap between the root view and this layout approximates the keyboard height;
                // for example, a root of 1920 and a layout of 1200 give 720, which is above 100
                // and shows the buttons.
                int height = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                System.out.println("height differ = " + height);
                // Layout passes repeat often, so an unchanged gap returns early instead of
                // toggling visibility again.
                if(this.preHeight == height){
                   return;
                }
                this.preHeight = height;
                if (height > 100) { //软键盘弹出
                        mBtsearchkey.setVisibility(View.VISIBLE);
                        mBtclearkey.setVisibility(View.VISIBLE);
                } else {//软键盘收起
                        mBtsearchkey.setVisibility(View.GONE);
                        mBtclearkey.setVisibility(View.GONE);
                }
            }
        });
        showHistroy();
    }//onCreate




/*
 * 显示历史记录城市
 */
public void showHistroy(){
    // Converts each history entry into a POIDescription holding only a name and lon/lat; a null or
    // empty history leaves the adapter's current rows untouched.
    mListHistorycity = HistoryCityFileHandle.getInstance().getListHistroyCity();
    if(mListHistorycity == null || mListHistorycity.size() <= 0){
        return;
    }
    else {
        List<NavFrameSDK.POIDescription> citysList = new ArrayList<NavFrameSDK.POIDescription>();
        for(HistroyCityData t:mListHistorycity){
            // POIDescription is an inner class, so it needs the NavFrameSDK instance to be
            // created.
            NavFrameSDK.POIDescription p = NavFrameSDK.getInstance().new POIDescription();
            p.name = t.name;
            p.position.lon = t.lon;
            p.position.lat = t.lat;
            citysList.add(p);
        }
        mAdapter.setCityDatas(citysList);
        mAdapter.notifyDataSetChanged();
    }
}

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // Rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    protected void onSelected(int position) {
        if(Utils.isFastDoubleClick())  //快速多次点击不做处理
            return;
        // The row tapped in the list shown, search results or history cities; positions outside
        // it are ignored rather than throwing.
        if(position<0||position>=mAdapter.getCount())
            return;
        NavFrameSDK.POIDescription row = (NavFrameSDK.POIDescription) mAdapter.getItem(position);
        String adminName = row.name;
        // A two-line name such as "A\nB" keeps only "B"; names with one line or more than two
        // lines are kept whole.
        String[] pieces = adminName.split("\n");
        if (pieces.length == 2){
            adminName = pieces[1];
        }
        Start.getInstance().MapKit().mSelCityName = adminName;
        Start.getInstance().MapKit().mCityPosition =row.position;
        Log.d("THZ","sel city longlat: " +Start.getInstance().MapKit().mCityPosition.lon + ","+ Start.getInstance().MapKit().mCityPosition.lat + ": "+Start.getInstance().MapKit().mSelCityName );
        // Must follow the two assignments above, because saveSelCity reads mSelCityName and
        // mCityPosition.
        saveSelCity();

        HistroyCityData hcd = new HistroyCityData();
        hcd.name = adminName;
        hcd.setLl(new LonLat(Start.getInstance().MapKit().mCityPosition.lon,Start.getInstance().MapKit().mCityPosition.lat));
        HistoryCityFileHandle.getInstance().add(hcd);

        // Result code 111 is the selection path, distinct from 122 set by onCarpos and 120 set by
        // finish2.
        setResult(111);
        finish();
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Skips city selection entirely and returns result 122 to the caller.
     */
    public void onCarpos (View view) {
        setResult(122);
        super.finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(1100);
        if(mPB != null) {
            mPB.dismiss();
            mPB = null;
        }
        super.onDestroy();
    }

    /**
     * Sets result 120 so a caller can pass the same code further back, as onActivityResult here
     * does.
     */
    public void finish2() {
        setResult(120);
        super.finish();
    }


    public void onSearch(View view) {
        searchCitys();
    }

    public void onClearkey(View view) {
         mInput.setText("");
    }

    protected void onKeyWordChange() {
        searchCitys();
    }

    /**
     * Runs on the main thread through mHandler once the worker thread's query has finished.
     */
    protected void finishedSearch(){
        if(mPB != null) {
            mPB.dismiss();
            mPB = null;
        }

        // Reattaches the adapter that searchCitys detached before the query started.
        mListView.setAdapter(mAdapter);
        mAdapter.setCityDatas(Start.getInstance().MapKit().mPOIResult);
        mAdapter.notifyDataSetChanged();

        if(Start.getInstance().MapKit().mPOIResult.size() < 1) {
            Toast.makeText(this, "查询无结果", Toast.LENGTH_SHORT).show();
        }
        // Clearing the flag here re-enables searchCitys; if message 1100 never arrives, further
        // searches are ignored.
        isSearching_ = false;
        // With a title shorter than two characters and needShowCountry set, the first result is
        // taken as the current city and persisted.
        if(mTvCurCity.getText().toString().length()<2&&needShowCountry
                && Start.getInstance().MapKit().mPOIResult.size() > 0) {
            Start.getInstance().MapKit().mSelCityName = Start.getInstance().MapKit().mPOIResult.get(0).name;
            Start.getInstance().MapKit().mCityPosition = Start.getInstance().MapKit().mPOIResult.get(0).position;
            saveSelCity();
            mTvCurCity.setText(Start.getInstance().MapKit().mSelCityName);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 1100://finished searchcitys
                finishedSearch();
                break;
            }
        }
    };



    ProgressDialog mPB;
    boolean isSearching_ = false;

    /**
     * 执行查询操作
     */
    public void searchCitys() {
        // Drops new requests while a query is running, which also absorbs repeated IME and
        // dropdown events.
        if(isSearching_)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       imm.hideSoftInputFromWindow(mInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘

        // Stored in a field because the worker thread reads it after this method returns.
        keyname_ = mInput.getText().toString();
        // An empty keyword restores the history list instead of querying.
        if (keyname_.length() < 1) {
            showHistroy();
            Toast.makeText(this, "请输入城市关键字！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Replaces any dialog left over from an earlier search so only one is showing.
        if (mPB != null) {
            mPB.cancel();
            mPB = null;
        }

        // Detaching the adapter hides the old rows while mPOIResult is being rewritten by the
        // query.
        mListView.setAdapter(null);
        mPB = ProgressDialog.show(this, "正在查询", "查询中...");
        isSearching_ = true;

        new Thread(new Runnable() {
            public void run() {
                Start.getInstance().MapKit().queryCitys(keyname_);
                try
                {
                    // Adds a fixed 200 ms delay before results are delivered; an interruption only
                    // skips the wait.
                    Thread.sleep(200);
                } catch (InterruptedException e)
                {
                        e.printStackTrace();
                }
                // Message 1100 is the only code mHandler handles, and it triggers finishedSearch.
                mHandler.sendEmptyMessage(1100);
            }
        }).start();

    }

    String keyname_ = "";

    /**
     * Does nothing unless needShowCountry is set; otherwise it saves the city name and position
     * under "CN" and updates the preview coordinates.
     */
    void saveSelCity() {
        if(!needShowCountry)
            return;
        Start.getInstance().MapKit().mDefaultCityName = Start.getInstance().MapKit().mSelCityName;
        SharedPreferences startlogo = getSharedPreferences("CN", 0);
        SharedPreferences.Editor ed = startlogo.edit();
        ed.putString("defaultcityname", Start.getInstance().MapKit().mDefaultCityName);
        ed.putFloat("citylon",(float) Start.getInstance().MapKit().mCityPosition.lon);
        ed.putFloat("citylat",(float)Start.getInstance().MapKit().mCityPosition.lat);
        ed.commit();
        // A previewLon or previewLat already stored in the same preferences wins, and the new city
        // position is used only when none is stored.
        SystemSetFileHandle.getInstance().getSystemSet().previewLon = startlogo.getFloat("previewLon", (float)Start.getInstance().MapKit().mCityPosition.lon );
        SystemSetFileHandle.getInstance().getSystemSet().previewLat = startlogo.getFloat("previewLat", (float)Start.getInstance().MapKit().mCityPosition.lat) ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 120 from a child activity is passed on through finish2; every other result is
        // handled by the default implementation.
        if(resultCode==120){
            finish2();
        }else{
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
}
