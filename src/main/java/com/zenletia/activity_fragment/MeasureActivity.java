/*
 * Lists saved measurement records (length and area) loaded through MeasureCenter and lets the user
 * start a new real-time measurement, rename or reopen a record, delete checked or all records, and
 * export checked records to GPX, KML or SHP. initData reloads the records on a worker thread and
 * rebuilds the adapter entries, whose keys are indexes into mMeasureList. hashMap holds the
 * checked flag for each of those indexes while mEditMode is 1 (delete) or 2 (export). Dialog and
 * sub-activity results return through onDialogItemClick, onDialogButtonClick and onActivityResult,
 * which dispatch on the dialog types and request codes declared as fields. Starting a measurement
 * stores a fresh Measure in MeasureCenter.measureRT and then finishes with result code 124.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import com.dordero.util.Utils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.calvavel.JniUtils;
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.dbmodel.MeasurePoint;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.IECenter;
import com.zenletia.database.manager.MeasureCenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.TopMenuWindow;
import zuo.biao.library.util.StringUtil;

/**
 * Implements both dialog listener interfaces so every dialog it opens reports back here; dialogs
 * are told apart by the integer code given when each one is created.
 */
public class MeasureActivity extends BaseActivity implements AlertDialog.OnDialogButtonClickListener,
        ItemDialog.OnDialogItemClickListener {
    public static final String RESULT_VALUE = "RESULT_VALUE";
    private final String TAG = "MeasureActivity";
    private ListView lvMeasure;
    private DemoAdapter adapter;
    /**
     * One entry per loaded record: the key is the record's index in mMeasureList and the value is
     * always an empty string; getList rebuilds it, so after each load its size matches
     * mMeasureList.
     */
    private List<Entry<Integer, String>> measurelist;
    /**
     * Records from the last resetMeasure call; it is replaced on every reload, so indexes stored
     * elsewhere are only valid until the next initData.
     */
    private ArrayList<Measure> mMeasureList = new ArrayList<Measure>();
    private Button bt_do;
    /**
     * 0 is normal browsing, 1 is selecting rows to delete, 2 is selecting rows to export; above 0,
     * row taps toggle checks instead of opening the item menu, and bt_do's label depends on the
     * mode.
     */
    private int mEditMode = 0;
    /**
     * Null until selectAll first runs; onToEdit and onToExport both call selectAll(false), so
     * every row index has an unchecked entry before any edit mode reads it.
     */
    private HashMap<Integer, Boolean> hashMap;
    /**
     * Order matches the export style used by onDoExport and doDaochu: position 0 is GPX, 1 is KML,
     * 2 is SHP.
     */
    private final String[] TOPBAR_NAMES = new String[]{"GPX", "KML", "SHP"};
    /**
     * Measurement type chosen from the add menu, kept so doMeasure can still act on it after the
     * save-confirmation dialog or the background save finishes.
     */
    int _type = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, MeasureActivity.class);
    }

    /**
     * Request codes passed to toActivity; onActivityResult switches on these to route each
     * returned result.
     */
    private final int REQUEST_TO_TOP_MENU = 30;
    private final int REQUEST_TO_MEASUREDETAIL = 31;
    private final int REQUEST_MEASURE = 32;
    private final int REQUEST_TO_WIDTH = 45;
    private final int REQUEST_TO_SLOPA = 46;
    private final int REQUEST_TO_EDIT_TEXT_INFO2 = 47;
    private final int REQUEST_TO_EDIT_TEXT_INFO3 = 48;

    /**
     * ItemDialog types routed by onDialogItemClick: the add-measurement menu, the export format
     * choice, and the per-record menu.
     */
    private final int DIALOG_SET_TOPBAR = 1;
    private final int DIALOG_SET_TOPBAR1 = 2;
    private final int DIALOG_SET_TOPBAR2 = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measure_activity);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        autoSetTitle();
        lvMeasure = (ListView) findViewById(R.id.lvMeasure);
        bt_do = (Button) findViewById(R.id.bt_do);
    }

    /**
     * Creates the adapter only on the first call and binds it to the list; later calls just
     * refresh it with the new entries.
     */
    private void setList(List<Entry<Integer, String>> list) {
        if (adapter == null) {
            adapter = new DemoAdapter(context);
            lvMeasure.setAdapter(adapter);
        }

        adapter.refresh(list);
    }

    /**
     * Reads the flag that selectAll or a row tap stored for this row index.
     */
    private boolean getItemChecked(int position) {
        return hashMap.get(position);
    }

    /**
     * The flag is only stored when the adapter exists, and the redraw follows at once so the check
     * icon updates.
     */
    private void setItemChecked(int position, boolean checked) {
        if (adapter != null) {
            hashMap.put(position, checked);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries first, then takes the list that the query produced; it runs on the worker thread
     * started by initData.
     */
    private void resetMeasure() {
        MeasureCenter.getInstance().doQueryMeasure();
        mMeasureList = MeasureCenter.getInstance().getMeasureList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData() {
        // The progress dialog is shown on the UI thread before the work starts and dismissed only
        // in the UI runnable after the list is rebuilt.
        showProgressDialog(R.string.loading);
        runThread("MeasureActivityinitData", new Runnable() {

            @Override
            public void run() {
                // Database work stays off the UI thread; only dismissing the dialog and refreshing
                // the adapter go back through runUiThread.
                resetMeasure();
                measurelist = getList();
                runUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                        setList(measurelist);
                    }
                });
            }
        });

    }

    /**
     * Builds one entry per record with the index as its key, e.g. three records give keys 0, 1 and
     * 2; it also replaces the measurelist field as a side effect.
     */
    protected List<Entry<Integer, String>> getList() {
        measurelist = new ArrayList<Entry<Integer, String>>();
        for (int i = 0; i < mMeasureList.size(); i++) {
            measurelist.add(new Entry<Integer, String>(i, ""));
        }
        return measurelist;
    }

    @Override
    public void initEvent() {
        lvMeasure.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In either edit mode a tap flips that row's checked flag; in normal mode it opens
                // the menu for that record instead.
                if (mEditMode > 0 && hashMap != null) {
                    boolean _checked = hashMap.get(position);
                    hashMap.put(position, !_checked);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // After the toggle all flags are scanned to pick bt_do's label: export text in
                    // mode 2, delete text in mode 1, and cancel when nothing is checked, so
                    // pressing it then just leaves edit mode through onDelSelected.
                    boolean _selected = false;
                    for (int i = 0; i < mMeasureList.size(); i++) {
                        if (hashMap.get(i)) {
                            _selected = true;
                            break;
                        }
                    }
                    if (_selected) {
                        if (mEditMode == 2) {
                            bt_do.setText(getString(R.string.daochu));
                        } else {
                            bt_do.setText(getString(R.string.delete));
                        }
                    } else {
                        bt_do.setText(getString(R.string.cancel));
                    }
                } else {
                    selecteMeasure(position);
                }
            }
        });
        new PageScroller(lvMeasure).init();
    }

    /**
     * Index of the record whose menu is open; onMeasurePop reads it after the dialog reports the
     * chosen item.
     */
    private int mIndex = -1;

    private void selecteMeasure(int index) {
        // Out-of-range taps are ignored, so mIndex always points at an existing record when the
        // menu is shown.
        if (index < 0 || index >= mMeasureList.size()) return;
        mIndex = index;
        new ItemDialog(context, getResources().getStringArray(R.array.top_measure_pop), "", DIALOG_SET_TOPBAR2, MeasureActivity.this).show();
    }

    @Override
    public void onForwardClick(View v) {
        // Positions chosen in this menu return as REQUEST_TO_TOP_MENU: 0 enters delete mode, 1
        // clears all records, 2 enters export mode.
        toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu_mesure)), REQUEST_TO_TOP_MENU, false);
    }

    public void onSelectAll(View view) {
        selectAll(true);
    }

    public void onSelectAllNO(View view) {
        selectAll(false);
    }

    /**
     * Resets every row to the same flag, sized from measurelist so each displayed row has an
     * entry, then sets bt_do's label the same way a row tap does.
     */
    public void selectAll(boolean _ischecked) {
        if (hashMap == null) hashMap = new HashMap<Integer, Boolean>();
        hashMap.clear();
        if (measurelist != null) {
            for (int i = 0; i < measurelist.size(); i++) {
                hashMap.put(i, _ischecked);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (_ischecked) {
            if (mEditMode == 2) {
                bt_do.setText(getString(R.string.daochu));
            } else {
                bt_do.setText(getString(R.string.delete));
            }
        } else {
            bt_do.setText(getString(R.string.cancel));
        }
    }

    /**
     * bt_do handler: with at least one row checked, mode 2 asks for the export format and mode 1
     * asks for delete confirmation with dialog code 0; with nothing checked the button reads
     * cancel and simply restores the normal controls.
     */
    public void onDelSelected(View view) {
        boolean _selected = false;
        for (int i = 0; i < mMeasureList.size(); i++) {
            if (hashMap.get(i)) {
                _selected = true;
                break;
            }
        }
        if (_selected) {
            if (mEditMode == 2) {
                new ItemDialog(context, TOPBAR_NAMES, getString(R.string.daochu_item), DIALOG_SET_TOPBAR1, MeasureActivity.this).show();
            } else {
                new AlertDialog(context, getString(R.string.wxts),
                        getString(R.string.qscxzdcljl), true, 0, MeasureActivity.this).show();
            }
        } else {
            mEditMode = 0;
            findViewById(R.id.ctrl_measure_edit).setVisibility(View.GONE);
            findViewById(R.id.ctrl_measure_add).setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**删除已选要素*/
    private void delSelected() {
        // Edit mode is left and the success toast is shown before the delete call is made.
        mEditMode = 0;
        findViewById(R.id.ctrl_measure_edit).setVisibility(View.GONE);
        findViewById(R.id.ctrl_measure_add).setVisibility(View.VISIBLE);
        showShortToast(getString(R.string.deleteok));
        // Collects the ids of checked rows; hashMap indexes line up with mMeasureList because both
        // come from the same load.
        ArrayList<Long> _ids = new ArrayList<Long>();
        for (int i = 0; i < mMeasureList.size(); i++) {
            if (hashMap.get(i)) {
                _ids.add(mMeasureList.get(i).getId());
            }
        }
        MeasureCenter.getInstance().doDeleteMeasure(_ids);
        // Reloads so rows and indexes match the database again; hashMap keeps its old entries
        // until the next edit mode calls selectAll.
        initData();
    }

    /**清空列表*/
    private void clearListData() {
        // Reached only after the user confirms dialog code 1 from the top menu.
        MeasureCenter.getInstance().doDeleteAllMeasure();
        initData();
    }

    private void onToEdit() {
        // An empty list shows a toast instead of entering delete mode; selectAll(false) both
        // creates hashMap and clears every check.
        if (measurelist.size() < 1) {
            showShortToast(getString(R.string.tnotrackdelete));
        } else {
            mEditMode = 1;
            findViewById(R.id.ctrl_measure_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.ctrl_measure_add).setVisibility(View.GONE);
            selectAll(false);
        }
    }

    private void onToExport() {
        // Same flow as onToEdit, but enters export mode 2 and uses the export toast when there is
        // nothing to export.
        if (measurelist.size() < 1) {
            showShortToast(getString(R.string.tnotrackexport));
        } else {
            mEditMode = 2;
            findViewById(R.id.ctrl_measure_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.ctrl_measure_add).setVisibility(View.GONE);
            selectAll(false);
        }
    }

    public void onAddMeasure(View view) {
        // The position chosen here comes back through onDialogItemClick and is passed to onDoNext
        // as the measurement type.
        new ItemDialog(context, getResources().getStringArray(R.array.top_bar_mesure), "", DIALOG_SET_TOPBAR, MeasureActivity.this).show();
    }

    /**
     * Types 0, 2, 3 and 4 go through checkMeasure first; any other position, e.g. 1, opens
     * MeasureMapActivity with that type and reloads the list when it returns RESULT_OK.
     */
    private void onDoNext(int type) {
        switch (type) {
            case 0://长度
            case 2://面积
            case 3://面积（带宽）
            case 4://面积（带坡）
                checkMeasure(type);
                return;
            default:
                break;
        }
        toActivity(MeasureMapActivity.createIntent(context, type), REQUEST_MEASURE);
    }

    /**
     * Reached after the user agrees to keep the current real-time result (dialog code 11); it asks
     * for a name prefilled with the current time, and the answer returns as
     * REQUEST_TO_EDIT_TEXT_INFO2 to measureSaveRt.
     */
    private void doRealtimeareaSave() {
        //实时测量结果
        Measure _measureRT = MeasureCenter.getInstance().measureRT;
        // A result with fewer than two points is treated as nothing to save.
        if (_measureRT == null || _measureRT.measurePtList == null || _measureRT.measurePtList.size() < 2) {
            showShortToast(getString(R.string.celiang_toast_0));
        } else {
            Intent intent = EditTextInfoActivity.createIntent(context, 200, getString(R.string.sscl_name),
                    SysUtils.getInstance().getTimeStr(System.currentTimeMillis()));
            toActivity(intent, REQUEST_TO_EDIT_TEXT_INFO2, false);
        }
    }

    /**
     * Saves the shared real-time result under the given name, then starts the measurement type
     * that was chosen before the prompt.
     */
    private void measureSaveRt(String _title) {
        //实时测量结果
        Measure _measureRT = MeasureCenter.getInstance().measureRT;
        if (_measureRT == null || _measureRT.measurePtList == null || _measureRT.measurePtList.size() < 2) {
            showShortToast(getString(R.string.celiang_toast_0));
        } else {
            // A title shorter than two characters keeps the name the record already has.
            if (_title != null && _title.length() > 1) {
                _measureRT.setName(_title);
            }
            _measureRT.setType(1);
            // The record is saved first to obtain its id; the points are then saved with that id
            // on the worker thread.
            final Long measureId = MeasureCenter.getInstance().saveMeasure(_measureRT);
            showProgressDialog(R.string.saving);
            runThread("MeasureActivityinitData", new Runnable() {
                @Override
                public void run() {
                    // Re-reads the record by id and works on its point list from here on.
                    Measure _measure = MeasureCenter.getInstance().getMeasureById(measureId);
                    ArrayList<LonLat> lonLatArrayList = new ArrayList<LonLat>();
                    int size = _measure.measurePtList.size();
                    for (int k = 0; k < size; k++) {
                        MeasurePoint _mp = _measure.measurePtList.get(k);
                        // Each point is linked to the new record id before it is saved.
                        _mp.setMeasure_id(measureId);
                        MeasureCenter.getInstance().saveMeasurePoint(_mp);
                        LonLat ll = _mp.getLL();
                        lonLatArrayList.add(ll);
                    }
                    // Point count, perimeter, area and length are all computed from the same point
                    // list and written with a second save of the record.
                    _measure.num = size;
                    // 测量的到的周长和面积,多边形类型的要
                    double perimeter = Utils.calculatePerimeter(lonLatArrayList);
                    _measure.setPerimeter(perimeter);
                    double measureArea = Utils.calculateArea(lonLatArrayList);
                    _measure.setArea(measureArea);
                    double measureLongth = Utils.calculateLen(lonLatArrayList);
                    _measure.setLength(measureLongth);
                    MeasureCenter.getInstance().saveMeasure(_measure);
                    runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // measureRT is cleared only after the save completes, so doMeasure's
                            // new Measure is not overwritten by the old one.
                            MeasureCenter.getInstance().measureRT = null;
                            doMeasure();
                        }
                    });
                }
            });
        }
    }

    /**测量前处理*/
    private void checkMeasure(int type) {
        // Fewer than two recorded points means nothing worth keeping, so measuring starts at once;
        // otherwise dialog code 11 asks first, and a negative answer returns early in
        // onDialogButtonClick without starting.
        _type = type;
        //实时测量结果
        Measure _measureRT = MeasureCenter.getInstance().measureRT;
        if (_measureRT == null || _measureRT.measurePtList == null || _measureRT.measurePtList.size() < 2) {
            doMeasure();
        } else {
            new AlertDialog(context, "",
                    getString(R.string.sfbczzjxdsscl), true, 11, MeasureActivity.this).show();
        }
    }

    private void doMeasure() {
        // Types 0 and 2 create the real-time Measure here and finish; types 3 and 4 first ask for
        // a width or slope angle, and the Measure is created in onActivityResult.
        switch (_type) {
            case 2:
                MeasureCenter.getInstance().measureRT = new Measure("realtimeArea");
                showShortToast(getString(R.string.yjkqlssmjcl));
                beginMesure();
                break;
            case 3:
                onSetWidth();
                break;
            case 4:
                onSetSlopeangle();
                break;
            case 0:
                MeasureCenter.getInstance().measureRT = new Measure("realtimeLen");
                showShortToast(getString(R.string.yjkssscj));
                beginMesure();
                break;
        }

    }

    void beginMesure() {
        // Finishes with result code 124 rather than RESULT_OK.
        setResult(124);
        finish();
    }

    private void onSetWidth() {
        // The first string is parsed as the starting number for the editor and the second is
        // passed along with it.
        String[] _str = SysUtils.getInstance().getAltitudeStr(SysUtils.getInstance().measure_width);
        Intent intent = EditNumberActivity.createIntentD(context, getString(R.string.szkd), Double.valueOf(_str[0]), _str[1]);
        toActivity(intent, REQUEST_TO_WIDTH);
    }

    private void onSetSlopeangle() {
        // The stored slope angle is truncated to an int to become the editor's starting value.
        Intent intent = EditNumberActivity.createIntentJ(context, getString(R.string.pdj), (int) SysUtils.getInstance().measure_slopeangle, getString(R.string.du));
        toActivity(intent, REQUEST_TO_SLOPA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        int position;

        // 根据上面发送过去的请求吗来区别
        switch (requestCode) {
            case REQUEST_TO_TOP_MENU:
                if (data == null) {
                    break;
                }
                // A missing position gives -1, which falls to the default case and does nothing.
                position = data.getIntExtra("RESULT_POSITION", -1);
                switch (position) {
                    case 0:
                        onToEdit();
                        break;
                    case 1:
                        // Clearing all records needs confirmation with dialog code 1; an empty
                        // list only shows a toast.
                        if (measurelist.size() > 0) {
                            new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdqkcl), true, 1, this)
                                    .show();
                        } else {
                            showShortToast(getString(R.string.swjl));
                        }
                        break;
                    case 2:
                        onToExport();
                        break;

                    default:
                        break;
                }
                break;

            case REQUEST_TO_MEASUREDETAIL:
                break;
            case REQUEST_MEASURE:
                initData();
                break;
            case REQUEST_TO_WIDTH:
                if (data != null) {
                    // The value arrives as a string; Double.valueOf throws if it is not numeric.
                    double _num = Double.valueOf(data.getStringExtra(RESULT_VALUE));

                    // Rescales the entered value for dis_mode 1, 2 or 4, e.g. 10 entered with
                    // dis_mode 1 becomes 10 / 3.2808399 ≈ 3.048; other modes keep it as entered.
                    switch (SysUtils.getInstance().dis_mode) {
                        case 1:
                            _num = _num / 3.2808399;
                            break;
                        case 2:
                            _num /= 1.0936133;
                            break;
                        case 4:
                            _num /= 3.2808399;
                            break;
                    }
                    // Areatype 1 with type 1 marks a same-width area; the adapter uses these to
                    // add the name prefix and choose which length and area to show.
                    MeasureCenter.getInstance().measureRT = new Measure("realtimeArea_samewidth");
                    MeasureCenter.getInstance().measureRT.setAreatype(1);
                    MeasureCenter.getInstance().measureRT.setType(1);
                    MeasureCenter.getInstance().measureRT.setWidth(_num);
                    // The width is also kept and persisted as the default for the next time the
                    // editor opens.
                    SysUtils.getInstance().measure_width = _num;
                    SysUtils.getInstance().saveMeasureParam();
                    showShortToast(getString(R.string.ykqlssdkcl));
                    beginMesure();
                }
                break;

            case REQUEST_TO_SLOPA:
                if (data != null) {
                    int _ssion = Integer.valueOf(data.getStringExtra(RESULT_VALUE));
                    // Only 0 to 89 is accepted; any other value shows a toast and returns without
                    // starting a measurement.
                    if (_ssion < 0 || _ssion >= 90) {
                        showShortToast(getString(R.string.pdjydylxyjsd));
                        return;
                    }

                    MeasureCenter.getInstance().measureRT = new Measure("realtimeArea_slope");
                    MeasureCenter.getInstance().measureRT.setAreatype(2);
                    MeasureCenter.getInstance().measureRT.setType(1);
                    MeasureCenter.getInstance().measureRT.setSlopeangle(_ssion);
                    SysUtils.getInstance().measure_slopeangle = _ssion;
                    SysUtils.getInstance().saveMeasureParam();
                    showShortToast(getString(R.string.ykqlsspmcl));
                    beginMesure();
                }
                break;
            case REQUEST_TO_EDIT_TEXT_INFO2:
                if (data != null) {
                    String title = StringUtil.getTrimedString(data
                            .getStringExtra(RESULT_VALUE));
                    measureSaveRt(title);
                }
                break;
            case REQUEST_TO_EDIT_TEXT_INFO3:
                if (data != null) {
                    String title = StringUtil.getTrimedString(data
                            .getStringExtra(RESULT_VALUE));
                    // _measureEdit was set by onMeasurePop; unlike measureSaveRt, the trimmed name
                    // is saved without a length check.
                    if (_measureEdit != null) {
                        _measureEdit.setName(title);
                        MeasureCenter.getInstance().saveMeasure(_measureEdit);
                        initData();
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogItemClick(int type, int position, String content) {
        // A negative position is treated as the first item.
        if (position < 0) {
            position = 0;
        }
        switch (type) {
            case DIALOG_SET_TOPBAR:
                onDoNext(position);
                break;
            case DIALOG_SET_TOPBAR1:
                onDoExport(position);
                break;
            case DIALOG_SET_TOPBAR2:
                onMeasurePop(position);
                break;
            default:
                break;
        }

    }

    /**
     * Record being renamed, set when the rename item is chosen and used when
     * REQUEST_TO_EDIT_TEXT_INFO3 returns.
     */
    Measure _measureEdit;

    /**
     * Item 0 renames the record at mIndex; any other item opens it on the map by id, and the list
     * reloads on return.
     */
    private void onMeasurePop(int position) {
        if (position == 0) {
            _measureEdit = mMeasureList.get(mIndex);
            Intent intent = EditTextInfoActivity.createIntent(context, 200, getString(R.string.sscl_name), _measureEdit.getName());
            toActivity(intent, REQUEST_TO_EDIT_TEXT_INFO3, false);
        } else {
            final Long measureId = mMeasureList.get(mIndex).getId();
            toActivity(MeasureMapActivity.createIntentById(context, measureId), REQUEST_MEASURE);
        }
    }

    /**
     * Export runs on a worker thread; style 2 (SHP) ends with a path toast, while GPX and KML end
     * with the summary dialog.
     */
    private void onDoExport(final int style) {
        showProgressDialog(R.string.loading);
        runThread("MeasureActivitydaochuData", new Runnable() {

            @Override
            public void run() {
                doDaochu(style);
                runUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (style == 2) {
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
        showShortToast("SHP：" + _savePath);
    }

    /**
     * Both are written by doDaochu on the worker thread and read afterwards on the UI thread by
     * finishDaochu or finishSHPDaochu.
     */
    String _daochuInfo = "";
    String _savePath = "";

    private void doDaochu(int style) {
        // These two lists are passed to the exporters alongside trailList without anything being
        // added to them here.
        ArrayList pointList = new ArrayList<>();
        ArrayList lineList = new ArrayList<>();
        ArrayList<WayTrail> trailList = new ArrayList<WayTrail>();
        for (int k = 0; k < mMeasureList.size(); k++) {
            if (hashMap.get(k)) {
                Measure _measure = mMeasureList.get(k);
                // Points are loaded from the database only when the record has none cached.
                if (_measure.measurePtList == null || _measure.measurePtList.size() == 0) {
                    _measure.measurePtList = MeasureCenter.getInstance().getMeasurePointListByMeasureId(_measure.getId());
                }
                WayTrail _way = new WayTrail(_measure.getName());
                _way.trackPointList = new ArrayList<TrackPoint>();
                for (int j = 0; j < _measure.measurePtList.size(); j++) {
                    MeasurePoint _mpoint = _measure.measurePtList.get(j);
                    TrackPoint _trackPoint = new TrackPoint();
                    _trackPoint.setLL(_mpoint.getLL());
                    _trackPoint.setAltitude(_mpoint.getAltitude());
                    // Timestamps are spaced one day apart from now: point j gets now plus j days,
                    // e.g. the third point (j = 2) is two days after the first.
                    _trackPoint.setDatetime(System.currentTimeMillis() + 86400000L * j);
                    _way.trackPointList.add(_trackPoint);
                }
                //闭合一次
                if (_measure.measurePtList.size() > 0) {
                    MeasurePoint _mpoint = _measure.measurePtList.get(0);
                    TrackPoint _trackPoint = new TrackPoint();
                    _trackPoint.setLL(_mpoint.getLL());
                    _trackPoint.setAltitude(_mpoint.getAltitude());
                    _trackPoint.setDatetime(System.currentTimeMillis() + 86400000L * _measure.measurePtList.size());
                    _way.trackPointList.add(_trackPoint);
                }

                trailList.add(_way);
            }
        }
        // One formatted timestamp (yyyyMMdd_HHmmss) names the output file and, for SHP, its
        // subfolder.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");//设置日期格式
        Date date = new Date(System.currentTimeMillis());
        String name = df.format(date);
        // SHP export (style 2) first writes a GPX file, which the native command then takes as its
        // input.
        if (style == 0 || style == 2) {
            IECenter.getInstance().export2GPX(name, pointList, lineList, trailList);
            _daochuInfo = String.format(getString(R.string.daochu_format), pointList.size(), lineList.size(),
                    trailList.size(), IECenter.EXDIR_GPX + name + ".gpx");
            _savePath = (IECenter.EXDIR_GPX + name + ".gpx");
        } else {
            IECenter.getInstance().export2KML(name, pointList, lineList, trailList);
            _daochuInfo = String.format(getString(R.string.daochu_format), pointList.size(), lineList.size(),
                    trailList.size(), IECenter.EXDIR_KML + name) + ".KML";
            _savePath = IECenter.EXDIR_KML + name + ".KML";
        }
        if (style == 2) {
            // The output root is under external storage when is240x320 is set and under
            // Start.RUNDIR otherwise; each export gets its own timestamped subfolder, created if
            // missing.
            String outshp = Environment.getExternalStorageDirectory() + "/SHP/";
            if (!SysUtils.getInstance().is240x320) {
                outshp = Start.RUNDIR + "/HCMap_EX/SHP/";
            }
            outshp += df.format(date) + "/";
            if (!(new File(outshp)).exists()) {
                (new File(outshp)).mkdirs();
            }
            // The command passes the name, an -o output path and the GPX file; a return of 0 makes
            // _savePath the output folder, any other return replaces it with an error text
            // carrying the code.
            String _cmd = name + " -o " + outshp + name + " " + _savePath;
            int _ret = JniUtils.getInstance().receiveCMD(_cmd);
            if (_ret == 0) {
                _savePath = outshp;
            } else {
                _savePath = "导出异常, ret=" + _ret;
            }
        }

    }

    /**
     * Swaps a storage mount prefix for a readable label before showing the summary, then leaves
     * export mode and restores the normal controls.
     */
    private void finishDaochu() {
        _daochuInfo = _daochuInfo.replace("/mnt/sdcard2", "SD卡");
        new AlertDialog(context, getString(R.string.daochu_cwd),
                _daochuInfo, false, 186, this).show();
        mEditMode = 0;
        findViewById(R.id.ctrl_measure_edit).setVisibility(View.GONE);
        findViewById(R.id.ctrl_measure_add).setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // Negative buttons do nothing; positive codes 0, 1 and 11 come from delete confirmation,
        // clear-all confirmation and the save-real-time prompt.
        if (!isPositive) {
            return;
        }
        if (requestCode == 0) {
            delSelected();
        } else if (requestCode == 1) {
            clearListData();
        } else if (requestCode == 11){
            doRealtimeareaSave();
        }
    }

    /**
     * Renders one record per row from the activity's mMeasureList, hashMap and mEditMode.
     */
    public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
        private final long serialVersionUID = 3L;

        public DemoAdapter(Activity context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the position offset by serialVersionUID, e.g. row 0 gets id 3.
            return serialVersionUID + position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.measurelist_view, parent, false);
            }
            TextView iv_icon = TextView.class.cast(BaseViewHolder.get(convertView, R.id.iv_icon));
            TextView tv_name = TextView.class.cast(BaseViewHolder.get(convertView, R.id.tv_name));
            TextView tv_distance = TextView.class.cast(BaseViewHolder.get(convertView, R.id.tv_distance));
            TextView tv_area = TextView.class.cast(BaseViewHolder.get(convertView, R.id.tv_area));
            TextView iv_check = TextView.class.cast(BaseViewHolder.get(convertView, R.id.iv_check));
            ImageView ivrtimg = (ImageView) BaseViewHolder.get(convertView, R.id.ivrtimg);
            iv_check.setTypeface(AppContext.getInstances().getIconfont());
            iv_icon.setTypeface(AppContext.getInstances().getIconfont());
            // The entry key maps the row to its record; a key outside mMeasureList leaves the
            // row's views as they were.
            final int _index = (Integer) getItem(position).getKey();
            if (_index >= 0 && _index < mMeasureList.size()) {
                Measure measure = mMeasureList.get(_index);
                String _name = measure.getName();
                if (measure.getAreatype() == 1) {
                    _name = "[" + getString(R.string.dkmjcl) + "]" + _name;
                } else if (measure.getAreatype() == 2) {
                    _name = "[" + getString(R.string.pmcl) + "]" + _name;
                }
                tv_name.setText(_name);
                double _distance;
                // A non-zero type shows the perimeter, computed from the points and cached on the
                // record when the stored value is 0; a same-width area shows its length instead.
                if (measure.getType() != 0) {
                    _distance = measure.getPerimeter();
                    if (_distance == 0) {
                        if (measure.measurePtList == null) {
                            measure.measurePtList = MeasureCenter.getInstance().getMeasurePointListByMeasureId(measure.getId());
                        }
                        ArrayList<LonLat> lonLatArrayList = new ArrayList<LonLat>();
                        int size = measure.measurePtList.size();
                        for (int k = 0; k < size; k++) {
                            LonLat ll = measure.measurePtList.get(k).getLL();
                            lonLatArrayList.add(ll);
                        }
                        _distance = Utils.calculatePerimeter(lonLatArrayList);
                        measure.setPerimeter(_distance);
                    }
                    if (measure.getAreatype() == 1) {
                        _distance = measure.getLength();
                    }
                } else {
                    // Type 0 shows the length, computed and cached in the same way when the stored
                    // length is 0.
                    _distance = measure.getLength();
                    if (_distance == 0) {
                        if (measure.measurePtList == null) {
                            measure.measurePtList = MeasureCenter.getInstance().getMeasurePointListByMeasureId(measure.getId());
                        }
                        ArrayList<LonLat> lonLatArrayList = new ArrayList<LonLat>();
                        int size = measure.measurePtList.size();
                        for (int k = 0; k < size; k++) {
                            LonLat ll = measure.measurePtList.get(k).getLL();
                            lonLatArrayList.add(ll);
                        }
                        _distance = Utils.calculateLen(lonLatArrayList);
                        measure.setLength(_distance);
                    }
                }
                // The distance is truncated to an int before formatting.
                String[] _str = SysUtils.getInstance().getDistanceStr((int) _distance);
                tv_distance.setText(_str[0] + _str[1]);
                tv_area.setVisibility(View.GONE);
                if (measure.getType() == 0) {//长度
                    iv_icon.setText(R.string.fonticon_measure_0);
                } else if (measure.getType() == 1) {//面积
                    iv_icon.setText(R.string.fonticon_measure_1);
                    double _area = measure.getArea();
                    // A same-width area shows getAreade in place of getArea; a slope area adjusts
                    // the stored area by the stored angle and keeps it non-negative.
                    if (measure.getAreatype() == 1) {
                        _area = measure.getAreade();
                    } else if (measure.getAreatype() == 2) {
                        double _angle = measure.getSlopeangle();
                        _angle = Math.cos(Math.toRadians(_angle));
                        if (_angle != 0.0d) {
                            _area /= _angle;
                        }
                        if (_area < 0) {
                            _area = -_area;
                        }
                    }
                    String[] _str2 = SysUtils.getInstance().getAreaStr(_area);
                    tv_area.setText(_str2[0] + _str2[1]);
                    tv_area.setVisibility(View.VISIBLE);
                }

                // The check icon is hidden by default; in edit modes it shows this row's checked
                // state and the right-hand image is hidden.
                iv_check.setVisibility(View.GONE);
                if (mEditMode > 0) {
                    ivrtimg.setVisibility(View.GONE);
                    boolean _isChecked = hashMap.get(_index);
                    iv_check.setVisibility(View.VISIBLE);
                    if (_isChecked) {
                        iv_check.setText(R.string.fonticon_xz);
                    } else {
                        iv_check.setText(R.string.fonticon_wxz);
                    }
                } else {
                    ivrtimg.setVisibility(View.VISIBLE);
                }
            }
            // Calls the base getView after filling convertView so the values set above are the
            // ones used.
            return super.getView(position, convertView, parent); //要在convertView上设置属性才有效
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }


}
