/*
 * Shows the stored warning points, loads them from DBDataCenter on a worker thread, and lets the
 * user open, re-range, unmark, add, delete or clear them. Every reload follows the same path:
 * resetWarningData replaces mWarningptList, getList builds one entry per index, and setList hands
 * the entries to DemoAdapter on the UI thread. Tapping a row opens an ItemDialog whose choice
 * reaches onDoNext through onDialogItemClick, with the chosen point kept in _makerEdit. Edit mode
 * uses hashMap, keyed by list index, to track checked rows for bulk deletion. Other screens report
 * back through onActivityResult.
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
import com.dordero.activitys.DMapActivity;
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
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.TopMenuWindow;

public class WarningPointActivity extends BaseActivity implements AlertDialog.OnDialogButtonClickListener,ItemDialog.OnDialogItemClickListener {
    private final String TAG = "WarningPointActivity";

    private DemoAdapter adapter;//adapter
    private ListView lv_wp;
    private Button bt_do;

    /**
     * Source list that the adapter rows point into by index. resetWarningData replaces it with the
     * list DBDataCenter returns, so old indexes are only valid until the next reload.
     */
    private ArrayList<WayPoint> mWarningptList = new ArrayList<WayPoint>();
    /**
     * Maps each row index to its checked state. It is only filled by selectAll, which onToEdit
     * calls when edit mode starts, so code that reads it assumes edit mode has been entered at
     * least once.
     */
    private HashMap<Integer, Boolean> hashMap;//选定项数据
    /**
     * Adapter data: one entry per warning point, where the key is the index into mWarningptList
     * and the value is always an empty string.
     */
    private List<Entry<Integer, String>> wplist;
    /**
     * When true, row taps toggle check marks instead of opening the action dialog, and getView
     * shows check glyphs instead of the right-hand image.
     */
    private boolean mIsEdit = false;//整个编辑状态

    public static Intent createIntent(Context context) {
        return new Intent(context, WarningPointActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warningpoint_activity);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        autoSetTitle();
        lv_wp = (ListView) findViewById(R.id.lv_wp);
        bt_do = (Button)findViewById(R.id.bt_do);
    }
    //listview 
    private void setList(List<Entry<Integer, String>> list) {
        // The adapter is created and attached on the first call only. Later reloads just refresh
        // its data, so the ListView keeps the same adapter instance.
        if (adapter == null) {
            adapter = new DemoAdapter(context);
            lv_wp.setAdapter(adapter);
        }
        adapter.refresh(list);
    }
    private boolean getItemChecked(int position) {
        return hashMap.get(position);
    }

    private void setItemChecked(int position, boolean chenked) {
        if (adapter != null) {
            hashMap.put(position, chenked);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run before getList, which sizes the entry list from mWarningptList.
     */
    private void resetWarningData(){
        DBDataCenter.getInstance().doQueryWarning();
        mWarningptList = DBDataCenter.getInstance().getWarningList();
    }
    @Override
    public void initData() {
        // The database query and list rebuild run on a worker thread. Only dismissing the dialog
        // and touching the adapter is posted back to the UI thread.
        showProgressDialog(R.string.loading);
        runThread("WarningPointActivityinitData", new Runnable() {
            @Override
            public void run() {
                resetWarningData();
                wplist = getList();
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        setList(wplist);
                    }
                });
            }
        });
    }

    /**
     * Reuses the same wplist instance, clearing it and adding keys 0..n-1. For example, three
     * warning points give entries with keys 0, 1 and 2.
     */
    protected List<Entry<Integer, String>> getList() {
        if ( wplist == null) {
            wplist = new ArrayList<Entry<Integer, String>>();
        }
        wplist.clear();
        for (int i = 0; i < mWarningptList.size(); i++) {
            wplist.add(new Entry<Integer, String>(i, ""));
        }
        return wplist;
    }
    
    @Override
    public void initEvent() {
        lv_wp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap flips the row's check state, then scans every index to decide
                // the button label: "delete" while any row is checked, "cancel" once none are.
                if (mIsEdit && hashMap != null) {
                    boolean isSelect = hashMap.get(position);
                    hashMap.put(position, !isSelect);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    boolean has_select = false;
                    for (int i = 0; i < mWarningptList.size(); i++) {
                        if (hashMap.get(i)) {
                            has_select = true;
                            break;
                        }
                    }
                    if (has_select) {
                        bt_do.setText(getString(R.string.delete));
                    } else {
                        bt_do.setText(getString(R.string.cancel));
                    }
                } else {
                    // Outside edit mode a tap opens the per-point action menu.
                    selectePOI(position);
                }
            }
        });
        new PageScroller(lv_wp).init();
    }
    /**
     * Point that the latest menu, range edit or map action works on. It stays set after the action
     * so onActivityResult can save the edited range into it.
     */
    private WayPoint _makerEdit;
    private void selectePOI(int position) {
        // An out-of-range position falls back to the first point.
        if ( position < 0 || position >= mWarningptList.size()) {
            position = 0;
        }
        _makerEdit = mWarningptList.get(position);
        new ItemDialog(context, getResources().getStringArray(R.array.top_menu_wp),
                "", TOPID, this).show();
    }
    /**
     * Request code for the map screen. onActivityResult takes no action when it returns.
     */
    private final int REQUEST_TO_ONMAP = 26;
    /**
     * item is the menu position from R.array.top_menu_wp: 1 edits the range, 2 shows the point on
     * the map, 3 changes its type and reloads, and 0 or anything else opens the detail screen.
     */
    private void onDoNext(int item) {
        if (_makerEdit == null) {
            return;
        }
        switch (item) {
            case 1:
                double range = _makerEdit.getRange();
                // A stored range below 1 is shown as 50 when editing starts.
                if (range < 1) {
                    range = 50;
                }
                String dunit = "m";
                // Converts metres to the display unit before editing, based on dis_mode: 1 and 4
                // mean feet, 2 means yards, and 0 or other values mean metres. For example, a
                // range of 50 with dis_mode 1 becomes 164.04 ft. onActivityResult divides by the
                // same factor to get back to metres.
                int mapid = SysUtils.getInstance().dis_mode;
                switch(mapid) {
                    case 1:
                        range *= 3.2808399;
                        dunit = "ft";
                        break;
                    case 2:
                        range *= 1.0936133;
                        dunit = "yd";
                        break;
                    case 4:
                        range *= 3.2808399;
                        dunit = "ft";
                        break;
                    case 0:
                    default:
                        break;
                }
                // The literal 34 equals REQUEST_TO_EDIT_RANGE, which is how onActivityResult picks
                // up the edited value.
                startActivityForResult(EditNumberActivity.createIntentD(this, getString(R.string.szjgfw), (float)range, dunit) , 34);
                break;
            case 2://move to map
                // The target screen receives the point through the shared makerEdit field of
                // DBDataCenter, not through the intent.
                DBDataCenter.getInstance().makerEdit = _makerEdit;
                toActivity(DMapActivity.createIntentFromEdit( context), REQUEST_TO_ONMAP );
                break;
            case 3:{
                // Sets type 0, replacing the type 1 that onActivityResult assigns when a point is
                // added as a warning point, then saves and reloads the list.
                _makerEdit.setType(0);
                DBDataCenter.getInstance().saveWayPoint(_makerEdit);
                initData();
                break;}
            case 0:
            default:
                DBDataCenter.getInstance().makerEdit = _makerEdit;
                toActivity(MarkerPointActivity.createIntent(getBaseContext(), false, true), REQUEST_DETAIL);
                break;
        }
    }

    //事件响应*************************************************************************
    private final int REQUEST_DETAIL = 31;
    private final int REQUEST_TO_SEARCH = 32;
    private final int REQUEST_TO_EDIT_RANGE = 34;
    @Override
    public void onForwardClick(View v) {
        toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_bar_wp)), REQUEST_TO_TOP_MENU, false);
    }
    public void onSelectAll(View v) {
        selectAll(true);
    }
    public void onSelectAllNO(View v) {
        selectAll(false);
    }
    /**
     * Rebuilds hashMap from scratch with every wplist index set to check, so a row the map lacks
     * would be a missing key. The button label follows the same delete/cancel rule as a row tap.
     */
    public void selectAll(boolean check) {
        if (hashMap == null) {
            hashMap = new HashMap<Integer, Boolean>();
        }
        hashMap.clear();
        if (wplist != null) {
            for (int i = 0; i < wplist.size(); i++) {
                hashMap.put(i, check);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (check) {
            bt_do.setText(getString(R.string.delete));
        } else {
            bt_do.setText(getString(R.string.cancel));
        }
    }
    /**
     * If nothing is checked, the button acts as cancel: it leaves edit mode and swaps the edit
     * controls back for the add controls. Otherwise it asks for confirmation with dialog code 0,
     * which onDialogButtonClick routes to delSelected.
     */
    public void onDelSelected(View v) {
        boolean has_select = false;
        for (int i = 0; i < mWarningptList.size(); i++) {
            if (hashMap.get(i)) {
                has_select = true;
                break;
            }
        }
        if (has_select) {
            new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdscxzdjgd), true, 0, this)
                    .show();
        } else {
            mIsEdit = false;
            findViewById(R.id.ctrl_wp_edit).setVisibility(View.GONE);
            findViewById(R.id.ctrl_wp_add).setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    private void delSelected() {
        mIsEdit = false;
        findViewById(R.id.ctrl_wp_edit).setVisibility(View.GONE);
        findViewById(R.id.ctrl_wp_add).setVisibility(View.VISIBLE);
        showShortToast(getString(R.string.deleteok));

        // Checked indexes are turned into database ids here, while mWarningptList still matches
        // the indexes in hashMap. The reload below replaces the list.
        ArrayList<Long> selected = new ArrayList<>();
        for (int i = 0; i < mWarningptList.size(); i++) {
            if (hashMap.get(i)) {
                selected.add(mWarningptList.get(i).getId());
            }
        }
        // Deletion runs on the calling (UI) thread. Only the reload afterwards runs on the worker
        // thread.
        DBDataCenter.getInstance().doDeleteWarning(selected);

        showProgressDialog(R.string.loading);
        runThread("WarningPointActivityinitData", new Runnable() {
            @Override
            public void run() {

                resetWarningData();
                wplist = getList();
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        setList(wplist);
                    }
                });
            }
        });
    }

    /**
     * Reached only after the clear-all confirmation (dialog code 1). It removes every warning
     * point, then reloads the same way initData does.
     */
    private void clearListData(){
        DBDataCenter.getInstance().doDeleteAllWarning();

        showProgressDialog(R.string.loading);
        runThread("WarningPointActivityinitData", new Runnable() {
            @Override
            public void run() {

                resetWarningData();
                wplist = getList();
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        setList(wplist);
                    }
                });
            }
        });
    }

    private void onToEdit() {
        // Edit mode is refused for an empty list. On entry, selectAll(false) creates hashMap with
        // every row unchecked.
        if ( wplist.size() < 1) {
            showShortToast(getString(R.string.tnotrackdelete));
            return;
        }
        mIsEdit = true;
        findViewById(R.id.ctrl_wp_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.ctrl_wp_add).setVisibility(View.GONE);
        selectAll(false);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void onAddWP(View v) {
        toActivity(SearchTypeActivity.createIntent(this, true), REQUEST_TO_SEARCH);
    }

    /**
     * Delegates to the base class and adds no key handling.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean ret =  super.onKeyUp(keyCode, event);
        return ret;
    }

    /**
     * A result code of 106 finishes this screen too and passes the same code on to its caller,
     * before any request code is checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 106: close all activities
        if (resultCode == 106) {
            setResult(resultCode);
            finish();
            return;
        }
        if (requestCode == REQUEST_TO_ONMAP) {//move map
        } else if (requestCode == REQUEST_DETAIL) {
            // The detail screen may have changed the point, so the list is reloaded.
            initData();
        } else if (requestCode == REQUEST_TO_SEARCH){
            // A search that returns 123 leaves its chosen point in makerSeach. It is saved as a
            // warning point with range 50 and the list is reloaded.
            if (resultCode == 123) {
                if (DBDataCenter.getInstance().makerSeach != null) {
                    WayPoint wp = DBDataCenter.getInstance().makerSeach;
                    wp.setType(1);//保存为警告点
                    wp.setRange(50);//默认
                    DBDataCenter.getInstance().saveWayPoint(wp);//save
                    initData();//refresh data
                }
            }
        } else {
            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_TO_TOP_MENU) {
                    if ( data == null) {
                        return;
                    }
                    // RESULT_POSITION is the index chosen in the top menu: 0 enters edit mode, and
                    // 1 asks to clear everything, but only when the list has rows.
                    int _id = data.getIntExtra("RESULT_POSITION", -1);
                    switch (_id) {
                        case 0:
                            onToEdit();
                            break;
                        case 1://先提示清除 再执行
                            if ( wplist.size() > 0) {
                                new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdqkjgd), true, 1, this)
                                        .show();
                            } else {
                                showShortToast(getString(R.string.swjl));
                            }
                            break;
                    }
                } else if (requestCode == REQUEST_TO_EDIT_RANGE) {
                    if (data == null) {
                        return;
                    }
                    // The editor returns the number as a string in display units. It is divided by
                    // the same factor onDoNext used, so 164.04 ft with dis_mode 1 is saved as
                    // about 50 m.
                    Double valueText = Double.valueOf(data.getStringExtra("RESULT_VALUE"));
                    //切换到米
                    int mapid = SysUtils.getInstance().dis_mode;
                    switch(mapid) {
                        case 1:
                            valueText /= 3.2808399;
                            break;
                        case 2:
                            valueText /= 1.0936133;
                            break;
                        case 4:
                            valueText /= 3.2808399;
                            break;
                        case 0:
                        default:
                            break;
                    }
                    // Without a target point the converted value is dropped and nothing is saved.
                    if (_makerEdit != null) {
                        _makerEdit.setRange(valueText);
                        DBDataCenter.getInstance().saveWayPoint(_makerEdit);
                        //reset list
                        initData();
                    }
                }
            }
        }
    }

    /**
     * Request code passed to the per-point ItemDialog. onDialogItemClick acts only on this code.
     */
    private final int TOPID = 1;
    private final int REQUEST_TO_TOP_MENU = 30;
    /**
     * Code 0 comes from the delete-selected confirmation and code 1 from the clear-all
     * confirmation. Negative answers do nothing.
     */
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (!isPositive) {
            return;
        }
        if (requestCode == 0) {
            delSelected();
        } else if (requestCode == 1) {
            clearListData();
        }
    }

    @Override
    public void onDialogItemClick(int requestCode, int position, String item) {
        // A negative position is treated as 0, which onDoNext handles as opening the detail
        // screen.
        if (position < 0) {
            position = 0;
        }
        if (requestCode == TOPID) {
            onDoNext(position);
        }
    }

    /**
     * Row adapter whose items are only index keys. Every displayed value is read from
     * mWarningptList and hashMap of the enclosing activity at bind time.
     */
    public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
        private final long serialVersionUID = 3L;

        public DemoAdapter(Activity context) {
            super(context);
        }

        /**
         * Fills the recycled row, then returns the base class's view for the same convertView.
         * Rows whose key is outside mWarningptList are left as they were recycled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.warningpoint_view,
                        parent, false);
            }
            ImageView ivIcon = (ImageView) BaseViewHolder.get(convertView, R.id.iv_icon);
            TextView tv_wpname = (TextView) BaseViewHolder.get(convertView, R.id.tv_wpname);
            TextView tv_wpdistance = (TextView) BaseViewHolder.get(convertView, R.id.tv_wpdistance);
            TextView tv_wpdir = (TextView) BaseViewHolder.get(convertView, R.id.tv_wpdir);
            TextView tv_wprange = (TextView) BaseViewHolder.get(convertView, R.id.tv_wprange);
            TextView iv_check = (TextView) BaseViewHolder.get(convertView, R.id.iv_check);
            iv_check.setTypeface(AppContext.getInstances().getIconfont());
            ImageView ivrtimg = (ImageView) BaseViewHolder.get(convertView, R.id.ivrtimg);
            //item index
            int index = this.getItem(position).getKey();
            //获取对象
            if ( index >= 0 && index < mWarningptList.size()) {
                WayPoint wp = mWarningptList.get(index);
                ivIcon.setImageResource(wp.getTypeIcon());
                tv_wpname.setText(wp.getName());
                // Distance and direction are measured from the current position held by SysUtils,
                // so they are recomputed on every bind.
                LonLat llcur = SysUtils.getInstance().getLL();
                //distance return in m, use SysUtil
                double curloc_distance = Start.getInstance().MapKit().getDistance(wp.getLL(), llcur);
                // The distance is truncated to whole units before formatting, and getDistanceStr
                // returns a value and a unit that are joined for display.
                int _distance = (int)curloc_distance;
                String[] mapSDistance = SysUtils.getInstance().getDistanceStr(_distance);
                tv_wpdistance.setText(mapSDistance[0] + mapSDistance[1]);
                //dire
                tv_wpdir.setText(Start.getInstance().MapKit().getDirection(llcur, wp.getLL()));
                //range
                String[] mapSAlt = SysUtils.getInstance().getAltitudeStr(wp.getRange());
                tv_wprange.setText( mapSAlt[0] + mapSAlt[1] );
                //edit opt
                iv_check.setVisibility(View.GONE);
                if ( mIsEdit) {
                    //opt
                    ivrtimg.setVisibility(View.GONE);
                    // Edit mode shows the check glyph from the icon font in place of the
                    // right-hand image.
                    boolean isChecked = hashMap.get(index);
                    iv_check.setVisibility(View.VISIBLE);
                    if (isChecked) {
                        iv_check.setText(R.string.fonticon_xz);
                    } else {
                        iv_check.setText(R.string.fonticon_wxz);
                    }
                } else {
                    ivrtimg.setVisibility(View.VISIBLE);
                }
            }
            return super.getView(position, convertView, parent);
        }

        @Override
        public long getItemId(int position) {
            // Ids are position offset by a constant 3, so position 0 gets id 3.
            return serialVersionUID + position;
        }
    }

    /**
     * Returns this activity as the base class's activity.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
