/*
 * Turns every ZoomButtonsController call under Robolectric into a no-op. Enabling and showing do
 * nothing, the controller always reports itself hidden, and onTouch never consumes an event, so
 * the touch is left to the caller.
 */
package com.bhc.mapper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/** Host fix: Robolectric's shadow builds no zoom buttons, which osmdroid's MapView enables and shows. */
@Implements(ZoomButtonsController.class)
public class ShadowZoomControls extends ShadowZoomButtonsController {
	@Implementation protected void setZoomInEnabled(boolean enabled) {}
	@Implementation protected void setZoomOutEnabled(boolean enabled) {}
	@Implementation protected void setVisible(boolean visible) {}
	@Implementation protected boolean isVisible() { return false; }
	@Implementation protected boolean onTouch(View v, MotionEvent event) { return false; }
}
