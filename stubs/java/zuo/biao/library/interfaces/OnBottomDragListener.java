// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.interfaces;

public interface OnBottomDragListener {
	void onDragBottom(boolean rightToLeft);
}
