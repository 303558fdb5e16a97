// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 顶部标签栏 */
public class TopTabView extends LinearLayout {
	public interface OnTabSelectedListener {
		void onTabSelected(TextView tvTab, int position, int oldPosition);
	}

	private final TextView[] tabs;
	private int position;
	private OnTabSelectedListener listener;

	public TopTabView(Context context, String[] names) {
		super(context);
		tabs = new TextView[names.length];
		for (int i = 0; i < names.length; i++) {
			final int p = i;
			tabs[i] = new TextView(context);
			tabs[i].setText(names[i]);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setOnClickListener(v -> {
				int old = position;
				selectUI(p);
				if (listener != null) {
					listener.onTabSelected(tabs[p], p, old);
				}
			});
			addView(tabs[i], new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	/** 只改变标签的选中显示 */
	public void selectUI(int position) {
		this.position = position;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
			tabs[i].setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
			tabs[i].setBackgroundColor(i == position ? Color.rgb(0x30, 0x60, 0x90) : Color.LTGRAY);
		}
	}
}
