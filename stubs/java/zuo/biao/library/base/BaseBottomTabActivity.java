// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/** 底部标签：子类给出布局里的标签 id 与 Fragment 容器；启动时显示第 0 个标签 */
public abstract class BaseBottomTabActivity extends BaseActivity {
	protected int currentPosition;
	private Fragment[] fragments;

	/** 可点击的标签 */
	protected abstract int[] getTabClickIds();

	/** 每行一组随当前标签变为 selected 的 View */
	protected abstract int[][] getTabSelectIds();

	protected abstract Fragment getFragment(int position);

	protected abstract void selectTab(int position);

	public abstract int getFragmentContainerResId();

	@Override
	public void initView() {
		fragments = new Fragment[getTabClickIds().length];
	}

	@Override
	public void initData() {
		selectFragment(0);
	}

	@Override
	public void initEvent() {
		int[] ids = getTabClickIds();
		for (int i = 0; i < ids.length; i++) {
			final int p = i;
			findViewById(ids[i]).setOnClickListener(v -> selectFragment(p));
		}
	}

	public void selectFragment(int position) {
		selectTab(position);
		for (int[] row : getTabSelectIds()) {
			for (int i = 0; i < row.length; i++) {
				findViewById(row[i]).setSelected(i == position);
			}
		}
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
			ft.add(getFragmentContainerResId(), fragments[position]);
		}
		ft.show(fragments[position]).commitAllowingStateLoss();
		currentPosition = position;
	}
}
