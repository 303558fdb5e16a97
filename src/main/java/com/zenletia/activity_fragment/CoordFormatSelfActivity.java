/*
 * Shows and edits five numeric parameters (ZLAT, ZLON, TY, EW, SN) of the CoordSelfInfo held in
 * CoordParmFileHandle's mCoordParmInfoEdit. Each row opens EditNumberActivity with a request code
 * from 31 to 35. onActivityResult parses the returned RESULT_VALUE string into the matching field,
 * and refresh redraws the five text views. The object is shared, so edits take effect on it at
 * once, and finish() writes it to storage through CoordParmFileHandle.save. The top menu's first
 * entry resets all parameters.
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
import com.zenletia.model.CoordParmFileHandle;
import com.zenletia.model.CoordSelfInfo;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.TopMenuWindow;

public class CoordFormatSelfActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {
    private final String TAG = "CoordFormatSelfActivity";
    static final String INTENT_COORDPARM_INFO = "INTENT_COORDPARM_INFO";

    /**启动这个Activity的Intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CoordFormatSelfActivity.class);
    }

    private ScrollView svDemoMain;
    private TextView tv_ZLAT;
    private TextView tv_ZLON;
    private TextView tv_TY;
    private TextView tv_EW;
    private TextView tv_SN;

    CoordSelfInfo mSelfInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coordformatself_activity);
        // The edited object belongs to CoordParmFileHandle rather than to this screen. This
        // activity changes it in place, and only finish() saves it.
        mSelfInfo = CoordParmFileHandle.getInstance().mCoordParmInfoEdit;

        initView();
        initData();
        initEvent();
    }

    /**初始化相关
     */
    @Override
    public void initView() {//必须调用
        svDemoMain = (ScrollView)findViewById(R.id.svDemoMain);
        tv_ZLAT = (TextView)findViewById(R.id.tv_ZLAT);
        tv_ZLON = (TextView)findViewById(R.id.tv_ZLON);
        tv_TY = (TextView)findViewById(R.id.tv_TY);
        tv_EW = (TextView)findViewById(R.id.tv_EW);
        tv_SN = (TextView)findViewById(R.id.tv_SN);
    }

    @Override
    public void initData() {//必须调用
        refresh();
    }

    /**
     * String concatenation turns the numeric fields into text. It must run after every change,
     * because the views are not bound to the object.
     */
    void refresh() {
        tv_ZLAT.setText(""+mSelfInfo.ZLAT);
        tv_ZLON.setText(""+mSelfInfo.ZLON);
        tv_TY.setText(""+mSelfInfo.TY);
        tv_EW.setText(""+mSelfInfo.EW);
        tv_SN.setText(""+mSelfInfo.SN);
    }

    @Override
    public void initEvent() {//必须调用
        findViewById(R.id.coordself_0).setOnClickListener(this);
        findViewById(R.id.coordself_1).setOnClickListener(this);
        findViewById(R.id.coordself_2).setOnClickListener(this);
        findViewById(R.id.coordself_3).setOnClickListener(this);
        findViewById(R.id.coordself_4).setOnClickListener(this);
    }

    /**
     * Saving here covers every exit that goes through finish(), so no separate save step is needed
     * after edits.
     */
    @Override
    public void finish() {
        CoordParmFileHandle.getInstance().save(CoordFormatSelfActivity.this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onForwardClick(View v) {
        // The top menu result comes back under REQUEST_TO_TOP_MENU, and only position 0 is acted
        // on.
        toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu)), REQUEST_TO_TOP_MENU, false);
    }

    @Override
    public void onClick(View v) {//只在initEvent方法内给需要点击事件的View设置监听器
        switch (v.getId()) {
            case R.id.coordself_0:
                editParm(0);
            break;
            case R.id.coordself_1:
                editParm(1);
                break;
            case R.id.coordself_2:
                editParm(2);
                break;
            case R.id.coordself_3:
                editParm(3);
                break;
            case R.id.coordself_4:
                editParm(4);
                break;
        }
    }

    private final int REQUEST_TO_TOP_MENU = 30;
    private final int REQUEST_TO_ZLAT = 31;
    private final int REQUEST_TO_ZLON = 32;
    private final int REQUEST_TO_TY = 33;
    private final int REQUEST_TO_EW = 34;
    private final int REQUEST_TO_SN = 35;

    /**
     * Starts with the values for ZLAT, which idx 0 and any unknown idx fall back to, with limits
     * of -90 to 90. ZLON is limited to -180 to 180. TY is edited as a double with no limits. EW
     * and SN are passed as ints, so a stored 12.7 would be offered as 12. The request code set
     * here decides which field onActivityResult writes.
     */
    private void editParm(int idx) {
        String caseTitle = getString(R.string.coord_zylat);
        double caseValue = mSelfInfo.ZLAT;
        int requestCode = REQUEST_TO_ZLAT;
        Intent intent = null;
        switch (idx) {
            case 1:
                caseTitle = getString(R.string.coord_zylon);
                caseValue = mSelfInfo.ZLON;
                requestCode = REQUEST_TO_ZLON;
                intent = EditNumberActivity.createIntentDLimt(context, caseTitle + getString(R.string.parmsetting), caseValue, "", -180, 180);
                break;

            case 2:
                caseTitle = getString(R.string.coord_tyscale);
                caseValue = mSelfInfo.TY;
                requestCode = REQUEST_TO_TY;
                intent = EditNumberActivity.createIntentD(context, caseTitle + getString(R.string.parmsetting), caseValue, "");
                break;

            case 3:
                caseTitle = getString(R.string.coord_dxpc);
                caseValue = mSelfInfo.EW;
                requestCode = REQUEST_TO_EW;
                intent = EditNumberActivity.createIntent(context, caseTitle + getString(R.string.parmsetting), (int)caseValue, "");
                break;

            case 4:
                caseTitle = getString(R.string.coord_nbpc);
                caseValue = mSelfInfo.SN;
                requestCode = REQUEST_TO_SN;
                intent = EditNumberActivity.createIntent(context, caseTitle + getString(R.string.parmsetting), (int)caseValue, "");
                break;

            default:
                intent = EditNumberActivity.createIntentDLimt(context, caseTitle + getString(R.string.parmsetting), caseValue, "", -90, 90);
        }
        toActivity(intent, requestCode);
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }

    //下面方法很少用到，所以在需要时才手动添加

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_TO_TOP_MENU: {
                if(data != null) {
                    int position = data.getIntExtra("RESULT_POSITION", -1);
                    switch (position) {
                        case 0: {
                            // reset() changes the shared object in place. The refresh then shows
                            // the new values, which finish() saves along with any other edits.
                            mSelfInfo.reset();
                            refresh();
                        }
                        break;
                    }
                }
            }
            break;
            case REQUEST_TO_ZLAT: {
                if(data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    String value = data.getStringExtra("RESULT_VALUE");
                    mSelfInfo.ZLAT = Double.valueOf(value);
                    refresh();
                }
            }
            break;
            case REQUEST_TO_ZLON: {
                if(data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    String value = data.getStringExtra("RESULT_VALUE");
                    mSelfInfo.ZLON = Double.valueOf(value);
                    refresh();
                }
            }
            break;
            case REQUEST_TO_TY: {
                if(data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    String value = data.getStringExtra("RESULT_VALUE");
                    mSelfInfo.TY = Double.valueOf(value);
                    refresh();
                }
            }
            break;
            case REQUEST_TO_EW: {
                if(data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    String value = data.getStringExtra("RESULT_VALUE");
                    mSelfInfo.EW = Integer.valueOf(value);
                    refresh();
                }
            }
            break;
            case REQUEST_TO_SN: {
                if(data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    String value = data.getStringExtra("RESULT_VALUE");
                    mSelfInfo.SN = Integer.valueOf(value);
                    refresh();
                }
            }
            break;
        }

    }

    /**获取当前Activity的实例
     * @return 当前Activity的实例
     */
    @Override
    public Activity getActivity() {
        return CoordFormatSelfActivity.this;
    }


}
