/*
 * Shows one trip value as a title, content and optional unit. createView inflates tripitem_view
 * and assigns the four text views, so it must run before bindView, which uses them. bindView
 * chooses between two content views: with a unit, the content and unit are shown and the middle
 * view is hidden; without one, only the middle view is shown. Font size depends on content length
 * and on the 240x320 flag. Clicks are ignored.
 */
package com.zenletia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.model.TripItem;

import zuo.biao.library.base.BaseModel;
import zuo.biao.library.base.BaseView;
import zuo.biao.library.util.StringUtil;

public class TripItemView extends BaseView<TripItem> implements OnClickListener {

	private static final String TAG = "TripItemView";

	public TextView tvTripItemTitle;// 标题
	public TextView tvTripItemContent;// 内容
	/**
	 * Shows the content on its own when the item has no unit.
	 */
	public TextView tvTripItemContentmid;// 中间内容
	public TextView tvTripItemUnit;// 单位

	public TripItemView(Activity context, Resources resources) {
		super(context, resources);
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater inflater) {
		convertView = inflater.inflate(R.layout.tripitem_view, null);
		tvTripItemTitle = (TextView) findViewById(R.id.tvTripItemTitle);
		tvTripItemContent = (TextView) findViewById(R.id.tvTripItemContent);
		tvTripItemContentmid = (TextView) findViewById(R.id.tvTripItemContentmid);
		tvTripItemUnit = (TextView) findViewById(R.id.tvTripItemUnit);
		return convertView;
	}

	@Override
	public void bindView(TripItem data) {
		// A null item is replaced by a default TripItem, so it still renders.
		if (data == null) {
			data = new TripItem();
		}
		// Empty content is replaced in the passed item itself with dashes, so the row never looks
		// blank.
		if (data.getContent().length() < 1) {
			data.setContent("-----");
		}
		// Kept for onClick, which checks it before handling a click.
		this.data = data;
		// All three views are made visible again first, because an earlier bindView call may have
		// hidden some of them.
		tvTripItemContent.setVisibility(View.VISIBLE);
		tvTripItemUnit.setVisibility(View.VISIBLE);
		tvTripItemContentmid.setVisibility(View.VISIBLE);
		tvTripItemTitle.setText(StringUtil.getTrimedString(data.getTitle()));
		tvTripItemContent.setText(StringUtil.getTrimedString(data.getContent()));
		// Both content views get the same text; the branches below decide which one stays visible.
		tvTripItemContentmid.setText(StringUtil.getTrimedString(data.getContent()));
		tvTripItemUnit.setText(StringUtil.getTrimedString(data.getUnit()));
		// The 240x320 screen uses 16/20dp sizes; other screens use 18/28dp.
		if (SysUtils.getInstance().is240x320) {
			// With a unit, content longer than 6 characters gets the smaller size. For example,
			// "12345.6" has 7 characters and is shown at 16dp.
			if (data.getUnit().length() > 0) {
				tvTripItemContentmid.setVisibility(View.GONE);
				if (data.getContent().length() > 6)
					tvTripItemContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				else
					tvTripItemContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			} else {
				// Without a unit, the middle view alone shows the content, and it switches to the
				// smaller size only above 12 characters.
				tvTripItemContent.setVisibility(View.GONE);
				tvTripItemUnit.setVisibility(View.GONE);
				if (data.getContent().length() > 12)
					tvTripItemContentmid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				else
					tvTripItemContentmid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}
		} else {
			// Same choice as the small-screen branch, but with larger sizes.
			if (data.getUnit().length() > 0) {
				tvTripItemContentmid.setVisibility(View.GONE);
				if (data.getContent().length() > 6)
					tvTripItemContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				else
					tvTripItemContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
			} else {
				tvTripItemContent.setVisibility(View.GONE);
				tvTripItemUnit.setVisibility(View.GONE);
				if (data.getContent().length() > 12)
					tvTripItemContentmid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				else
					tvTripItemContentmid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
			}
		}

	}

	@Override
	public void onClick(View view) {
		// Clicks with missing or invalid data are dropped; the switch has no cases, so any other
		// click does nothing either.
		if (BaseModel.isCorrect(data) == false) {
			return;
		}

		switch (view.getId()) {

		default:
			break;
		}

	}

}
