/*
 * 指南针指针：把布局给的图片绕视图中心转到 updateDirection 给出的角度（度）。
 */
package com.zenletia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CompassView extends ImageView {
	/**
	 * The angle in degrees, where positive turns clockwise as Canvas.rotate does.
	 */
	private float mDirection;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateDirection(float direction) {
		mDirection = direction;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation from affecting anything drawn on this canvas after
		// the view.
		canvas.save();
		canvas.rotate(mDirection, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
