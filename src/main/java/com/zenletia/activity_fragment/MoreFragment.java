/*
 * Builds the "more" screen, a grid of tiles that each open a tool or another screen. initData
 * makes one Entry per tile, with keys running from 0 to the length of the active glyph table; the
 * 240x320 table is used when SysUtils reports that screen. GridAdapter turns each key into a name
 * and an icon-font glyph. A tap goes through onSelectGrid to doFounc, which dispatches on the key,
 * and onActivityResult passes result codes 106 and 124 to the parent's Handler.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dordero.activitys.AppContext;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.model.Entry;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**
 * 更多主界面
 *
 */
public class MoreFragment extends BaseFragment {
    private final String TAG = "MoreFragment";
    /**
     * Takes no arguments. The parent must call setFatherHandler before any results arrive, or
     * onActivityResult drops them.
     */
    public static MoreFragment createInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    /**
     * Set by the parent; only onActivityResult sends messages to it.
     */
    Handler mFHandler = null;
    public void setFatherHandler(Handler fHandler) {
        mFHandler = fHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.more_fragment);
        // initView must run first, because setList in initData and the listener in initEvent both
        // use lvMoreGird.
        initView();
        initData();
        initEvent();
        return view;
    }


    //UI显示区(操作UI)************************************************************************************

    private MyGridView lvMoreGird;

    @SuppressWarnings("deprecation")
    @Override
    public void initView() {//必须调用
        lvMoreGird = (MyGridView) findViewById(R.id.lvMoreGird);
    }

    /**
     * Adapter for the tile grid; each entry's key selects the tile's name, its glyph and, in
     * doFounc, its action. Check mode (hasCheck) starts off, and the check map is built only when
     * initList runs with hasCheck already true.
     */
    public class GridAdapter extends BaseAdapter<Entry<Integer, String>> {
        private final String TAG = "GridAdapter";

        private boolean hasName = true;
        private boolean hasCheck = false;
        public GridAdapter(Activity context) {
            // The default tile layout must contain iv_item, tv_item, iv_check, tv_item2 and
            // tv_focus, because getView looks up all five.
            this(context, R.layout.more_grid_item);
        }
        private int layoutRes;
        public GridAdapter(Activity context, int layoutResId) {
            super(context);
            setLayoutRes(layoutResId);
        }
        public void setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public GridAdapter setHasName(boolean hasName) {
            this.hasName = hasName;
            return this;
        }

        public GridAdapter setHasCheck(boolean hasCheck) {
            this.hasCheck = hasCheck;
            return this;
        }

        /**
         * Logs and returns false when check mode is off, so the caller never reads the map, which
         * is not built in that mode.
         */
        public boolean getItemChecked(int position) {
            if (!hasCheck) {
                Log.e(TAG, "<<< !!! hasCheck == false  >>>>> ");
                return false;
            }
            return hashMap.get(position);
        }

        public void setItemChecked(int position, boolean isChecked) {
            if (!hasCheck) {
                Log.e(TAG, "<<< !!! hasCheck == false >>>>> ");
                return;
            }
            // Redraws the grid so the check views show the new state.
            hashMap.put(position, isChecked);
            notifyDataSetChanged();
        }

        /**
         * Recomputed only in refresh, by counting the checked positions; setItemChecked leaves it
         * unchanged.
         */
        public int selectedCount = 0;
        /**
         * Maps each position to its checked state. It is created in initList only in check mode,
         * with every position set to false.
         */
        private HashMap<Integer, Boolean> hashMap;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view passed in by the grid is reused; only a null convertView is
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            }

            ImageView iv_item = (ImageView) BaseViewHolder.get(convertView, R.id.iv_item);
            TextView tv_item = (TextView) BaseViewHolder.get(convertView, R.id.tv_item);

            TextView iv_check = (TextView) BaseViewHolder.get(convertView, R.id.iv_check);

            Typeface tf = AppContext.getInstances().getIconfont();

            TextView tv_item2 = (TextView) BaseViewHolder.get(convertView, R.id.tv_item2);
            tv_item2.setTypeface(tf);
            TextView tv_focus = (TextView) BaseViewHolder.get(convertView, R.id.tv_focus);

            iv_check.setTypeface(tf);

            // Tiles draw their icon as an icon-font glyph on tv_item2, so the image view is always
            // hidden.
            iv_item.setVisibility(View.GONE);
            tv_item2.setVisibility(View.VISIBLE);

            int keyInt = getItem(position).getKey();

            int length = GRID_ICONFONT_IDS.length;
            if (SysUtils.getInstance().is240x320)
                length = GRID_ICONFONT_IDS_240x320.length;

            // Keys outside the active table are shown as tile 0. For example, key 19 on a 240x320
            // screen, where the table length is 19, renders as the first tile instead of indexing
            // past the array.
            if (keyInt < 0 || keyInt >= length)
                keyInt = 0;

            // The name array needs at least as many entries as the active glyph table, because
            // keyInt is bounded only by that table's length.
            String[] strArray = getResources().getStringArray(R.array.grid_names);
            if (SysUtils.getInstance().is240x320) {
                strArray = getResources().getStringArray(R.array.grid_names_240x320);
            }
            String name = strArray[keyInt];
            if (hasName) {
                tv_item.setText(StringUtil.getTrimedString(name));
            }
            if (SysUtils.getInstance().is240x320)
                tv_item2.setText(GRID_ICONFONT_IDS_240x320[keyInt]);
            else
                tv_item2.setText(GRID_ICONFONT_IDS[keyInt]);

            // In check mode each redraw replaces the click listener, binding it to this row's
            // current position.
            if (hasCheck) {
                iv_check.setVisibility(View.VISIBLE);

                iv_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemChecked(position, !getItemChecked(position));
                    }
                });
            }

            // Only on 240x320 screens does the tile at the grid's selected position show tv_focus
            // as a focus marker. Every other tile hides it, which also clears the marker on
            // recycled views.
            if (lvMoreGird.getSelectedItemPosition() == position && SysUtils.getInstance().is240x320) {
                tv_focus.setVisibility(View.VISIBLE);
            } else {
                tv_focus.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public synchronized void refresh(List<Entry<Integer, String>> list) {
            // A null or empty list keeps the previous data, but the method still recounts and
            // redraws.
            if (list != null && list.size() > 0) {
                initList(list);
            }
            if (hasCheck) {
                selectedCount = 0;
                // Counts over this.list, so it covers whichever list is held now, new or kept.
                for (int i = 0; i < this.list.size(); i++) {
                    if (getItemChecked(i)) {
                        selectedCount++;
                    }
                }
            }
            notifyDataSetChanged();
        }

        @SuppressLint("UseSparseArrays")
        private void initList(List<Entry<Integer, String>> list) {
            // Stores the caller's list itself, and in check mode resets every mark to false.
            this.list = list;
            if (hasCheck) {
                hashMap = new HashMap<>();
                if (list != null) {
                    for(int i = 0; i < list.size(); i++) {
                        hashMap.put(i, false);
                    }
                }
            }
        }
    }
    private void setList(List<Entry<Integer, String>> list) {
        // The first call creates the adapter and attaches it to the grid; later calls only refresh
        // it.
        if (adapter == null) {
            adapter = new GridAdapter(context);
            lvMoreGird.setAdapter(adapter);
        }
        adapter.refresh(list);
    }

    //Data数据区(存取数据)************************************************************************************

    /**适配器
     */
    private GridAdapter adapter;

    /**数据
     */
    private List<Entry<Integer, String>> list;

    /**
     * Glyph table for normal screens, indexed by entry key. Its order must match
     * R.array.grid_names and the cases in doFounc.
     */
    private final int[] GRID_ICONFONT_IDS = {
            R.string.fonticon_more_navipt,
            R.string.fonticon_more_naviline,
            R.string.fonticon_more_navitrack,
            R.string.fonticon_more_weizhi,
            R.string.fonticon_more_set,
            R.string.fonticon_more_search,
            R.string.fonticon_more_cehui,
            R.string.fonticon_more_warningpt,
            R.string.fonticon_more_qiyajilu,
            R.string.fonticon_more_riyue,
            R.string.fonticon_more_daorudaochu,
            R.string.fonticon_more_paomao,
            R.string.fonticon_more_osm,
            R.string.fonticon_more_yhfk
    };

    private int[] GRID_INDEXS = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
    };

    /**
     * Repeats the first 14 glyphs and adds five more for keys 14 to 18, which match doFounc cases
     * 14 to 18 and R.array.grid_names_240x320.
     */
    private final int[] GRID_ICONFONT_IDS_240x320 = {
            R.string.fonticon_more_navipt,
            R.string.fonticon_more_naviline,
            R.string.fonticon_more_navitrack,
            R.string.fonticon_more_weizhi,
            R.string.fonticon_more_set,

            R.string.fonticon_more_search,
            R.string.fonticon_more_cehui,
            R.string.fonticon_more_warningpt,
            R.string.fonticon_more_qiyajilu,
            R.string.fonticon_more_riyue,
            R.string.fonticon_more_daorudaochu,
            R.string.fonticon_more_paomao,
            R.string.fonticon_more_osm,
            R.string.fonticon_more_yhfk,
            R.string.fonticon_more_rili,
            R.string.fonticon_more_jisuanqi,
            R.string.fonticon_more_miaobiao,
            R.string.fonticon_more_tupian,
            R.string.fonticon_more_shoudian
    };

    private int[] GRID_INDEXS_240x320 = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18
    };

    @Override
    public void initData() {
        list = getList();
        setList(list);
    }

    /**
     * Also replaces the list field. Only each entry's key is used by the adapter; the empty value
     * is never read.
     */
    protected List<Entry<Integer, String>> getList() {
        list = new ArrayList<>();

        int INDXS_COUNT = GRID_ICONFONT_IDS.length;
        if (SysUtils.getInstance().is240x320) {
            INDXS_COUNT = GRID_ICONFONT_IDS_240x320.length;
        }
        for (int i = 0; i < INDXS_COUNT; i++) {
            list.add(new Entry<>(i, ""));
        }
        return list;
    }

    //Event事件区(只要存在事件监听代码就是)************************************************************************************

    @Override
    public void initEvent() {//必须调用
        lvMoreGird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onSelectGrid(position);
            }
        });
    }

    private void onSelectGrid(int pos) {
        // Clears the selection first. doFounc then sets it to the key, which equals the position
        // because keys run from 0 in order, and the final redraw moves the tv_focus marker to that
        // tile.
        lvMoreGird.setSelection(AdapterView.INVALID_POSITION);
        Integer indx = adapter.getItem(pos).getKey();
        doFounc(indx);
        adapter.notifyDataSetChanged();
    }

    private void doFounc(Integer indx) {
        lvMoreGird.setSelection(indx);
        Intent intent = null;
        // Cases 1, 2, 3, 4, 5 and 7 do not assign reqestCode, so they keep the key as their
        // request code. Case 16 uses 15.
        int reqestCode = indx;
        switch (indx) {
            // Any key without its own case falls to default, shared with case 0, and opens
            // NaviPtActivity with request code 0.
            case 0:
            default:
                intent = NaviPtActivity.createIntent(getContext());
                reqestCode = 0;
                break;

            case 1:
                intent = NaviLineActivity.createIntent(getContext());
                break;
            case 2:
                intent = NaviTrackActivity.createIntent(getContext());
                break;
            case 3:
                intent = LocationActivity.createIntent(getContext());
                break;
            case 4:
                intent = SystemSettingActivity.createIntent(getContext());
                break;
            case 5:
                intent = SearchTypeActivity.createIntentfromMore(getContext());
                break;
            case 6:
                intent = MeasureActivity.createIntent(getContext());
                reqestCode = 6;
                break;
            case 7:
                intent = WarningPointActivity.createIntent(getContext());
                break;
            case 8:
                intent = QiyaActivity.createIntent(getContext());
                reqestCode = 8;
                break;
            case 9:
                intent = RiyueActivity.createIntent(getContext());
                reqestCode = 9;
                break;
            case 10:
                intent = ImportExportActivity.createIntent(getContext());
                reqestCode = 10;
                break;
            case 11:
                intent = PaomaoActivity.createIntent(getContext());
                reqestCode = 11;
                break;
            case 12:
                intent = MapSelectTabActivity.createIntent(getContext());
                reqestCode = 12;
                break;
            case 13:
                if (Utils.isNetConnected(getContext())) {
                    FeedbackAPI.openFeedbackActivity();
                } else {
                    showShortToast("请先连接网络！");
                }
                break;
            case 14:
                onCalendar();
                break;
            case 15:
                Intent intent2 = new Intent();
                // Opens the calculator by explicit package and class name, with no request code.
                intent2.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");
                try {
                    startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "doFounc  calculator not found: " + e.getMessage());
                }
                break;
            case 16:
                intent = MiaoBiaoActivity.createIntent(getContext());
                reqestCode = 15;
                break;
            case 17:
                intent = PhotoAlbumActivity.createIntent(getContext());
                reqestCode = 17;
                break;
            case 18:
                onSDT();
                break;
        }
        // Only cases that set intent reach toActivity. Cases 13, 14, 15 and 18 open their target
        // themselves or show a toast.
        if (intent != null)
            toActivity(intent, reqestCode);
    }

    private Camera camera;
    // 切换手电筒（闪光灯常亮/关闭）
    private void onSDT() {
        // The camera is opened on the first toggle and kept across later toggles. onStop releases
        // it, so the next toggle opens it again.
        if (camera == null)
            camera = Camera.open();

        Camera.Parameters oParameter = camera.getParameters();
        if (oParameter ==null || oParameter.getFlashMode() == null) {
            return;
        }

        // Torch mode switches to off and any other mode switches to torch. The change takes effect
        // only when written back with setParameters below.
        if (oParameter.getFlashMode().compareToIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH) == 0) {
            oParameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else {
            oParameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        camera.setParameters(oParameter);
    }

    public void startTimer(String message,int seconds) {
        // EXTRA_LENGTH is given in seconds, and EXTRA_SKIP_UI asks the clock app to set the timer
        // without showing its own screen.
        Intent reminderActivityIntent = new Intent(AlarmClock.ACTION_SET_TIMER)
                .putExtra(AlarmClock.EXTRA_MESSAGE, message)
                .putExtra(AlarmClock.EXTRA_LENGTH, seconds)
                .putExtra(AlarmClock.EXTRA_SKIP_UI, true);

        // Check if an app can handle this action
        if (reminderActivityIntent.resolveActivity(getContext().getPackageManager())
                != null) {
            // Reached only when some app resolves ACTION_SET_TIMER, so a device without such an
            // app does nothing instead of failing to start an activity.
            startActivity(reminderActivityIntent);
        }
    }


    /**
     * 选择图片：调用系统照相机
     */
    public void selectPicFromCamera() {
        if (!CommonUtil.isExitsSdcard()) {
            showShortToast("SD卡不存在，不能拍照");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The current time in milliseconds makes each file name distinct per call. mkdirs creates
        // the image folder if it is missing, so the camera app has a place to write the photo.
        File imgPath = new File(DataKeeper.imagePath, "photo" + System.currentTimeMillis() + ".jpg");
        imgPath.getParentFile().mkdirs();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgPath));
        // Request code 18 marks this capture, but onActivityResult here dispatches only on result
        // codes.
        toActivity(intent, 18);
    }

    void onCalendar() {
        Intent intent = new Intent();
        intent.setClassName("com.android.calendar", "com.android.calendar.AllInOneActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "onCalendar  calendar not found: " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode, not requestCode. Codes 106 and 124 from any started screen
        // are forwarded to the parent's Handler as empty messages with the same value, and all
        // other codes are ignored.
        if (resultCode == 106) {
            if (mFHandler != null) {
                mFHandler.sendEmptyMessage(106);
            }
            return;
        } else if (resultCode == 124) {
            if (mFHandler != null) {
                mFHandler.sendEmptyMessage(124);
            }
            return;
        }
    }

    /**
     * Called by the parent on key release. The redraw lets getView move the tv_focus marker to the
     * grid's newly selected tile.
     */
    public void doKeyUp() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here frees the camera once the fragment stops, and setting the field to null
        // makes onSDT open a new one on the next toggle.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

}
