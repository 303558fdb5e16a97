// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected Activity context;
	protected LayoutInflater inflater;
	protected List<T> list;

	public BaseAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public synchronized void refresh(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
