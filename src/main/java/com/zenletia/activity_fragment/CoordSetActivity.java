/*
 * Lists two coordinate settings, the conversion mode and the coordinate format, and sends taps to
 * pickers, item dialogs and parameter editors. The values live in the SysUtils singleton: onCreate
 * loads them, and finish saves them along with the seven-parameter file. initData builds the two
 * rows on a worker thread and hands them to the adapter on the UI thread. A tap goes through
 * onToNext to a BottomMenuWindow or an ItemDialog. Picker results come back in onActivityResult,
 * which updates SysUtils and the row text. Dialog choices arrive in onDialogItemClick, which sets
 * shared LambertParmFileHandle or CoordParmFileHandle state before opening the matching editor.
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
import com.zenletia.model.CoordParmFileHandle;
import com.zenletia.model.LambertParmFileHandle;
import com.zenletia.model.TransParaSevenFileHandle;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.BottomMenuWindow;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.ui.PageScroller;

/**1.页面导航入/出口
 * 2.小标题使用Name显示获取的对应信息
 * 3.页面间跳转用startActivityForResult，返回方式有用触屏的，也有用实体键Back的所以跳转方式要返回更新值
 */
public class CoordSetActivity extends BaseActivity implements ItemDialog.OnDialogItemClickListener{

    /**
     * Also names the worker thread started in initData.
     */
    private final String TAG = "CoordSetActivity";

    /**坐标设置列表*/
    private ListView lv_coord;

    /**坐标设置数据集合
     */
    private List<Entry<String,String> > coordlist;
    /**创建当前Activity的Intent
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CoordSetActivity.class);
    }

    /**lv_coord 下元素式样适配器
     */
    private DemoAdapter adapter;

    public class DemoAdapter extends BaseAdapter<Entry<String,String>>{

        /**
         * Offsets item ids, so position 1 gets id 4.
         */
        private final long serialVersionUID = 3L;

        /**@param context
         */
        public DemoAdapter(Activity context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            return serialVersionUID + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.texttext_view, parent, false);
            }

            final TextView tvName0 = BaseViewHolder.get(convertView, R.id.tv_name_0);
            final TextView tvName1 = BaseViewHolder.get(convertView, R.id.tv_name_1);

            Entry<String,String> entry = getItem(position);
            // The label goes in the left text view and the current setting in the right one.
            tvName0.setText(entry.getKey());
            tvName1.setText(entry.getValue());
            return super.getView(position, convertView, parent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coordset_activity);
        // Must come before initData so that getList reads the stored mode and format, not
        // defaults.
        SysUtils.getInstance().loadeCoordSet();

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        // Uses the base class's title handling; no title is set by hand on this screen.
        autoSetTitle();
        lv_coord=findViewById(R.id.lv_coord);
    }

    /**
     * @param originData
     */
    private void setList(List<Entry<String,String> > originData){

        if (adapter == null) {//切换时不new，避免界面跳动
            adapter = new DemoAdapter(context);
            lv_coord.setAdapter(adapter);
        }

        // Later calls refresh the same adapter with the new data.
        adapter.refresh(originData);
    }

    @Override
    public void initData() {
        // The dialog stays up until the UI-thread runnable below runs.
        showProgressDialog(R.string.loading);
        runThread(TAG + "initData", new Runnable() {

            @Override
            public void run() {

                // getList also stores the list in coordlist, so this assignment repeats one
                // already made.
                coordlist = getList();

                runUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                        setList(coordlist);
                    }
                });
            }
        });

    }

    protected List<Entry<String,String> > getList(){

        // Always builds a new list of two entries from the current SysUtils strings, replacing any
        // earlier one.
        coordlist=new ArrayList<>();
        coordlist.add(new Entry<>(getString(R.string.coordset_0), SysUtils.getInstance().getCoordModeStr()));
        coordlist.add(new Entry<>(getString(R.string.coordset_1), SysUtils.getInstance().getCoordFormatStr()));

        return coordlist;
    }

    @Override
    public void initEvent() {

        lv_coord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position alone decides the action: 0 is the mode, 1 is the format.
                onToNext(position);
            }
        });
        new PageScroller(lv_coord).init();
    }

//跳转项事件定义
    //startActivityForResult>>>
    private final int REQUEST_TO_BOTTOM_MENU_0 = 31;
    private final int REQUEST_TO_BOTTOM_MENU_1= 32;
    //startActivityForResult<<<

