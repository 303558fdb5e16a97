// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 菜单窗口：列出 items，返回所选序号 RESULT_POSITION */
public class TopMenuWindow extends Activity {
	static final String INTENT_ITEMS = "INTENT_ITEMS";

	public static Intent createIntent(Context context, String[] items) {
		return new Intent(context, TopMenuWindow.class).putExtra(INTENT_ITEMS, items);
	}

	protected String resultKey() {
		return "RESULT_POSITION";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList(this, getIntent().getStringExtra("INTENT_TITLE"), getIntent().getStringArrayExtra(INTENT_ITEMS))
				.setOnItemClickListener((parent, view, position, id) -> {
					setResult(RESULT_OK, new Intent().putExtra(resultKey(), position));
					finish();
				});
	}

	/** 标题（可为空）和一列选项作为窗口内容 */
	static ListView showList(Activity activity, String title, String[] items) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		if (title != null && title.trim().length() > 0) {
			TextView tvTitle = new TextView(activity);
			int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
			tvTitle.setPadding(pad, pad, pad, pad);
			tvTitle.setTextSize(20);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setText(title);
			root.addView(tvTitle);
		}
		ListView lv = new ListView(activity);
		lv.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items == null ? new String[0] : items));
		root.addView(lv);
		activity.setContentView(root);
		return lv;
	}
}
