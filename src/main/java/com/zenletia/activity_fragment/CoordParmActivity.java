/*
 * Shows the five parameters DX, DY, DZ, DA and DF of one seven-parameter coordinate-conversion set
 * and lets each be edited in turn. onCreate picks the set by the mode index from the launching
 * Intent and draws its values through refresh. A row tap goes through editParm to a number editor,
 * and onActivityResult writes the returned value straight into that set. The top-right menu can
 * reset the set. finish saves through CoordParmFileHandle and reports RESULT_OK only if some
 * accepted result arrived while the screen was open.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.model.CoordParmFileHandle;
import com.zenletia.model.TransParaSeven;
import com.zenletia.model.TransParaSevenFileHandle;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.TopMenuWindow;

public class CoordParmActivity  extends BaseActivity implements View.OnClickListener,AlertDialog.OnDialogButtonClickListener
{
    private ScrollView svDemoMain;
    /**
     * Value labels, one per parameter; refresh rewrites all five after every change so they always
     * match _setInfo.
     */
    private TextView tv_DX,tv_DY,tv_DZ,tv_DA,tv_DF;

    private final String TAG = "CoordParmActivity";
    static final String INTENT_COORDPARM_MODE = "INTENT_COORDPARM_MODE";
    static final String INTENT_COORDPARM_INFO = "INTENT_COORDPARM_INFO";
    /**
     * Index into SysUtils.COORD_0 (the screen title) and into the TransParaSevenFileHandle list
     * (the edited set); 0 is both the default and the fallback.
     */
    int _mode=0;
    /**
     * Edited in place: every accepted result assigns into this object, and nothing else in this
     * class holds the values.
     */
    TransParaSeven _setInfo;
    /**
     * Becomes true on the first accepted result and is never cleared; finish reads it to decide
     * whether to save.
     */
    boolean _isChange=false;


    /**创建当前Activity的Intent
     * @param context
     * @return
     */
    public static Intent createIntentOld(Context context,TransParaSeven transParaSeven) {
        return new Intent(context, CoordParmActivity.class)
                .putExtra(INTENT_COORDPARM_INFO,transParaSeven);
    }

    /**
     * Callers pass the coordinate mode; onCreate clamps it to the range of SysUtils.COORD_0.
     */
    public static Intent createIntent(Context context,int mode) {
        return new Intent(context, CoordParmActivity.class)
                .putExtra(INTENT_COORDPARM_MODE,mode);
    }


