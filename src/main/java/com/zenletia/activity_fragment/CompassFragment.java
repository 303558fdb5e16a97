/*
 * Runs a compass screen that turns accelerometer and magnetometer readings, or the GPS course,
 * into a smoothed needle angle and shows four configurable data slots beside it. The sensor
 * listener writes a negated heading into mTargetDirection about once per 52 events. A runnable on
 * mHandler runs every 20 ms between onResume and onPause, easing mDirection toward that target,
 * redrawing the needle and refreshing the slots. A looping calibration animation is shown once,
 * until a flag is stored through SystemCenter. Clicking a slot opens ChangeDataTypeActivity, and
 * onActivityResult writes the chosen data type back to the shared TripDatainfo and saves it.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.dordero.activitys.GPSProvider;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.manager.SystemCenter;
import com.zenletia.model.CompassDatainfo;
import com.zenletia.model.CourseInfo;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.model.TripDatainfo;
import com.zenletia.model.TripItem;
import com.zenletia.view.CompassView;
import com.zenletia.view.TripItemViewLayout;

import zuo.biao.library.base.BaseFragment;

public class CompassFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = "CompassFragment";

    public static CompassFragment createInstance() {
        return new CompassFragment();
    }

    /**
     * Picks the layout from the 240x320 screen flag, then calls initView, initData and initEvent
     * in that order. The order matters: initData's refreshData binds into the slot views that
     * initView looks up, and onResume needs the SensorManager that initEvent obtains.
     */
    @Override
    public View onCreateView(LayoutInflater holder, ViewGroup parent, Bundle savedinstance) {
        super.onCreateView(holder, parent, savedinstance);
        if (SysUtils.getInstance().is240x320)
            setContentView(R.layout.compass_fragment_240x320);
        else
            setContentView(R.layout.compass_fragment);

        initView();
        initData();
        initEvent();
        return view;
    }


    /**
     * Slot views, kept parallel to LL_CTRL: index i is layout id LL_CTRL[i] and data-type entry
     * DATATYPE_INDEXS_COMPASS[i]. It is also the request code used for that slot in onClick.
     */
    private TripItemViewLayout[] tripiemview = new TripItemViewLayout[4];
    private int[] LL_CTRL = new int[]{
            R.id.tripiemview_0,
            R.id.tripiemview_1,
            R.id.tripiemview_2,
            R.id.tripiemview_3
    };
    private AnimationDrawable mAnimationDrawable = null;
    private View view_calibration;

    /**
     * The seven animation frames are found by resource name, calibration1 to calibration7, and
     * shown 100 ms each in a loop, so one cycle takes 700 ms. The calibration view and animation
     * must exist before doCalibration runs, which is why that check comes last.
     */
    @Override
    public void initView() {
        for (int i = 0; i < LL_CTRL.length; i++) {
            tripiemview[i] = (TripItemViewLayout) findViewById(LL_CTRL[i]);
        }

        mPointer = (CompassView) findViewById(R.id.compass_pointer);
        mPointer2 = (CompassView) findViewById(R.id.compass_pointer2);
        mPointer2.setVisibility(View.GONE);

        view_calibration = findViewById(R.id.view_calibration);
        mAnimationDrawable = new AnimationDrawable();
        for (int i = 1; i <= 7; i++) {
            int resId = getResources().getIdentifier("calibration" + i, "drawable", getContext().getPackageName());
            mAnimationDrawable.addFrame(getResources().getDrawable(resId), 100);
        }
        mAnimationDrawable.setOneShot(false);
        view_calibration.setBackgroundDrawable(mAnimationDrawable);

        if (needCalibration()) {
            doCalibration();
        }
    }

    /**
     * refreshData raises this count on every call while it is zero or more, so the animation lasts
     * 51 calls (about one second at the 20 ms tick) and then calibrationOver resets it to -1.
     */
    int _calibration = -1; //<0 没进行校准， >=0 表示校准计数

    /**
     * Starts the visible calibration phase and at once stores the flag through setCalibration. As
     * a result needCalibration returns false from then on, and the animation appears only the
     * first time.
     */
    void doCalibration() {
        _calibration = 0;
        mAnimationDrawable.start();
        view_calibration.setVisibility(View.VISIBLE);
        setCalibration();
    }

    void calibrationOver() {
        _calibration = -1;
        mAnimationDrawable.stop();
        view_calibration.setVisibility(View.GONE);
    }

    private static final String Calibration = "Calibration";
    /**
     * Calibration is needed only while no system-info record under the key "Calibration" exists.
     * Its stored value is never read.
     */
    private boolean needCalibration() {
        SystemAllInfo sysinfo = SystemCenter.getInstance().getSysInfo(Calibration);
        return sysinfo == null;//true 需要校准
    }

    /**
     * Saves a record only when none exists, so calling it again does not create duplicates.
     */
    private void setCalibration() {
        SystemAllInfo sys = SystemCenter.getInstance().getSysInfo(Calibration);
        if (sys == null) {
            sys = new SystemAllInfo(null, Calibration, "T");
            SystemCenter.getInstance().saveSysInfo(sys);
        }
    }

    private CompassDatainfo compassDatainfo = new CompassDatainfo();
    /**
     * Caps the step size in the updater's clamp, in degrees.
     */
    private final float MAX_ROATE_DEGREE = 1.0f;
    private TripDatainfo mTripDatainfo;

    /**
     * mStopDrawing starts true, so the updater stays idle until onResume clears it. The
     * TripDatainfo is the shared instance from TripDataFileHandle, so index changes made here are
     * seen wherever that object is used.
     */
    @Override
    public void initData() {
        mDirection = 0;
        mTargetDirection = 0.0f;
        mInterpolator = new AccelerateInterpolator();
        mStopDrawing = true;
        mGpsProvider = GPSProvider.getInstance();

        mTripDatainfo = TripDataFileHandle.getInstance().mTripDatainfo;
        refreshData();
    }

    /**
     * Called from initData, from every updater tick and after a data-type change, so it also
     * serves as the calibration timer. The count ends the animation on the 51st call after
     * doCalibration.
     */
    private void refreshData() {
        if (_calibration >= 0) {
            _calibration++;
            if (_calibration > 50) {
                calibrationOver();
            }
        }

        // Each slot reads its data-type index. An index outside DATATYPE_NAMES leaves that slot's
        // previous content untouched. Index 17 shows the dqmb label with the azimuth text from
        // compassDatainfo. Index 16 shows the type name with the direction name from
        // Utils.getDirName of the azimuth. Every other index shows the two strings from
        // getInfoForCompass.
        for (int i = 0; i < LL_CTRL.length; i++) {
            int idx = mTripDatainfo.DATATYPE_INDEXS_COMPASS[i];
            if (idx < 0 || idx >= TripDatainfo.DATATYPE_NAMES.length)
                continue;

            String type = TripDatainfo.DATATYPE_NAMES[idx];
            String[] s = mTripDatainfo.getInfoForCompass(idx);

            if (idx == 17) {
                tripiemview[i].bindView(new TripItem(getString(R.string.dqmb), compassDatainfo.getAzimuthstr(), " "));
            } else if(idx == 16){
                tripiemview[i].bindView(new TripItem(type,Utils.getDirName(compassDatainfo.getAzimuth()), " "));
            } else {
                tripiemview[i].bindView(new TripItem(type, s[0], s[1]));
            }
        }
    }

    /**
     * Also obtains the SensorManager that onResume and onPause use to register and unregister the
     * listener.
     */
    @Override
    public void initEvent() {
        for (int i = 0; i < tripiemview.length; i++) {
            tripiemview[i].setOnClickListener(this);
        }

        initServices();
    }

    private SensorManager mSensorManager;

    private void initServices() {
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    private float[] r = new float[9];
    private float[] values = new float[3];
    private float[] gravity = null;
    private float[] geomagnetic = null;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (gravity != null && geomagnetic != null) {
                boolean success = SensorManager.getRotationMatrix(r, null, gravity, geomagnetic);
                if (success) {
                    SensorManager.getOrientation(r, values);
                    float azimuth = (float) ((360.0 + (values[0] * 180 / Math.PI)) % 360);
                    float direction = 0;
                    double speed =  GPSProvider.getInstance().getSpeed() * 3.6;
                    double lpvel = CourseInfo.getInstance().getLpvel();
                    if (speed>lpvel) {
                        direction = GPSProvider.getInstance().getDirection();
                    } else {
                        direction = azimuth;
                    }
                    direction = -1 * direction;
                    direction = normalizeDegree(direction);
                    mTargetDirection = direction;
                }
            }
        }
    };

    /**
     * Passes the slot's current data-type index to the chooser and uses the slot number i (0 to 3)
     * as the request code, which onActivityResult reads back as the slot to update.
     */
    @Override
    public void onClick(View view) {
        for (int i = 0; i < LL_CTRL.length; i++) {
            if (view.getId() == LL_CTRL[i]) {
                toActivity(ChangeDataTypeActivity.createIntent(getContext(), mTripDatainfo.DATATYPE_INDEXS_COMPASS[i]), i);
                return;
            }
        }
    }

    protected final Handler mHandler = new Handler();
    /**
     * Each tick moves mDirection part of the way toward mTargetDirection, updates the summary in
     * compassDatainfo and the slots, then reposts itself after 20 ms. The loop ends at the first
     * tick after onPause sets mStopDrawing, because nothing is reposted then.
     */
    protected Runnable mCompassViewUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPointer != null && !mStopDrawing) {
                if (mDirection != mTargetDirection) {
                    // calculate the short routine
                    float to = mTargetDirection;
                    if (to - mDirection > 180) {
                        to -= 360;
                    } else if (to - mDirection < -180) {
                        to += 360;
                    }
                    float diff = to - mDirection;
                    if (Math.abs(diff) > MAX_ROATE_DEGREE) {
                        if (diff > 0) diff = MAX_ROATE_DEGREE;
                        else
                            diff = -MAX_ROATE_DEGREE;
                    }
                    // diff has already been clamped to at most MAX_ROATE_DEGREE, so this
                    // comparison always yields 0.3. AccelerateInterpolator with its default factor
                    // returns t*t, which gives 0.09. Each tick therefore closes 9% of the
                    // unclamped gap. In the example, 350 + 20*0.09 gives 351.8.
                    float buttery = Math.abs(diff) > MAX_ROATE_DEGREE ? 0.4f : 0.3f;
                    mDirection = normalizeDegree(mDirection + ((to - mDirection) * mInterpolator.getInterpolation(buttery)));

                    mPointer.updateDirection(mDirection);

                    // While a route exists, the second needle is set to mDirection plus the value
                    // MapKit.getDirection3 returns for the current position and the first
                    // navigation destination. The position is first converted with wgs84togcj02.
                    // Without a route the second needle is hidden. This only updates while the
                    // main needle is still moving.
                    if (Start.getInstance().isHavePath()) {
                        mPointer2.setVisibility(View.VISIBLE);
                        LonLat ll = SysUtils.getInstance().getLL();
                        ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
                        double lon = Start.getInstance().MapKit().mNavDest[0].pos.lon;
                        double lat = Start.getInstance().MapKit().mNavDest[0].pos.lat;
                        double dir = Start.getInstance().MapKit().getDirection3(ll, new LonLat(lon, lat));
                        mPointer2.updateDirection((float) (mDirection + dir));
                    } else {
                        mPointer2.setVisibility(View.GONE);
                    }

                }

                updateDirection();
                refreshData();

                mHandler.postDelayed(mCompassViewUpdater, 20);
            }
        }
    };

    /**
     * Registers one listener for both sensors, clears the stop flag and starts the 20 ms update
     * loop. Each resume starts a fresh loop, because onPause lets the previous one end.
     */
    @Override
    public void onResume() {
        super.onResume();

        Sensor sensor1 = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor sensor2 = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorManager.registerListener(mOrientationSensorEventListener, sensor1, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mOrientationSensorEventListener, sensor2, SensorManager.SENSOR_DELAY_GAME);
        mStopDrawing = false;
        mHandler.postDelayed(mCompassViewUpdater, 20);
    }

    /**
     * Setting mStopDrawing and removing the pending tick end the update loop. Unregistering stops
     * writes to mTargetDirection while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        mStopDrawing = true;
        mHandler.removeCallbacks(mCompassViewUpdater);
        mSensorManager.unregisterListener(mOrientationSensorEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private CompassView mPointer;
    private CompassView mPointer2;
    /**
     * Angle currently drawn, in [0, 360). It follows mTargetDirection gradually.
     */
    private float mDirection;
    /**
     * Negated heading in [0, 360), written by the sensor listener and read by the updater and
     * updateDirection.
     */
    private float mTargetDirection;
    private AccelerateInterpolator mInterpolator;
    private boolean mStopDrawing;
    private GPSProvider mGpsProvider;


    /**
     * Negating mTargetDirection again recovers the heading. For example, a stored 270 gives 90.
     * The north/south test runs after east/west and overwrites it where the sectors overlap. So
     * 130 ends as south, 100 stays east, and 20 is north. A value exactly on a boundary, such as
     * 22.5, sets only the label from the test it passes, and the azimuth is stored truncated to
     * 0..359.
     */
    private void updateDirection() {
        float direction = mTargetDirection * -1.0f; //For compass direction
        direction = normalizeDegree(direction);

        if (direction > 22.5f && direction < 157.5f) {
            compassDatainfo.setDirname("东");
        } else if (direction > 202.5f && direction < 337.5f) {
            compassDatainfo.setDirname("西");
        }

        if (direction > 112.5f && direction < 247.5f) {
            compassDatainfo.setDirname("南");
        } else if (direction < 67.5 || direction > 292.5f) {
            compassDatainfo.setDirname("北");
        }
        compassDatainfo.setAzimuth((int) direction); //0~359
    }

    private void updateLocation(final Location location) {
        if (location == null) {
            showShortToast(R.string.getting_location);
            return;
        }

        StringBuilder sb = new StringBuilder();
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        compassDatainfo.setCurrentvel(location.getSpeed() * 3.6f);//m/s->km/h

        if (latitude >= 0d) {
            sb.append(getString(R.string.location_north, getLocationString(latitude)));
        } else {
            sb.append(getString(R.string.location_south, getLocationString(latitude * -1)));
        }

        sb.append("    ");
        if (longitude >= 0d) {
            sb.append(getString(R.string.location_east, getLocationString(longitude)));
        } else {
            sb.append(getString(R.string.location_west, getLocationString(longitude * -1)));
        }

        showShortToast(sb.toString());
    }

    private String getLocationString(final double input) {
        int degree = (int) input;
        int tmp = (int) ((input - degree) * 3600);
        int minute = tmp / 60;
        int second = tmp % 60;

        return String.valueOf(degree) + "°" + String.valueOf(minute) + "'" + String.valueOf(second) + "\"";
    }

    /**
     * Latest raw readings of each sensor, overwritten in place for every event. mR and mI are
     * 16-element arrays, the 4x4 form that SensorManager.getRotationMatrix accepts.
     */
    private float[] mGData = new float[3];
    private float[] mMData = new float[3];
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    private float[] mOrientation = new float[3];
    private int mCount;

    private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] data;
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    data = mGData;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    data = mMData;
                    break;
                default:
                    return;
            }
            for (int i = 0; i < 3; i++) {
                data[i] = event.values[i];
            }
            SensorManager.getRotationMatrix(mR, mI, mGData, mMData);

            SensorManager.getOrientation(mR, mOrientation);
            SensorManager.getInclination(mI);
            // the target direction is only refreshed every 50 sensor events
            if (mCount++ > 50) {
                mCount = 0;
                // Converts the azimuth from radians to [0, 360). For example, -pi/2 gives -90 and
                // then (360 - 90) % 360 = 270. CourseInfo decides, from the GPS speed times 3.6,
                // whether the GPS course replaces this sensor heading.
                float direction = mOrientation[0] * (180f / (float) Math.PI);

                direction = (360f + direction) % 360;
                float tmpDir = direction;
                if(CourseInfo.getInstance().isUseGpsdir(GPSProvider.getInstance().getSpeed() * 3.6f)){
                    direction = GPSProvider.getInstance().getDirection();
                } else {
                    direction = tmpDir;
                }
                // Stores the heading negated and normalized. For example, heading 90 is stored as
                // 270. Both the needle updater and updateDirection expect that form.
                direction = -1 * direction;
                direction = normalizeDegree(direction);
                mTargetDirection = direction;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Adding 720 before the remainder maps any input above -720 into [0, 360). For example, -30
     * becomes 690 % 360 = 330.
     */
    private float normalizeDegree(float degree) {
        return (degree + 720) % 360;
    }


    /**
     * On RESULT_OK the slots are only redrawn. For any other result with a request code from 0 to
     * 7, the result code itself is taken as the new data-type index for that slot, saved to the
     * trip data file, and the slots are redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            refreshData();
        } else if (requestCode >= 0 && requestCode < 8) {
            mTripDatainfo.DATATYPE_INDEXS_COMPASS[requestCode] = resultCode;
            TripDataFileHandle.getInstance().save();
            refreshData();
        }
    }

    boolean _isFirst = true;

    /**
     * Only the first call has any effect. It makes the four slots focusable and moves focus to the
     * first one.
     */
    public void setFoucseCtrl() {
        if (!_isFirst) {
            return;
        }

        _isFirst = false;

        for (int i = 0; i < LL_CTRL.length; i++) {
            findViewById(LL_CTRL[i]).setFocusable(true);
        }
        findViewById(LL_CTRL[0]).requestFocus();
    }
}
