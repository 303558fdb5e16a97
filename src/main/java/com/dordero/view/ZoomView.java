/*
 * Holds a zoom-in and a zoom-out button and enables or disables them from the current map scale;
 * one click listener serves both buttons.
 */
package com.dordero.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.naviframe.Start;
import com.bhc.mapper.R;

public class ZoomView extends LinearLayout {

    private Context mContext;
    private TextView mZoomIn = null;
    private TextView mZoomOut = null;

    public ZoomView(Context context) {
        super(context);
        mContext = context;
        initAbs();
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAbs();
    }

    public void recycle() {
    }

    /**
     * Passed to both buttons rather than to the container.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        mZoomIn.setOnClickListener(l);
        mZoomOut.setOnClickListener(l);
    }


    private void initAbs() {
        View view = inflate(mContext, R.layout.zoom_view, this);
        mZoomIn = (TextView) view.findViewById(R.id.btnzoomin);
        mZoomOut = (TextView) view.findViewById(R.id.btnzoomout);
    }

    /**
     * 1 disables zoom in, -1 disables zoom out, and any other value enables both.
     */
    public void updateState(int candive) {
        if (candive == 1) {
            mZoomIn.setEnabled(false);
            mZoomOut.setEnabled(true);
        } else if (candive == -1) {
            mZoomIn.setEnabled(true);
            mZoomOut.setEnabled(false);
        } else {
            mZoomIn.setEnabled(true);
            mZoomOut.setEnabled(true);
        }
    }

    public void updateState() {
        // For example, scale 10 is below 20, so zoom out is disabled; a scale of 400000 or more
        // disables zoom in; anything in between enables both.
        double scale = Start.getInstance().MapKit().getScale();
        if (scale < 20.0) {
            updateState(-1);
        }
        else if (scale >= 400000.0) {
            updateState(1);
        }
        else {
            updateState(0);
        }

    }
}
