// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.view.KeyEvent;
import android.widget.ListView;

/** 翻页键整页滚动列表 */
public class PageScroller {
	private final ListView lv;

	public PageScroller(ListView lv) {
		this.lv = lv;
	}

	public void init() {
		lv.setOnKeyListener((v, keyCode, event) -> {
			if (keyCode != KeyEvent.KEYCODE_PAGE_DOWN && keyCode != KeyEvent.KEYCODE_PAGE_UP) {
				return false;
			}
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int page = Math.max(1, lv.getLastVisiblePosition() - lv.getFirstVisiblePosition());
				int position = lv.getFirstVisiblePosition() + (keyCode == KeyEvent.KEYCODE_PAGE_DOWN ? page : -page);
				lv.setSelection(Math.max(0, Math.min(position, lv.getCount() - 1)));
			}
			return true;
		});
	}
}
