// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 提示对话框：按钮点击后关闭并回调 onDialogButtonClick(requestCode, isPositive) */
public class AlertDialog extends Dialog {
	public interface OnDialogButtonClickListener {
		void onDialogButtonClick(int requestCode, boolean isPositive);
	}

	public AlertDialog(Activity context, String title, String message, boolean showNegativeButton,
			int requestCode, OnDialogButtonClickListener listener) {
		this(context, 0, title, message, "确定", showNegativeButton ? "取消" : null, requestCode, listener);
	}

	public AlertDialog(Activity context, String title, String message, String positiveName, String negativeName,
			int requestCode, OnDialogButtonClickListener listener) {
		this(context, 0, title, message, positiveName, negativeName, requestCode, listener);
	}

	/** iconResId 作为标题显示 */
	public AlertDialog(Activity context, int iconResId, String message, boolean showNegativeButton,
			int requestCode, OnDialogButtonClickListener listener) {
		this(context, iconResId, null, message, "确定", showNegativeButton ? "取消" : null, requestCode, listener);
	}

	private AlertDialog(Activity context, int iconResId, String title, String message, String positiveName,
			String negativeName, final int requestCode, final OnDialogButtonClickListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);
		if (iconResId != 0 || (title != null && title.length() > 0)) {
			TextView tvTitle = new TextView(context);
			tvTitle.setText(title);
			tvTitle.setTextSize(20);
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
			root.addView(tvTitle);
		}
		TextView tvMessage = new TextView(context);
		tvMessage.setText(message);
		tvMessage.setTextSize(16);
		tvMessage.setTextColor(Color.DKGRAY);
		tvMessage.setPadding(0, pad, 0, pad);
		root.addView(tvMessage);
		LinearLayout buttons = new LinearLayout(context);
		for (int i = 0; i < 2; i++) {
			final boolean positive = i == 1;
			String name = positive ? positiveName : negativeName;
			if (name == null) {
				continue;
			}
			Button button = new Button(context);
			button.setText(name);
			button.setOnClickListener(v -> {
				dismiss();
				listener.onDialogButtonClick(requestCode, positive);
			});
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(buttons);
		setContentView(root);
		setCancelable(false); // the buttons are the only way out
	}
}
