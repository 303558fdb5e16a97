/*
 * Hosts a BaseView inside a FrameLayout. createView stores the view, replaces any children with
 * the view it inflates through the activity's inflater, and binds null. Later bindView calls pass
 * data to that same view. Every constructor casts the context to Activity, so the layout needs an
 * Activity context.
 */
package com.zenletia.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import zuo.biao.library.base.BaseView;

/**
 * 把一个 BaseView 放进布局里使用的容器
 */
public class BaseViewLayout<T> extends FrameLayout {
	protected Activity context;
	protected BaseView<T> bv;

	public BaseViewLayout(Context context) {
		super(context);
		init((Activity) context);
	}

	public BaseViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init((Activity) context);
	}

	public BaseViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init((Activity) context);
	}

	protected void init(Activity context) {
		this.context = context;
	}

	/**
	 * createView must run before bindView, because bindView uses the stored bv.
	 */
	public void createView(BaseView<T> bv) {
		this.bv = bv;
		removeAllViews();
		addView(bv.createView(context.getLayoutInflater()));
		bindView(null);
	}

	public void bindView(T data) {
		bv.bindView(data);
	}
}
