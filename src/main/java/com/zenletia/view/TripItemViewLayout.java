/*
 * Container for TripItem data. init creates a TripItemView and passes it to BaseViewLayout's
 * createView. The three constructors only forward their arguments to the base class.
 */
package com.zenletia.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.zenletia.model.TripItem;

public class TripItemViewLayout extends BaseViewLayout<TripItem> {

	public TripItemViewLayout(Context context) {
		super(context);
	}

	public TripItemViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TripItemViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void init(Activity context) {
		super.init(context);
		createView(new TripItemView(context, getResources()));
	}

}
