/*
 * Shows the saved track records (WayTrail) held by DBDataCenter as a list, plus a control strip
 * for the track currently being recorded. Loading always follows the same path: a background
 * thread runs resetWayTrail to fill mNaviTrackList, then getList builds one index entry per track,
 * and the UI thread hands that list to DemoAdapter, which reads each row from mNaviTrackList by
 * the entry key. Edit mode keeps the checked rows in hashMap, which selectAll must fill before any
 * row reads it. Confirmation dialogs and returned activity results are routed by integer request
 * codes to deletion, recording start, pause and save, sorting and keyword search. While the screen
 * is resumed, a one-second TimeRefresher callback updates the elapsed time and distance of the
 * current recording.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.activitys.AppContext;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.model.NaviTrackSetInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.manager.TimeRefresher;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.ui.EditTextInfoWindow;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.TopMenuWindow;
import zuo.biao.library.util.StringUtil;

public class NaviTrackActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener, TimeRefresher.OnTimeRefreshListener {

    /**创建并启动这个Activity的Intent
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, NaviTrackActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navitrack_activity);

        // initData and initEvent both touch the views looked up here, so this call has to come
        // first.
        initView();//必须在onCreate方法内调用

        initData();
        initEvent();

    }
    private final String TAG = NaviTrackActivity.class.getSimpleName();
    private DemoAdapter adapter;
    private ListView lv_navitrack;
    private List<Entry<Integer,String>> navitracklist;
    private TextView tvTimedistance;
    private ImageView ivCtrl;
    private Button bt_do;
    /**
     * Tracks now shown, in list order; list positions, hashMap keys and adapter entry keys are all
     * indexes into this list.
     */
    private ArrayList<WayTrail> mNaviTrackList = new ArrayList<WayTrail>();
    /**
     * Checked state per list index in edit mode, created and fully filled by selectAll; rows are
     * read with an unboxing get, so every index up to the list size needs an entry first.
     */
    private HashMap<Integer, Boolean> hashMap;
    /**
     * True while the multi-select delete bar is shown; row clicks then toggle checks instead of
     * opening a track.
     */
    private boolean mIsEdit=false;
    @Override
    public void initView() {//必须调用
        autoSetTitle();

        lv_navitrack = (ListView)findViewById(R.id.lv_navitrack);
        tvTimedistance = (TextView)findViewById(R.id.tv_timedistance);
        ivCtrl =(ImageView)findViewById(R.id.iv_ctrl);
        bt_do = (Button)findViewById(R.id.bt_do);

    }
    /**
     * Creates and attaches the adapter on first use only, so later reloads reuse the same adapter
     * and only refresh its data.
     */
    private void setList(List<Entry<Integer,String>> list){
        if(adapter==null){
            adapter=new DemoAdapter(context);
            lv_navitrack.setAdapter(adapter);
        }
        adapter.refresh(list);
    }
    private boolean getItemChecked(int i){
        return hashMap.get(i);
    }
    /**
     * Does nothing before the adapter exists, so the check map is not changed while the list is
     * still loading.
     */
    private void setItemChecked(int i,boolean isChecked){
        if(adapter!=null){
            hashMap.put(i, isChecked);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Rebuilds mNaviTrackList from the database, using a keyword search when mKey is non-empty and
     * otherwise the stored sort order in _order. Runs on a worker thread, because it may recompute
     * and save statistics for many tracks.
     */
    private void resetWayTrail() {
        ArrayList<WayTrail> waytrails = null;
        if(mKey.length()>0){
            waytrails = DBDataCenter.getInstance().searchWayTrail(mKey);
        }else{
            waytrails = DBDataCenter.getInstance().getWaytrailListByOrder(_order);
        }
        mNaviTrackList.clear();
        Long tWayTrailID = DBDataCenter.getInstance().getThisWayTrailID();
        // The track being recorded right now has its statistics refreshed but is left out of the
        // list; it appears only in the control strip above it.
        for (WayTrail wt : waytrails) {
            if(tWayTrailID != null && tWayTrailID.equals(wt.getId())){
                //重新计算及显示
                //更新轨迹的统计信息
                DBDataCenter.getInstance().reUpdateWayTrail(wt);
                continue;
            }
            mNaviTrackList.add(wt);
            // Hidden tracks drop any cached point list, so their points are not kept in memory.
            if(!wt.getIsshow()) wt.trackPointList = null;
            // A stored count of zero marks statistics that were never computed, so they are
            // computed and written back once here, and later loads skip this work.
            if(wt.getNum()==0){
                //重新计算及显示
                //更新轨迹的统计信息
                DBDataCenter.getInstance().reUpdateWayTrail(wt);
                //保存轨迹信息
                DBDataCenter.getInstance().saveWayTrail(wt, true);
            }
        }
    }
      @Override
    public void initData() {//必须调用
        // The progress dialog stays up until the UI-thread callback runs, so the list is never
        // shown half built.
        mIsEdit = false;
        findViewById(R.id.ctrl_navitrack_edit).setVisibility(View.GONE);
        showProgressDialog(R.string.loading);
        //子线程中运行耗时操作
        runThread("NaviTrackActivityinitData", new Runnable() {
            @Override
            public void run() {
                resetWayTrail();
                navitracklist = getList();
                runUiThread(new Runnable() {//must runOnUiThread
                    @Override
                    public void run() {
                        //等列表数据加载完再显示，避免大量算法和数据加载阻塞UI线程
                        dismissProgressDialog();
                        setList(navitracklist);
                    }
                });
            }
        });

    }
    /**
     * Builds entries keyed 0..n-1 with empty values, one per track in mNaviTrackList; the adapter
     * uses only the key. Also stores the result in navitracklist, which selectAll and the menu
     * handlers use for the track count.
     */
    protected List<Entry<Integer,String>> getList() {
        navitracklist = new ArrayList<Entry<Integer, String>>();
        for (int i = 0; i < mNaviTrackList.size(); i++) {
            navitracklist.add(new Entry<Integer, String>(i, ""));
        }
        return navitracklist;
    }
    @Override
    public void initEvent() {//必须调用

        findViewById(R.id.currentnavitrack).setOnClickListener(this);
        findViewById(R.id.layout_ctrl).setOnClickListener(this);

        // In edit mode a click flips that row's check and relabels the action button: delete if
        // any row is checked, cancel if none are. Outside edit mode it opens the track detail.
        lv_navitrack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIsEdit && hashMap != null) {
                    boolean isChecked = hashMap.get(position);
                    hashMap.put(position, !isChecked);
                    if (adapter != null) adapter.notifyDataSetChanged();
                    boolean slct = false;
                    for (int i = 0; i < mNaviTrackList.size(); i++) {
                        if (hashMap.get(i)) {
                            slct = true;
                            break;
                        }
                    }
                    if (slct) {
                        bt_do.setText(getString(R.string.delete));
                    } else {
                        bt_do.setText(getString(R.string.cancel));
                    }
                } else {
                    onNaviTrackInfo(position);
                }
            }
        });

        new PageScroller(lv_navitrack).init();

        // Sets the record button and time display from the state of any recording that is already
        // running when the screen opens.
        onInitRec();
        refreshInfoForWayTrailThis();
    }