//初始化内容<<<<<<<<<<<<<<<<<<<<<<
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coordparmset_activity);


        //获取前一个Activity传进来的值，没有则用默认的，如传进的_mode越界，_mode得到默认值0
        intent = getIntent();

        _mode = intent.getIntExtra(INTENT_COORDPARM_MODE, _mode);
        // If COORD_0 held three names, a mode of 3 or -1 would become 0 here.
        if(_mode<0||_mode>= SysUtils.COORD_0.length)
            _mode = 0;

        // Must run after _mode is validated, since the same index selects the parameter set.
        _setInfo = TransParaSevenFileHandle.getInstance().getListTransParaSeven(_mode);

        tvBaseTitle.setText(SysUtils.COORD_0[_mode]+ getString(R.string.parmsetting));

        // initView must come first because refresh, reached from initData, writes into the views
        // it looks up.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView()
    {
        svDemoMain = (ScrollView)findViewById(R.id.svDemoMain);
        tv_DX = (TextView)findViewById( R.id.tv_DX );
        tv_DY = (TextView)findViewById( R.id.tv_DY );
        tv_DZ = (TextView)findViewById( R.id.tv_DZ );
        tv_DA = (TextView)findViewById( R.id.tv_DA );
        tv_DF = (TextView)findViewById( R.id.tv_DF );

    }


    @Override
    public void initData()
    {
        refresh();
    }


    /**刷新显示
     */
    void refresh(){
        // DX, DY and DZ are read as fields while DA and DF go through getters; each double is
        // turned to text by string concatenation.
        tv_DX.setText(  _setInfo.DX+"");
        tv_DY.setText(  _setInfo.DY+"");
        tv_DZ.setText(  _setInfo.DZ+"");
        tv_DA.setText(  _setInfo.getDA()+"");
        tv_DF.setText(  _setInfo.getDF()+"");
    }

    @Override
    public void initEvent()
    {
        // The five rows all route to onClick, which maps them to editParm types 0 to 4.
        findViewById(R.id.coordparm_0).setOnClickListener(this);

        findViewById(R.id.coordparm_1).setOnClickListener(this);
        findViewById(R.id.coordparm_2).setOnClickListener(this);
        findViewById(R.id.coordparm_3).setOnClickListener(this);
        findViewById(R.id.coordparm_4).setOnClickListener(this);
    }

    //关闭activity<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void finish()
    {
        // Without a change no result is set, so the caller receives RESULT_CANCELED.
        if(_isChange) {
            CoordParmFileHandle.getInstance().save(this);
            setResult(RESULT_OK);
        }

        super.finish();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
//关闭界面<<<<<<<<<<<<<<<<<<<<<<<




//更多(右上角)
    @Override
    public void onForwardClick(View v)
    {
        // The menu answers under REQUEST_TO_TOP_MENU; onActivityResult acts only on its first
        // item, which resets the set.
        toActivity(TopMenuWindow.createIntent(context, getResources().getStringArray(R.array.top_menu)), REQUEST_TO_TOP_MENU, false);
    }
//更多(右上角)>>>>>>>>>>>>>>>>>>>>>

    //startActivityForResult<<<<<<<<<<<<<<<<<<<<<
    //REQUEST_TO>>>
    private final int REQUEST_TO_TOP_MENU = 30;
    /**
     * One request code per parameter lets onActivityResult tell which field the editor's value
     * belongs to.
     */
    private final int REQUEST_TO_DX = 31;
    private final int REQUEST_TO_DY = 32;
    private final int REQUEST_TO_DZ = 33;
    private final int REQUEST_TO_DA = 34;
    private final int REQUEST_TO_DF = 35;

//点击处理事件<<<<<<<<<<<<<<<<<<<<<<<

    @Override
    public void onClick(View v)
    {

        switch (v.getId()) {
            case R.id.coordparm_0:
                editParm(0);
                break;
            case R.id.coordparm_1:
                editParm(1);
                break;
            case R.id.coordparm_2:
                editParm(2);
                break;
            case R.id.coordparm_3:
                editParm(3);
                break;
            case R.id.coordparm_4:
                editParm(4);
                break;
            default:
                break;
        }
    }
    /**编辑参数
     * @param type 0-4
     */
    private void editParm(int type){
        // DX is the default, so type 0 and any type outside 1 to 4 both edit DX.
        String name="DX";
        int reqCode=REQUEST_TO_DX;
        double value=_setInfo.DX;
        switch (type){
            case 1:
                name="DY";value=_setInfo.DY;reqCode=REQUEST_TO_DY;break;
            case 2:
                name="DZ";value=_setInfo.DZ;reqCode=REQUEST_TO_DZ;break;
            case 3:
                name="DA";value=_setInfo.getDA();reqCode=REQUEST_TO_DA;break;
            case 4:
                name="DF";value=_setInfo.getDF();reqCode=REQUEST_TO_DF;break;
            default:break;
        }

        // The editor gets the parameter's current value as its starting number and sends the
        // result back as a string in "RESULT_VALUE".
        intent = EditNumberActivity.createIntentD(context,name+getString(R.string.parmsetting), value,"");
        toActivity(intent, reqCode);
    }

//回调事件处理<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled edits return before _isChange is touched, so backing out of every editor saves
        // nothing.
        if(resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_TO_TOP_MENU:
                if(intent != null) {
                    // A missing position reads as -1 and falls to the default branch.
                    int p = intent.getIntExtra("RESULT_POSITION", -1);
                    switch (p) {
                        case 0://重置转换参数
                            _setInfo.reset();
                            refresh();
                            break;
                        default:break;
                    }
                }
                break;
            case REQUEST_TO_DX:
                if(intent != null) {
                    // Scrolls the form back to the top after each edit, before the new value is
                    // shown.
                    svDemoMain.smoothScrollTo(0,0);
                    String val = intent.getStringExtra("RESULT_VALUE");

                    // Double.valueOf throws if the editor returns null or text that is not a
                    // number.
                    _setInfo.DX = Double.valueOf(val);
                    refresh();
                }
                break;
            case REQUEST_TO_DY:
                if(intent != null) {
                    svDemoMain.smoothScrollTo(0,0);
                    String val = intent.getStringExtra("RESULT_VALUE");

                    _setInfo.DY = Double.valueOf(val);
                    refresh();
                }
                break;
            case REQUEST_TO_DZ:
                if(intent != null) {
                    svDemoMain.smoothScrollTo(0,0);
                    String val = intent.getStringExtra("RESULT_VALUE");

                    _setInfo.DZ = Double.valueOf(val);
                    refresh();
                }
                break;
            case REQUEST_TO_DA:
                if(intent != null) {
                    svDemoMain.smoothScrollTo(0,0);
                    String val = intent.getStringExtra("RESULT_VALUE");

                    _setInfo.setDA( Double.valueOf(val));
                    refresh();
                }
                break;
            case REQUEST_TO_DF:
                if(intent != null) {
                    svDemoMain.smoothScrollTo(0,0);
                    String val = intent.getStringExtra("RESULT_VALUE");

                    _setInfo.setDF(Double.valueOf(val));
                    refresh();
                }
                break;
           default:break;
        }
        // Any RESULT_OK reaching this point marks the set changed, including a top-menu choice
        // other than reset.
        _isChange=true;
    }
    //回调事件处理<<<<<<<<<<<<<<<<<<<<<<<


    @Override
    public Activity getActivity()
    {
        // Gives the base class this Activity as its context.
        return this;
    }


@Override
public void onDialogButtonClick(int requestCode, boolean isPositive) {


}

}
