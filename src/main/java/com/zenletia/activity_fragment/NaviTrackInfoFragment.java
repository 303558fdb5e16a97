/*
 * Shows the statistics of the trail held in DBDataCenter's wayTrailEdit as ten TripItemViewLayout
 * rows, with three controls that toggle the trail's visibility, pick its color and pick its line
 * style. onCreateView takes the shared trail and checks whether its id matches wayTrailThis; only
 * then does onResume register with TimeRefresher so that onTimerRefresh recomputes the elapsed
 * time every 1000 ms, and onPause removes that listener. Picker results come back through
 * onActivityResult, are written straight onto the shared WayTrail object, and the two preview
 * bitmaps are redrawn by drawColorCtrl and drawLineCtrl.
 */
package com.zenletia.activity_fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.model.TripItem;
import com.zenletia.view.TripItemViewLayout;

import java.text.DecimalFormat;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.manager.TimeRefresher;
import zuo.biao.library.ui.SelectColorActivity;
import zuo.biao.library.ui.SelectLineModeActivity;

public class NaviTrackInfoFragment extends BaseFragment implements View.OnClickListener, TimeRefresher.OnTimeRefreshListener {
	private final String TAG = "NaviTrackInfoFragment";

	/**
	 * The same WayTrail object DBDataCenter holds, so every setter called here changes the shared
	 * trail, not a copy made by this fragment.
	 */
	private WayTrail wayTrailEdit = null;
	/**
	 * True when the edited trail has the same id as wayTrailThis; this switches refreshInfo to
	 * live elapsed time and lets onResume start the one-second timer.
	 */
	private boolean isWayTrailThis = false;

	public static NaviTrackInfoFragment createInstance() {
		return new NaviTrackInfoFragment();
	}

	/**
	 * Lets setFoucseCtrl do its work on the first call only.
	 */
	boolean _isFirst = true;

	private int[] CTRL_IDS = { R.id.navitrackinfo_ctrl_0,
			R.id.navitrackinfo_ctrl_1, R.id.navitrackinfo_ctrl_2 };

