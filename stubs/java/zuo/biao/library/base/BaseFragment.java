// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {
	protected Activity context;
	protected Intent intent;
	protected View view;
	protected LayoutInflater inflater;
	protected ViewGroup container;

	private ProgressDialog progressDialog;

	/** 子类先调用本方法，再 setContentView 并返回 view */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		this.inflater = inflater;
		this.container = container;
		return view;
	}

	public void setContentView(int layoutResID) {
		view = inflater.inflate(layoutResID, container, false);
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void initEvent();

	public void toActivity(Intent intent) {
		toActivity(intent, -1);
	}

	/** 结果回到本 Fragment 的 onActivityResult */
	public void toActivity(Intent intent, int requestCode) {
		toActivity(intent, requestCode, true);
	}

	public void toActivity(Intent intent, int requestCode, boolean showAnimation) {
		if (requestCode < 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
		if (!showAnimation) {
			context.overridePendingTransition(0, 0);
		}
	}

	public void runThread(String name, Runnable runnable) {
		new Thread(runnable, name).start();
	}

	public void runUiThread(Runnable runnable) {
		context.runOnUiThread(runnable);
	}

	public void showProgressDialog(int stringResId) {
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(context, null, getString(stringResId));
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	public void showShortToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int stringResId) {
		showShortToast(getString(stringResId));
	}
}