//列表跳转==================================================================
    void onNaviTrackInfo(int position) {
        DBDataCenter dbc = DBDataCenter.getInstance();
        if(position>=0){
            dbc.wayTrailEdit = mNaviTrackList.get(position);
        }else{
            //当前记录的跳转
            if(dbc.wayTrailThis==null) return;
            dbc.wayTrailEdit = dbc.wayTrailThis;
        }
        showProgressDialog(R.string.loading);
        //子线程中运行耗时操作
        runThread("NaviTrackActivityinitData", new Runnable() {
            @Override
            public void run() {
                WayTrail wt =  DBDataCenter.getInstance().wayTrailEdit;
                // Loads points only when none are cached. The interval is the time from the first
                // to the tenth point divided by 10000, using long division: a difference of 45000
                // gives 4. Tracks with ten points or fewer keep the interval at 1.
                if (wt.trackPointList==null) {
                    wt.trackPointList = DBDataCenter.getInstance().getTrackPointByWayTrail(wt,null);
                    wt.interval = 1;
                    if(wt.trackPointList.size()>10){
                        wt.interval = (int)((wt.trackPointList.get(9).getDatetime()-wt.trackPointList.get(0).getDatetime())/10000);
                    }
                }
                wt.checkGeohash();
                navitracklist = getList();
                runUiThread(new Runnable() {//must runOnUiThread
                    @Override
                    public void run() {
                        //等列表数据加载完再显示，避免大量算法和数据加载阻塞UI线程
                        dismissProgressDialog();
                        // Starts the detail screen with REQUEST_TO_TRACKDETAIL, so its result is
                        // handled by the first branch of onActivityResult.
                        toActivity(NaviTrackTabActivity.createIntent(getBaseContext()), REQUEST_TO_TRACKDETAIL);
                    }
                });
            }
        });
    }
