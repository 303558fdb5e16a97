/*
 * Shows a planned route before the trip starts: the start and destination names, a turn-by-turn
 * list, the total distance and estimated time, and a map view that can be swapped with the list.
 * All route state lives in the shared Start.getInstance().MapKit() object, which holds the start,
 * the destinations and the route options. initAll reads that state and rebuilds the screen, and it
 * runs again after every re-route. Switching between car and walking asks for confirmation and
 * then posts 602 to mHandler. onRoute routes on a worker thread and posts 601 when done, so
 * onFinishRoute can refresh the screen on the main thread. The exit buttons hand result codes back
 * to the caller, and onSaveRoute stores the current route through RoutePlanDataHandle.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.TurnAdapter;
import com.dordero.model.BaseTurn;
import com.dordero.model.HistoryData;
import com.dordero.model.LonLat;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.SortByDistance;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.model.TurnItem;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.MapView;
import com.dordero.view.ZoomView;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Takes the route already planned in the map kit; from the intent it reads only the optional
 * noTurnLimit flag.
 */
public class NewRouteInfoActivity extends Activity
{

    RadioGroup mGroupRouteMethod;
    RadioButton mRadioCar, mRadioWalk;

    /**
     * Rows of the turn list. It always has one more row than mTurnPosList, because setTurnList
     * appends a final arrival row that has no position.
     */
    private List<TurnItem> mTurnList;
    private ListView mRInfoListview;
    private TurnAdapter mTurnAdapter;

    private TextView mDistance;
    private TextView mAlltime;
    private TextView mStartT;
    private TextView mDestT;
    private MapView mMapView = null;
    private ZoomView mZoom = null;
    private FrameLayout mMapctrl = null;
    private TextView mScale = null;
    /**
     * Car marker drawn by mMapView; onCreate places it at the saved preview coordinates.
     */
    protected Car mCar = new Car();

    /**
     * Positions of the turns in iterator order. Index i matches row i of mTurnList, which lets
     * onTurnPos turn a clicked row into a map centre.
     */
    private ArrayList<LonLat> mTurnPosList = new ArrayList<LonLat>();

