/*
 * Lets the user pick one of five colors from a list in which every row previews the same line
 * style, each drawn in a different color. createIntent packs the current color index and
 * line-style index. onCreate reads them, resets an out-of-range style to 0, then runs initView,
 * initData and initEvent in that order, so the list view exists before data arrives. initData
 * builds one placeholder entry per color on a worker thread and hands it to setList on the UI
 * thread. Tapping a row stores its position in _index and finishes, and finish always sends _index
 * back as the result code.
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

public class SelectColorActivity extends BaseActivity implements AlertDialog.OnDialogButtonClickListener {
    private final String TAG = "SelectColorActivity";

    static final String INTENT_DATA_LINEINDEX = "INTENT_DATA_LINEINDEX";
    static final String INTENT_DATA_COLORINDEX = "INTENT_DATA_COLORINDEX";
    /**
     * Row colors in ARGB hex form, read with Color.parseColor. The row position indexes this
     * array, so the list built by getList must have exactly this many entries.
     */
    private static final String[] COLORS =
            new String[]{"#AA181818", "#AADD3833", "#AA47B1F9", "#AA868755", "#AAF4AA2B"};

    /**获取带返回值的启动Activity的intent
     * @param context
     * @return
     */
    public static Intent createIntent(Context context, int colorIndex, int lineIndex) {
        return new Intent(context, SelectColorActivity.class).putExtra(INTENT_DATA_COLORINDEX, colorIndex)
                .putExtra(INTENT_DATA_LINEINDEX, lineIndex);
    }

    private ListView lvColor;
    private DemoAdapter adapter;
    private List<Entry<Integer, String>> datatypelist;

    /**
     * Selected color position, or -1 when the caller passed no color index. finish returns it as
     * the result code, so leaving with back returns whatever came in.
     */
    int _index = -1;
    /**
     * Line style shared by every row. Values outside 0–5 are reset to 0 in onCreate.
     */
    int _lineindex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selectcolor_activity);
        intent = getIntent();
        _index = intent.getIntExtra(INTENT_DATA_COLORINDEX, _index);
        _lineindex = intent.getIntExtra(INTENT_DATA_LINEINDEX, _lineindex);
        // The style switch in getView handles cases 0 to 5 only, so anything else is forced to the
        // solid style 0.
        if (_lineindex < 0 || _lineindex >= 6)
            _lineindex = 0;
        // initView must run first, because setList, reached from initData, uses lvColor.
        initView();
        initData();
        initEvent();
    }

    public static final String RESULT_VALUE = "RESULT_VALUE";

    //View相关<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @Override
    public void initView() {
        autoSetTitle();
        lvColor = (ListView) findViewById(R.id.lvColor);
    }

    private void setList(List<Entry<Integer, String>> list) {
        // The adapter is created once and reused, so later calls only refresh its data.
        if (adapter == null) {
            adapter = new DemoAdapter(context);
            lvColor.setAdapter(adapter);
        }
        adapter.setSelected(_index);
        adapter.refresh(list);
        // Position 0 is already at the top, so no scroll happens for it or for -1.
        if (_index > 0) {
            // smoothScrollToPosition exists from API level 8, so older platforms jump with
            // setSelection instead.
            if (Build.VERSION.SDK_INT >= 8)
                lvColor.smoothScrollToPosition(_index);
            else
                lvColor.setSelection(_index);
        }
    }

    //View相关>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    //Data数据获取、处理<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void initData() {
        showProgressDialog(R.string.loading);
        // getList runs on a worker thread. Its result is posted back with runUiThread because
        // setList touches views, which must happen on the UI thread.
        runThread("SelectColorActivityinitData", new Runnable() {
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

    /**
     * Builds one entry per color, keyed by position with an empty label. The adapter draws each
     * row from its position, not from the entry text, so five colors give keys 0 to 4.
     */
    protected List<Entry<Integer, String>> getList() {
        datatypelist = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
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
            // A recycled row is reused only when it carries a ViewHolder tag. Otherwise a fresh
            // row is inflated and tagged.
            ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
            if (holder == null) {
                convertView = inflater.inflate(R.layout.list_viewitem, parent, false);
                holder = new ViewHolder();
                holder.iv_item = convertView.findViewById(R.id.iv_item);
                convertView.setTag(holder);
            }
            // Every bind draws a new 200x26 bitmap. Clearing it leaves a transparent background
            // under the line.
            Bitmap bitmap = Bitmap.createBitmap(200, 26, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // out-of-range positions fall back to the first color
            int colorIndex = (position < 0 || position >= COLORS.length) ? 0 : position;
            DashPathEffect patheffect = null;
            // Dash arrays alternate on and off lengths in pixels, and the second argument is the
            // phase offset. For example, style 4 draws 20 px dashes with 10 px gaps. Style 0 has a
            // 0 px gap, so it gives a solid line.
            switch (_lineindex) {
                case 5:
                    patheffect = new DashPathEffect(new float[]{12, 8, 6, 4}, 0);
                    break;
                case 4:
                    patheffect = new DashPathEffect(new float[]{20, 10}, 0);
                    break;
                case 3:
                    patheffect = new DashPathEffect(new float[]{20, 10, 5, 10}, 0);
                    break;
                case 2:
                    patheffect = new DashPathEffect(new float[]{10, 10}, 1);
                    break;
                case 1:
                    patheffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
                    break;
                case 0:
                default:
                    patheffect = new DashPathEffect(new float[]{5, 0}, 0);
            }
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);//不填充
            paint.setStrokeWidth(4);  //线的宽度

            paint.setColor(Color.parseColor(COLORS[colorIndex])); // 画笔颜色
            paint.setAntiAlias(true); // 设置画笔为抗锯齿
            paint.setPathEffect(patheffect);
            Path path = new Path();
            // A y of 13 is the vertical middle of the 26 px bitmap. The stroke runs from x 20 to
            // 180, leaving 20 px margins in the 200 px width.
            int startx = 20, y = 13;
            path.moveTo(startx, y);
            path.lineTo(180, y);
            canvas.drawPath(path, paint);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            holder.iv_item.setBackgroundDrawable(drawable);
            return super.getView(position, convertView, parent);
        }

        //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
        private final long serialVersionUID = 3L;

        @Override
        public long getItemId(int position) {
            // Ids are the position offset by 3, e.g. position 2 gives id 5.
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
        lvColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectType(position);
            }
        });

        new PageScroller(lvColor).init();
    }

    /**
     * Records the tapped position, which finish then delivers as the result code.
     */
    private void selectType(int index) {
        _index = index;
        finish();
    }

    //Event事件处理 >>>>>>>>>>>>>>>>>>>>>>>

    //Logic逻辑处理、网络请求 <<<<<<<<<<<<<<<<<<<<<<<<
    // 默认按返回键也能返回数据必须屏蔽finish()
    @Override
    public void finish() {
        // Row taps and the back key both exit through here, so the result is always set before
        // closing. The index travels as the result code, not in a RESULT_VALUE extra.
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
        // Negative clicks return early, and positive clicks trigger no action either.
        if (isPositive == false) {
            return;
        }
    }

    //Logic逻辑处理、网络请求 >>>>>>>>>>>>>>>>>>>>>>>>>>>>

    @Override
    public void onForwardClick(View v) {
    }
}
