/*
 * Shows the waypoints stored by DBDataCenter as a list with each point's distance, direction and
 * time from the current position, and lets the user sort, filter by icon or keyword, open a
 * point's detail, and delete points by selection, by icon or all at once. initData runs
 * resetWayPoint and getList on a worker thread; this fills mNaviptList and builds one Entry per
 * waypoint whose key is its index, and the adapter looks each waypoint up by that key. The top
 * menu and the icon, keyword and detail screens report back through onActivityResult, which sets a
 * filter or sort field and then calls initData again. Edit mode keeps a checked flag per row index
 * in hashMap, which selectAll must fill before rows are drawn or clicked in that mode. While the
 * screen is resumed, a 5000 ms TimeRefresher tick redraws the rows once the position has moved far
 * enough.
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
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;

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

public class NaviPtActivity extends BaseActivity
        implements AlertDialog.OnDialogButtonClickListener, TimeRefresher.OnTimeRefreshListener {
    /**
     * Used both as the worker-thread name prefix in initData and as the listener key for
     * TimeRefresher.
     */
    private final String TAG = "NaviPtActivity";
    /**
     * Replaced wholesale on the UI thread after each reload; every row key and hashMap key is
     * an index into this list.
     */
    private ArrayList<WayPoint> mNaviptList = new ArrayList<>();
    /**
     * Filled by resetWayPoint on the worker thread and moved into mNaviptList on the UI thread.
     */
    private ArrayList<WayPoint> mLoadedList = new ArrayList<>();
    /**
     * True from onToEdit until deletion or cancel; it switches row clicks from opening details to
     * toggling checks, and makes rows show check icons.
     */
    private boolean mIsEdit = false;

    /**用于创建Intent，启动这个Activity
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, NaviPtActivity.class);
    }

    //UI显示
    private ListView lv_navipt;
    private Button bt_navipt_do;
    private Button bt_navipt_selectall;
    private Button bt_navipt_selectallno;
    private DemoAdapter adapter;
    /**
     * Keyed by row index and null until selectAll first runs; getItemChecked unboxes without a
     * null check, so every index being read must already have an entry.
     */
    private HashMap<Integer, Boolean> hashMap;//选择状态

    /**
     * One entry per waypoint, whose key is the index into mNaviptList and whose value is always an
     * empty string.
     */
    private List<Entry<Integer, String>> naviptlist;

    /**初始化{启动该Activity后执行}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navipt_activity);

        initView();
        initData();
        initEvent();
    }

    /**初始化相关UI
     */
    @Override
    public void initView() {
        autoSetTitle();//在标题栏显示activity名
        lv_navipt = (ListView) findViewById(R.id.lv_navipt);
        bt_navipt_do = (Button) findViewById(R.id.bt_navipt_do);
        bt_navipt_selectall = (Button) findViewById(R.id.bt_navipt_selectall);
        bt_navipt_selectallno = (Button) findViewById(R.id.bt_navipt_selectallno);
    }

    /**把数据设置到列表，首次调用时创建adapter
     */
    private void setList(List<Entry<Integer, String>> list){
        // The adapter is only created on the first load, so the adapter checks elsewhere make
        // calls before then do nothing.
        if (adapter == null) {
            adapter = new DemoAdapter(context);
            lv_navipt.setAdapter(adapter);
        }
        adapter.refresh(list);
    }

    /**
     * Precondition: hashMap is non-null and holds index, otherwise unboxing the missing value
     * throws.
     */
    private boolean getItemChecked(int index) {
        return hashMap.get(index).booleanValue();
    }

    private void setItemChecked(int index, boolean isChecked) {
        if (adapter != null) {
            hashMap.put(index, isChecked);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sort choice kept across reloads; the top-menu items 0, 1 and 2 set it to 1, 2 and 0.
     */
    int _order = 0;
    /**
     * One-shot icon filter: set from the icon picker and reset to -1 by resetWayPoint once used.
     */
    int _iconIndex = -1;
    /**
     * One-shot keyword filter, cleared by resetWayPoint after the search runs.
     */
    String mKey = "";

    /**
     * Priority is keyword, then icon, then sort order. Only the branch taken clears its field, so
     * if mKey is "abc" and _iconIndex is 3, this call searches "abc" and the next reload still
     * filters by icon 3.
     */
    private void resetWayPoint() {
        if (mKey.length() > 0) {
            // The keyword search is given the current position, read at load time.
            LonLat llcar = SysUtils.getInstance().getLL();
            mLoadedList = DBDataCenter.getInstance().searchWaypt(mKey, llcar, true);
            mKey = "";
        } else if (_iconIndex >= 0) {
            mLoadedList = DBDataCenter.getInstance().searchWayptByIcon(_iconIndex);
            _iconIndex = -1;
        } else {
            mLoadedList = DBDataCenter.getInstance().getWaypointListByOrder(_order);
        }
    }
    /**
     * Set on the main thread before the worker starts and cleared on the UI thread after the list
     * is shown; calls that arrive during a load are dropped, not queued, and timer ticks are
     * skipped too.
     */
    boolean _isWorking = false;
    @Override
    public void initData() {
        //数据库查询，要放到线程中做
        if (_isWorking)
            return;
        else
            _isWorking = true;

        showProgressDialog(R.string.loading);
        runThread(TAG + "initData", new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because it queries the database.
                resetWayPoint();
                // getList also assigns naviptlist from the worker thread; the same list is then
                // set on the UI thread.
                naviptlist = getList();
                runUiThread(new Runnable() {//刷新UI，必须在主线程
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        mNaviptList = mLoadedList;
                        if (mIsEdit)
                            selectAll(false);
                        setList(naviptlist);
                        _isWorking = false;
                    }
                });
            }
        });
    }
    /**
     * Builds placeholder entries keyed by index; for example, three waypoints give keys 0, 1 and
     * 2, and the adapter resolves each key against mNaviptList.
     */
    protected List<Entry<Integer, String>> getList(){
        naviptlist = new ArrayList<>();
        for (int i = 0; i < mLoadedList.size(); i++) {
            naviptlist.add(new Entry<>(i, ""));
        }

        return naviptlist;
    }

    /**初始化点击事件
     */
    @Override
    public void initEvent() {
        lv_navipt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a click flips that row's flag, then scans all rows so the action
                // button reads Delete when anything is checked and Cancel otherwise.
                if (mIsEdit && hashMap != null) {
                    boolean isChecked = getItemChecked(position);
                    hashMap.put(position, !isChecked);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    boolean hasSelected = false;
                    for (int i = 0; i < mNaviptList.size(); i++) {
                        isChecked = getItemChecked(i);
                        if (isChecked) {
                            hasSelected = true;
                            break;
                        }
                    }
                    if (hasSelected)
                        bt_navipt_do.setText(getString(R.string.delete));
                    else
                        bt_navipt_do.setText(getString(R.string.cancel));
                } else {
                    // The detail screen's target is passed through the shared
                    // DBDataCenter.makerEdit field; the REQUEST_DETAIL result then reloads the
                    // list.
                    if (position < mNaviptList.size()) {
                        DBDataCenter.getInstance().makerEdit = mNaviptList.get(position);
                        toActivity(MarkerPointActivity.createIntent(getBaseContext(), false, true),
                                REQUEST_DETAIL);
                    }
                }
            }
        });

        new PageScroller(lv_navipt).init();
    }
    /**标题栏右侧按钮，弹出菜单
     */
    @Override
    public void onForwardClick(View view) {
        // The order of the strings in top_menu_navipt must match the case numbers handled in
        // onActivityResult.
        toActivity(TopMenuWindow.createIntent(context, getResources()
                .getStringArray(R.array.top_menu_navipt)), REQUEST_TO_TOP_MENU,
                false);
    }
    private final int REQUEST_TO_TOP_MENU = 30;
    private final int REQUEST_DETAIL = 31;
    private final int REQUEST_TO_EDIT_TEXT_INFO = 32;
    /**
     * For both icon-picker requests, the chosen icon index comes back as resultCode rather than in
     * the Intent.
     */
    private final int SELECTICON = 43;
    private final int SELECTICON_DEL = 44;
    /**
     * Holds the picked icon index between the picker's return and the user confirming dialog 11.
     */
    int _delIconIndex = -1;

    public void onSelectAll(View v) {
        selectAll(true);
    }
    public void onSelectAllNO(View v) {
        selectAll(false);
    }
    /**
     * Rebuilds the map with one entry per current row, so edit-mode lookups never miss, and sets
     * the button text to match.
     */
    public void selectAll(boolean _isSelectAll) {
        if (hashMap == null) {
            hashMap = new HashMap<Integer, Boolean>();
        }

        hashMap.clear();
        if (naviptlist != null) {
            for (int i = 0; i < naviptlist.size(); i++) {
                hashMap.put(i, _isSelectAll);
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (_isSelectAll)
            bt_navipt_do.setText(getString(R.string.delete));
        else
            bt_navipt_do.setText(getString(R.string.cancel));
    }
    /**
     * Action button handler: if any row is checked it asks for confirmation with dialog code 0;
     * otherwise it acts as Cancel and leaves edit mode.
     */
    public void onDelSelected(View v) {
        boolean hasSelected = false;
        for (int i = 0; i < mNaviptList.size(); i++) {
            if (hashMap.get(i)) {
                hasSelected = true;
                break;
            }
        }

        if (hasSelected)
            new AlertDialog(context, getString(R.string.wxts), "确定删除选择的航点？", true, 0, this).show();
        else {
            mIsEdit = false;
            findViewById(R.id.ctrl_navipt_edit).setVisibility(View.GONE);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
    /**
     * Collects the database ids of checked rows, deletes them in one call, then reloads; the
     * success toast is shown before the delete is made.
     */
    private void delSelected() {
        mIsEdit = false;
        findViewById(R.id.ctrl_navipt_edit).setVisibility(View.GONE);

        showShortToast(getString(R.string.deleteok));
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < mNaviptList.size(); i++) {
            if (hashMap.get(i)) {
                ids.add(mNaviptList.get(i).getId());
            }
        }
        DBDataCenter.getInstance().doDeleteWayPoint(ids);

        initData();
    }

    /**
     * Runs after dialog code 1 is confirmed, removing every point and then reloading.
     */
    private void clearListData() {
        DBDataCenter.getInstance().doDeleteAllPoint();
        initData();
    }

    /**
     * Refuses to enter edit mode on an empty list; selectAll(false) creates the map before the
     * list redraws with check icons.
     */
    private void onToEdit() {
        if (naviptlist.size() < 1) {
            showShortToast(getString(R.string.tnotrackdelete));
            return;
        }
        mIsEdit = true;
        findViewById(R.id.ctrl_navipt_edit).setVisibility(View.VISIBLE);

        selectAll(false);
    }
    @Override
    public void finish() {
        super.finish();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The icon-picker codes are handled before the resultCode checks below, because their
        // resultCode is an icon index and could equal 106 or RESULT_OK.
        if (requestCode == SELECTICON) {
            int iconIndex = resultCode;
            _iconIndex = iconIndex;

            initData();
            return;
        }
        if (requestCode == SELECTICON_DEL) {
            _delIconIndex = resultCode;

            // Out-of-range indexes, including negative ones, show no dialog; the index is kept in
            // _delIconIndex for onDialogButtonClick.
            if (_delIconIndex >= 0 && _delIconIndex < WayPoint.TYPE_IDS.length) {
                int type = WayPoint.TYPE_IDS[_delIconIndex];
                new AlertDialog(context, type, "确认删除此图标的航点？", true, 11, this).show();
            }
            return;
        }
        // Result 106 from any remaining child closes this screen and passes the same code on to
        // its caller.
        if (resultCode == 106) {
            this.setResult(106);
            this.finish();
            return;
        }

        // Details reload whatever the result, since the point may have been edited or removed.
        if (requestCode == REQUEST_DETAIL) {
            initData();
            return;
        }

        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQUEST_TO_TOP_MENU) {
            if (data != null) {
                // A missing position becomes -1 and falls to the default, which does nothing.
                switch (data.getIntExtra("RESULT_POSITION", -1)) {
                    case 0:
                        _order = 1;
                        initData();
                        break;
                    case 1:
                        _order = 2;
                        initData();
                        break;
                    case 2:
                        _order = 0;
                        initData();
                        break;
                    case 3:
                        searchByIcon();
                        break;
                    case 4:
                        inputKeyword(true);
                        break;
                    case 5:
                        delByIcon();
                        break;
                    case 6:
                        onToEdit();
                        break;
                    case 7:
                        // Clearing everything asks for confirmation (dialog code 1) only when the
                        // list has rows.
                        if (naviptlist.size() > 0)
                            new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdqkhd), true, 1, this).show();
                        else
                            showShortToast(getString(R.string.swjl));
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (requestCode == REQUEST_TO_EDIT_TEXT_INFO) {//从关键字输入页返回
            // The key is cleared first, so an OK result without data reloads by sort order instead
            // of repeating the old search.
            mKey = "";
            if (data != null) {
                mKey = StringUtil.getTrimedString(data.getStringExtra("RESULT_VALUE"));
            }
            initData();
            return;
        }
    }
    /**
     * Passes the picker index itself, not the TYPE_IDS value shown in the dialog.
     */
    private void deleteWayptByIcon(int iconIndex) {
        DBDataCenter.getInstance().doDeleteWayPointByIcon(iconIndex);

        initData();//刷新页面
    }

    private void delByIcon() {
        Intent intent = SelectIconActivity.createIntent(context, 0);
        toActivity(intent, SELECTICON_DEL);
    }

    private void searchByIcon() {
        Intent intent = SelectIconActivity.createIntent(context, 0);
        toActivity(intent, SELECTICON);
    }

    /**
     * Opens either a window or a full activity for keyword input, prefilled with mKey, which
     * resetWayPoint empties after each search.
     */
    private void inputKeyword(boolean useWindow) {
        if (useWindow) {
            intent = EditTextInfoWindow.createIntent(
                    context,
                    200,
                    getString(R.string.cxgjz), mKey, getPackageName());

        } else {
            intent = EditTextInfoActivity.createIntent(context,
                    200, getString(R.string.cxgjz), mKey);
        }

        toActivity(intent, REQUEST_TO_EDIT_TEXT_INFO, !useWindow);
    }

    /**
     * Dispatches on the codes used when the dialogs were created: 0 deletes the selection, 1
     * clears all, and 11 deletes by the stored icon index.
     */
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (isPositive == false)
            return;
        if (requestCode == 0) {
            delSelected();
        } else if (requestCode == 1) {
            clearListData();
        } else if (requestCode == 11) {
            deleteWayptByIcon(_delIconIndex);
        }
    }

    /**
     * Binds each row by resolving its entry key to a waypoint in mNaviptList and reads the
     * activity's edit state and check map directly.
     */
    public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
        private final long serialVersionUID = 3L;

        public DemoAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; BaseViewHolder looks up the child views by id.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.navipt_view, parent, false);
            }


            ImageView iv_icon = (ImageView) BaseViewHolder.get(convertView, R.id.iv_icon);
            TextView tv_naviptname = (TextView) BaseViewHolder.get(convertView, R.id.tv_naviptname);
            TextView tv_naviptdistance = (TextView) BaseViewHolder.get(convertView, R.id.tv_naviptdistance);
            TextView tv_naviptdir = (TextView) BaseViewHolder.get(convertView, R.id.tv_naviptdir);
            TextView tv_navipttime = (TextView) BaseViewHolder.get(convertView, R.id.tv_navipttime);

            ImageView iv_pic = (ImageView) BaseViewHolder.get(convertView, R.id.iv_pic);
            // Visibility is reset on every bind because recycled rows keep the previous waypoint's
            // state.
            iv_pic.setVisibility(View.GONE);
            TextView iv_check = (TextView) BaseViewHolder.get(convertView, R.id.iv_check);
            iv_check.setTypeface(AppContext.getInstances().getIconfont());
            ImageView ivrtimg = (ImageView) BaseViewHolder.get(convertView, R.id.ivrtimg);

            int id = (int) getItem(position).getKey();
            // Keys that no longer index into mNaviptList leave the row unfilled.
            if (id < 0 || id >= mNaviptList.size())
                return super.getView(position, convertView, parent);

            WayPoint record = mNaviptList.get(id);

            iv_icon.setImageResource(record.getTypeIcon());

            tv_naviptname.setText(record.getName());
            // Type 1 waypoints get an orange-red name; all other types get the normal tab text
            // colour.
            if (record.getType() == 1)
                tv_naviptname.setTextColor(context.getResources().getColor(R.color.orangered));
            else
                tv_naviptname.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));

            //根据当前位置计算到航点的距离和方向
            LonLat llcar = SysUtils.getInstance().getLL();
            // The distance and direction are recomputed on every bind from the live position,
            // which is why the timer only needs notifyDataSetChanged.
            double distance = Start.getInstance().MapKit().getDistance(llcar, record.getLL());
            // The first two elements of the returned array are joined into the shown text.
            String dis[] = SysUtils.getInstance().getDistanceStr((int) distance);
            tv_naviptdistance.setText(dis[0] + dis[1]);
            tv_naviptdir.setText(Start.getInstance().MapKit().getDirection(llcar, record.getLL()));
            tv_navipttime.setText(SysUtils.getInstance().getDateStr(record.getDatetime()));
            if (record.getPicurl().length() > 0)
                iv_pic.setVisibility(View.VISIBLE);
            iv_check.setVisibility(View.GONE);
            if (mIsEdit) {
                ivrtimg.setVisibility(View.GONE);

                // Relies on hashMap having been filled by onToEdit's selectAll before edit mode
                // draws any row.
                boolean isselect = getItemChecked(id);
                iv_check.setVisibility(View.VISIBLE);
                if (isselect)
                    iv_check.setText(R.string.fonticon_xz);
                else
                    iv_check.setText(R.string.fonticon_wxz);
            } else {
                ivrtimg.setVisibility(View.VISIBLE);
            }


            return super.getView(position, convertView, parent);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the position offset by 3, so position 0 gives 3.
            return 3L + position;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so ticks only arrive while the screen is in
        // the foreground.
        TimeRefresher.getInstance().addTimeRefreshListener(TAG,
                5000L, NaviPtActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TimeRefresher.getInstance().removeTimeRefreshListener(TAG);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onTimerRefresh() {
        // Skipped while a load is running, because the adapter and lists are about to be replaced.
        if (_isWorking)
            return;
        LonLat llcar = SysUtils.getInstance().getLL();
        //位置变化不足5时不刷新列表
        if (_lastllcar != null) {
            double d = Start.getInstance().MapKit().getDistance(llcar, _lastllcar);
            if (d < 5)
                return;
        }
        _lastllcar = llcar;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Position at the last redraw; it is null until the first tick.
     */
    LonLat _lastllcar;

    @Override
    public void onTimerStart() {

    }

    @Override
    public void onTimerStop() {

    }
}