	private TripItemViewLayout navitrackinfoitem_0;
	private TripItemViewLayout navitrackinfoitem_1;
	private TripItemViewLayout navitrackinfoitem_2;
	private TripItemViewLayout navitrackinfoitem_3;
	private TripItemViewLayout navitrackinfoitem_4;
	private TripItemViewLayout navitrackinfoitem_5;
	private TripItemViewLayout navitrackinfoitem_6;
	private TripItemViewLayout navitrackinfoitem_7;
	private TripItemViewLayout navitrackinfoitem_8;
	private TripItemViewLayout navitrackinfoitem_9;
	private TextView tvTripItemContent;
	private ImageView ivIcon0;
	private View ivIcon1;
	private View ivIcon2;
	/**
	 * Codes 31 and 32 expect the chosen index in the RESULT_ITEM_ID extra; codes 33 and 34 take
	 * the index from resultCode itself.
	 */
	private final int REQUEST_TO_BOTTOM_MENU_1 = 31;
	private final int REQUEST_TO_BOTTOM_MENU_2 = 32;
	private final int SELECT_COLOR = 33;
	private final int SELECT_LINEMODE = 34;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.navitrackinfo_fragment);
		this.wayTrailEdit = DBDataCenter.getInstance().wayTrailEdit;
		// wayTrailEdit must be non-null here because getId is called on it; the trails are matched
		// by id rather than by reference.
		if (DBDataCenter.getInstance().wayTrailThis != null && wayTrailEdit.getId().equals(DBDataCenter.getInstance().wayTrailThis.getId())) {
			isWayTrailThis = true;
		}
		// initView must run before initData, because refreshInfo and the draw methods write into
		// the views it looks up.
		initView();
		initData();
		initEvent();
		return view;
	}

	@Override
	public void initView() {
		navitrackinfoitem_0 = (TripItemViewLayout) findViewById(R.id.navitrackinfoitem_0);
		navitrackinfoitem_1 = (TripItemViewLayout) findViewById(R.id.navitrackinfoitem_1);
		navitrackinfoitem_2 = (TripItemViewLayout) findViewById(R.id.navitrackinfoitem_2);
		navitrackinfoitem_3 = (TripItemViewLayout) findViewById(R.id.navitrackinfoitem_3);
		navitrackinfoitem_4 = (TripItemViewLayout) findViewById(R.id.navitrackinfoitem_4);
		navitrackinfoitem_5 = (TripItemViewLayout) findViewById(R.id.navitrackinfoitem_5);
		navitrackinfoitem_6 = (TripItemViewLayout) findViewById(R.id.navitrackinfoitem_6);
		navitrackinfoitem_7 = (TripItemViewLayout) findViewById(R.id.navitrackinfoitem_7);
		navitrackinfoitem_8 = (TripItemViewLayout) findViewById(R.id.navitrackinfoitem_8);
		navitrackinfoitem_9 = (TripItemViewLayout) findViewById(R.id.navitrackinfoitem_9);
		tvTripItemContent = (TextView) findViewById(R.id.tvTripItemContent);
		ivIcon0 = (ImageView) findViewById(R.id.iv_icon_0);
		ivIcon1 = findViewById(R.id.iv_icon_1);
		ivIcon2 = findViewById(R.id.iv_icon_2);

	}

	@Override
	public void initData() {
		refreshInfo();
		if (wayTrailEdit.getIsshow()) {
			ivIcon0.setImageResource(R.drawable.btn_open);
			tvTripItemContent.setText(R.string.ykq);
		} else {
			ivIcon0.setImageResource(R.drawable.btn_close);
			tvTripItemContent.setText(R.string.ygb);
		}
		drawColorCtrl();
		drawLineCtrl();
	}

    public void refreshInfo() {
		// Timer ticks that arrive before initView has looked up the rows return here and change
		// nothing.
		if(navitrackinfoitem_0 == null){
			return;
		}
		if (isWayTrailThis) {
			// Moves the shared trail's end time to now, so the elapsed time grows on every tick
			// while the trail is live.
			wayTrailEdit.setEndtime(System.currentTimeMillis());
			long startT = wayTrailEdit.getStarttime();
			long endT = wayTrailEdit.getEndtime();
			// Elapsed whole seconds, split below into hours, minutes and seconds: 3,725,000 ms
			// gives 3725 s, so hour 1, mem (125)/60 = 2, sec 5, shown as 01:02:05.
			int outS = (int) ((endT - startT) / 1000);
			String outStr = "";
			DecimalFormat df = new DecimalFormat("00");
			int hour = outS / 3600;
			int mem = (outS % 3600) / 60;
			int sec = outS % 60;
			outStr = df.format(hour) + ":" + df.format(mem) + ":" + df.format(sec);
			navitrackinfoitem_0.bindView(new TripItem(getString(R.string.zsj),outStr,""));
			// Below 5000 points the field is replaced by what reUpdateWayTrail returns, and the
			// rows after this read from that object; at 5000 or more points the current object is
			// used as is.
			if (wayTrailEdit.getNum() < 5000){
				wayTrailEdit =DBDataCenter.getInstance().reUpdateWayTrail(wayTrailEdit);
			}
		} else {
			// A trail that is not live shows its stored total time instead of a computed one.
			navitrackinfoitem_0.bindView(new TripItem(getString(R.string.zsj),Utils.getTimeDF(wayTrailEdit.getTotaltime()),""));
		}
		navitrackinfoitem_1.bindView(new TripItem(getString(R.string.ydsj),Utils.getTimeDF(wayTrailEdit.getMovingtime()),""));
		// Each SysUtils formatter returns two strings that fill the second and third fields of a
		// TripItem; the distance is truncated to int first.
		String[] outS = SysUtils.getInstance().getDistanceStr((int) wayTrailEdit.getTrail_distance());
		navitrackinfoitem_2.bindView(new TripItem(getString(R.string.zjl),outS[0], outS[1]));
		outS = SysUtils.getInstance().getAreaStr(wayTrailEdit.getArea());
		navitrackinfoitem_3.bindView(new TripItem(getString(R.string.mj),outS[0], outS[1]));
		// The point count has no formatter, so its two strings are built here.
		outS = new String[2];
		outS[0] = "" + wayTrailEdit.getNum();
		outS[1] = "个";
		navitrackinfoitem_4.bindView(new TripItem(getString(R.string.point),outS[0], outS[1]));
		outS = SysUtils.getInstance().getVelStr(wayTrailEdit.getAveragevel());
		navitrackinfoitem_5.bindView(new TripItem(getString(R.string.pjydsd),outS[0], outS[1]));
		outS = SysUtils.getInstance().getAltitudeStr((int) wayTrailEdit.getUp());
		navitrackinfoitem_6.bindView(new TripItem(getString(R.string.zpsjl),outS[0], outS[1]));
		outS = SysUtils.getInstance().getAltitudeStr((int) wayTrailEdit.getDown());
		navitrackinfoitem_7.bindView(new TripItem(getString(R.string.zxjjl),outS[0], outS[1]));
		outS = SysUtils.getInstance().getAltitudeStr(wayTrailEdit.getMinalt());
		navitrackinfoitem_8.bindView(new TripItem(getString(R.string.zdgd),outS[0], outS[1]));
		outS = SysUtils.getInstance().getAltitudeStr(wayTrailEdit.getMaxalt());
		navitrackinfoitem_9.bindView(new TripItem(getString(R.string.zggd),outS[0], outS[1]));
	}

	@Override
	public void initEvent() {

		findViewById(R.id.navitrackinfo_ctrl_0).setOnClickListener(this);
		findViewById(R.id.navitrackinfo_ctrl_1).setOnClickListener(this);
		findViewById(R.id.navitrackinfo_ctrl_2).setOnClickListener(this);

	}

	/**
	 * The first call makes the three controls focusable and focuses ctrl_0; later calls do nothing
	 * because _isFirst is then false.
	 */
	public void doKeyUp() {
		setFoucseCtrl();
	}

	private void setFoucseCtrl() {
		if (!_isFirst)
			return;

		_isFirst = false;
		for (int index = 0; index < CTRL_IDS.length; index++) {
			View v = findViewById(CTRL_IDS[index]);
			v.setFocusable(true);
		}
		findViewById(R.id.navitrackinfo_ctrl_0).requestFocus();
	}

	@Override
	public void onClick(View v) {
		// ctrl_0 toggles visibility at once; ctrl_1 and ctrl_2 open the pickers with the trail's
		// current color and path styles, and their choice comes back through onActivityResult.
		switch (v.getId()) {
		case R.id.navitrackinfo_ctrl_0: {
			onWayTrailShow();
		};break;
		case R.id.navitrackinfo_ctrl_1: {
			Intent intent = SelectColorActivity.createIntent(context,wayTrailEdit.getColorstyle(),wayTrailEdit.getPathstyle());
			toActivity(intent,SELECT_COLOR);
		}
		break;
		case R.id.navitrackinfo_ctrl_2: {
			Intent intent = SelectLineModeActivity.createIntent(context,wayTrailEdit.getColorstyle(),wayTrailEdit.getPathstyle());
			toActivity(intent,SELECT_LINEMODE);
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Flips the shared flag first, then sets icon, label and toast from the new value, so the UI
	 * always shows the state the trail now holds.
	 */
	void onWayTrailShow() {
		boolean isShow = !wayTrailEdit.getIsshow();
		wayTrailEdit.setIsshow(isShow);
		if (isShow) {
			ivIcon0.setImageResource(R.drawable.btn_open);
			tvTripItemContent.setText(getString(R.string.ykq));
			showShortToast(getString(R.string.hjykqdtxs));
		} else {
			ivIcon0.setImageResource(R.drawable.btn_close);
			tvTripItemContent.setText(getString(R.string.ygb));
			showShortToast(getString(R.string.hjygbdtxs));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The menu codes read RESULT_ITEM_ID and act only for an index within the string array;
		// the select codes apply resultCode without a range check, and a path style with no case
		// in drawLineCtrl falls to its default.
		switch (requestCode) {
			case REQUEST_TO_BOTTOM_MENU_1:
				if (data != null) {
					String names[] = getResources().getStringArray(R.array.color_names);
					int itemId = data.getIntExtra("RESULT_ITEM_ID", -1);
					if (itemId >= 0 && itemId < names.length) {
						wayTrailEdit.setColorstyle(itemId);
						// A color change redraws both previews, because the line preview is also
						// stroked in the trail's color.
						drawLineCtrl();
						drawColorCtrl();
					}
				}
				break;
			case REQUEST_TO_BOTTOM_MENU_2:
				if (data != null) {
					String names[] = getResources().getStringArray(R.array.line_styles);
					int itemId = data.getIntExtra("RESULT_ITEM_ID", -1);
					if (itemId >= 0 && itemId < names.length) {
						wayTrailEdit.setPathstyle(itemId);
						// A line style change leaves the color swatch as it is.
						drawLineCtrl();
					}
				}
				break;
			case SELECT_COLOR:
				wayTrailEdit.setColorstyle(resultCode);
				drawLineCtrl();
				drawColorCtrl();
				break;
			case SELECT_LINEMODE:
				wayTrailEdit.setPathstyle(resultCode);
				drawLineCtrl();
				break;
			default:
				break;
		}
	}

	/**
	 * Draws a horizontal line in the trail's color with the dash pattern for its path style into a
	 * 105 by 46 dp bitmap and sets it as the background of ivIcon2.
	 */
	void drawLineCtrl() {
		int pathstyle = wayTrailEdit.getPathstyle();
		int x = Utils.dip2px(context, 105);
		int y = Utils.dip2px(context, 46);
		Bitmap d = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(d);
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		DashPathEffect pathEffect;
		// Because default shares case 0, any style index without its own case gets the {5, 0}
		// pattern, whose off segments have zero length, so the line is drawn solid.
		switch (pathstyle) {
			default:
			case 0:
				pathEffect = new DashPathEffect(new float[] { 5, 0 }, 0);
				break;
			case 1:
				pathEffect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
				break;
			case 2:
				pathEffect = new DashPathEffect(new float[] { 10, 10 }, 1);
				break;
			case 3:
				pathEffect = new DashPathEffect(new float[] { 20, 10, 5, 10 }, 0);
				break;
			case 4:
				pathEffect = new DashPathEffect(new float[] { 20, 10 }, 0);
				break;
			case 5:
				pathEffect = new DashPathEffect(new float[] { 12, 8, 6, 4 }, 0);
				break;
		}
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(wayTrailEdit.getColor());
		paint.setAntiAlias(true);
		paint.setPathEffect(pathEffect);
		Path path = new Path();
		// The line runs across the full width at half the bitmap's height.
		int midY = y / 2;
		path.moveTo(0, midY);
		path.lineTo(x, midY);
		c.drawPath(path, paint);
		BitmapDrawable drawable = new BitmapDrawable(d);
		ivIcon2.setBackgroundDrawable(drawable);
	}

	/**
	 * Paints a filled circle in the trail's color into a 65 by 46 dp bitmap for ivIcon1.
	 */
	void drawColorCtrl() {
		int x = Utils.dip2px(context, 65);
		int y = Utils.dip2px(context, 46);
		Bitmap d = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(d);
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setColor(wayTrailEdit.getColor());
		paint.setAntiAlias(true);
		int midX = x / 2;
		int midY = y / 2;
		// The radius is half the height less 12 px: if 46 dp converts to 138 px, midY is 69 and
		// the radius is 57.
		c.drawCircle(midX, midY, midY - 12, paint);
		BitmapDrawable drawable = new BitmapDrawable(d);
		ivIcon1.setBackgroundDrawable(drawable);
	}


	@Override
	public void onTimerRefresh() {
		// Called by TimeRefresher once a second, and only while onResume has registered this
		// fragment.
		refreshInfo();
	}

	@Override
	public void onTimerStart() {

	}

	@Override
	public void onTimerStop() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a live trail that is not paused gets the one-second refresh; others keep the values
		// shown by initData.
		if (isWayTrailThis && !wayTrailEdit.getIsPause()){
			TimeRefresher.getInstance().addTimeRefreshListener(TAG, 1000, this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes by the same TAG key whether or not onResume added a listener.
		TimeRefresher.getInstance().removeTimeRefreshListener(TAG);
	}

}
