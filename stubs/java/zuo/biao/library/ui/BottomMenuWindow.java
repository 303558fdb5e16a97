// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.content.Context;
import android.content.Intent;

/** 底部菜单窗口：标题取 INTENT_TITLE，返回所选序号 RESULT_ITEM_ID */
public class BottomMenuWindow extends TopMenuWindow {
	public static Intent createIntent(Context context, String[] names) {
		return new Intent(context, BottomMenuWindow.class).putExtra(INTENT_ITEMS, names);
	}

	@Override
	protected String resultKey() {
		return "RESULT_ITEM_ID";
	}
}
