/*
 * Lets the user switch the map between three view modes and keeps a compass image in step with the
 * car's heading. changeNavimode pushes a mode into both the Car and the shared MapKit, then sets
 * the map rotation and refreshes the compass; show replays the stored mode and change toggles it.
 * The mode is a static field shared by every instance, and nothing happens until setCar has
 * supplied a car.
 */
package com.dordero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordero.naviframe.Start;
import com.bhc.mapper.R;

public class NaviModeCtrlView extends LinearLayout {


    private Context mContext;
    private ImageButton mbtn2D = null;
    private ImageButton mbtn3D = null;
    private ImageButton mbtnNorth = null;
    protected ImageView mCompass = null;
    private Car mCar = null;
    /**
     * Static, so the last chosen mode outlives any one instance; 0, 1 and 2 are the values
     * changeNavimode handles.
     */
    private static int navimode_ = 0;

    public NaviModeCtrlView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public NaviModeCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.navimodectrl_view, this);
        mbtn2D = (ImageButton) findViewById(R.id.btn2D);
        mbtn3D = (ImageButton) findViewById(R.id.btn3D);
        mbtnNorth = (ImageButton) findViewById(R.id.btnNorth);
        mCompass = (ImageView) findViewById(R.id.compass_id);
        mCompass.setImageResource(R.drawable.compass00);
    }

    public void setCar(Car car) {
        mCar = car;
        setCompass();
    }

    public void changeNavimode(int mode) {
        if (mCar == null)
            return;

        navimode_ = mode;
        // Mode 1 turns on 3D but leaves the car position mode as it was, so the rotation step
        // below depends on whichever of 0 or 1 was set before.
        if (mode == 0) {
            mCar.set3D(false);
            mCar.setCarposMode(0);
            Start.getInstance().MapKit().setMapViewMode(0);
        } else if (mode == 1) {
            mCar.set3D(true);
            Start.getInstance().MapKit().setMapViewMode(1);
        } else if (mode == 2) {
            mCar.set3D(false);
            mCar.setCarposMode(1);
            Start.getInstance().MapKit().setMapViewMode(0);
        }

        // Car position mode 0 turns the map to the car's heading; any other value keeps the map at
        // rotation 0.
        if (mCar.getCarposMode() == 0) {
            double dir = mCar.getCarNavPos().dir;
            Start.getInstance().MapKit().setRotation(dir);
        } else {
            Start.getInstance().MapKit().setRotation(0.0);
        }

        setCompass();
    }


    public void setCompass() {
        if (mCar == null) return;

        if ((navimode_ == 2) || mCar.isFreeMoving()) {
            mCompass.setImageResource(R.drawable.compass00);
            return;
        }


        // The compass index runs opposite to the heading and is rounded to the nearest step:
        // heading 90 gives 270/11.25+0.5 = 24.5, so index 24; heading 2 gives 358/11.25+0.5 ≈
        // 32.3, so index 32, which wraps to 0 below.
        double deg = 360.0 - mCar.getCarNavPos().dir;
        int tmp = (int)(deg / 11.25 + 0.5);

        if (tmp > 31) {
            tmp = 0;
        }

        // 32 compass images with consecutive resource ids, one per 11.25 degrees
        int resID = R.drawable.compass00 + tmp;
        mCompass.setImageResource(resID);
    }


    public void show() {
        setVisibility(View.VISIBLE);
        changeNavimode(navimode_);
    }


    public void change() {
        if (mCar == null)
            return;

        if (mCar.isFreeMoving())
            return;

        // Toggles between modes 0 and 2, and mode 1 falls back to 0; nothing changes while the car
        // is free moving.
        if (navimode_ == 0) {
            navimode_ = 2;
        } else {
            navimode_ = 0;
        }

        changeNavimode(navimode_);

    }


}
