/*
 * Edits one of two parameter sets kept by TwoPointsFileHandle, picked by the mode passed in the
 * launching intent. Mode 0 works on the handle's PointAZInfo and hides rows 1 to 4; any other mode
 * works on its TwoPointsInfo and hides rows 10 and 11. Tapping a row opens EditNumberActivity with
 * a request code naming the field; onActivityResult parses the returned text into that field and
 * redraws. The top menu's first entry resets the current set, and finish saves the handle so edits
 * persist.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bhc.mapper.R;
import com.zenletia.model.PointAZInfo;
import com.zenletia.model.TwoPointsFileHandle;
import com.zenletia.model.TwoPointsInfo;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.TopMenuWindow;

public class TwoPointsSetActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {
    private final String TAG = "TwoPointsSetActivity";
    /**
     * Intent extra carrying the mode; when absent, onCreate keeps the default 0.
     */
    public static final String INTENT_MERCATOR_MODE = "INTENT_MERCATOR_MODE";

    public static Intent createIntent(Context context, int mode) {
        return new Intent(context, TwoPointsSetActivity.class).putExtra(INTENT_MERCATOR_MODE, mode);
    }

    //UI显示区----------------------------------------------------------------------------------------
    //内容区
    private ScrollView svDemoMain;
    private TextView tv_ctnipt;
    private TextView tv_lat_pt1;
    private TextView tv_lat_pt2;
    private TextView tv_lon_pt1;
    private TextView tv_lon_pt2;
    private TextView tv_utmc;
    private TextView tv_TY;
    private TextView tv_EW;
    private TextView tv_SN;
    private TextView tv_lon_c;
    private TextView tv_alpha_c;
    //内容数据,可直接读取或显示
    private int _mode = 0;
    /**
     * Only one of mSelfInfo and mPAZ is set, chosen by mode, and each is the handle's own object,
     * so edits here change the handle's data, which finish then passes to save.
     */
    TwoPointsInfo mSelfInfo;
    PointAZInfo mPAZ;
    //Activity生命周期---------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twopointsset_activity);
        intent = getIntent();
        _mode = intent.getIntExtra(INTENT_MERCATOR_MODE, _mode);
        TwoPointsFileHandle.getInstance().mode = _mode;
        if(_mode == 0) {
            mPAZ = TwoPointsFileHandle.getInstance().mPAZ;
        }
        else {
            mSelfInfo = TwoPointsFileHandle.getInstance().mTwoPI;
        }
        initView();
        initData();
        initEvent();

    }

    @Override
    public void initView() {
        svDemoMain = (ScrollView) findViewById(R.id.svDemoMain);
        tv_ctnipt = (TextView) findViewById(R.id.tv_ctnipt);
        tv_lat_pt1 = (TextView) findViewById(R.id.tv_lat_pt1);
        tv_lat_pt2 = (TextView) findViewById(R.id.tv_lat_pt2);
        tv_lon_pt1 = (TextView) findViewById(R.id.tv_lon_pt1);
        tv_lon_pt2 = (TextView) findViewById(R.id.tv_lon_pt2);
        tv_utmc = (TextView) findViewById(R.id.tv_utmc);
        tv_TY = (TextView) findViewById(R.id.tv_TY);
        tv_EW = (TextView) findViewById(R.id.tv_EW);
        tv_SN = (TextView) findViewById(R.id.tv_SN);
        tv_lon_c = (TextView) findViewById(R.id.tv_lon_c);
        tv_alpha_c = (TextView) findViewById(R.id.tv_alpha_c);
        // Rows are hidden to match the set loaded in onCreate, so the user can reach only the
        // fields that set has; refresh likewise fills only those text views.
        if(_mode == 0) {
            // 隐藏两点坐标项
            findViewById(R.id.twopointsset_1).setVisibility(View.GONE);
            findViewById(R.id.twopointsset_2).setVisibility(View.GONE);
            findViewById(R.id.twopointsset_3).setVisibility(View.GONE);
            findViewById(R.id.twopointsset_4).setVisibility(View.GONE);
        }
        else {
            // 隐藏中心经度与方位角项
            findViewById(R.id.twopointsset_10).setVisibility(View.GONE);
            findViewById(R.id.twopointsset_11).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        refresh();
    }
    /**
     * Pushes current values into the text views; "" + value gives each number's default Java text,
     * e.g. a double 30.5 shows as "30.5". tv_ctnipt is shared: it shows lat_o in mode 0 and ctnipt
     * otherwise, both edited through row 0.
     */
    void refresh() {
        if(_mode == 0) {
            tv_ctnipt.setText("" + mPAZ.lat_o);
            tv_lon_c.setText("" + mPAZ.lon_c);
            tv_alpha_c.setText("" + mPAZ.alpha_c);
            tv_utmc.setText("" + mPAZ.utmc);
            tv_TY.setText("" + mPAZ.TY);
            tv_EW.setText("" + mPAZ.EW);
            tv_SN.setText("" + mPAZ.SN);
        }
        else {
            tv_ctnipt.setText("" + mSelfInfo.ctnipt);
            tv_lat_pt1.setText("" + mSelfInfo.lat_pt1);
            tv_lat_pt2.setText("" + mSelfInfo.lat_pt2);
            tv_lon_pt1.setText("" + mSelfInfo.lon_pt1);
            tv_lon_pt2.setText("" + mSelfInfo.lon_pt2);
            tv_utmc.setText("" + mSelfInfo.utmc);
            tv_TY.setText("" + mSelfInfo.TY);
            tv_EW.setText("" + mSelfInfo.EW);
            tv_SN.setText("" + mSelfInfo.SN);
        }
    }

    @Override
    public void initEvent() {
        // Every row, including those initView hid, gets this listener; hidden rows cannot be
        // tapped, so onClick sees only rows the current mode shows.
        findViewById(R.id.twopointsset_0).setOnClickListener(this);
        findViewById(R.id.twopointsset_1).setOnClickListener(this);
        findViewById(R.id.twopointsset_2).setOnClickListener(this);
        findViewById(R.id.twopointsset_3).setOnClickListener(this);
        findViewById(R.id.twopointsset_4).setOnClickListener(this);
        findViewById(R.id.twopointsset_5).setOnClickListener(this);
        findViewById(R.id.twopointsset_6).setOnClickListener(this);
        findViewById(R.id.twopointsset_7).setOnClickListener(this);
        findViewById(R.id.twopointsset_8).setOnClickListener(this);
        findViewById(R.id.twopointsset_10).setOnClickListener(this);
        findViewById(R.id.twopointsset_11).setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Saving here, before the activity closes, stores edits on any exit that goes through
        // finish.
        TwoPointsFileHandle.getInstance().save(getBaseContext());
        super.finish();
    }

    /**销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**顶部栏右侧按钮，打开菜单
     */
    @Override
    public void onForwardClick(View v) {
        // The menu result comes back under REQUEST_TO_TOP_MENU; onActivityResult treats position 0
        // as reset and ignores the rest.
        toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu)), REQUEST_TO_TOP_MENU, false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.twopointsset_0:
            case R.id.twopointsset_1:
            case R.id.twopointsset_2:
            case R.id.twopointsset_3:
            case R.id.twopointsset_4:
            case R.id.twopointsset_5:
            case R.id.twopointsset_6:
            case R.id.twopointsset_7:
            case R.id.twopointsset_8:
            case R.id.twopointsset_10:
            case R.id.twopointsset_11:
                editParm(v.getId());
                break;
            default:
            	break;
        }
    }
    /**
     * Builds an EditNumberActivity intent for the tapped row plus a request code naming the field,
     * then starts it; onActivityResult uses that code to store the value. Latitudes are limited to
     * -90..90, longitudes to -180..180 and alpha_c to 0..360, while TY and utmc use the unlimited
     * double editor. For example, in mode 1 row 3 opens with lon_pt1, limits -180..180 and code
     * 34, and the result lands in lon_pt1.
     */
    private void editParm(int id) {
        final String TITLE = getString(R.string.twopointsset_t0);
        // Every switch branch below replaces this value, so it never reaches toActivity.
        int arg1_id = 3;
        if (_mode == 1) {
            // Seeded with the row-0 value so the default branch, which serves row 0, edits ctnipt.
            double val = mSelfInfo.ctnipt;
            switch (id) {
                case R.id.twopointsset_1:
                    val = mSelfInfo.lat_pt1;
                    intent = EditNumberActivity.createIntentDLimt(context, getString(R.string.twopointsset_t1) + getString(R.string.parmsetting), val, "", -90, 90);
                    arg1_id = REQUEST_TO_LATPT1;
                    break;
                case R.id.twopointsset_2:
                    val = mSelfInfo.lat_pt2;
                    intent = EditNumberActivity.createIntentDLimt(context, getString(R.string.twopointsset_t2) + getString(R.string.parmsetting), val, "", -90, 90);
                    arg1_id = REQUEST_TO_LATPT2;
                    break;
                case R.id.twopointsset_3:
                    val = mSelfInfo.lon_pt1;
                    intent = EditNumberActivity.createIntentDLimt(context, getString(R.string.twopointsset_t3) + getString(R.string.parmsetting), val, "", -180, 180);
                    arg1_id = REQUEST_TO_LONPT1;
                    break;
                case R.id.twopointsset_4:
                    val = mSelfInfo.lon_pt2;
                    intent = EditNumberActivity.createIntentDLimt(context, getString(R.string.twopointsset_t4) + getString(R.string.parmsetting), val, "", -180, 180);
                    arg1_id = REQUEST_TO_LONPT2;
                    break;
                case R.id.twopointsset_5:
                    val = mSelfInfo.TY;
                    intent = EditNumberActivity.createIntentD(context, getString(R.string.twopointsset_t5) + getString(R.string.parmsetting), val, "");
                    arg1_id = REQUEST_TO_TY;
                    break;
                case R.id.twopointsset_6:
                    val = mSelfInfo.utmc;
                    intent = EditNumberActivity.createIntentD(context, getString(R.string.twopointsset_t6) + getString(R.string.parmsetting), val, "");
                    arg1_id = REQUEST_TO_UTMC;
                    break;
                case R.id.twopointsset_7:
                    val = mSelfInfo.EW;
                    // EW and SN use the int editor, so the cast drops any fraction, e.g. 2.9 opens
                    // as 2; their results are parsed back with Integer.valueOf.
                    intent = EditNumberActivity.createIntent(context, getString(R.string.twopointsset_t7) + getString(R.string.parmsetting), (int) val, "");
                    arg1_id = REQUEST_TO_EW;
                    break;
                case R.id.twopointsset_8:
                    val = mSelfInfo.SN;
                    intent = EditNumberActivity.createIntent(context, getString(R.string.twopointsset_t8) + getString(R.string.parmsetting), (int) val, "");
                    arg1_id = REQUEST_TO_SN;
                    break;
                default:
                    intent = EditNumberActivity.createIntentDLimt(context, TITLE + getString(R.string.parmsetting), val, "", -90, 90);
                    // 31 equals REQUEST_TO_CTNIPT, so row 0's result is stored as ctnipt or lat_o.
                    arg1_id = 31;
                    break;
            }
        }
        else {
            // Rows 1 to 4 are hidden in this mode, so the default branch serves row 0 and edits
            // lat_o.
            double val = mPAZ.lat_o;
            switch (id) {
                case R.id.twopointsset_5:
                    val = mPAZ.TY;
                    intent = EditNumberActivity.createIntentD(context, getString(R.string.twopointsset_t5) + getString(R.string.parmsetting), val, "");
                    arg1_id = REQUEST_TO_TY;
                    break;
                case R.id.twopointsset_6:
                    val = mPAZ.utmc;
                    intent = EditNumberActivity.createIntentD(context, getString(R.string.twopointsset_t6) + getString(R.string.parmsetting), val, "");
                    arg1_id = REQUEST_TO_UTMC;
                    break;
                case R.id.twopointsset_7:
                    val = mPAZ.EW;
                    intent = EditNumberActivity.createIntent(context, getString(R.string.twopointsset_t7) + getString(R.string.parmsetting), (int)val, "");
                    arg1_id = REQUEST_TO_EW;
                    break;
                case R.id.twopointsset_8:
                    val = mPAZ.SN;
                    intent = EditNumberActivity.createIntent(context, getString(R.string.twopointsset_t8) + getString(R.string.parmsetting), (int)val, "");
                    arg1_id = REQUEST_TO_SN;
                    break;
                // Rows 10 and 11 are shown only in this mode and feed lon_c and alpha_c.
                case R.id.twopointsset_10:
                    val = mPAZ.lon_c;
                    intent = EditNumberActivity.createIntentDLimt(context, getString(R.string.twopointsset_t10)+ getString(R.string.parmsetting), val, "", -180, 180);
                    arg1_id = REQUEST_TO_LON;
                    break;
                case R.id.twopointsset_11:
                    val = mPAZ.alpha_c;
                    intent = EditNumberActivity.createIntentDLimt(context, getString(R.string.twopointsset_t11)+ getString(R.string.parmsetting), val, "", 0, 360);
                    arg1_id = REQUEST_TO_ALP;
                    break;
                default:
                    intent = EditNumberActivity.createIntentDLimt(context, TITLE + getString(R.string.parmsetting), val, "", -90, 90);
                    arg1_id = 31;
                    break;
            }
        }
        toActivity(intent, arg1_id);
    }

    /**
     * Codes are distinct so each result routes to one field: 30 is the top menu, and 31 to 41 are
     * the fields editParm asks for.
     */
    private final int REQUEST_TO_TOP_MENU = 30;

    private final int REQUEST_TO_CTNIPT = 31;
    private final int REQUEST_TO_LATPT1 = 32;
    private final int REQUEST_TO_LATPT2 = 33;
    private final int REQUEST_TO_LONPT1 = 34;
    private final int REQUEST_TO_LONPT2 = 35;
    private final int REQUEST_TO_UTMC = 36;
    private final int REQUEST_TO_TY = 37;
    private final int REQUEST_TO_EW = 38;
    private final int REQUEST_TO_SN = 39;
    private final int REQUEST_TO_LON = 40;
    private final int REQUEST_TO_ALP = 41;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or menu changes nothing.
        if(resultCode != RESULT_OK){
            return;
        }
        //根据requestCode判断是谁的返回
        switch (requestCode){
            case REQUEST_TO_TOP_MENU:
                if(data == null)  return;
                // A missing position defaults to -1 and falls into the branch that ignores it.
                int pos = data.getIntExtra("RESULT_POSITION", -1);
                switch (pos) {
                    case 0:
                        if(_mode == 1) {
                            // Reset acts on whichever set this mode loaded, then the views are
                            // redrawn.
                            mSelfInfo.reset();
                        }
                        else {
                            mPAZ.reset();
                        }
                        refresh();
                        break;
                    default:
                        return;
                }
                break;
            case REQUEST_TO_CTNIPT:
                if(data == null)  return;
                // Every field case follows the same steps: scroll the form to the top, read the
                // RESULT_VALUE text, parse it, store it in the field for that code, and redraw.
                svDemoMain.smoothScrollTo(0, 0);
                String valueStr = data.getStringExtra("RESULT_VALUE");
                if(_mode == 1) {
                    // Double.valueOf throws NumberFormatException on text that is not a number and
                    // nothing here catches it, so the editor must return parseable text.
                    mSelfInfo.ctnipt = Double.valueOf(valueStr);
                }
                else {
                    mPAZ.lat_o = Double.valueOf(valueStr);
                }
                refresh();
                break;
            case REQUEST_TO_LATPT1:
                if(data == null)  return;
                svDemoMain.smoothScrollTo(0, 0);
                valueStr = data.getStringExtra("RESULT_VALUE");
                // The point fields exist only on TwoPointsInfo; their codes are issued only by
                // editParm in mode 1, so mSelfInfo is set when they arrive.
                mSelfInfo.lat_pt1 = Double.valueOf(valueStr);
                refresh();
                break;
            case REQUEST_TO_LATPT2:
                if(data == null)  return;
                svDemoMain.smoothScrollTo(0, 0);
                valueStr = data.getStringExtra("RESULT_VALUE");
                mSelfInfo.lat_pt2 = Double.valueOf(valueStr);
                refresh();
                break;
            case REQUEST_TO_LONPT1:
                if(data == null)  return;
                svDemoMain.smoothScrollTo(0, 0);
                valueStr = data.getStringExtra("RESULT_VALUE");
                mSelfInfo.lon_pt1 = Double.valueOf(valueStr);
                refresh();
                break;
            case REQUEST_TO_LONPT2:
                if(data == null)  return;
                svDemoMain.smoothScrollTo(0, 0);
                valueStr = data.getStringExtra("RESULT_VALUE");
                mSelfInfo.lon_pt2 = Double.valueOf(valueStr);
                refresh();
                break;
            case REQUEST_TO_UTMC:
                if(data == null)  return;
                svDemoMain.smoothScrollTo(0, 0);
                valueStr = data.getStringExtra("RESULT_VALUE");
                if(_mode == 1) {
                    mSelfInfo.utmc = Double.valueOf(valueStr);
                }
                else {
                    mPAZ.utmc = Double.valueOf(valueStr);
                }
                refresh();
                break;
            case REQUEST_TO_TY:
                if(data == null)  return;
                svDemoMain.smoothScrollTo(0, 0);
                valueStr = data.getStringExtra("RESULT_VALUE");
                if(_mode == 1) {
                    mSelfInfo.TY = Double.valueOf(valueStr);
                }
                else {
                    mPAZ.TY = Double.valueOf(valueStr);
                }
                refresh();
                break;
            case REQUEST_TO_EW:
                if(data == null)  return;
                svDemoMain.smoothScrollTo(0, 0);
                valueStr = data.getStringExtra("RESULT_VALUE");
                if(_mode == 1) {
                    // Integer.valueOf rejects decimal text such as "2.5" with
                    // NumberFormatException, so EW and SN expect whole numbers from the int
                    // editor.
                    mSelfInfo.EW = Integer.valueOf(valueStr);
                }
                else {
                    mPAZ.EW = Integer.valueOf(valueStr);
                }
                refresh();
                break;
            case REQUEST_TO_SN:
                if(data == null)  return;
                svDemoMain.smoothScrollTo(0, 0);
                valueStr = data.getStringExtra("RESULT_VALUE");
                if(_mode == 1) {
                    mSelfInfo.SN = Integer.valueOf(valueStr);
                }
                else {
                    mPAZ.SN = Integer.valueOf(valueStr);
                }
                refresh();
                break;
            case REQUEST_TO_LON:
                if(data == null)  return;
                svDemoMain.smoothScrollTo(0, 0);
                valueStr = data.getStringExtra("RESULT_VALUE");
                // The lon_c and alpha_c codes come only from rows 10 and 11, which are shown only
                // in mode 0, so mPAZ is set here.
                mPAZ.lon_c = Double.valueOf(valueStr);
                refresh();
                break;
            case REQUEST_TO_ALP:
                if(data == null)  return;
                svDemoMain.smoothScrollTo(0, 0);
                valueStr = data.getStringExtra("RESULT_VALUE");
                mPAZ.alpha_c = Double.valueOf(valueStr);
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * OnDialogButtonClickListener接口实现
     */
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }

}