//dialog的ItemId定义
    private final int DIALOG_SET_TOPBAR0 = 1;
    private final int DIALOG_SET_TOPBAR1 = 2;

    //跳转项功能实现>>>
    private void onToNext(int position)
    {
        if(position == 0){
            // Picks the conversion mode from SysUtils.COORD_0; the chosen index comes back in
            // "RESULT_ITEM_ID".
            toActivity(BottomMenuWindow.createIntent(context, SysUtils.COORD_0)
                    .putExtra("INTENT_TITLE", getString(R.string.coordset_mode0)), REQUEST_TO_BOTTOM_MENU_0,false);
        }
        else if(position == 1){

            // Formats 4 to 9 each first show their own item list under DIALOG_SET_TOPBAR1. Item 0
            // of that list reopens the format picker and later items open that format's parameter
            // editor. Other formats go straight to the picker.
            if (SysUtils.getInstance().coord_format == 4)
                new ItemDialog(context, getResources().getStringArray(R.array.topbar1_names),
                        "", DIALOG_SET_TOPBAR1, this).show();
            else if (SysUtils.getInstance().coord_format == 5)
                new ItemDialog(context, getResources().getStringArray(R.array.topbar1_names_5),
                        "", DIALOG_SET_TOPBAR1, this).show();
            else if (SysUtils.getInstance().coord_format == 6)
                new ItemDialog(context, getResources().getStringArray(R.array.topbar1_names_6),
                        "", DIALOG_SET_TOPBAR1, this).show();
            else if (SysUtils.getInstance().coord_format == 7)
                new ItemDialog(context, getResources().getStringArray(R.array.topbar1_names_7),
                        "", DIALOG_SET_TOPBAR1, this).show();
            else if (SysUtils.getInstance().coord_format == 8)
                new ItemDialog(context, getResources().getStringArray(R.array.topbar1_names_8),
                        "", DIALOG_SET_TOPBAR1, this).show();
            else if (SysUtils.getInstance().coord_format == 9)
                new ItemDialog(context, getResources().getStringArray(R.array.topbar1_names_9),
                        "", DIALOG_SET_TOPBAR1, this).show();
            else if (SysUtils.getInstance().coord_format >= 9 && SysUtils.getInstance().coord_format <= 14)
                toActivity(BottomMenuWindow.createIntent(context, SysUtils.COORD_1)
                        .putExtra("INTENT_TITLE", getString(R.string.coorset_wnd_0)), REQUEST_TO_BOTTOM_MENU_1, false);
            else {
                // In mode 0 the format picker offers COORD_11 instead of COORD_1.
                if (SysUtils.getInstance().coord_mode == 0)//屏蔽自由转换
                    toActivity(BottomMenuWindow.createIntent(context, SysUtils.COORD_11)
                            .putExtra("INTENT_TITLE", getString(R.string.coorset_wnd_0)), REQUEST_TO_BOTTOM_MENU_1, false);
                else
                    toActivity(BottomMenuWindow.createIntent(context, SysUtils.COORD_1)
                            .putExtra("INTENT_TITLE", getString(R.string.coorset_wnd_0)), REQUEST_TO_BOTTOM_MENU_1,false);
            }
        }
    }

    //跳转项功能实现<<<

    //退出Activity时刷新保存配置信息
    @Override
    public void finish() {
        // Both saves run on every exit, whether or not anything changed.
        SysUtils.getInstance().saveCoordSet();
        TransParaSevenFileHandle.getInstance().save();
        super.finish();
    }

    //startActivityForResult回调方法负责处理返回值>>>
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        int mode=SysUtils.getInstance().coord_format;
        if ( resultCode != RESULT_OK ) {//当返回非正常时直接return，（即使更改值也无效）

            return;
        }

        switch (requestCode) {
            case REQUEST_TO_BOTTOM_MENU_0://坐标转换方式

                if(intent != null) {
                    // A missing item id gives -1, which the range check rejects, and the callback
                    // returns with nothing changed.
                    int p = intent.getIntExtra("RESULT_ITEM_ID", -1);
                    if((p<0)||(p>=SysUtils.COORD_0.length))
                        return;

                    // The row text is updated before coord_mode, so a rebuild inside setListValue
                    // reads the old mode and is then overwritten with the new name.
                    setListValue(0,SysUtils.COORD_0[p]);
                    SysUtils.getInstance().coord_mode=p;
                    // Mode 0 caps the format at 2. For example, format 6 with mode 0 becomes
                    // format 2, and row 1 shows COORD_1[2].
                    if((p==0)&&(SysUtils.getInstance().coord_format>2)){
                        setListValue(1,SysUtils.COORD_1[2]);
                        SysUtils.getInstance().coord_format=2;
                    }

                    // Any mode other than 0 goes straight on to its seven-parameter screen.
                    // Request code 0 matches no case in the switch below.
                    if(p>0)
                         toActivity(CoordParmActivity.createIntent(this,SysUtils.getInstance().coord_mode),0);

                }
                break;

            case REQUEST_TO_BOTTOM_MENU_1://坐标格式

                    if (intent != null) {
                        int p = intent.getIntExtra("RESULT_ITEM_ID", -1);
                        // Same range guard as for the mode, here against COORD_1.
                        if((p<0)||(p>=SysUtils.COORD_1.length))
                            return;

                        setListValue(1,SysUtils.COORD_1[p]);
                        SysUtils.getInstance().coord_format=p;
                    }

                break;
            default:break;
        }
    }
    //startActivityForResult回调方法负责处理返回值<<<

    /**更改ListView数据中个别项的显示值
     */
    private void setListValue(int position,String v){

        // Falls back to a fresh getList when coordlist is null or does not hold four entries; the
        // rebuilt rows reflect SysUtils at that moment.
        if(coordlist==null||coordlist.size()!=4)
            coordlist=getList();

        // A position outside the list is ignored without touching the adapter.
        if(position>=0&&position<coordlist.size()) {
            coordlist.get(position).setValue(v);
            adapter.refresh(coordlist);
        }

    }

    @Override
    public void onDialogItemClick(int requestCode, int position, String item) {
        // A negative position is treated as the first item.
        if(position<0)
            position=0;
        switch (requestCode) {

            case DIALOG_SET_TOPBAR0:
                if(position==0){
                    // Item 0 reopens the mode picker; any other item opens the parameter screen
                    // for the current coord_mode.
                    toActivity(BottomMenuWindow.createIntent(context, SysUtils.COORD_0)
                            .putExtra("INTENT_TITLE", getString(R.string.coordset_mode0)), REQUEST_TO_BOTTOM_MENU_0,false);
                }else      {
                    toActivity(CoordParmActivity.createIntent(this,SysUtils.getInstance().coord_mode),0);
                }
                break;
            case DIALOG_SET_TOPBAR1:

               if (position == 0) {
                    // In every format's list, item 0 means "choose another format".
                    toActivity(BottomMenuWindow.createIntent(context, SysUtils.COORD_1)
                            .putExtra("INTENT_TITLE", getString(R.string.coordset_mode1)), REQUEST_TO_BOTTOM_MENU_1, false);
                } else {

                    if (SysUtils.getInstance().coord_format == 4) {//自定义坐标
                        // Selects edit slot 0 before the custom-format editor opens; that editor
                        // works on whatever slot is selected.
                        CoordParmFileHandle.getInstance().setEdit(0);
                        toActivity(CoordFormatSelfActivity.createIntent(this),1);
                    } else if (SysUtils.getInstance().coord_format == 5) {//MGRS参数设置
                        toActivity(MGRSParamSetActivity.createIntent(this),2);
                    } else if (SysUtils.getInstance().coord_format == 6) {//Lambert参数设置

                        // Item 1 edits lambert1 with OneStandPar false, and item 2 edits lambert0
                        // with OneStandPar true. Other items leave the previous edit target in
                        // place.
                        if(position==1) {
                            LambertParmFileHandle.getInstance().OneStandPar=false;
                            LambertParmFileHandle.getInstance().mLambertSetInfoEdit=
                                    LambertParmFileHandle.getInstance().lambert1;
                        }else if(position==2) {
                            LambertParmFileHandle.getInstance().OneStandPar=true;
                            LambertParmFileHandle.getInstance().mLambertSetInfoEdit=
                                    LambertParmFileHandle.getInstance().lambert0;
                        }
                        toActivity(LambertSetActivity.createIntent(this),62);

                    } else if (SysUtils.getInstance().coord_format == 7) {
                        // Item n selects stereograph n-1; for example, item 3 sets stereograph to
                        // 2 and edits stereograph2.
                        LambertParmFileHandle.getInstance().stereograph=position-1;
                        if(position==1) {
                            LambertParmFileHandle.getInstance().mLambertSetInfoEdit =
                                    LambertParmFileHandle.getInstance().stereograph0;
                        }else if(position==2) {
                            LambertParmFileHandle.getInstance().mLambertSetInfoEdit =
                                    LambertParmFileHandle.getInstance().stereograph1;
                        }else if(position==3) {
                            LambertParmFileHandle.getInstance().mLambertSetInfoEdit =
                                    LambertParmFileHandle.getInstance().stereograph2;
                        }else if(position==4) {
                            LambertParmFileHandle.getInstance().mLambertSetInfoEdit =
                                    LambertParmFileHandle.getInstance().stereograph3;
                        }
                        toActivity(LambertSetActivity.createIntent(this),63);

                    } else if (SysUtils.getInstance().coord_format == 8) {

                        // This format has a single parameter set, so every non-zero item edits
                        // polyconic.
                        LambertParmFileHandle.getInstance().mLambertSetInfoEdit=
                                LambertParmFileHandle.getInstance().polyconic;
                        toActivity(LambertSetActivity.createIntent(this),64);

                    } else if (SysUtils.getInstance().coord_format == 9) {

                        // Item 1 opens TwoPointsSetActivity with 1 and item 2 with 0; other items
                        // open nothing.
                        if(position==1) {
                         toActivity(TwoPointsSetActivity.createIntent(this,1), 1);
                        }else if(position==2) {
                            toActivity(TwoPointsSetActivity.createIntent(this,0), 1);
                        }

                    }else if (SysUtils.getInstance().coord_format >=9&&SysUtils.getInstance().coord_format<=14) {
                        // Formats 10 to 14 reach this branch, and each maps to edit slot format
                        // minus 7; for example, format 12 edits slot 5.
                        CoordParmFileHandle.getInstance().setEdit(SysUtils.getInstance().coord_format-7);
                        toActivity(CoordFormatSelfActivity.createIntent(this),1);
                    }
                }

                break;
            default:break;

        }
    }

    @Override
    public Activity getActivity()
    {
        // Supplies this Activity to the base class.
        return this;
    }
}
