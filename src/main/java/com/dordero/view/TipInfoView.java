/*
 * Shows a tip box for a point of interest, with its name and two buttons, and holds that point's
 * description and position. setData converts the incoming coordinates from GCJ-02 to WGS-84 and
 * shows the name. setLL and getLL read and write the position directly, with no conversion. One
 * click listener is shared by all three text views.
 */
package com.dordero.view;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.NavFrameSDK;
import com.dordero.model.LonLat;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

public class TipInfoView extends LinearLayout {

    public Point tipPoint;
    private TextView mTipcar = null;
    private TextView mTipname = null;
    private TextView mTipman = null;
    private NavFrameSDK.POIDescription mPOIData = null;

    public TipInfoView(Context context) {
        super(context);
        init();
    }

    public TipInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tipinfoview, this, true);
        mTipcar = (TextView) findViewById(R.id.btnTipcar);
        mTipname = (TextView) findViewById(R.id.btnTipname);
        mTipman = (TextView) findViewById(R.id.btnTipman);
        mTipname.setText("sdfeefe");
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        mTipcar.setOnClickListener(l);
        mTipname.setOnClickListener(l);
        mTipman.setOnClickListener(l);
    }

    /**
     * mPOIData is the same object that was passed in, so the conversion also rewrites the caller's
     * coordinates.
     */
    public void setData(NavFrameSDK.POIDescription poiData) {
        mPOIData = poiData;
        if (mPOIData != null) {
            LonLat ll = Utils.gcj02towgs84(poiData.position.lon, poiData.position.lat);
            mPOIData.position.lon = ll.GetLon();
            mPOIData.position.lat = ll.GetLat();
            setText(poiData.name);
        }
    }

    public NavFrameSDK.POIDescription getData() {
        return mPOIData;
    }

    /**
     * Creates an empty description when none exists, so a position can be set before any data
     * arrives.
     */
    public void setLL(LonLat ll) {
        if (ll == null)
            return;
        if (mPOIData == null)
            mPOIData = NavFrameSDK.getInstance().new POIDescription();
        mPOIData.position.lon = ll.GetLon();
        mPOIData.position.lat = ll.GetLat();
    }

    /**
     * Returns null when there is no data or when LonLat's own check finds the stored position
     * invalid.
     */
    public LonLat getLL() {
        if (mPOIData == null)
            return null;
        LonLat ll = new LonLat(mPOIData.position.lon, mPOIData.position.lat);
        if (ll.IsInvalid())
            return null;

        return ll;
    }

    public void setText(String fullName) {
        // A name shorter than two characters hides the whole view, not just the label.
        if(fullName.length()<2)
        {
            setVisibility(GONE);
            return;
        }else {
            setVisibility(VISIBLE);
        }
        int len = fullName.length();

        mTipname.setText(fullName);
    }

    public void hideBtn() {
        mTipcar.setVisibility(GONE);
        mTipman.setVisibility(GONE);
    }

    public void showBtn()
    {
        mTipcar.setVisibility(VISIBLE);
        mTipman.setVisibility(VISIBLE);
    }

    public void showBtnR(){
        mTipcar.setVisibility(GONE);
        mTipman.setVisibility(VISIBLE);
    }
}
