// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 编辑一段文字：key 为提示，value 为初始内容，type 为最大长度；确定后返回 RESULT_VALUE */
public class EditTextInfoActivity extends Activity {
	static final String INTENT_TYPE = "INTENT_TYPE", INTENT_KEY = "INTENT_KEY", INTENT_VALUE = "INTENT_VALUE";

	public static Intent createIntent(Context context, int type, String key, String value) {
		return new Intent(context, EditTextInfoActivity.class).putExtra(INTENT_TYPE, type)
				.putExtra(INTENT_KEY, key).putExtra(INTENT_VALUE, value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView tvKey = new TextView(this);
		tvKey.setText(intent.getStringExtra(INTENT_KEY));
		tvKey.setTextSize(18);
		root.addView(tvKey);
		final EditText et = new EditText(this);
		int max = intent.getIntExtra(INTENT_TYPE, 0);
		if (max > 0) {
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
		}
		String value = intent.getStringExtra(INTENT_VALUE);
		et.setText(value == null ? "" : value);
		et.setSelection(et.length());
		et.setSingleLine();
		et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		root.addView(et);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putExtra("RESULT_VALUE", et.getText().toString()));
			finish();
		});
		et.setOnEditorActionListener((v, actionId, event) -> ok.performClick());
		root.addView(ok);
		setContentView(root);
	}
}
