/*
 * Shows a two-row settings list for MGRS accuracy and grid type and lets the user change each one.
 * The row values are read from the SysUtils singleton on a worker thread and bound on the UI
 * thread. Tapping a row opens a BottomMenuWindow choice list under a row-specific request code.
 * onActivityResult maps the chosen position to a number, writes it into SysUtils and redraws that
 * row. finish() persists the settings through saveMgrsSet.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.BottomMenuWindow;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.ui.PageScroller;

public class MGRSParamSetActivity extends BaseActivity implements ItemDialog.OnDialogItemClickListener {

    private final String TAG = "MGRSParamSetActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, MGRSParamSetActivity.class);
    }

    private ListView lv_params;
    private DemoAdapter adapter;
    /**
     * Rows as label/value pairs. Row 0 is accuracy and row 1 is grid type; setListValue and
     * onToNext rely on that order.
     */
    private List<Entry<String, String>> mgrslist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mgrsparamset_activity);

        // initView must run first, since initData and initEvent both use lv_params.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        autoSetTitle();
        lv_params = (ListView) findViewById(R.id.lv_params);
    }

    /**
     * The adapter is created and attached on the first call only; later calls just refresh its
     * data.
     */
    private void setList(List<Entry<String, String>> list) {
        if (adapter == null) {
            adapter = new DemoAdapter(context);
            lv_params.setAdapter(adapter);
        }
        adapter.refresh(list);
    }


    @Override
    public void initData() {
        showProgressDialog(R.string.loading);
        // getList runs off the main thread. The adapter is bound only inside runUiThread, after
        // the progress dialog is dismissed.
        runThread(TAG + "initData", new Runnable() {
            @Override
            public void run() {
                mgrslist = getList();
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        setList(mgrslist);
                    }
                });
            }
        });
    }

    protected List<Entry<String, String>> getList() {
        // getList assigns the field as well as returning the new list.
        mgrslist = new ArrayList<>();
        mgrslist.add(new Entry(getString(R.string.mgrsparamset_accuracy), SysUtils.getInstance().getMgrsaccuracyStr()));
        mgrslist.add(new Entry(getString(R.string.mgrsparamset_gridtype), SysUtils.getInstance().getMgrsgridtypeStr()));
        return mgrslist;
    }

    @Override
    public void initEvent() {
        lv_params.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onToNext(position);
            }
        });

        new PageScroller(lv_params).init();
    }

    private void onToNext(int position) {
        // The item order must match the int arrays in onActivityResult, because only the chosen
        // position comes back. For example, picking "100" returns position 2, which maps to
        // amgrsscale[2] = 100.
        String[] accuracyItems = new String[]{"1", "10", "100", "1000", "10000"};
        String[] gridtypeItems = new String[]{"MGRS-1", "MGRS-2", "MGRS-3"};

        _selected = position;
        // Only rows 0 and 1 open a menu; any other position does nothing.
        switch(_selected) {
            case 0:
                // The request code tells onActivityResult which menu replied.
                toActivity(BottomMenuWindow.createIntent(context, accuracyItems)
                        .putExtra("INTENT_TITLE", getString(R.string.mgrsparamset_accuracy)), REQUEST_TO_BOTTOM_MENU_0, false);
                break;
            case 1:
                toActivity(BottomMenuWindow.createIntent(context, gridtypeItems)
                        .putExtra("INTENT_TITLE", getString(R.string.mgrsparamset_gridtype)), REQUEST_TO_BOTTOM_MENU_1, false);

                break;

        }
    }

    @Override
    public void onDialogItemClick(int dialogId, int poistion, String item){
    }

    private int _selected = 0;

    @Override
    public void finish() {

        // Runs on every close, whether or not anything changed, so it persists whatever values
        // onActivityResult last set in memory.
        SysUtils.getInstance().saveMgrsSet();
        int selected = SysUtils.getInstance().coord_format;

        super.finish();
    }


    private final int REQUEST_TO_BOTTOM_MENU_0 = 31;
    private final int REQUEST_TO_BOTTOM_MENU_1 = 32;
    private final int DIALOG_SET_TOPBAR = 1;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled menu leaves the settings and the rows untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_BOTTOM_MENU_0:
                if (data != null) {
                    // The -1 default, used when the extra is absent, fails the range check below,
                    // so nothing is changed.
                    int position = data.getIntExtra("RESULT_ITEM_ID", -1);
                    int[] amgrsscale = {1, 10, 100, 1000, 10000};
                    if (position >= 0 && position < amgrsscale.length) {
                        SysUtils.getInstance().mgrsaccuracy = amgrsscale[position];
                        setListValue(0, SysUtils.getInstance().getMgrsaccuracyStr());
                    }
                }
                break;
            case REQUEST_TO_BOTTOM_MENU_1:
                if (data != null) {
                    int position = data.getIntExtra("RESULT_ITEM_ID", -1);
                    // Grid type is stored 1-based: position 0 ("MGRS-1") stores 1.
                    int[] amgrstype = {1, 2, 3};
                    if (position >= 0 && position < amgrstype.length) {
                        SysUtils.getInstance().mgrsgridtype = amgrstype[position];
                        setListValue(1, SysUtils.getInstance().getMgrsgridtypeStr());
                    }
                }
                break;
        }
    }

    private void setListValue(int index, String value) {
        if (mgrslist == null || mgrslist.size() != 4) {
            mgrslist = getList();
        }
        // Guards against an index outside the current rows.
        if (index < 0 || index >= mgrslist.size()) {
            return;
        }
        // The Entry is changed in place, then refresh redraws the list from the same list object.
        mgrslist.get(index).setValue(value);
        adapter.refresh(mgrslist);
    }

    /**取得Activity
     *
     * @return this
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    // ------adapter-------------------------------------------------------------------------------.

    public class DemoAdapter extends BaseAdapter<Entry<String, String>> {
        private final long serialVersionUID = 3l;

        public DemoAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.texttext_view, parent, false
                );
            }

            final TextView tv_name_0 = BaseViewHolder.get(convertView, R.id.tv_name_0);
            final TextView tv_name_1 = BaseViewHolder.get(convertView, R.id.tv_name_1);
            Entry<String, String> entry = getItem(position);
            // The key fills the left text view and the value fills the right one.
            tv_name_0.setText(entry.getKey());
            tv_name_1.setText(entry.getValue());

            return super.getView(position, convertView, parent);
        }

        @Override
        public long getItemId(int position) {
            // The id is 3 plus the position, so row 1 gets id 4.
            return serialVersionUID + position;
        }


    }


}
