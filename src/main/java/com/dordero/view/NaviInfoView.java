/*
 * 导航信息条：有路线时显示转向图标、到转向点的距离和下一条路名；
 * 没有路线时只显示当前道路。
 * 两种情况都在末尾显示剩余距离（大于 0 时）。
 */
package com.dordero.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bhc.mapper.R;
import com.dordero.NavFrameSDK;
import com.dordero.naviframe.MapKit;
import com.dordero.naviframe.Start;

/**
 * Builds its four children in code, in this order: turn icon, turn distance, road name, remaining
 * distance. setHavepath chooses which of them are shown, and setNavInfo fills them according to
 * that same mode.
 */
public class NaviInfoView extends LinearLayout {
	/** 按 NavFrameSDK.TurnDirection 的顺序 */
	private static final int[] TURN_ICONS = { R.drawable.turn2_straight, R.drawable.turn_arriveend,
			R.drawable.turn2_straight, R.drawable.turn2_bearleft, R.drawable.turn2_turnleft,
			R.drawable.turn2_bearleft, R.drawable.turn2_bearright, R.drawable.turn2_turnright,
			R.drawable.turn2_bearright, R.drawable.turn2_keepleft, R.drawable.turn2_keepright,
			R.drawable.turn2_uturnleft, R.drawable.turn2_bif_middle, R.drawable.turn2_bif_left,
			R.drawable.turn2_bif_right, R.drawable.turn2_straight };

	public ImageView mTurn;
	private final TextView mTurnDis, mRoad, mRemain;
	private boolean mHavepath;

	public NaviInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xE0303840);
		// 56 dp converted to pixels for the square icon.
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		mTurn = new ImageView(context);
		addView(mTurn, new LayoutParams(size, size));
		mTurnDis = addText(22);
		mRoad = addText(18);
		mRemain = addText(14);
		// Starts in the no-route mode, with the turn widgets gone.
		setHavepath(false);
	}

	private TextView addText(float sp) {
		TextView tv = new TextView(getContext());
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(sp);
		tv.setPadding(12, 0, 12, 0);
		addView(tv);
		return tv;
	}

	public void setHavepath(boolean havepath) {
		mHavepath = havepath;
		// Only the turn widgets are hidden; the road text and remaining-distance text stay
		// visible.
		mTurn.setVisibility(havepath ? VISIBLE : GONE);
		mTurnDis.setVisibility(havepath ? VISIBLE : GONE);
	}

	public void setNavInfo(NavFrameSDK.NavInfo info, NavFrameSDK.NavPosition pos) {
		MapKit kit = Start.getInstance().MapKit();
		NavFrameSDK.GuideInfo gi = info.guidInfo;
		if (mHavepath) {
			NavFrameSDK.TurnDirection dir = info.turnInfo.dirType;
			// A null direction falls back to the first icon.
			mTurn.setImageResource(TURN_ICONS[dir == null ? 0 : dir.ordinal()]);
			mTurnDis.setText(kit.getDistanceString((int) gi.distanceToTurn));
			mRoad.setText(info.turnInfo.toRoadName);
		} else {
			mRoad.setText(gi.fromRoadName);
		}
		// A remaining distance of 0 or less clears the text but keeps the view.
		mRemain.setText(gi.remainDistance > 0 ? "剩余 " + kit.getDistanceString((int) gi.remainDistance) : "");
	}
}