    private int startindex = 0;
    /**
     * Progress dialog for a running re-route. onFinishRoute sets it back to null, and that null is
     * also what stops the progress timer.
     */
    private ProgressDialog mPB = null;
    /**
     * True from the moment onRoute shows its dialog until onFinishRoute runs. While set, it blocks
     * a second routing request and both mode buttons.
     */
    private boolean mIsRouting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newroute_info);

        mStartT = (TextView) findViewById(R.id.id_routeinfo_start);
        mDestT = (TextView) findViewById(R.id.id_routeinfo_dest);
        mRInfoListview = (ListView) findViewById(R.id.lv_routeinfo_list);
        mRInfoListview.setVerticalScrollBarEnabled(false);
        mDistance = (TextView) findViewById(R.id.id_routeinfo_allinfo);
        mAlltime = (TextView) findViewById(R.id.id_routeinfo_alltime);

        mMapctrl = (FrameLayout) findViewById(R.id.id_mapctrl);
        mMapView = (MapView) findViewById(R.id.id_mapview);
        mZoom = (ZoomView) findViewById(R.id.id_zoomview);
        mScale = (TextView) findViewById(R.id.id_map_scalebar);
        mScale.setText(Start.getInstance().MapKit().getScaleString());

        mGroupRouteMethod = (RadioGroup) findViewById(R.id.radioGroupRouteMethod);
        mRadioCar = (RadioButton) findViewById(R.id.radioCar);
        mRadioWalk = (RadioButton) findViewById(R.id.radioWalk);

        // The car is put at the saved preview coordinates with full signal, so the map has a car
        // position to draw around.
        double lon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
        double lat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;

        NavFrameSDK.NavPosition curpos = mCar.getCarNavPos();
        curpos.pos.lon = lon;
        curpos.pos.lat = lat;
        curpos.signal = 100;

        mCar.setCarNavPos(curpos);
        mCar.setFreeMoving(true);

        // The car must be attached before initAll, because its selectMode(true) redraws the map.
        mMapView.setCar(mCar);

        initAll();

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // The optional noTurnLimit extra only shows a warning dialog with a single dismiss
            // button; the route and the list are unchanged.
            boolean bNoTurnLimit = bundle.getBoolean("noTurnLimit", false);
            if (bNoTurnLimit)
            {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dlg_title))
                        .setMessage("此路线部分目的地无法开车到达，请注意交通标志行驶! ")
                        .setPositiveButton("确认", null).show();
            }
        }
    }

    /**
     * Rebuilds everything on screen from the map kit's current route state: the mode radio, the
     * start and destination labels, the turn list and the totals. It ends by switching to map
     * mode. It runs in onCreate and again after each re-route, so every step must survive being
     * repeated.
     */
    private void initAll()
    {
        setRouteRadio(Start.getInstance().MapKit().isCarRouteOption());

        String strStart = "";
        String strDest = "";

        // An empty start name falls back in two ways. A start longitude of exactly 0 means the
        // current position. Otherwise the nearest POI name is used, or failing that the
        // coordinates as floats, e.g. "116.39 39.9".
        strStart = Start.getInstance().MapKit().mNavStart.name;
        if (strStart == null || strStart.length() == 0)
        {
            if (Start.getInstance().MapKit().mNavStart.pos.lon == 0)
                strStart = getString(R.string.the_current_position);
            else
            {
                LonLat startLonLat = new LonLat(
                        Start.getInstance().MapKit().mNavStart.pos.lon,
                        Start.getInstance().MapKit().mNavStart.pos.lat);

                // The lookup result is kept in the map kit's mTipPoiList field, replacing whatever
                // that field held before.
                Start.getInstance().MapKit().mTipPoiList = Start.getInstance()
                        .MapKit()
                        .getNearPoi(startLonLat, false);
                if (Start.getInstance().MapKit().mTipPoiList.size() > 0)
                    strStart = Start.getInstance().MapKit().mTipPoiList.get(0).name;
                else
                    strStart = (float) startLonLat.GetLon() + " "
                            + (float) startLonLat.GetLat();
            }
        }
        // Newlines are flattened so that each name label stays on one line.
        strStart = strStart.replace("\n", " ");
        mStartT.setText(strStart);

        // Only the last mNavDest entry is shown; when the destination array is null, the label
        // stays empty.
        if (Start.getInstance().MapKit().mNavDest != null)
        {
            int count = Start.getInstance().MapKit().mNavDest.length - 1;
            strDest = Start.getInstance().MapKit().mNavDest[count].name;
        }

        strDest = strDest.replace("\n", " ");
        mDestT.setText(strDest);

        // The list and adapter are created only once. Later calls reuse the same list, so the
        // adapter keeps pointing at the list that setTurnList refills in place.
        if (mTurnList == null)
            mTurnList = new ArrayList<TurnItem>();
        if (mTurnAdapter == null)
            mTurnAdapter = new TurnAdapter(this);

        mTurnAdapter.setDataList(mTurnList);
        mRInfoListview.setAdapter(mTurnAdapter);

        mRInfoListview
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id)
                    {
                        onTurnPos(position);
                    }
                });

        // Fills mTurnList, mTurnPosList and the distance and time labels together.
        setTurnList();

        // Always ends in map mode, so a finished re-route also brings the user back to the
        // full-path map.
        selectMode(true);
    }

    /**
     * Checks exactly one of the two mode buttons. It is used both to show the map kit's option and
     * to undo a mode tap the user declined.
     */
    private void setRouteRadio(boolean bCar)
    {
        if (bCar)
        {
            mRadioCar.setChecked(true);
            mRadioWalk.setChecked(false);
        }
        else
        {
            mRadioCar.setChecked(false);
            mRadioWalk.setChecked(true);
        }
    }

    /**
     * Clamps the clicked row into mTurnPosList, which matters for the arrival row: with 3 turns
     * there are 4 rows and 3 positions, so tapping row 3 centres on position 2. Does nothing when
     * there are no turn positions.
     */
    protected void onTurnPos(int position)
    {
        int nRoutepointsSize = mTurnPosList.size();
        if (nRoutepointsSize < 1)
            return;

        int go = position;
        if (go < 0)
            go = 0;
        if (go >= nRoutepointsSize)
            go = nRoutepointsSize - 1;

        // Opens NaviActivity with request code 3, passing the turn's coordinates and a showOnmap
        // flag as extras.
        Intent intent = new Intent(this, NaviActivity.class);
        intent.putExtra("mapcenterlon", mTurnPosList.get(go).GetLon());
        intent.putExtra("mapcenterlat", mTurnPosList.get(go).GetLat());
        intent.putExtra("showOnmap", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Ignores the tap when Utils.isFastDoubleClick reports a rapid repeat; otherwise it returns
     * result code 108 to the caller and closes.
     */
    public void onClickedSimu(View v)
    {
        if (Utils.isFastDoubleClick())
        {
            return;
        }
        setResult(108);
        finish();
    }

    /**
     * Same pattern as onClickedSimu, but it returns result code 109.
     */
    public void onClickedNavi(View v)
    {
        if (Utils.isFastDoubleClick())
        {
            return;
        }
        setResult(109);
        finish();
    }

    protected void showHint(String strString)
    {
        Toast.makeText(this, strString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the start plus all destinations as one route plan. A missing start, or one with
     * longitude 0, is replaced by a current-position entry built from the preview settings and the
     * map centre, and a hint tells the user so.
     */
    public void onSaveRoute(View v)
    {
        if (Utils.isFastDoubleClick())
        {
            return;
        }

        // The start the route was planned from, as the destinations below come from mNavDest;
        // the planner's own start was cleared when it handed the plan over.
        NavFrameSDK.NavStart navStart = Start.getInstance().MapKit().mNavStart;
        HistoryData start = new HistoryData();
        start.lon = navStart.pos.lon;
        start.lat = navStart.pos.lat;
        start.name = navStart.name;
        start.countryID = "CN";
        if (start == null || start.lon == 0)
        {
            showHint(getString(R.string.routemanager_select_curpos_start));

            start = new HistoryData();

            double lon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
            double lat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;

            start.lon = lon;
            start.lat = lat;
            start.name = getString(R.string.the_current_position);

            start.setLl(Start.getInstance().MapKit().getMapCenter());
            start.setName(getString(R.string.the_current_position));

            RoutePlanDataHandle.getInstance().setStart(start);
        }

        // Destinations are first copied from the map kit's mNavDest, so the saved plan matches the
        // route on screen. An empty result stops the save with a hint.
        RoutePlanDataHandle.getInstance().setDestsfromNavDest();
        ArrayList<HistoryData> dests = RoutePlanDataHandle.getInstance()
                .getDests();
        int ndestSize = dests.size();

        if (ndestSize <= 0)
        {
            showHint(getString(R.string.routemanagement_requires_at_least_one_destination));
            return;
        }

        ArrayList<HistoryData> planData = new ArrayList<HistoryData>();

        // A start still named as the current position is renamed after the nearest POI: the nearby
        // list is sorted with SortByDistance and the first name is taken. With no POIs, the name
        // is left as it is.
        String startName = start.getName();
        if (getString(R.string.the_current_position).equals(startName))
        {
            ArrayList<NavFrameSDK.POIDescription> poiList = Start.getInstance().MapKit()
                    .getNearPoi(start.getLl(), false);
            if (poiList != null && poiList.size() > 0)
            {
                Collections.sort(poiList, new SortByDistance());
                start.setName(poiList.get(0).name);
            }
        }

        // The order is kept: the start is element 0 and the destinations follow in their route
        // order.
        planData.add(start);

        for (int i = 0; i < ndestSize; i++)
        {
            planData.add(dests.get(i));
        }

        // The store is opened with load, written with addRoutePlan and closed again. Only a
        // successful write shows the saved hint; a failed one shows nothing.
        RoutePlanDataHandle.getInstance().load(this);
        boolean bSaveSucceed = RoutePlanDataHandle.getInstance().addRoutePlan(
                planData, null);
        RoutePlanDataHandle.getInstance().close();

        if (bSaveSucceed)
            showHint(getString(R.string.routemanagement_has_been_saved));
    }

    public void onZoomIn(View v)
    {
        Start.getInstance().MapKit().onZoomIn();
        updateMapView();
    }

    public void onZoomOut(View v)
    {
        Start.getInstance().MapKit().onZoomOut();
        updateMapView();
    }

    /**
     * Redraws the map and refreshes the scale label. It runs after every zoom, every touch move or
     * release and every full-path fit, so the label stays in step with the map.
     */
    private void updateMapView()
    {
        mMapView.invalidate();
        mScale.setText(Start.getInstance().MapKit().getScaleString());
    }

    /**
     * Walks the map kit's turn iterator: prepareTurnAndGuid starts it, each nextTurnAndGuid call
     * yields one turn until it returns false, and finishTurnAndGuid ends it. If prepare fails, the
     * method returns early, leaving the list and the totals untouched.
     */
    protected void setTurnList()
    {
        String strDistance = "";
        String toRoadName = "";
        String strTime = "";
        int length = 0;
        int iconid = 0;
        boolean bIterating = false;

        try
        {
            if (!Start.getInstance().MapKit().prepareTurnAndGuid())
            {
                return;
            }
            bIterating = true;

            startindex = 0;

            if (mTurnList != null && !mTurnList.isEmpty())
                mTurnList.clear();

            mTurnPosList.clear();

            while (true)
            {
                // Fresh SDK objects are created on every pass, because nextTurnAndGuid fills the
                // objects it is given.
                NavFrameSDK.TurnInfo turnInfo = NavFrameSDK.getInstance().new TurnInfo();
                NavFrameSDK.GuideInfo guideInfo = NavFrameSDK.getInstance().new GuideInfo();
                NavFrameSDK.CLonLat pos = NavFrameSDK.getInstance().new CLonLat();

                if (!Start.getInstance().MapKit()
                        .nextTurnAndGuid(turnInfo, guideInfo, pos))
                {
                    Start.getInstance().MapKit().finishTurnAndGuid();
                    bIterating = false;
                    modifyLastTurn();
                    break;
                }

                LonLat turnpos = new LonLat(pos.lon, pos.lat);
                mTurnPosList.add(turnpos);

                strDistance = Start.getInstance().MapKit()
                        .getDistanceString((int) guideInfo.distanceToTurn);
                // length adds up every distanceToTurn, so it ends as the distance to the last
                // turn; legs of 300, 1200 and 500 metres give 2000.
                length = length + (int) guideInfo.distanceToTurn;

                // each entry shows the road and icon reached by the previous turn
                TurnItem subTr = new BaseTurn(toRoadName, iconid, strDistance);
                mTurnList.add(subTr);

                // The icon and road name are held for the next row. A road name that is empty
                // after dots become spaces shows as the no-name string.
                iconid = getListIconId(turnInfo);
                toRoadName = turnInfo.toRoadName.replace(".", " ");

                if (toRoadName.length() < 1)
                {
                    toRoadName = getString(R.string.routeinfo_noname);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (bIterating)
            {
                Start.getInstance().MapKit().finishTurnAndGuid();
                modifyLastTurn();
            }
        }

        // The totals use the summed length. getTotalTime receives no turns and no city distance,
        // so the whole route is timed at the 40 km/h rate.
        strDistance = Start.getInstance().MapKit().getDistanceString(length);
        strTime = getTotalTime(length, 0, 0, 80, 40);

        setTotal(strDistance, strTime);
    }

    private String setNameforMetroEnd(String naString)
    {
        String toname = "";
        if (naString == null)
            return "";

        if (naString.contains("，"))
        {
            String[] splits = naString.split("，");
            toname = splits[0].replace("到达", "");
        }

        LonLat beforelonlat = new LonLat();

        if (Start.getInstance().MapKit().mNavDest != null
                && Start.getInstance().MapKit().mNavDest.length > 0)
        {
            beforelonlat.SetLonLat(
                    Start.getInstance().MapKit().mNavDest[0].pos.lon,
                    Start.getInstance().MapKit().mNavDest[0].pos.lat);
        }

        return toname;
    }

    private void setTotal(String strDistance, String strTime)
    {
        mDistance.setText("总距离:" + strDistance);
        mAlltime.setText("总时间: " + strTime);
    }

    /**
     * Estimates travel seconds from metres. The city part runs at cityspeed and the rest at
     * remotespeed, and totalturn/11 seconds are added before the result is formatted. Both speeds
     * must be at least 4 km/h, or they truncate to 0 and the division throws ArithmeticException.
     */
    private String getTotalTime(int total, int totalturn,
            int distanceInCity, int cityspeed, int remotespeed)
    {
        // speeds are given in km/h, converted to m/s
        cityspeed = cityspeed * 1000 / 3600;
        remotespeed = remotespeed * 1000 / 3600;
        long time = 0;
        // Integer maths throughout: 80 km/h becomes 22 m/s and 40 becomes 11, so 11000 m with no
        // city part gives 11000/11 = 1000 seconds.
        if (distanceInCity <= total)
            time = (distanceInCity) / cityspeed
                    + (total - (distanceInCity)) / remotespeed;
        else
            time = total / cityspeed;

        if (!Start.getInstance().MapKit().mRouteOption.bFastest)
        {
            time = (int) (total / 0.8);
        }

        time = time + totalturn / 11;

        // Formatting examples: 1000 s gives hour 0 and minute 16, shown as "16 min". 3700 s gives
        // "1 h 1 min", and anything under a minute gives "1 min". From 10 hours on, only the hours
        // are shown, e.g. "10 h ".
        long hour = time / 3600;
        long mimute = (time - 3600 * hour) / 60;

        String strTime = "";

        if (hour > 0)
            strTime = strTime + hour + " h ";

        if (hour < 10)
        {
            if (mimute > 0)
                strTime = strTime + mimute + " min";
            else if (hour <= 0)
                strTime = strTime + "1" + " min";
        }

        return strTime;
    }

    /**
     * Picks a list icon in two passes. The turn direction sets a base icon and bLeft, then a road
     * category change may replace it. Unknown directions give 0, and setTurnList passes that 0 on
     * to the next row.
     */
    private int getListIconId(NavFrameSDK.TurnInfo turnInfo)
    {
        int iconid = R.drawable.turn2_turnright;
        boolean bLeft = true;

        if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_STRAIGHT_SAME)
        {
            iconid = R.drawable.turn2_straight;
            bLeft = false;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_UTURN)
        {
            iconid = R.drawable.turn2_uturnleft;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_ONLYLEFT)
        {
            iconid = R.drawable.turn2_keepleft;
            bLeft = false;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_ONLYRIGHT)
        {
            iconid = R.drawable.turn2_keepright;
            bLeft = false;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_LEFTBEAR)
        {
            iconid = R.drawable.turn2_bearleft;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_RIGHTBEAR)
        {
            iconid = R.drawable.turn2_bearright;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_LEFT)
        {
            iconid = R.drawable.turn2_turnleft;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_RIGHT)
        {
            iconid = R.drawable.turn2_turnright;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_LEFTFRONT)
        {
            iconid = R.drawable.turn2_turnleft;
            bLeft = false;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_RIGHTFRONT)
        {
            iconid = R.drawable.turn2_turnright;
            bLeft = false;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_END)
        {
            iconid = R.drawable.turn2_arriveend;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_3FORK)
        {
            iconid = R.drawable.turn2_bif_middle;
            bLeft = false;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_3FORKONLYLEFT)
        {
            iconid = R.drawable.turn2_bif_left;
        }
        else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_3FORKONLYRIGHT)
        {
            iconid = R.drawable.turn2_bif_right;
        }
        else
        {
            iconid = 0;
            bLeft = false;
        }

        // Entering or leaving a service road swaps the icon only when bLeft is false, that is for
        // straight, keep, front, middle-fork or unknown directions. Plain turns, bears, U-turns,
        // the end and the side forks keep their own icon.
        if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_MAIN2AUX)
        {
            if (bLeft)
            {
            }
            else
                iconid = R.drawable.turn2_enterserviceroad;
        }
        else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_AUX2MAIN)
        {
            if (bLeft)
            {
            }
            else
                iconid = R.drawable.turn2_leaveserviceroad;
        }
        else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERRAMP)
        {

        }
        else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERHWY)
        {
            // Highway, ferry, services, toll, tunnel and roundabout changes replace the direction
            // icon whatever bLeft is.
            iconid = R.drawable.turn2_freeway;
        }
        else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_EXITFERRY)
        {
            iconid = R.drawable.turn2_leaveferry;
        }
        else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERSERVICES)
        {
            iconid = R.drawable.turn2_enterservice;
        }
        else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_EXITHWY)
        {

        }
        else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_TOLL)
        {
            iconid = R.drawable.turn2_toll;
        }
        else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERFERRY)
        {
            iconid = R.drawable.turn2_enterferry;
        }
        else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERTUNNEL)
        {
            iconid = R.drawable.turn2_tunnel;
        }
        else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERCIRCLE
                || turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_EXITCIRCLE)
        {
            iconid = R.drawable.turn2_roundabout;
        }
        return iconid;
    }

    /**
     * Appends the arrival row with its own end icon and an empty distance; this row has no entry
     * in mTurnPosList.
     */
    private void modifyLastTurn()
    {
        BaseTurn subTr = new BaseTurn(getString(R.string.zhongdian),
                R.drawable.turn_arriveend, "");
        mTurnList.add(subTr);
    }

    /**
     * If car routing is already on, only the radio is re-checked. Otherwise a dialog asks first:
     * confirming sets the car option and posts 602 to re-route, while declining or dismissing puts
     * the radio back on walk.
     */
    public void onCarRoute(View view)
    {
        if (Utils.isFastDoubleClick() || mIsRouting)
            return;

        boolean bCar = Start.getInstance().MapKit().isCarRouteOption();
        if (bCar)
        {
            setRouteRadio(true);
            return;
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_title))
                .setMessage("将按行车模式重新规划路线。")
                .setPositiveButton("确认", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Start.getInstance().MapKit().setCarRouteOption();
                        mHandler.sendEmptyMessage(602);
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setRouteRadio(false);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        setRouteRadio(false);
                    }
                });

        dlg.show();
    }

    /**
     * Mirror of onCarRoute for walking: confirming sets the walk option and posts 602, while
     * declining or dismissing re-checks car.
     */
    public void onWalkRoute(View view)
    {
        if (Utils.isFastDoubleClick() || mIsRouting)
            return;

        boolean bCar = Start.getInstance().MapKit().isCarRouteOption();
        if (!bCar)
        {
            setRouteRadio(false);
            return;
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_title))
                .setMessage("将按步行模式重新规划路线。")
                .setPositiveButton("确认", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Start.getInstance().MapKit().setWalkRouteOption();
                        mHandler.sendEmptyMessage(602);
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setRouteRadio(true);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        setRouteRadio(true);
                    }
                });

        dlg.show();
    }

    /**
     * Built while the activity is constructed, so it handles messages on the main thread. 601
     * comes from the routing worker when the route is done, and 602 comes from the mode dialogs to
     * start a route.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 601:
                onFinishRoute();
                break;
            case 602:
                onRoute();
                break;
            }
        }
    };

    /**
     * Starts a re-route behind a progress dialog that the user cannot cancel. The early mIsRouting
     * check drops a second 602 that arrives while routing is still running.
     */
    private void onRoute()
    {
        if (mIsRouting)
            return;

        mPB = new ProgressDialog(this);
        mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mPB.setMessage(getString(R.string.navi_routing_progress));
        mPB.setCancelable(false);

        mPB.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
            }
        });

        mPB.setMax(100);
        mPB.setProgress(0);

        mPB.show();

        mIsRouting = true;

        new Thread()
        {
            @Override
            public void run()
            {
                // A zero start longitude again means no explicit start, so the preview coordinates
                // are written into mNavStart before routing.
                double lon = Start.getInstance().MapKit().mNavStart.pos.lon;
                if (lon == 0)
                {
                    Start.getInstance().MapKit().mNavStart.pos.lon = SystemSetFileHandle
                            .getInstance().getSystemSet().previewLon;
                    Start.getInstance().MapKit().mNavStart.pos.lat = SystemSetFileHandle
                            .getInstance().getSystemSet().previewLat;
                }

                // route runs on this worker thread so the main thread can keep drawing the dialog.
                // initAll later reads the new route back from the map kit.
                Start.getInstance()
                        .MapKit()
                        .route(Start.getInstance().MapKit().mNavStart,
                                Start.getInstance().MapKit().mNavDest, null);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(601);
            }
        }.start();

        // Polls getRoutingProcess every 500 ms, starting after 500 ms, and moves the progress bar.
        // Once onFinishRoute has cleared mPB, the timer cancels itself on the task's next run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                int process = Start.getInstance().MapKit().getRoutingProcess();
                ProgressDialog pb = mPB;
                if (pb != null)
                    pb.setProgress(process);
                else
                    timer.cancel();
            }
        };
        timer.schedule(task, 500, 500);
    }

    /**
     * Reached only through message 601. It clears the routing flag, closes the dialog and nulls
     * mPB, which also ends the timer, then rebuilds the screen from the new route.
     */
    private void onFinishRoute()
    {
        mIsRouting = false;
        if (mPB != null)
        {
            mPB.dismiss();
            mPB = null;
        }
        mIsRouting = false;
        initAll();
    }

    /**
     * Returns result code 105, the same code the hardware back key returns in onKeyDown.
     */
    public void onBack(View v)
    {
        setResult(105);
        finish();
    }

    public void onToMapmode(View v)
    {
        selectMode(true);
    }

    /**
     * Map mode shows the map controls and the to-list button and fits the whole route. List mode
     * hides the map and shows the route info controls and the to-map button. The two mode buttons
     * are never visible at the same time.
     */
    public void selectMode(boolean bmapmode)
    {
        if (bmapmode)
        {
            mMapctrl.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_route_info_ctrl).setVisibility(View.GONE);
            findViewById(R.id.btn_tomapmode).setVisibility(View.GONE);
            findViewById(R.id.btn_tolistmode).setVisibility(View.VISIBLE);
            showFullPath();
        }
        else
        {
            mMapctrl.setVisibility(View.GONE);
            findViewById(R.id.btn_route_info_ctrl).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_tomapmode).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_tolistmode).setVisibility(View.GONE);
        }
    }

    /**
     * Rotation is reset to 0 before the path is fitted, so the full-route view always starts
     * unrotated.
     */
    void showFullPath()
    {
        Start.getInstance().MapKit().setRotation(0.0);
        Start.getInstance().MapKit().showFullPath();
        updateMapView();
    }

    public void onToListmode(View v)
    {
        selectMode(false);
    }

    /**
     * Every touch goes to the map view. Redrawing on move and on release keeps the map and the
     * scale label current while the user pans.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        mMapView.onMouseEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            updateMapView();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            updateMapView();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Back ends the screen with code 105 before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            setResult(105);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every exit path above ends in finish, so the map view's buffer is reset each time before the
     * activity closes.
     */
    @Override
    public void finish()
    {
        mMapView.resetBuffer();
        super.finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
