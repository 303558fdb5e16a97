// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import zuo.biao.library.R;
import zuo.biao.library.interfaces.OnBottomDragListener;

public abstract class BaseActivity extends FragmentActivity {
	protected Activity context;
	protected Intent intent;
	protected TextView tvBaseTitle;
	/** finish() 时的切换动画，0 为系统默认 */
	protected int enterAnim, exitAnim;

	private ProgressDialog progressDialog;
	protected OnBottomDragListener onBottomDragListener;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		intent = getIntent();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		tvBaseTitle = findViewById(R.id.tvBaseTitle);
	}

	public void setContentView(int layoutResID, OnBottomDragListener listener) {
		setContentView(layoutResID);
		onBottomDragListener = listener;
	}

	public abstract Activity getActivity();

	public abstract void initView();

	public abstract void initData();

	public abstract void initEvent();

	/** 标题取自 intent 的 INTENT_TITLE，没有则保留布局里的标题 */
	public void autoSetTitle() {
		String title = getIntent().getStringExtra("INTENT_TITLE");
		if (tvBaseTitle != null && title != null && title.trim().length() > 0) {
			tvBaseTitle.setText(title);
		}
	}

	public void toActivity(Intent intent) {
		toActivity(intent, -1);
	}

	public void toActivity(Intent intent, int requestCode) {
		toActivity(intent, requestCode, true);
	}

	/** showAnimation 为 false 时（弹出窗口）不显示切换动画 */
	public void toActivity(Intent intent, int requestCode, boolean showAnimation) {
		if (requestCode < 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
		// When showAnimation is true this stub keeps the system transition, while the library's
		// BaseActivity plays its own slide-in animation.
		if (!showAnimation) {
			overridePendingTransition(0, 0);
		}
	}

	public void runThread(String name, Runnable runnable) {
		new Thread(runnable, name).start();
	}

	public void runUiThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	public void showProgressDialog(int stringResId) {
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(this, null, getString(stringResId));
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int stringResId) {
		showShortToast(getString(stringResId));
	}

	/** 标题栏右侧按钮 */
	public void onForwardClick(View v) {
	}

	/** 标题栏返回按钮 */
	public void onReturnClick(View v) {
		finish();
	}

	/** 屏幕下部的水平滑动交给 onBottomDragListener */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (onBottomDragListener != null) {
			if (gestureDetector == null) {
				gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
						if (e1 == null || onBottomDragListener == null) {
							return false;
						}
						float dx = e2.getRawX() - e1.getRawX(), dy = e2.getRawY() - e1.getRawY();
						View decor = getWindow().getDecorView();
						if (Math.abs(dx) < decor.getWidth() / 4f || Math.abs(dx) < 2 * Math.abs(dy)
								|| e1.getRawY() < decor.getHeight() * 2 / 3f) {
							return false;
						}
						onBottomDragListener.onDragBottom(dx < 0);
						return true;
					}
				});
			}
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		super.finish();
		// In the library's BaseActivity, enterAnim and exitAnim start as its own animations; here
		// both start at 0, so finish uses the system transition unless a subclass sets them.
		if (enterAnim != 0 || exitAnim != 0) {
			overridePendingTransition(enterAnim, exitAnim);
		}
	}
}
