/*
 * Drives a compass pointer from the accelerometer and magnetometer, and shows altitude and the
 * current heading in two tiles. The sensor listener computes a target heading only on every 52nd
 * reading. A Handler loop every 20 ms, running between onResume and onPause, then moves the shown
 * direction part of the way toward that target. On each pass it also updates the direction name
 * and azimuth in compassDatainfo and refreshes the tiles. onForwardClick returns the azimuth to
 * the caller.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.dordero.activitys.GPSProvider;
import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.model.CompassDatainfo;
import com.zenletia.model.TripItem;
import com.zenletia.view.CompassView;
import com.zenletia.view.TripItemViewLayout;

import zuo.biao.library.base.BaseActivity;

public class CompassActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG="CompassActivity";
    
    /**获取一个用于打开CompassActivity的Intent
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CompassActivity.class);
    }

    /**
     * Holds the heading name and azimuth. updateDirection writes them, and refreshData and
     * onForwardClick read them.
     */
    private CompassDatainfo compassDatainfo=new CompassDatainfo();
    //UI显示区
    private TripItemViewLayout tripiemview_0,tripiemview_1;
    private CompassView mPointer;
    
    //GPS
    private GPSProvider mGpsProvider;
    //指南针部分内容
    private final float MAX_ROATE_DEGREE = 1.0f;
    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    private AccelerateInterpolator mInterpolator;
    protected final Handler mHandler = new Handler();
    /**
     * mDirection is the angle currently drawn on the pointer, and mTargetDirection is the angle it
     * eases toward. Both are kept in the range 0–360 through normalizeDegree.
     */
    private float mDirection;
    private float mTargetDirection;


    /**
     * Starts as true and is set to false only in onResume. The update loop reposts itself only
     * while this is false.
     */
    private boolean mStopDrawing;

    /**
     * Counts sensor events between target updates.
     */
    private int mCount =0;
    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_activity);
        initView();
        initData();
        initEvent();
    }

   
    @Override
    public void initView() {
        //主界面控制
        tripiemview_0=(TripItemViewLayout)this.findViewById(R.id.tripiemview_0);
        tripiemview_1=(TripItemViewLayout)this.findViewById(R.id.tripiemview_1);
        mPointer=(CompassView)this.findViewById(R.id.compass_pointer);
    }

   
    @Override
    public void initData() {
        mDirection = 0.0f;
        mTargetDirection = 0.0f;
        mInterpolator = new AccelerateInterpolator();
        // The loop does not run until onResume starts it.
        mStopDrawing = true;
        mGpsProvider=GPSProvider.getInstance();
        refreshData();
    }
        /**
         * Called on every 20 ms pass of the update loop, so the altitude and heading tiles follow
         * the latest GPS and sensor values.
         */
        private void refreshData()
        {
            //海拔高度
            String[] strgd=SysUtils.getInstance().getAltitudeStr(mGpsProvider.getAltitude());
            tripiemview_0.bindView(new TripItem(this.getString(R.string.hbgd),strgd[0],strgd[1]));
            //当前目标
            tripiemview_1.bindView(new TripItem(this.getString(R.string.dqmb), compassDatainfo.getAzimuthstr(), " "));
        }
    
    
        @Override
    public void initEvent() {
        initServices();
    }
     private void initServices()
     {
            // This service must be set up here, in initEvent during onCreate, because onResume
            // uses it to register the sensors.
            mSensorManager = (SensorManager) getSystemService("sensor");
     }
 
 
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
        default:
            break;
        }
    }

    /**
     * Latest gravity and magnetic readings, plus work buffers reused on every event so no arrays
     * are created per reading.
     */
    private float[] mGData = new float[3];
    private float[] mMData = new float[3];
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    private float[] mOrientation = new float[3];
    private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event)
        {
            int type = event.sensor.getType();
            float[] data;
            // Both sensors send events to this one listener. The type decides which buffer the
            // three values are copied into.
            if (type == Sensor.TYPE_ACCELEROMETER) {
                data = mGData;
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                data = mMData;
            } else {
                // we should not be here.
                return;
            }
            for (int i = 0; i < 3; i++) {
                data[i] = event.values[i];
            }
            // getRotationMatrix returns false for unusable readings, for example while the
            // magnetic array is still all zeros before that sensor has reported. Such events are
            // ignored.
            boolean success = SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
            if (!success) {
                return;
            }
            SensorManager.getOrientation(mR, mOrientation);
            SensorManager.getInclination(mI);
            // The comparison happens before the increment. From 0, readings 1–51 are skipped and
            // the 52nd updates the target, which keeps the pointer steady.
            if(mCount++>50)
            {
                mCount=0;
                // Converts the azimuth from radians to degrees in 0–360, then negates it, so the
                // pointer turns against the device. For example, an azimuth of 90° gives a target
                // of 270.
                float   direction = (mOrientation[0] * 180 / (float) Math.PI + 360.0f) % 360.0f;  
                direction= direction * -1.0f;
                mTargetDirection = normalizeDegree(direction);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    protected Runnable mCompassViewUpdater = new Runnable() {
        public void run() {
            if (mPointer != null && !mStopDrawing) {
                if (mDirection != mTargetDirection) {

                    // calculate the short routine
                    float to = mTargetDirection;
                    // Picks the shorter way round. For example, going from 0 toward 350 becomes a
                    // move to -10 rather than +350.
                    if (to - mDirection > 180) {
                        to -= 360;
                    } else if (to - mDirection < -180) {
                        to += 360;
                    }

                    // limit the max speed to MAX_ROATE_DEGREE
                    float distance = to - mDirection;
                    // The capped distance only chooses the easing factor. AccelerateInterpolator
                    // squares its input, so each pass moves 16% of the remaining gap when the gap
                    // is over 1°, otherwise 9%. For example, from 0 toward -10 the next value is
                    // normalizeDegree(-1.6), which is 358.4.
                    if (Math.abs(distance) > MAX_ROATE_DEGREE) {
                        distance = distance > 0 ? MAX_ROATE_DEGREE : (-1.0f * MAX_ROATE_DEGREE);
                    }

                    // need to slow down if the distance is short
                    mDirection = normalizeDegree(mDirection
                            + ((to - mDirection) * mInterpolator.getInterpolation(Math
                                    .abs(distance) > MAX_ROATE_DEGREE ? 0.4f : 0.3f)));
                    mPointer.updateDirection(mDirection);
                }

                // Runs on every pass, even when the pointer has not moved.
                updateDirection();
                refreshData();
                // Re-posting at the end makes this a 20 ms loop. It ends on the first run after
                // onPause sets mStopDrawing.
                mHandler.postDelayed(mCompassViewUpdater, 20);
            }
        }
    };
     
       @Override
    public void onForwardClick(View v) {
            intent=new Intent();
            // Returns the last azimuth set by updateDirection, in whole degrees from 0 to 359.
            intent.putExtra(RESULT_VALUE, this.compassDatainfo.getAzimuth());//将事件告诉回调接口
            setResult(RESULT_OK, intent);
            exitAnim=R.anim.left_push_out;
            finish();
    }

    public void onResume() {
        super.onResume();
        // Both sensors use the same listener at game rate, and the draw loop restarts here.
        // onPause undoes both.
        Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorManager.registerListener(mOrientationSensorEventListener, gsensor,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mOrientationSensorEventListener, msensor,
                SensorManager.SENSOR_DELAY_GAME);
        mStopDrawing = false;
        mHandler.removeCallbacks(mCompassViewUpdater);
        mHandler.postDelayed(mCompassViewUpdater, 20);
    }

    public void onPause()
    {
        super.onPause();
        mStopDrawing = true;
        mSensorManager.unregisterListener(mOrientationSensorEventListener);
    }

    public void onDestroy() {
        super.onDestroy();
    }


    private void updateDirection() {
        // Negating the target again gives back the device heading. For example, a target of 270
        // becomes 90.
        float direction = mTargetDirection * -1.0f;
        direction = normalizeDegree(direction);
        if (direction > 22.5 && direction < 157.5) {
            // east
            compassDatainfo.setDirname("东");
        } else if (direction > 202.5 && direction < 337.5) {
            // west
            compassDatainfo.setDirname("西");
        }
        // North and south are checked after east and west, so they win where the ranges overlap.
        // For example, 135 is set to "南", not "东". Headings near 90 or 270 keep east or west.
        if (direction > 112.5 && direction < 247.5) {
            // south
            compassDatainfo.setDirname("南");
        } else if (direction < 67.5 || direction > 292.5) {
            // north
            compassDatainfo.setDirname("北");
        }
        compassDatainfo.setAzimuth((int)direction);
    }

    /**
     * Speed is converted from m/s to km/h. Southern and western values are passed as positive
     * numbers with the matching hemisphere text.
     */
    private void updateLocation(Location location) {
        if (location == null) {
            showShortToast(R.string.getting_location);
        } else {
            StringBuilder sb = new StringBuilder();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
           
            
            compassDatainfo.setCurrentvel(location.getSpeed()*3.6f);
            
            if (latitude >= 0.0f) {
                sb.append(getString(R.string.location_north, getLocationString(latitude)));
            } else {
                sb.append(getString(R.string.location_south, getLocationString(-1.0 * latitude)));
            }

            sb.append("    ");

            if (longitude >= 0.0f) {
                sb.append(getString(R.string.location_east, getLocationString(longitude)));
            } else {
                sb.append(getString(R.string.location_west, getLocationString(-1.0 * longitude)));
            }
            showShortToast(sb.toString());
        }
    }

    private String getLocationString(double input) {
        int degree = (int) input;
        double remain = input - degree;
        // The fraction of a degree becomes whole seconds, which are then split into minutes and
        // seconds. For example, 31.5 gives 1800 seconds, so the result is 31°30'0".
        int minute = (int) (remain * 3600);
        int second = minute%60;
        minute = minute/60;
        return String.valueOf(degree) + "°" + String.valueOf(minute) + "'"
                + String.valueOf(second)+"\"";
    }

    /**
     * Adding 720 keeps inputs from -720 upward non-negative before the remainder. For example, -90
     * becomes 270.
     */
    private float normalizeDegree(float degree) {
        return (degree + 720) % 360;
    }
    
    
    
    @Override
    public Activity getActivity() {
        return null;
    }
    
     public static final String RESULT_VALUE = "RESULT_VALUE";
    
}
