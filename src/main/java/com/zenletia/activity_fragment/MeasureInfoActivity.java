/*
 * Shows the stored details of one measurement, looked up by id from MeasureCenter. The id arrives
 * as an intent extra set by createIntent. onCreate resolves it before any view setup and stops if
 * no measurement is found. initData then fills the name and four TripItemViewLayout rows with
 * area, length, perimeter and point count, formatted through SysUtils.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.manager.MeasureCenter;
import com.zenletia.model.TripItem;
import com.zenletia.view.TripItemViewLayout;

import zuo.biao.library.base.BaseActivity;

public class MeasureInfoActivity extends BaseActivity implements View.OnClickListener
{
    private final String TAG = "MeasureInfoActivity";

    public static Intent createIntent(Context context, Long m_id) {
        return new Intent(context, MeasureInfoActivity.class).putExtra(INTENT_DATA_MID, m_id);
    }

    static final String INTENT_DATA_MID = "INTENT_DATA_MID";

    Measure _measure;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.measureinfo_activity);
        intent = getIntent();
        // A missing extra gives id 0.
        Long mid = intent.getLongExtra(INTENT_DATA_MID, 0);
        _measure = MeasureCenter.getInstance().getMeasureById(mid);

        if (_measure == null) {
            // With no measurement, the layout stays on screen but none of its rows are bound.
            return;
        }
        initView();
        initData();
        initEvent();
    }


    private TextView tv_name;
    /**
     * Sized to match LL_CTRL; initView fills slot i from LL_CTRL[i].
     */
    private TripItemViewLayout[] tripiemview = new TripItemViewLayout[4];
    private int[] LL_CTRL = { 	R.id.msinfoview_0,
                                R.id.msinfoview_1,
                                R.id.msinfoview_2,
                                R.id.msinfoview_3
                            };
    /**初始化控件 */
    @Override
    public void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);

        for(int i = 0 ; i < LL_CTRL.length ; i++){
            tripiemview[i] = (TripItemViewLayout) findViewById(LL_CTRL[i]);
        }
    }


    /**初始化数据 */
    @Override
    public void initData() {//必须调用

        String name = _measure.getName();
        if( _measure.getAreatype()==1)
            name = "["+getString(R.string.dkmjcl)+"]\n"+name;
        else if( _measure.getAreatype() == 2)
            name = "[" + getString(R.string.pmcl) + "]\n" + name;

        tv_name.setText(name);

        double length = 0.0;
        if( _measure.getType() == 0 ){
            // Type 0 hides the area row, yet the row is still bound below with length 0.
            findViewById(R.id.ctrl_area).setVisibility(View.GONE);
        }else if( _measure.getType() == 1 ){
            length = _measure.getArea();
            if( _measure.getAreatype()==1)
                length=_measure.getAreade();
            else if( _measure.getAreatype() == 2) {
                // 坡面面积 = 投影面积 / cos(坡度角)，坡度角以度保存
                double angle = Math.toRadians(_measure.getSlopeangle());
                // Example: a projected area of 100 with a 60 degree slope gives a cosine of 0.5,
                // so 200 is shown; any negative result has its sign dropped.
                double acrl = Math.cos( angle);
                if(acrl != 0)
                    length /= acrl;
                if( length< 0) length = -length;
            }
        }
        String[] ss = SysUtils.getInstance().getAreaStr(length);
        tripiemview[3].bindView(new TripItem( getString(R.string.mianji), ss[0], ss[1]));

        // Length and perimeter are truncated to whole units before formatting, so 12.9 shows as
        // 12.
        String[] sa = SysUtils.getInstance().getDistanceStr((int) _measure.getLength());
        tripiemview[0].bindView(new TripItem( getString(R.string.changdu), sa[0], sa[1]));

        sa = SysUtils.getInstance().getDistanceStr((int) _measure.getPerimeter());
        tripiemview[2].bindView(new TripItem( getString(R.string.zouchang), sa[0], sa[1]));

        int ptnum = _measure.num;
        // Falls back to the point list's size when num is below 1 and the list exists.
        if(ptnum < 1 && _measure.measurePtList != null)
            ptnum = _measure.measurePtList.size();
        tripiemview[1].bindView(new TripItem( getString(R.string.dianshuliang), "" + ptnum, ""));
    }




    @Override
    public Activity getActivity() {
        return this;
    }

    /**初始化事件 */
    @Override
    public void initEvent() {//必须调用
    }


    /**事件处理 */
    @Override
    public void onClick(View v) {
    }
}
