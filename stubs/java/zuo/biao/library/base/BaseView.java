// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.base;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseView<T> {
	protected Activity context;
	protected View convertView;
	protected T data;

	public BaseView(Activity context, Resources resources) {
		this.context = context;
	}

	public abstract View createView(LayoutInflater inflater);

	public abstract void bindView(T data);

	public View findViewById(int id) {
		return convertView.findViewById(id);
	}
}
