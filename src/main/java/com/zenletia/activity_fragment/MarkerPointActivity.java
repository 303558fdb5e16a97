/*
 * Shows and edits one waypoint, taken from DBDataCenter.makerEdit or, when that is null, created
 * at the current GPS position. Intent extras choose among plain editing, design mode and list
 * mode. Design mode edits a copy that is offset by a distance, a direction and an angle and then
 * saved as a new point. List mode adds a navigation button and saves the point on every close.
 * Each field is edited in a child screen opened with its own request code, and onActivityResult
 * writes the returned value into mWayPoint or mWayPointDesign and refreshes the view. onCreate
 * must resolve the waypoint before initView, initData and initEvent run, because all three read
 * it.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordero.activitys.DMapActivity;
import com.dordero.activitys.GPSProvider;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.CoordChange;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.IECenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.TimeRefresher;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.BottomMenuWindow;
import zuo.biao.library.ui.CutPictureActivity;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.ui.EditTextInfoWindow;
import zuo.biao.library.ui.SelectPictureActivity;
import zuo.biao.library.ui.ShowPictureActivity;
import zuo.biao.library.ui.TopMenuWindow;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.StringUtil;

/**
 * Acts as its own click listener, as the listener for dialog buttons (request code 11 from
 * onNavi), and as a TimeRefresher listener that drives position sampling every 2000 ms.
 */
public class MarkerPointActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener, TimeRefresher.OnTimeRefreshListener {
    private final String TAG = "MarkerPointActivity";
    /**
     * Boolean extra that turns on design mode, in which edits go to mWayPointDesign rather than
     * mWayPoint.
     */
    public static final String INTENT_MARKPOINT_DESIGN = "INTENT_MARKPOINT_DESIGN";
    /**
     * Boolean extra whose value is stored in _haveNavi; when true, the save button is swapped for
     * the navigation button and mWayPoint is saved in finish().
     */
    public static final String INTENT_MARKPOINT_FORMLIST = "INTENT_MARKPOINT_FORMLIST";
    /**
     * Boolean extra that hides the top-right menu icon; createIntentNoMenu is the only factory
     * shown that sets it.
     */
    public static final String INTENT_MARKPOINT_NOMENU = "INTENT_MARKPOINT_NOMENU";
    /**
     * Read in onCreate with its own value as the default, so a missing extra leaves it false, the
     * default for a boolean field.
     */
    boolean _isDesign;
    boolean _haveNavi = false;
    boolean _noMenu = false;

    private TextView tvNpname;
    private TextView tv_note;
    private TextView tvLat;
    private TextView tv_npaltitude;
    private TextView tvNptime;
    private ImageView ivIcon;
    private ImageView ivImage;

    boolean _isFirst = true;
    /**
     * Every view made focusable on the first D-pad key release; the list includes npdetail_4,
     * which gets no click listener in initEvent.
     */
    private int[] CTRL_IDS = {R.id.npdetail_0, R.id.npdetail_1, R.id.npdetail_2, R.id.npdetail_3,
            R.id.npdetail_4, R.id.npdetail_5, R.id.npdetail_6,
            R.id.layout_image, R.id.ll_makerdesign_0, R.id.ll_makerdesign_1, R.id.ll_makerdesign_2,
            R.id.bt_pinjun, R.id.bt_save, R.id.bt_map, R.id.bt_navi};

    private TextView tv_distance;
    /**
     * Design offset in metres; onActivityResult converts entered feet or yards back to metres
     * before storing it here.
     */
    double _distance = 0;
    private TextView tv_dir;
    /**
     * Direction in degrees passed to Utils.getLLByLLAngle in onSave; set either from the compass
     * screen or by typing a number.
     */
    int _dir = 0;
    private TextView tv_fuyangjiao;
    /**
     * Angle in degrees. In onSave its cosine scales _distance to a horizontal offset and its sine
     * adds height.
     */
    int _fuyangjiao = 0;
    private TextView tv_warningrange;


    /**
     * Positions sampled by doPinJun; getPinjunLL averages them together with the stored point.
     */
    private ArrayList<LonLat> pinjunList = new ArrayList<>();
    private TextView bt_pinjun;
    private TextView bt_save;
    private TextView bt_navi;

    /**
     * Stays null until the first accepted sample, so onSave in edit mode keeps the original
     * coordinates unless sampling has run.
     */
    LonLat pinjunLL;
    private int count = 0;
    /**
     * True until onPinJun registers the timer listener; it guards against adding the listener
     * twice.
     */
    private boolean isToStop = true;

    /**
     * Shared with DBDataCenter.makerEdit rather than copied, so edits made here are visible
     * through makerEdit before any save.
     */
    private WayPoint mWayPoint;
    /**
     * Exists only in design mode; it is built in onCreate from mWayPoint.
     */
    private WayPoint mWayPointDesign;
    private ScrollView svDemoMain;

    /**
     * Plain entry with no extras: edit mode, menu shown, no navigation button.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MarkerPointActivity.class);
    }

    /**
     * Puts formList under INTENT_MARKPOINT_FORMLIST and isDesign under INTENT_MARKPOINT_DESIGN.
     */
    public static Intent createIntent(Context context, boolean isDesign, boolean formList) {
        return new Intent(context, MarkerPointActivity.class).putExtra(INTENT_MARKPOINT_FORMLIST, formList).putExtra( INTENT_MARKPOINT_DESIGN,isDesign);
    }

   
    public static Intent createIntentNoMenu(Context context) {
        return new Intent(context, MarkerPointActivity.class).putExtra(INTENT_MARKPOINT_NOMENU, true );
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.markerpoint_activity);

        intent = getIntent();
        _isDesign = intent.getBooleanExtra(INTENT_MARKPOINT_DESIGN, _isDesign);    
        _haveNavi = intent.getBooleanExtra(INTENT_MARKPOINT_FORMLIST, _haveNavi);
        _noMenu = intent.getBooleanExtra(INTENT_MARKPOINT_NOMENU, _noMenu);
        // A null makerEdit means there is nothing to edit, so a fresh point is created at the
        // current location. After this branch mWayPoint is non-null, which the name check below
        // relies on.
        mWayPoint = DBDataCenter.getInstance().makerEdit;
        if (mWayPoint == null)
        {
            setMarkerByLocaton();
         }

