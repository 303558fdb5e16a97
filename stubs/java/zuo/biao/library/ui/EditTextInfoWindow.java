// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.content.Context;
import android.content.Intent;

/** 窗口样式的 EditTextInfoActivity */
public class EditTextInfoWindow extends EditTextInfoActivity {
	public static Intent createIntent(Context context, int type, String key, String value, String packageName) {
		return new Intent(context, EditTextInfoWindow.class).putExtra(INTENT_TYPE, type)
				.putExtra(INTENT_KEY, key).putExtra(INTENT_VALUE, value);
	}
}
