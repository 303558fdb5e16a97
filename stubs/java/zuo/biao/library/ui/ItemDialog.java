// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 选项对话框：点击一项后关闭并回调 onDialogItemClick(requestCode, position, item) */
public class ItemDialog extends Dialog {
	public interface OnDialogItemClickListener {
		void onDialogItemClick(int requestCode, int position, String item);
	}

	public ItemDialog(Activity context, final String[] items, String title, final int requestCode,
			final OnDialogItemClickListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		if (title != null && title.length() > 0) {
			TextView tvTitle = new TextView(context);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			tvTitle.setPadding(pad, pad, pad, pad);
			tvTitle.setText(title);
			tvTitle.setTextSize(20);
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.setGravity(Gravity.CENTER);
			root.addView(tvTitle);
		}
		ListView lv = new ListView(context);
		lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setTextColor(Color.BLACK);
				return tv;
			}
		});
		lv.setOnItemClickListener((parent, view, position, id) -> {
			dismiss();
			listener.onDialogItemClick(requestCode, position, items[position]);
		});
		root.addView(lv);
		setContentView(root);
	}
}