        // A name that is blank after trimming is replaced with DBDataCenter's next default name,
        // so the title is never empty.
        if (mWayPoint.getName().trim().length() < 1)
        {
            String defName = DBDataCenter.getInstance().getNewWayPointDefaultName();
            mWayPoint.setName( defName );
        }
        if( _noMenu )
        {
            findViewById(R.id.iv_rightmenu).setVisibility(View.GONE);
        }

        // The design copy is made from mWayPoint with 0L as the second constructor argument. Its
        // type is reset to 0 and its picture cleared, so it starts without a warning range or an
        // image, and it gets a suffixed name. For example, "A" becomes "A" followed by the
        // newdesign string.
        if( _isDesign )
        {
            mWayPointDesign = new WayPoint( mWayPoint,0L);
            mWayPointDesign.setType( 0 );
            mWayPointDesign.setPicurl("");
            mWayPointDesign.setName( mWayPointDesign.getName() + getString( R.string.newdesign ) );
        }
        initView();
        initData();
        initEvent();
    }

    /**
     * Creates the point through DBDataCenter, adds the GPS altitude, and publishes it as makerEdit
     * so that mWayPoint and the shared field refer to the same object.
     */
    private void setMarkerByLocaton()
    {
        // 以当前位置（GPS位置）创建新提示点
        LonLat ll = SysUtils.getInstance().getLL();
        WayPoint newPt = DBDataCenter.getInstance().createNewWayPoint( ll );
        newPt.setAltitude( GPSProvider.getInstance().getAltitude() );
        DBDataCenter.getInstance().makerEdit = newPt;
        mWayPoint = DBDataCenter.getInstance().makerEdit;
    }

    /**
     * Looks up views and applies mode-specific visibility. When both flags are set the design
     * block runs first, and the _haveNavi block then overrides bt_save and bt_navi.
     */
    @Override
    public void initView() {
        tvNpname = (TextView) findViewById(R.id.tv_npname);
        tv_note = (TextView) findViewById(R.id.tv_note);
        tvLat = (TextView) findViewById(R.id.tv_lat);
        tv_npaltitude = (TextView) findViewById(R.id.tv_npaltitude);
        tvNptime = (TextView) findViewById(R.id.tv_nptime);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        svDemoMain = (ScrollView) findViewById(R.id.svDemoMain );

        bt_pinjun = (TextView) findViewById(R.id.bt_pinjun);
        bt_save = (TextView) findViewById(R.id.bt_save);
        bt_navi = (TextView) findViewById(R.id.bt_navi);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_dir = (TextView) findViewById(R.id.tv_dir);
        tv_fuyangjiao = (TextView) findViewById(R.id.tv_fuyangjiao);
        tv_warningrange = (TextView) findViewById(R.id.tv_warningrange);

        // Design mode hides the menu and the altitude row (npdetail_3), shows the three offset
        // rows and the map button, and disables position sampling by hiding its button.
        if (_isDesign)
        {
            findViewById(R.id.iv_rightmenu).setVisibility(View.GONE);
            findViewById(R.id.npdetail_3).setVisibility(View.GONE);//高度
            findViewById(R.id.ll_makerdesign_0).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_makerdesign_1).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_makerdesign_2).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_map).setVisibility(View.VISIBLE);
            bt_pinjun.setVisibility(View.GONE);

            // Unit suffix taken from dis_mode: modes 4 and 1 give feet, mode 2 gives yards, and
            // any other value keeps metres. The same mapping recurs in every unit conversion
            // below.
            String str = " m";
            int d_mode = SysUtils.getInstance().dis_mode;
            switch (d_mode) {
                case 4:
                    str = " ft";
                    break;
                case 1:
                    str = " ft";
                    break;
                case 2:
                    str = " yd";
                    break;
            }           
            tv_distance.setText("0" + str);           
        }

        // List mode hides sampling and save and shows the map and navigation buttons; the changes
        // are only saved when the screen closes.
        if (_haveNavi)
        {
            findViewById(R.id.bt_map).setVisibility(View.VISIBLE);
            bt_pinjun.setVisibility(View.GONE);
            bt_save.setVisibility(View.GONE);
            bt_navi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the views from the active point (the design copy in design mode). It is also called
     * again by addWarningPt to redraw after the type changes.
     */
    @Override
    public void initData() {
        WayPoint wayPoint = mWayPoint;
        if( _isDesign ) {
            wayPoint = mWayPointDesign;
        }
        
        // Type 0 hides the warning-range row. Any other type, such as the 1 set by addWarningPt,
        // shows it.
        if( wayPoint.getType() == 0)
        {
            findViewById( R.id.ll_warning  ).setVisibility(View.GONE);
        }
        else
        {
            findViewById( R.id.ll_warning  ).setVisibility(View.VISIBLE);
        }
        
        // getAltitudeStr gives a value string and a unit string that are joined for display; the
        // same helper formats range and distance.
        String [] str = SysUtils.getInstance().getAltitudeStr( wayPoint.getRange() );
        tv_warningrange.setText(str[0] +  str[1]);
        
        tvNpname.setText(wayPoint.getName());
        tv_note.setText(wayPoint.getNote());

        int coord_mode = SysUtils.getInstance().coord_mode;
        int coord_format = SysUtils.getInstance().coord_format;

        // The coordinate line always comes from mWayPoint. The string typed by the user is reused
        // only if it was entered under the current coord_mode and coord_format and is non-empty;
        // otherwise the text is formatted again from getLL().
        if( mWayPoint.coord_mode == coord_mode &&
                mWayPoint.coord_format == coord_format 
                && mWayPoint.strLL != null  && mWayPoint.strLL.length() > 0 )
        {
            tvLat.setText( mWayPoint.strLL );
        }
        else
        {
            tvLat.setText(SysUtils.getInstance().getLLStr(mWayPoint.getLL()));
        }
        String [] Altitude = SysUtils.getInstance().getAltitudeStr( wayPoint.getAltitude());
        tv_npaltitude.setText(Altitude[0] +  Altitude[1]);
        
        tvNptime.setText( SysUtils.getInstance().getTimeStr( wayPoint.getDatetime() ));

        ivIcon.setImageResource(wayPoint.getTypeIcon());

        // A stored picture path is copied into picturePath so that showBigPic can open it, then
        // loaded into the preview.
        if( StringUtil.isFilePath( wayPoint.getPicurl() ) )
        {
            picturePath = wayPoint.getPicurl();
            setPicture( picturePath );
        }
        
        // If the current position is more than 100 away from the point (measured by
        // MapKit.getDistance), the sampling button is disabled from the start.
        if( Start.getInstance().MapKit().getDistance( wayPoint.getLL() , SysUtils.getInstance().getLL() ) > 100 )
        {
            bt_pinjun.setEnabled( false );
        }

        // Type 1 draws the name in orangered; every other type uses the normal tab text colour.
        if( wayPoint.getType()  == 1 ) {
            tvNpname.setTextColor(context.getResources().getColor(R.color.orangered));
        }else{
            tvNpname.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));
        }
    }

    /**
     * 控件支持点击
     */
    @Override
    public void initEvent() {

        // All clickable rows route to onClick and doSelect. npdetail_4 is not registered here.
        findViewById(R.id.npdetail_0).setOnClickListener(this);
        findViewById(R.id.npdetail_1).setOnClickListener(this);
        findViewById(R.id.npdetail_2).setOnClickListener(this);
        findViewById(R.id.npdetail_3).setOnClickListener(this);
        findViewById(R.id.npdetail_5).setOnClickListener(this);

        findViewById(R.id.npdetail_6).setOnClickListener(this);
        findViewById(R.id.layout_image).setOnClickListener(this);

        findViewById(R.id.ll_makerdesign_0).setOnClickListener(this);
        findViewById(R.id.ll_makerdesign_1).setOnClickListener(this);
        findViewById(R.id.ll_makerdesign_2).setOnClickListener(this);
        findViewById(R.id.ll_warning).setOnClickListener(this);

        findViewById(R.id.bt_pinjun).setOnClickListener(this);
        findViewById(R.id.bt_map).setOnClickListener(this);
        findViewById(R.id.bt_save).setOnClickListener(this);
        findViewById(R.id.bt_navi).setOnClickListener(this);
    }


    /**
     * Only D-pad keys trigger the one-time focus setup. The event is still passed to super, so
     * normal key handling goes on.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {   
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                setFoucseCtrl();    
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    //设为每个控件可获得焦点
    private void setFoucseCtrl( )
    {
        // _isFirst makes this run once per activity instance; later key releases return at once.
        if( !_isFirst )
        {
            return ;
        }
        _isFirst = false;

        for( int i = 0; i < CTRL_IDS.length ;i ++ )
        {
            findViewById( CTRL_IDS[i] ).setFocusable(true);
        }
        // Initial focus goes to the button that is visible in the current mode: navigation in list
        // mode, save otherwise.
        if( _haveNavi )
        {
            findViewById(  R.id.bt_navi ).requestFocus();
        }
        else {
            findViewById(  R.id.bt_save ).requestFocus();
        }
    }

    /**
     * Maps a clicked view id to its action. Ids not listed, including npdetail_4, do nothing.
     */
    void doSelect(int id) {

        switch (id) {
            case R.id.bt_pinjun:
                onPinJun();
                break;
            case R.id.bt_save:
                onSave();
                break;
            case R.id.bt_map: 
                onMap();
                break;
            case R.id.bt_navi: 
                onNavi();
                break;

            case R.id.npdetail_0:
                toActivity(SelectIconActivity.createIntent(context, 0), SELECTICON);
                break;
                
            case R.id.npdetail_1: 
                editName(true); 
                break; 
            case R.id.npdetail_2: 
                editLonLat(); 
                break; 
            case R.id.npdetail_3: 
                editHeight(); 
                break; 
            case R.id.npdetail_5: 
                selectPicture(); 
                break; 
            case R.id.npdetail_6: 
                editNote(true); 
                break; 

            case R.id.layout_image:
                showBigPic();
                break;
            case R.id.ll_makerdesign_0: 
                editDistance(); 
                break; 
            case R.id.ll_makerdesign_1: 
                editDir(); 
                break; 
            case R.id.ll_makerdesign_2: 
                editFuyangjiao(); 
                break; 
            case R.id.ll_warning:
                setAsWarningPt();
                break;
                
            default:
                break;
        }
    }

    // 从列表进入时关闭前保存提示点
    @Override
    public void finish()
    {
        // In list mode every close saves mWayPoint, including closes started by onSave, onNavi and
        // the dialog handler; the design copy is not saved here.
        if( _haveNavi )
        {
            DBDataCenter.getInstance().saveWayPoint( mWayPoint );
        }
        super.finish();
    }


    /**
     * Exports only mWayPoint to a GPX file on a worker thread and shares it from the UI thread
     * once the file exists.
     */
    private void onShare() {
        showProgressDialog(R.string.loading);

        runThread("MarkerPointActivitydaochuData", new Runnable() {
            @Override
            public void run() {
                ArrayList wayPoints = new ArrayList< WayPoint>();
                wayPoints.add(mWayPoint);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyyMMdd_HHmmss");
                // The file name uses the time to the second, e.g. naviPtX_ followed by the date
                // and time. A second share within the same second finds the file present and skips
                // the export.
                String datafile = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                String filename = "naviPtX_" + datafile;
                // Creates the export directory first; export2GPX is given only the base file name.
                File f = new File(IECenter.EXDIR_GPX);
                if (!f.exists()) {
                    f.mkdirs();
                }
                final String fileFullName = IECenter.EXDIR_GPX + filename + ".gpx";

                if( !new File( fileFullName ).exists() ){
                    IECenter.getInstance().export2GPX( filename, wayPoints, null, null    );
                }
                // The progress dialog must be dismissed and the share intent started on the UI
                // thread, so the work is posted back.
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        doShare(fileFullName );
                    }
                });
            }
        });
    }

    //分享导出的文件
    void doShare(String fileFullName ) {
        // Wraps the single exported file as a file Uri in a list, because ACTION_SEND_MULTIPLE
        // expects an EXTRA_STREAM array list.
        ArrayList< Uri > uris = new ArrayList<Uri>();
        File file = new File( fileFullName );
        Uri uri = Uri.fromFile( file );
        uris.add( uri );

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the TAG listener stops sampling whenever the screen loses focus; onPinJun is
        // the only place shown that adds it back.
        TimeRefresher.getInstance().removeTimeRefreshListener(TAG);
        isToStop = true;
    }

    /**
     * 右上角更多
     */
    @Override
    public void onForwardClick(View v) {
        // Opens the top menu, whose chosen position comes back under REQUEST_TO_TOP_MENU.
        toActivity(TopMenuWindow.createIntent(context
                , getResources().getStringArray(R.array.top_menu_markpt))
                , REQUEST_TO_TOP_MENU, false);
    }

    /**
     * Request codes are matched in onActivityResult; each child screen's result is read according
     * to its code.
     */
    private static final int REQUEST_TO_SELECT_PICTURE = 20;
    private static final int REQUEST_TO_CUT_PICTURE = 21;

    private static final int REQUEST_TO_EDIT_TEXT_INFO = 23;
    private static final int REQUEST_TO_EDIT_HEIGHT_INFO = 24;
    private static final int REQUEST_TO_EDIT_LONLAT_INFO = 25;
    private static final int REQUEST_TO_TOP_MENU = 30;
    private static final int REQUEST_TO_EDIT_NOTE = 31;
    private static final int SELECTICON = 33;
    private static final int REQUEST_TO_EDIT_RANGE = 34;
    private static final int REQUEST_TO_ADDLINE = 35;
    private static final int REQUEST_TO_DISTANCE = 36;
    private static final int REQUEST_TO_DIR = 37;
    private static final int REQUEST_TO_FUYANGJIAO = 38;
    private static final int REQUEST_TO_ONMAP = 40;
    private static final int REQUEST_TO_BOTTOM_MENU_1 = 41;
    private static final int REQUEST_TO_COMPASS = 42;
    private static final int REQUEST_TO_SELECT_ALBUM = 43;

    @Override
    public void onClick(View v) {
        doSelect( v.getId() );
    }

    // 编辑距离
    private void editDistance() {
        // Opens the number editor with _distance and the unit suffix chosen from dis_mode; the
        // reply arrives under REQUEST_TO_DISTANCE.
        String add = "m";
        double distance  = _distance;
        int d_mode = SysUtils.getInstance().dis_mode;

        switch (d_mode) {
            case 4:
                distance = distance*3.2808399;
                add = "ft";
                break;
            case 1:
                distance = distance*3.2808399;
                add = "ft";
                break;
            case 2:
                distance = distance*1.0936133;
                add = "yd";
                break;
        }

        intent = EditNumberActivity.createIntentD(context, getString(R.string.xgjl),distance, add);
        toActivity(intent, REQUEST_TO_DISTANCE);
    }

    // 编辑方向
    private void editDir() {
        // Offers a choice of direction source; the reply under REQUEST_TO_BOTTOM_MENU_1 opens
        // either the compass screen or a number editor.
        toActivity(BottomMenuWindow
                .createIntent(context, getResources().getStringArray(R.array.edit_dirs))
                        .putExtra("INTENT_TITLE", getString(R.string.xgfx))
                , REQUEST_TO_BOTTOM_MENU_1, false);
    }

    // 编辑俯仰角
    private void editFuyangjiao() {
        // Edits _fuyangjiao in degrees; the reply is parsed as an integer under
        // REQUEST_TO_FUYANGJIAO.
        intent = EditNumberActivity.createIntent(context
                , getString(R.string.xgfyj)
                , _fuyangjiao
                , getString(R.string.du));
        toActivity(intent, REQUEST_TO_FUYANGJIAO);
    }


    /**
     * Opens the full picture only when a picture was set, either loaded in initData or chosen
     * later; a null or non-file path does nothing.
     */
    void showBigPic() {

        if (picturePath == null)
        {
            return;
        }
        if (StringUtil.isFilePath(picturePath)) {
            toActivity(ShowPictureActivity.createIntent(context, picturePath));
        }
    }

    private void selectPicture() {

        String path = "";
        // On 240x320 devices the picker starts in the DCIM directory; elsewhere an empty path is
        // passed.
        if (SysUtils.getInstance().is240x320) {
            path = Environment.getExternalStorageDirectory()
                    + "/" + Environment.DIRECTORY_DCIM;
        }
        toActivity(SelectPictureActivity.createIntent2(context,path ), REQUEST_TO_SELECT_PICTURE, false);
    }

    /**
     * Last picture path set by initData or cutPicture; showBigPic reads it.
     */
    private String picturePath;

    /**
     * Rejects non-file paths with a toast; otherwise records the path and asks for a crop at size
     * 200 into DataKeeper.imagePath under a time-stamped name.
     */
    private void cutPicture(String path) {

        if (StringUtil.isFilePath(path) == false) {
            showShortToast( getString(R.string.tnopic));
            return;
        }
        picturePath = path;
        toActivity(CutPictureActivity.createIntent(context, path
                        , DataKeeper.imagePath
                        ,"photo" + System.currentTimeMillis()
                        , 200)
                , REQUEST_TO_CUT_PICTURE
        );
    }

    /**
     * Writes the path to the active point and shows it. The waypoint is only persisted later, by
     * onSave, by finish in list mode or by onReturnClick.
     */
    private void setPicture(String path) {
        if (StringUtil.isFilePath(path) == false) {
            showShortToast( getString(R.string.tnopic));
            return;
        }

        if( _isDesign ) {
            mWayPointDesign.setPicurl(path);
        }
        else{
            mWayPoint.setPicurl(path);
        }

        // Scrolls to the top after each edit so the changed value is in view.
        svDemoMain.smoothScrollTo(0, 0);

        ImageLoaderUtil.loadImage(ivImage, path);
    }

    /**
     * Starts from the trimmed text currently shown, with a limit of 200. The last toActivity
     * argument is true only for the older activity style; the reply comes back under
     * REQUEST_TO_EDIT_TEXT_INFO.
     */
    private void editName(boolean isNewStyle) {
        
        if( isNewStyle )
        {
            intent = EditTextInfoWindow.createIntent(context, 200
                    , getString(R.string.navipiname)
                    , StringUtil.getTrimedString(tvNpname), getPackageName());
        }
        else
        {
            intent = EditTextInfoActivity.createIntent(context, 200
                    , getString(R.string.navipiname)
                    , StringUtil.getTrimedString(tvNpname));
        }       
        toActivity(intent, REQUEST_TO_EDIT_TEXT_INFO, !isNewStyle);
    }

    /**
     * Same pattern as editName, but with a limit of 212 and the reply under REQUEST_TO_EDIT_NOTE.
     */
    private void editNote(boolean isNewStyle) {
        
        if( isNewStyle )
        {
            intent = EditTextInfoWindow.createIntent(context, 212
                    , getString(R.string.naviptnote_t)
                    , StringUtil.getTrimedString(tv_note)
                   , getPackageName());
        }
            else
        {
            intent = EditTextInfoActivity.createIntent(context, 212
                    , getString(R.string.naviptnote_t)
                    , StringUtil.getTrimedString(tv_note));
        }       
        toActivity(intent, REQUEST_TO_EDIT_NOTE, !isNewStyle);
    }

    /**
     * Altitude is stored in metres and converted for display. For example, 100 m in mode 1 becomes
     * 328.08 ft; onActivityResult divides by the same factor to store metres again.
     */
    private void editHeight() {
        String str = "m";
        double height = mWayPoint.getAltitude();
        int d_mode = SysUtils.getInstance().dis_mode;
        switch (d_mode) {
            case 4:
                height = height*3.2808399;
                str = "ft";
                break;
            case 1:
                height = height*3.2808399;
                str = "ft";
                break;
            case 2:
                height = height*1.0936133;
                str = "yd";
                break;
        }

        intent = EditNumberActivity.createIntentD(context, getString(R.string.xghdgd)
                ,  (float) height
                , str);
        toActivity(intent, REQUEST_TO_EDIT_HEIGHT_INFO);
    }

    /**
     * Sends the exact string the user typed last when it matches the current coordinate settings,
     * so the text is not reformatted; otherwise the numeric LonLat is sent.
     */
    private void editLonLat() {
        int coord_mode = SysUtils.getInstance().coord_mode;
        int coord_format = SysUtils.getInstance().coord_format;

        if (mWayPoint.coord_mode == coord_mode && mWayPoint.coord_format == coord_format && mWayPoint.strLL != null && mWayPoint.strLL.length() > 0)
        {
            intent = EditLonLatActivity.createIntentStrLL(context, mWayPoint.strLL);
        }
        else
        {
            intent = EditLonLatActivity.createIntent(context, mWayPoint.getLL());
        }
        toActivity(intent, REQUEST_TO_EDIT_LONLAT_INFO);
    }

    
    /**
     * Called every 2000 ms once onPinJun has registered; each tick takes one more position sample.
     */
    @Override
    public void onTimerRefresh() {
        if( !isToStop )
        {
            count ++;
            doPinJun();
        }
    }
    /**
     * Registers at most once; further taps while sampling is running are ignored.
     */
    void onPinJun() {
        if( isToStop )
        {
            isToStop = false;
            TimeRefresher.getInstance().addTimeRefreshListener(TAG, 2000L, this);
        }
    }

    /**
     * A sample farther than 100 from the stored point only shows a toast. An accepted sample
     * updates the button counter and shows the new average in blue.
     */
    private void doPinJun() {
        LonLat ll = SysUtils.getInstance().getLL();
        //距离点过远的定位不参与平均
        if( Start.getInstance().MapKit().getDistance( ll , mWayPoint.getLL() )  > 100 )
        {
            showShortToast( getString(R.string.taddpterr) );
        }
        else
        {
            pinjunList.add(ll);
            bt_pinjun.setText( getString(R.string.pingjun_t0) + pinjunList.size() + ")");//你已进行的次数
            bt_pinjun.setTextColor( Color.BLUE);
            pinjunLL = getPinjunLL();
            tvLat.setTextColor( Color.BLUE );
            tvLat.setText( SysUtils.getInstance().getLLStr( pinjunLL ) );
        }
    }
    /**
     * Averages the stored point with every accepted sample, so the stored point counts as one
     * extra sample. For example, a stored point (10, 20) with samples (10.2, 20.2) and (10.4,
     * 20.4) gives (30.6/3, 60.6/3) = (10.2, 20.2).
     */
    public LonLat getPinjunLL() {
        double lon = mWayPoint.getLL().GetLon();
        double lat = mWayPoint.getLL().GetLat();
        int size = pinjunList.size();
        if( size > 0 )
        {
            for (LonLat ll : pinjunList) {
                lon += ll.GetLon();
                lat += ll.GetLat();
            }
            // The increment counts the stored point in the divisor; with no samples the stored
            // point is returned unchanged.
            size ++;
            lon /= size;
            lat /= size;
        }
        return new LonLat(lon, lat );
    }

    //保存编辑的提示点
    void onSave()
    {
        if( _isDesign )
        {
            if( _distance > 0 )
            {
                
                // The point moves horizontally by _distance times the cosine of the angle, along
                // _dir. For 100 m at 30°, that is 86.6 m.
                LonLat ll = Utils.getLLByLLAngle( mWayPointDesign.getLL() , _dir, _distance*Math.cos(_fuyangjiao * Math.PI / 180) );
                Start.getInstance().MapKit().getDirection( mWayPointDesign.getLL() ,  ll );

                mWayPointDesign.setLL( ll  );

                // distance = sqrt( ha*ha +  hb * hb )
                // ha = distance * cos(fuyangjiao * Math.PI / 180)
                // hb = distance * sin(fuyangjiao * Math.PI / 180)
                double height = mWayPoint.getAltitude() + _distance * Math.sin(_fuyangjiao * Math.PI / 180);

                mWayPointDesign.setAltitude( height );
            }
            // After a successful save, the final coordinates are written into the picture's JPEG
            // data.
            if( DBDataCenter.getInstance().saveWayPoint( mWayPointDesign ) > 0 )
            {

                Utils.writeLatLonIntoJpeg(mWayPointDesign.getPicurl() ,mWayPointDesign.getLL().GetLat(),mWayPointDesign.getLL().GetLon());

                showShortToast( getString(R.string.daddptok) );
                finish();
            }
        }
        //编辑提示点
        else{
            // Averaged coordinates replace the stored ones only on save; until then tvLat shows
            // them in blue.
            if( pinjunLL != null )
            {
                mWayPoint.setLL( pinjunLL );
            }
            
            if( DBDataCenter.getInstance().saveWayPoint( mWayPoint ) > 0 )
            {
                LonLat ll = mWayPoint.getLL();
                Utils.writeLatLonIntoJpeg(mWayPoint.getPicurl() ,mWayPoint.getLL().GetLat(),mWayPoint.getLL().GetLon());
                Utils.getExifLonLat(mWayPoint.getPicurl());

                showShortToast( getString(R.string.saveok) );
                finish();
            }
        }
    }
    
    /**
     * Design mode passes only the copy's name and position. Edit mode republishes mWayPoint as
     * makerEdit and opens the map in edit mode.
     */
    void onMap()
    {
        WayPoint ii = mWayPoint;
        if( _isDesign )
        {
            ii = mWayPointDesign;
            toActivity( DMapActivity.createIntent(context, ii.getName(), ii.getLL()), REQUEST_TO_ONMAP  );
        }
        else
        {          
            DBDataCenter.getInstance().makerEdit =  mWayPoint;
            toActivity( DMapActivity.createIntentFromEdit(context), REQUEST_TO_ONMAP  );
        }
    }
    
    /**
     * Asks for confirmation when a route, a trail or an active path already exists. The checks run
     * in that order, and all three confirmations use dialog code 11.
     */
    void onNavi()
    {
        //从导航线进入，导航提示
        if( DBDataCenter.getInstance().routeNavi != null )
        {
           new AlertDialog(context, "", getString(R.string.qstopdest)
                    + mWayPoint.getName() + "？", true, 11, this).show();
        }//从路段进入，导航提示
        else if( DBDataCenter.getInstance().wayTrailNavi != null )
        {
            new AlertDialog(context, "", getString(R.string.qstopdest_line)
                    + mWayPoint.getName() + "？", true, 11, this).show();    
        }// 有导航线在导航
        else if( Start.getInstance().isHavePath() ){
            new AlertDialog(context, "", getString(R.string.qdzzdqdhrhksxddh) , true, 11, this).show();
        }          
        else
        {
            // With nothing active, the point becomes makerNavi and result 106 is returned
            // directly.
            DBDataCenter.getInstance().makerNavi = mWayPoint;
            this.setResult(106);
            finish();
        }
    }

    /**
     * The top-left return saves the active point in list mode, which is the design copy when in
     * design mode. finish() then saves mWayPoint again as well.
     */
    @Override
    public void onReturnClick(View v) {

        if( _haveNavi )
        {
            WayPoint ii = mWayPoint;
            if( _isDesign )
            {
                ii = mWayPointDesign;
            }

            DBDataCenter.getInstance().saveWayPoint( ii );
        }
        finish();
    }


    /**
     * Handles every child result: result 106 first, then the two requests that ignore RESULT_OK,
     * then the value-returning editors.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The 106 check runs before any request code is looked at. Any child returning 106,
        // including screens started with codes 0 or 5, closes this screen and passes 106 up.
        final int ACTIVITY_RESULT_ON_DEMO_REQUEST = 106;
        if( resultCode == ACTIVITY_RESULT_ON_DEMO_REQUEST )
        {
            this.setResult( resultCode );
            finish();
            return;
        }
        // The icon picker returns its index as the result code itself; setMarkerIcon ignores
        // values outside TYPE_IDS.
        if( requestCode == SELECTICON )
        {
            setMarkerIcon( resultCode );
            return;
        }
        else if( requestCode == REQUEST_TO_ONMAP )
        {
            tvLat.setText( SysUtils.getInstance().getLLStr( mWayPoint.getLL() ));
            return;
        }

        // Every case below needs RESULT_OK; canceled editors change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case REQUEST_TO_SELECT_PICTURE:
                if (data != null) {
                    String path = data.getStringExtra("RESULT_PICTURE_PATH");
                    // A path of one character or fewer is taken as a request to pick from the
                    // album instead.
                    if( path.length() > 1 )
                    {
                        setPicture(data.getStringExtra("RESULT_PICTURE_PATH"));
                    }
                    else
                    {
                        // 从图库选
                        toActivity(PhotoAlbumActivity.createIntentSelect(getBaseContext()), REQUEST_TO_SELECT_ALBUM);
                    }
                }
                break;
            case REQUEST_TO_CUT_PICTURE:
                if (data != null) {
                    setPicture(data.getStringExtra("RESULT_PICTURE_PATH"));
                }
                break;

            case REQUEST_TO_EDIT_TEXT_INFO:
                if (data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    String name = StringUtil.getTrimedString(data.getStringExtra("RESULT_VALUE"));
                    tvNpname.setText(name);
                    if( _isDesign )
                    {
                        mWayPointDesign.setName(name);
                    }
                    else{
                        mWayPoint.setName(name);
                    }
                }
                break;
            case REQUEST_TO_EDIT_HEIGHT_INFO:
                if (data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    // The entered string is parsed as a double and converted to metres by
                    // dis_mode, e.g. 328.08 ft divided by 3.2808399 gives 100 m. A non-numeric
                    // string would throw here.
                    double height = Double.valueOf(data.getStringExtra("RESULT_VALUE"));
                    int d_mode = SysUtils.getInstance().dis_mode;
                    switch (d_mode) {
                        case 4:
                            height = height/3.2808399;
                            break;
                        case 1:
                            height = height/3.2808399;
                            break;
                        case 2:
                            height = height/1.0936133;
                            break;
                    }

                    mWayPoint.setAltitude( height );
                    String [] str = SysUtils.getInstance().getAltitudeStr( mWayPoint.getAltitude() );
                    tv_npaltitude.setText(str[0] +  str[1]);
                }
                break;
            case REQUEST_TO_EDIT_LONLAT_INFO: {
                if (data != null) {

                    svDemoMain.smoothScrollTo(0, 0);
                    int coord_mode = SysUtils.getInstance().coord_mode;
                    int coord_format = SysUtils.getInstance().coord_format;

                    LonLat lonLat;
                    String strLL = "";
                    // Formats above 2 return text, which is shown as typed and parsed with
                    // change2LL. Lower formats return a LonLat, which is converted and formatted,
                    // and strLL stays empty so the next display formats from getLL().
                    if( coord_format > 2 )
                    {
                        strLL = data.getStringExtra("RESULT_VALUE");
                        tvLat.setText( strLL );
                        lonLat = CoordChange.getInstance().change2LL( strLL, coord_mode, coord_format );
                    }
                    else
                    {
                        LonLat oldll = (LonLat) data.getSerializableExtra("RESULT_VALUE");
                        lonLat  = CoordChange.getInstance().getLL(oldll.GetLon(), oldll.GetLat()
                                ,0, ""
                                , coord_mode, coord_format   );

                        tvLat.setText(SysUtils.getInstance().getLLStr( lonLat ));
                    }

                    // A failed parse leaves the point unchanged even though tvLat already shows
                    // the typed text.
                    if ( lonLat != null )
                    {
                        if( _isDesign )
                        {
                            mWayPointDesign.setLL(lonLat);
                            mWayPointDesign.strLL = strLL;
                            mWayPointDesign.coord_mode = coord_mode;
                            mWayPointDesign.coord_format = coord_format;
                        }
                        else{

                            mWayPoint.setLL(lonLat);
                            mWayPoint.strLL = strLL;
                            mWayPoint.coord_mode = coord_mode;
                            mWayPoint.coord_format = coord_format;
                        }
                    }

                    // The altitude line is redrawn from mWayPoint after the coordinate edit.
                    String [] str = SysUtils.getInstance().getAltitudeStr( mWayPoint.getAltitude() );
                    tv_npaltitude.setText(str[0] +  str[1]);
                }
                break;
            }

            case REQUEST_TO_TOP_MENU:
                if (data != null) {
                    // Menu positions 0 to 4 map to search, add to line, design, warning range and
                    // share; -1 or any other value does nothing.
                    int position = data.getIntExtra("RESULT_POSITION", -1);
                    switch (position) {
                        case 0:// 搜索附近
                            searchNear();
                            break;

                        case 1:// 添加到导航线
                            addToNaviLine();
                            break;

                        case 2:// 设计新点
                            designNewpt();
                            break;

                        case 3:// 设置警戒范围
                            setAsWarningPt();
                            break;

                        case 4:// 分享
                            onShare();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case REQUEST_TO_EDIT_NOTE:
                if (data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    String note = StringUtil.getTrimedString(data.getStringExtra("RESULT_VALUE"));
                    tv_note.setText(note);
                    if( _isDesign )
                    {
                        mWayPointDesign.setNote(note);
                    }
                    else{
                        mWayPoint.setNote(note);
                    }
                }
                break;
            case REQUEST_TO_EDIT_RANGE:
                if (data != null) {
                    // The entered range is converted to metres the same way as height and then
                    // stored through addWarningPt.
                    double range = Double.valueOf(data.getStringExtra("RESULT_VALUE"));
                    int d_mode = SysUtils.getInstance().dis_mode;
                    switch (d_mode) {
                        case 4:
                            range = range/3.2808399;
                            break;
                        case 1:
                            range = range/3.2808399;
                            break;
                        case 2:
                            range = range/1.0936133;
                            break;
                    }
                    addWarningPt(range);
                }
                break;
            case REQUEST_TO_ADDLINE:
                if (data != null) {
                    // The line editor returns the line id as a string; savePtToNaviline skips an
                    // id of 0.
                    long lineId = Long.valueOf(data.getStringExtra("RESULT_VALUE"));
                    savePtToNaviline(lineId);
                }
                break;
            case REQUEST_TO_DISTANCE:
                if (data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    // Stored in metres; for example, 109.36 yd in mode 2 divided by 1.0936133
                    // gives 100 m.
                    _distance = Double.valueOf(data.getStringExtra("RESULT_VALUE"));

                    int d_mode = SysUtils.getInstance().dis_mode;
                    switch (d_mode) {
                        case 4:
                            _distance = _distance/3.2808399;
                            break;
                        case 1:
                            _distance = _distance/3.2808399;
                            break;
                        case 2:
                            _distance = (_distance/1.0936133);
                            break;
                    }
                    
                    String [] str = SysUtils.getInstance().getAltitudeStr( _distance );
                    tv_distance.setText( str[0] +  str[1]);
                }
                break;
            case REQUEST_TO_DIR:
                if (data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    // Degrees are parsed as an integer and shown with the degree suffix; onSave
                    // reads the value.
                    _dir = Integer.valueOf(data.getStringExtra("RESULT_VALUE"));
                    tv_dir.setText(_dir + getString(R.string.ddu));
                }
                break;
            case REQUEST_TO_FUYANGJIAO:
                if (data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    _fuyangjiao = Integer.valueOf(data.getStringExtra("RESULT_VALUE"));
                    tv_fuyangjiao.setText(_fuyangjiao + getString(R.string.ddu));
                }
                break;

            case REQUEST_TO_BOTTOM_MENU_1:
                if (data != null) {
                    // Item 0 opens the compass; any other item, including a missing one (-1),
                    // opens manual number entry.
                    int position = data.getIntExtra("RESULT_ITEM_ID", -1);
                    if( position == 0 )
                    {
                        // 指南针 
                            toActivity(CompassActivity.createIntent( this), REQUEST_TO_COMPASS);
                    }
                    else
                    {
                        // 手动
                        intent = EditNumberActivity.createIntent(context, getString(R.string.xgfx),_dir, getString(R.string.du));
                        toActivity(intent, REQUEST_TO_DIR);
                    }

                }
                break;
            case REQUEST_TO_COMPASS:
                if (data != null) {
                    svDemoMain.smoothScrollTo(0, 0);
                    // If the compass returns no value, the current _dir is kept.
                    _dir = data.getIntExtra("RESULT_VALUE", _dir );
                    tv_dir.setText(_dir + getString(R.string.ddu));
                }
                break;

            //从相册选择的图片
            case REQUEST_TO_SELECT_ALBUM:
                if (data != null) {
                    setPicture(data.getStringExtra("RESULT_PICTURE_PATH"));
                }
                break;
            default:
                break;
        }

    }

    // MENU===================================================================================>
    /**
     * 设计新的提示点
     */
    private void designNewpt() {
        // Opens another instance of this screen in design mode; its edit target is whatever
        // makerEdit holds at that time.
        toActivity(createIntent(this,true,false), 0);
    }

    /**
     * Saves a copy of mWayPoint that carries the line id, then appends the new id to the route's
     * dash-separated list. An id of 0, a missing route or a failed save stops without changes.
     */
    private void savePtToNaviline(long lineId) {
        if( lineId == 0 )
            return;

        Route route = DBDataCenter.getInstance().getRouteById(lineId);
        if( route == null )
        {
            return;
        }
        Long ptId = DBDataCenter.getInstance().saveWayPoint(new WayPoint(mWayPoint, lineId));
        if( ptId == 0 )
            return;

        String waypoint = route.getWaypoint();
        // The first id is stored alone and later ids are joined with a dash, e.g. "" becomes "7",
        // and "3-5" becomes "3-5-7".
        waypoint = waypoint.length() < 1 ?  "" + ptId : waypoint + "-" + ptId;
        route.setWaypoint( waypoint );

        DBDataCenter.getInstance().saveRoute(route);

        showShortToast( getString(R.string.addpttoline0) + route.getName() + getString(R.string.addpttoline1) );

    }

    /**
     * 添加到导航线
     */
    private void addToNaviLine() {
        startActivityForResult(NaviLineActivity.createIntent(this,true), REQUEST_TO_ADDLINE);
    }

    /**
     * 搜索附近
     */
    private void searchNear() {
        toActivity(SearchTypeActivity.createIntent(this,false),5);  
    }

    /**
     * 设置警戒范围
     */
    private void setAsWarningPt() {
        // Opens the range editor for the active point in the display unit; the reply under
        // REQUEST_TO_EDIT_RANGE is converted back to metres.
        WayPoint ii = mWayPoint;
        double range;
        if( _isDesign )
        {
            ii = mWayPointDesign;
        }

        range = ii.getRange();

        // A range below 1 starts the editor at 50 m, which is shown as 164.04 ft in modes 1 and 4
        // or 54.68 yd in mode 2.
        if (range < 1)
        {
            range  = 50;
        }
        String add = "m";
        int d_mode = SysUtils.getInstance().dis_mode;
        switch (d_mode) {
            case 4:
                range = range*3.2808399;
                add = "ft";
                break;
            case 1:
                range = range*3.2808399;
                add = "ft";
                break;
            case 2:
                range = range*1.0936133;
                add = "yd";
                break;
        }
        startActivityForResult(EditNumberActivity.createIntentD(this, getString(R.string.szjgfw), range, add), REQUEST_TO_EDIT_RANGE);
    }

    /**
     * Marks the active point as type 1 with the given range in metres, then redraws through
     * initData, which shows the warning row and the orangered name.
     */
    private void addWarningPt(double range) {

        WayPoint ii = mWayPoint;
        if( _isDesign )
        {
            ii = mWayPointDesign;
        }

        ii.setType( 1 );
        ii.setRange( range );
        initData();
    }


    
    // 设置图标
    private void setMarkerIcon(int which) {
        
        // Indexes outside TYPE_IDS, such as negative result codes, are ignored so that getTypeIcon
        // only sees valid slots.
        if( which < 0 || which >= WayPoint.TYPE_IDS.length )
        {
            return ; 
        }
        if( _isDesign )
        {
            mWayPointDesign.setIcon_num( which );
            ivIcon.setImageResource(mWayPointDesign.getTypeIcon());
        }else{

            mWayPoint.setIcon_num( which );
            ivIcon.setImageResource(mWayPoint.getTypeIcon());
        }
    }
    /**
     * Only a positive answer to the code 11 confirmation acts. It clears the active route and
     * trail, sets makerNavi and returns 106 to the caller.
     */
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        
        // 停止导航返回主页
        if (isPositive == false) {
            return ;
        }

        if( requestCode == 11 )
        {
            DBDataCenter.getInstance().routeNavi = null;
            DBDataCenter.getInstance().wayTrailNavi = null;
            DBDataCenter.getInstance().makerNavi = mWayPoint;
            this.setResult(106);
            finish();
        }
    }

    /**
     * The timer start and stop callbacks need no action; sampling is controlled by isToStop and by
     * removing the listener in onPause.
     */
    @Override
    public void onTimerStart() {

    }

    @Override
    public void onTimerStop() {

    }

    /**
     * Gives TimeRefresher and the base class this activity as the host.
     */
    @Override
    public Activity getActivity() {
        return this;
    }





}