//顶部功能键的响应函数=======================================================
    public void onSave(View v){
        // Saving goes through the close confirmation (dialog code 3), which asks for a name only
        // if enough points have been recorded.
        onCloseRec();
    }
    public void onDelete(View v){
        // Request code 20 makes onDialogButtonClick clear the points of the current recording.
        new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdqkdqhj), true,
                20, NaviTrackActivity.this).show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered under TAG with a period of 1000 and removed in onPause, so the timer runs
        // only while this screen is in the foreground.
        TimeRefresher.getInstance().addTimeRefreshListener(TAG,1000,this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        TimeRefresher.getInstance().removeTimeRefreshListener(TAG);
    }
//顶部功能键的响应函数=======================================================
    @Override
    public void onForwardClick(View v) {
        // The picked index comes back as RESULT_POSITION and is handled in the REQUEST_TO_TOP_MENU
        // case of onActivityResult.
        toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu_navitrack)),REQUEST_TO_TOP_MENU,false);
    }
    public void onSelectAll(View v){
        selectAll(true);
    }
    public void onSelectAllNO(View v){
        selectAll(false);
    }
    /**
     * Rebuilds the check map from scratch with one entry per current list entry, all set to the
     * given value. This is the only place the map is created, so onToEdit calls it before edit
     * mode draws any row.
     */
    public void selectAll(boolean alldel) {
        if(hashMap==null) hashMap=new HashMap<Integer, Boolean>();
        hashMap.clear();
        if (navitracklist != null) {
            for (int i = 0; i < navitracklist.size(); i++) {
                hashMap.put(i, alldel);
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        if (alldel) bt_do.setText(getString(R.string.delete));
        else bt_do.setText(getString(R.string.cancel));
    }
    /**
     * With at least one checked row it asks for confirmation under code 10; with none, the button
     * is acting as cancel and edit mode is closed.
     */
    public void onDelSelected(View v){
        boolean slct = false;
        for (int i = 0; i < mNaviTrackList.size(); i++) {
            if(hashMap.get(i)){
                slct = true;
                break;
            }
        }
        if (slct) {
            new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdscxzdhj), true,
                    10, NaviTrackActivity.this).show();
        } else {
            mIsEdit = false;
            findViewById(R.id.ctrl_navitrack_edit).setVisibility(View.GONE);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
    /**
     * Collects the ids of checked tracks by index before the reload replaces mNaviTrackList,
     * because the check map indexes are valid only for the current list.
     */
    private void delSelected() {
        mIsEdit = false;
        findViewById(R.id.ctrl_navitrack_edit).setVisibility(View.GONE);
        showShortToast(getString(R.string.deleteok));
        ArrayList<Long> delIds = new ArrayList<Long>();
        for (int i = 0; i < mNaviTrackList.size(); i++) {
            if (hashMap.get(i)) {
                delIds.add(mNaviTrackList.get(i).getId());
            }
        }
        // The deletion call runs on the UI thread, and only the list reload that follows runs in
        // the background.
        DBDataCenter.getInstance().doDeleteWayTrail(delIds);
        showProgressDialog(R.string.loading);
        //子线程中运行耗时操作
        runThread("NaviTrackActivityinitData", new Runnable() {
            @Override
            public void run() {
                resetWayTrail();
                navitracklist = getList();
                runUiThread(new Runnable() {//must runOnUiThread
                    @Override
                    public void run() {
                        //等列表数据加载完再显示，避免大量算法和数据加载阻塞UI线程
                        dismissProgressDialog();
                        setList(navitracklist);
                    }
                });
            }
        });
    }

    /**
     * Reached from dialog code 11 after the clear-all menu item; reloads the now empty list the
     * same way initData does.
     */
    private void clearListData() {
        DBDataCenter.getInstance().doDeleteAllWayTrail();
        showProgressDialog(R.string.loading);
        //子线程中运行耗时操作
        runThread("NaviTrackActivityinitData", new Runnable() {
            @Override
            public void run() {
                resetWayTrail();
                navitracklist = getList();
                runUiThread(new Runnable() {//must runOnUiThread
                    @Override
                    public void run() {
                        //等列表数据加载完再显示，避免大量算法和数据加载阻塞UI线程
                        dismissProgressDialog();
                        setList(navitracklist);
                    }
                });
            }
        });
    }
    private void onToEdit() {
        // Edit mode is refused for an empty list; otherwise it opens with every row unchecked, so
        // the action button starts as cancel.
        if (navitracklist.size() < 1) {
            showShortToast(getString(R.string.tnotrackdelete));
            return;
        }
        mIsEdit = true;
        findViewById(R.id.ctrl_navitrack_edit).setVisibility(View.VISIBLE);
        selectAll(false);
    }
    //窗口退出时间的act响应
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

   /**
    * Fills each row from mNaviTrackList using the entry key as the index, and skips keys outside
    * the list. It shows name, start time, distance and area, and a show/hide toggle, which is
    * replaced by a check mark in edit mode.
    */
   public class DemoAdapter extends BaseAdapter<Entry<Integer,String>> {
       public DemoAdapter(Activity context) {
           super(context);
       }
       @Override
       public View getView(final int position, View convertView, ViewGroup parent) {
           if (convertView == null) {
               convertView = LayoutInflater.from(context).inflate(R.layout.navitrack_view, parent, false);
           }
           View v_sign = BaseViewHolder.get(convertView,R.id.v_sign);
           TextView tv_navitrackname = BaseViewHolder.get(convertView,R.id.tv_navitrackname);
           TextView tv_navitrackdatetime = BaseViewHolder.get(convertView,R.id.tv_navitrackdatetime);
           TextView tv_navitrackdistance = BaseViewHolder.get(convertView,R.id.tv_navitrackdistance);
           ImageView iv_pic = BaseViewHolder.get(convertView,R.id.iv_pic);
           TextView iv_check = BaseViewHolder.get(convertView,R.id.iv_check);
           iv_check.setTypeface(AppContext.getInstances().getIconfont());
           // Final so the toggle listener below still refers to this row's track after the view is
           // recycled.
           final int  clickIndex = this.getItem(position).getKey();
           //设置相关属性
           if (clickIndex >= 0 && clickIndex < mNaviTrackList.size()) {
               WayTrail wayTrail = mNaviTrackList.get(clickIndex);
               tv_navitrackname.setText(wayTrail.getName());
               tv_navitrackdatetime.setText(SysUtils.getInstance().getTimeStr(wayTrail.getStarttime()));
               String[] ds = SysUtils.getInstance().getDistanceStr((int) wayTrail.getTrail_distance());
               String[] as = SysUtils.getInstance().getAreaStr(wayTrail.getArea());
               tv_navitrackdistance.setText(ds[0] + ds[1]+"  "+as[0]+as[1]);
               if (wayTrail.getIsshow()) {
                    iv_pic.setImageResource(R.drawable.btn_open);
               } else {
                    iv_pic.setImageResource(R.drawable.btn_close);
               }
               // The check mark is hidden first and shown again only in edit mode, so a recycled
               // view never keeps it from an earlier state.
               iv_check.setVisibility(View.GONE);
               if (mIsEdit) {
                   iv_pic.setVisibility(View.GONE);
                   boolean slct = hashMap.get(clickIndex);
                   iv_check.setVisibility(View.VISIBLE);
                   if (slct) iv_check.setText(R.string.fonticon_xz);
                   else iv_check.setText(R.string.fonticon_wxz);
               } else {
                   iv_pic.setVisibility(View.VISIBLE);
               }
               v_sign.setBackgroundColor(wayTrail.getColor());

               //切换轨迹显示状态
               iv_pic.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       if (clickIndex >= 0 && clickIndex < mNaviTrackList.size()) {
                           WayTrail wayTrail  = mNaviTrackList.get(clickIndex);
                           wayTrail.setIsshow(!wayTrail.getIsshow());
                           DBDataCenter.getInstance().saveWt(wayTrail);
                           adapter.notifyDataSetChanged();
                       }
                   }
               });
           }
           return super.getView(position, convertView, parent);
       }
    }
    @Override
    public Activity getActivity() {
        return this;
    }
    private final int REQUEST_TO_TOP_MENU = 30;
    private final int REQUEST_TO_EDIT_TEXT_INFO = 32;
    private final int REQUEST_TO_TRACKDETAIL = 33;
    private final int REQUEST_TO_EDIT_TEXT_INFO2 = 34;
    /**
     * Static, so the chosen sort order stays in effect for later instances of this screen within
     * the same process.
     */
    static int _order = 0;
    /**
     * Search keyword; empty means list by _order. onOrder clears it and the search box sets it.
     */
    String mKey = "";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the detail screen: 125 deletes the edited track and reloads. Any other code
        // saves the edited track and clears wayTrailEdit; 106 is then passed on to the caller and
        // this screen closes, and the rest reload the list.
        if(REQUEST_TO_TRACKDETAIL == requestCode){
            if(resultCode==125){
                ArrayList<Long> delIds = new ArrayList<Long>();
                delIds.add(DBDataCenter.getInstance().wayTrailEdit.getId());
                DBDataCenter.getInstance().doDeleteWayTrail(delIds);
                initData();
            }else {
                DBDataCenter.getInstance().saveWayTrail(DBDataCenter.getInstance().wayTrailEdit, true);
                DBDataCenter.getInstance().wayTrailEdit = null;
                if(resultCode==106){
                    setResult(resultCode);
                    finish();
                }else {
                    initData();
                }
            }
        }else{
            // Every other request is handled only when it returns RESULT_OK.
            if (resultCode != RESULT_OK) {//只处理成功的情况
                return;
            }
            switch (requestCode) {
                case REQUEST_TO_TOP_MENU:
                    if (data == null) break;
                    int position = data.getIntExtra("RESULT_POSITION", -1);
                    // Menu index 0 enters edit mode, 1 asks to clear all tracks (dialog code 11),
                    // 2 to 5 select sort orders 0 to 3, 6 opens the keyword search and 7 opens the
                    // settings screen.
                    switch (position) {
                        case 0:
                            onToEdit();
                            break;
                        case 1:
                            if (navitracklist.size() > 0)
                                new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdqkqbhj), true,
                                        11, NaviTrackActivity.this).show();
                            else
                                showShortToast(getString(R.string.swjl));
                            break;
                        case 2:
                            onOrder(0);
                            break;
                        case 3:
                            onOrder(1);
                            break;
                        case 4:
                            onOrder(2);
                            break;
                        case 5:
                            onOrder(3);
                            break;
                        case 6:
                            inputKeyword(true);
                            break;
                        case 7:
                            onSetting();
                            break;
                    }
                    break;
                case REQUEST_TO_EDIT_TEXT_INFO:
                    // Cancelling the keyword (null data) clears mKey, so the reload falls back to
                    // the sorted list.
                    mKey = "";
                    if (data != null) {
                        mKey = StringUtil.getTrimedString(data.getStringExtra("RESULT_VALUE"));
                    }
                    initData();
                    break;
                case REQUEST_TO_EDIT_TEXT_INFO2:
                    if (data != null) {
                        saveThisWayTrail(StringUtil.getTrimedString(data.getStringExtra("RESULT_VALUE")));
                    }
                    break;
            }
        }
    }
    /**
     * The keyword is cleared, because resetWayTrail uses the search and ignores the order whenever
     * mKey is non-empty.
     */
    private void onOrder(int order) {
        mKey = "";
        _order = order;
        initData();
    }
    private void inputKeyword(boolean isShort){
        if (isShort) {
            intent = EditTextInfoWindow.createIntent(context,
                    200
                    , getString(R.string.cxgjz), mKey, getPackageName());
        } else {
            intent = EditTextInfoActivity.createIntent(context,
                    200
                    , getString(R.string.cxgjz), mKey);
        }
        // The third argument is the opposite of isShort, so the pop-up window variant passes false
        // and the full activity variant passes true.
        toActivity(intent, REQUEST_TO_EDIT_TEXT_INFO, ! isShort);
    }
    private void onSetting(){
        Intent intent = NaviTrackSettingActivity.createIntent(context);
        toActivity(intent, 0);
    }
    /**
     * Does nothing while already recording. An existing current track (so a paused one) gets the
     * resume dialog, code 2; with none, the new recording dialog, code 0.
     */
    private void onStartRec() {
        if (mRecState==1){
            return;
        }
        if (DBDataCenter.getInstance().wayTrailThis != null) {
            new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdhfjlhj), true,
                    2, NaviTrackActivity.this).show();
        }else {
            new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdkqxhj), true,
                    0, NaviTrackActivity.this).show();
        }
    }
    /**
     * Shows a toast when nothing is being recorded; otherwise asks to pause under dialog code 1.
     */
    private void onPauseRec() {
        if (DBDataCenter.getInstance().wayTrailThis ==null){
            showShortToast(getString(R.string.dqmyjlhj));
            return;
        }else {
            new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdztjlhj), true,
                    1, NaviTrackActivity.this).show();
        }
    }
    private void onCloseRec() {
        if (DBDataCenter.getInstance().wayTrailThis ==null){
            showShortToast(getString(R.string.dqmyjlhj));
            return;
        }else {
            new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdbcdqhj), true,
                    3, NaviTrackActivity.this).show();
        }
    }
    /**
     * Maps the current track to a state: paused gives 0, recording gives 1, and no track gives -1,
     * which is idle.
     */
    private void onInitRec() {
        if (DBDataCenter.getInstance().wayTrailThis !=null) {
            if (DBDataCenter.getInstance().wayTrailThis.getIsPause()) {
                //暂停状态
                doRec(0);
            } else {
                //记录中
                doRec(1);
            }
        } else {
            //默认为空闲状态
            doRec(-1);
        }
    }
    /**
     * Starts at -2, a value doRec never sets, so the first doRec call always updates the views.
     */
    int mRecState = -2;
    /**
     * Returns early on a detected fast double click or when the state is unchanged. Otherwise it
     * stores the state and sets the control icon; only the idle state (-1) also blanks the time
     * and distance text.
     */
    private void doRec(final int k) {
        if(Utils.isFastDoubleClick()) return;
        //有事件发生
        if(mRecState==k) return;
        mRecState=k;
        switch (mRecState) {
            case -1:
                ivCtrl.setImageResource(R.drawable.btn_rec11);
                tvTimedistance.setText("-----  ---");
                break;
            case 0:
                ivCtrl.setImageResource(R.drawable.btn_rec11);
                break;
            case 1:
                ivCtrl.setImageResource(R.drawable.btn_stop);
                break;
        }
    }
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (! isPositive) {
            return;
        }
        if (requestCode == 10) {
            delSelected();
        }else  if (requestCode == 11){
            clearListData();
        }else if(requestCode==0){
            DBDataCenter.getInstance().startThisWayTrail();
            doRec(1);
        }else if(requestCode==1){
            DBDataCenter.getInstance().pauseThisWayTrail(true);
            doRec(0);
        }else if(requestCode==2){
            DBDataCenter.getInstance().pauseThisWayTrail(false);
            doRec(1);
        }else if(requestCode==3){
            ArrayList<TrackPoint> tps = DBDataCenter.getInstance().wayTrailThis.trackPointList;
            // Fewer than five points, or no loaded points, only shows a toast; saving goes on
            // through editName and the REQUEST_TO_EDIT_TEXT_INFO2 result.
            if(tps==null||tps.size()<5){
                showShortToast(getString(R.string.tsavetrack));
            }else {
                editName(true);
            }
        }else if(requestCode==20) {
            if(DBDataCenter.getInstance().wayTrailThis != null){
                // Resets the in-memory track and deletes its stored points by id, then redraws the
                // time and distance right away instead of waiting for the next timer tick.
                DBDataCenter.getInstance().wayTrailThis.reset();
                DBDataCenter.getInstance().doDeleteWayTrailTP(
                        DBDataCenter.getInstance().wayTrailThis.getId());
                refreshInfoForWayTrailThis();
                showShortToast(getString(R.string.dqhjyqk));
            }
        }
    }
    /**
     * The name is set on the UI thread before the background work reads the track. Points are
     * reloaded from the database, and the track is either closed or saved as a copy, depending on
     * the save-end-clear setting.
     */
    private void saveThisWayTrail(String name) {
        //名字赋值,直接保存
        DBDataCenter.getInstance().wayTrailThis.setName(name);
        showProgressDialog(R.string.loading);
        runThread("NaviTrackActivityinitData", new Runnable() {
            @Override
            public void run() {
                WayTrail wt =  DBDataCenter.getInstance().wayTrailThis;
                wt.trackPointList = DBDataCenter.getInstance().getTrackPointByWayTrail(wt, null);
                final boolean bResult;
                if (NaviTrackSetInfo.getInstance().isSaveendclear()) {
                    bResult = DBDataCenter.getInstance().closeThisWayTrail();
                }else{
                    bResult = DBDataCenter.getInstance().saveAsThisWayTrail();
                }
                runUiThread(new Runnable() {//must runOnUiThread
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if(bResult){
                            // When closing cleared the recording, a new one is started at once,
                            // and it is paused again if the old one was paused (mRecState 0), so
                            // the record button state carries over.
                            if(NaviTrackSetInfo.getInstance().isSaveendclear()) {
                                DBDataCenter.getInstance().startThisWayTrail();
                                if(mRecState==0){
                                    DBDataCenter.getInstance().pauseThisWayTrail(true);
                                    doRec(0);
                                }else {
                                    doRec(1);
                                }
                            }
                            initData();
                            showShortToast(getString(R.string.hjybc));
                        }
                    }
                });
            }
        });
    }
    /**
     * A blank name is replaced by the current time formatted by SysUtils, so the name box never
     * opens empty.
     */
    private void editName(boolean isShort) {
        //设置名字
        String name = DBDataCenter.getInstance().wayTrailThis.getName();
        if(name.trim().length()<1){
            name = SysUtils.getInstance().getTimeStr(System.currentTimeMillis());
        }
        if (isShort) {
            intent = EditTextInfoWindow.createIntent(context,
                    200
                    , getString(R.string.hjmc), StringUtil.getTrimedString(name), getPackageName());
        } else {
            intent = EditTextInfoActivity.createIntent(context,
                    200
                    , getString(R.string.hjmc), StringUtil.getTrimedString(name));
        }
        toActivity(intent, REQUEST_TO_EDIT_TEXT_INFO2, ! isShort);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.currentnavitrack:
                onNaviTrackInfo(-1);
                break;
            case R.id.layout_ctrl:
                // The single control toggles: while recording it asks to pause, and in any other
                // state it asks to start or resume.
                if(mRecState==1){
                    onPauseRec();
                }else{
                    onStartRec();
                }
                break;
        }
    }

    @Override
    public void onTimerStart() {

    }

    @Override
    public void onTimerStop() {

    }
    /**
     * Skips paused recordings, so the shown end time and elapsed time stop advancing until
     * recording resumes.
     */
    @Override
    public void onTimerRefresh() {
        WayTrail wt = DBDataCenter.getInstance().wayTrailThis;
        if(wt==null) return;
        if(!wt.getIsPause()){
            refreshInfoForWayTrailThis();
        }
    }
    /**
     * Moves the end time to now and formats the elapsed seconds as hh:mm:ss with two-digit fields:
     * 3725 seconds gives 01:02:05. The distance text follows it.
     */
    private void refreshInfoForWayTrailThis(){
        WayTrail wt = DBDataCenter.getInstance().wayTrailThis;
        if(wt!=null){
            wt.setEndtime(System.currentTimeMillis());
            int time  = (int)((wt.getEndtime()-wt.getStarttime())/1000);
            DecimalFormat df = new DecimalFormat("00");
            String ts = df.format(time/3600)+":"+df.format(time%3600/60)+":"+df.format(time%3600%60);
            //距离
            String ds[] = SysUtils.getInstance().getDistanceStr((int) wt.getTrail_distance());
            tvTimedistance.setText(ts +" "+ ds[0]+ds[1]);
        }
    }
}
