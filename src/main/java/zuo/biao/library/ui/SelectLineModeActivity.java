/*
 * Lets the user pick one of six line styles from a list whose rows preview dashed or solid
 * strokes, all in one color chosen by the caller. createIntent packs the current line and color
 * indices. onCreate reads them, resets an out-of-range color to 0, then runs initView, initData
 * and initEvent in that order. initData fills six placeholder entries on a worker thread and
 * passes them to setList on the UI thread. Tapping a row stores its position and finishes, and
 * finish returns that position as the result code.
 */
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.R;
import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;

public class SelectLineModeActivity extends BaseActivity implements AlertDialog.OnDialogButtonClickListener{
	private final String TAG = "SelectLineModeActivity";

	static final String INTENT_DATA_LINEINDEX = "INTENT_DATA_LINEINDEX";
	static final String INTENT_DATA_COLORINDEX = "INTENT_DATA_COLORINDEX";
	/**
	 * Stroke colors. Only the one at _colorIndex is used, and it is used for every row.
	 */
	private static final String[] COLORS = new String[] {
			"#AA181818", "#AADD3833", "#AA47B1F9", "#AA868755","#AAF4AA2B"
	};

	/**获取带返回值的启动Activity的intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context, int colorIndex,int lineIndex) {
		return new Intent(context, SelectLineModeActivity.class).putExtra(
				INTENT_DATA_COLORINDEX, colorIndex).putExtra(INTENT_DATA_LINEINDEX, lineIndex);
	}

	private DemoAdapter adapter;
	private List<Entry<Integer, String>> datatypelist;

	/**
	 * Selected style position, or -1 without an incoming index. It becomes the result code on
	 * exit.
	 */
	int _index = -1;
	int _colorIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selectlinemode_activity);
		intent = getIntent();
		_index = intent.getIntExtra(INTENT_DATA_LINEINDEX, _index);
		_colorIndex = intent.getIntExtra(INTENT_DATA_COLORINDEX, _colorIndex);
		// This check keeps COLORS[_colorIndex] in getView within the array bounds.
		if (_colorIndex < 0 || _colorIndex >= COLORS.length)
			_colorIndex = 0;
		// initView must run before initData, because setList uses lvLine.
		initView();
		initData();
		initEvent();
	}

	public static final String RESULT_VALUE = "RESULT_VALUE";

	//View相关<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	@Override
	public void initView() {
		autoSetTitle();

		lvLine = (ListView) findViewById(R.id.lvLine);
	}

	private void setList(List<Entry<Integer,String>> list) {
		if (adapter==null) {
			adapter = new DemoAdapter(context);
			lvLine.setAdapter(adapter);
		}
		adapter.setSelected(_index);
		adapter.refresh(list);
		// No scroll happens at position 0, which is already at the top, or at -1. Below API level
		// 8, setSelection replaces smoothScrollToPosition.
		if (_index > 0) {
			if (Build.VERSION.SDK_INT >= 8)
				lvLine.smoothScrollToPosition(_index);
			else lvLine.setSelection(_index);
		}
	}
	//View相关>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	private ListView lvLine;

	//Data数据获取、处理<<<<<<<<<<<<<<<<<<<<<<<
	@Override
	public void initData() {
		showProgressDialog(R.string.loading);
		// The list is built on a worker thread. setList touches views, so it is posted back with
		// runUiThread.
		runThread("SelectLineModeActivityinitData", new Runnable() {
			@Override
			public void run() {
				datatypelist = getList();
				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						setList(datatypelist);
					}
				});				
			}
		});
	}

	protected List<Entry<Integer, String>> getList() {
		datatypelist = new ArrayList<>();
		// Six entries, one for each style case (0 to 5) in getView's switch. Changing the count
		// means changing those cases too.
		for (int i=0; i<6; i++) {
			datatypelist.add(new Entry<Integer, String>(i, ""));
		}
		return datatypelist;
	}

	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
		public DemoAdapter(Activity context) {
			super(context);
		}

		private int mSelected = -1;

		class ViewHolder {
			public View iv_item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only if it carries a ViewHolder tag. Otherwise a new row is
			// inflated and tagged.
			ViewHolder holder = convertView ==null?null:(ViewHolder)convertView.getTag();
			if (holder==null) {
				convertView = inflater.inflate(R.layout.list_viewitem, parent, false);
				holder = new ViewHolder();
				holder.iv_item = convertView.findViewById(R.id.iv_item);
				convertView.setTag(holder);
			}
			// Each bind draws a fresh, fully cleared 200x26 bitmap as the row background.
			Bitmap bitmap = Bitmap.createBitmap(200, 26, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// out-of-range positions fall back to the solid line
			int lineIndex = (position <0 || position >= 6) ? 0 : position;
			DashPathEffect patheffect = null;
			// Arrays hold on/off dash lengths in pixels, and the second argument is the phase. For
			// example, style 2 draws 10 px dashes with 10 px gaps, shifted by 1 px. Style 0 has a
			// 0 px gap, so it is solid.
			switch(lineIndex) {
			case 5:
				patheffect = new DashPathEffect(new float[]{12,8,6,4},0);
				break;
			case 4: 
				patheffect = new DashPathEffect(new float[]{20,10},0);
				break;
			case 3:
				patheffect = new DashPathEffect(new float[]{20,10,5,10},0);
				break;
			case 2:
				patheffect = new DashPathEffect(new float[]{10,10},1);
				break;
			case 1: 
				patheffect = new DashPathEffect(new float[]{5,5,5,5},1);
				break;
			case 0:
			default: 
				patheffect = new DashPathEffect(new float[]{5,0},0);
			}
			Paint paint= new Paint();
			paint.setStyle(Paint.Style.STROKE);//不填充
			paint.setStrokeWidth(4);  //线的宽度

			paint.setColor(Color.parseColor(COLORS[_colorIndex])); // 画笔颜色
			paint.setAntiAlias(true); // 设置画笔为抗锯齿
			paint.setPathEffect(patheffect);
			Path path = new Path();
			// The line is centered vertically in the 26 px bitmap and runs from x 20 to 180.
			int startx = 20, y = 13;
			path.moveTo(startx, y);
			path.lineTo(180, y);
			canvas.drawPath(path, paint);
			@SuppressWarnings("deprecation")
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			holder.iv_item.setBackgroundDrawable(drawable);
			return super.getView(position, convertView, parent);
		}
		//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
		private final long serialVersionUID = 3L;
		@Override
		public long getItemId(int position) {
			// The id is the position plus 3, e.g. position 4 gives 7.
			return serialVersionUID + position;
		}
		//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>


		public void setSelected(int selected) {
			// Stores the selection and redraws the visible rows.
			mSelected = selected;
			notifyDataSetChanged();            
		}
	}


	//Data数据获取、处理>>>>>>>>>>>>>>>>>>>>>>>>>>

	//Event事件处理 <<<<<<<<<<<<<<<<<<<<<<<
	@Override
	public void initEvent() {
		lvLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectType(position);
			}
		});

		new PageScroller(lvLine).init();
	}

	private void selectType(int index) {
		_index = index;
		finish();
	}

	//Event事件处理 >>>>>>>>>>>>>>>>>>>>>>>

	//Logic逻辑处理、网络请求 <<<<<<<<<<<<<<<<<<<<<<<<


	// 默认按返回键也能返回数据必须屏蔽finish()
	@Override
	public void finish() {
		// Runs for both row taps and the back key, so the caller always receives _index as the
		// result code.
		setResult(_index);
		super.finish();
	}


	/**获取
	 * @return
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		if (isPositive == false) {
			return;
		}
	}

	//Logic逻辑处理、网络请求 >>>>>>>>>>>>>>>>>>>>>>>>>>>>

	@Override
	public void onForwardClick(View v) {
	}
}
