// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zuo.biao.library.R;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.ui.TopTabView;

/** 顶部标题栏 + 标签栏 + Fragment 容器，界面在代码中生成；启动时显示第 0 个标签 */
public abstract class BaseTabActivity extends BaseActivity implements TopTabView.OnTabSelectedListener {
	private static final int CONTAINER_ID = 0x0ba5e7ab;

	protected TopTabView topTabView;
	protected int currentPosition;
	private Fragment[] fragments;
	private LinearLayout llTopRight;

	protected abstract String[] getTabNames();

	protected abstract Fragment getFragment(int position);

	public String getTitleName() {
		return null;
	}

	public String getForwardName() {
		return null;
	}

	public String getReturnName() {
		return null;
	}

	protected void onCreate(Bundle savedInstanceState, OnBottomDragListener listener) {
		super.onCreate(savedInstanceState);
		onBottomDragListener = listener;
		int pad = dp(8);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.rgb(0x30, 0x60, 0x90));
		TextView tvReturn = barText(TextUtils.isEmpty(getReturnName()) ? "返回" : getReturnName(), pad);
		tvReturn.setOnClickListener(v -> onReturnClick(v));
		bar.addView(tvReturn);
		tvBaseTitle = barText(getTitleName(), pad);
		tvBaseTitle.setId(R.id.tvBaseTitle);
		tvBaseTitle.setGravity(Gravity.CENTER);
		bar.addView(tvBaseTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		llTopRight = new LinearLayout(this);
		bar.addView(llTopRight);
		if (!TextUtils.isEmpty(getForwardName())) {
			TextView tvForward = barText(getForwardName(), pad);
			tvForward.setOnClickListener(v -> onForwardClick(v));
			bar.addView(tvForward);
		}
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		topTabView = new TopTabView(this, getTabNames());
		topTabView.setOnTabSelectedListener(this);
		root.addView(topTabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		fragments = new Fragment[getTabNames().length];
	}

	private TextView barText(String text, int pad) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(18);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public View addTopRightButton(View v) {
		llTopRight.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
		return v;
	}

	public View newTopRightImageView(Context context, int drawableRes) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(drawableRes);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setPadding(dp(8), dp(8), dp(8), dp(8));
		return iv;
	}

	@Override
	public void initView() {
		topTabView.selectUI(0);
	}

	@Override
	public void initData() {
		selectFragment(0);
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void onTabSelected(TextView tvTab, int position, int oldPosition) {
		selectFragment(position);
	}

	/** 子类声明 View.OnClickListener 时可不覆盖 */
	public void onClick(View v) {
	}

	public void selectFragment(int position) {
		boolean isNew = fragments[position] == null;
		if (isNew) {
			fragments[position] = getFragment(position);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragments) {
			if (f != null && f != fragments[position]) {
				ft.hide(f);
			}
		}
		if (isNew) {
			ft.add(CONTAINER_ID, fragments[position]);
		}
		ft.show(fragments[position]).commitAllowingStateLoss();
		currentPosition = position;
	}
}
