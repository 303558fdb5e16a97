/*
 * Lists map sources in a ListView. When one is tapped, it records the chosen source in the
 * SysUtils singleton, persists it, and may open MapDirListActivity to pick map files. initData
 * builds a fixed list of key and label entries and hands it to an adapter that is created on first
 * use. Item clicks map the tapped position back to that list's key in onMapInfo. A parent can pass
 * a Handler through setFatherHandler, which is kept in mFHandler. The returned view comes from the
 * base fragment after setContentView, so the init calls must follow it.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.activitys.AppContext;
import com.dordero.util.SysUtils;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.PageScroller;

public class MapofflineListFragment extends BaseFragment implements AlertDialog.OnDialogButtonClickListener {
	private final String TAG = "MapofflineListFragment";

    private ListView lv_online;

    public static MapofflineListFragment createInstance() {
        MapofflineListFragment instance = new MapofflineListFragment();
        return instance;
    }

    Handler mFHandler = null;
    public void setFatherHandler(Handler handler) {
        mFHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // setContentView must run before initView so findViewById has a layout to search.
        setContentView(R.layout.maponlinelist_fragment);//传布局ID
        initView();
        initData();
        initEvent();
        return view;
    }

	/**初始化控件 */
	@Override
	public void initView() {//必须调用
        lv_online = (ListView) findViewById(R.id.lv_online);
	}

    private DemoAdapter adapter;
    private void setList(List<Entry<Integer, String>> maps) {

        // Creates and attaches the adapter only on the first call; later calls just replace its
        // data.
        if(adapter == null) {
            adapter =  new DemoAdapter(context);
            lv_online.setAdapter(adapter);
        }
        adapter.refresh(maps);
    }

    private List<Entry<Integer, String>> maplist;

    /**初始化页面参数 */
	@Override
	public void initData() {//必须调用
        maplist = new ArrayList<Entry<Integer, String>>();
        // onMapInfo branches on these keys, not on list positions, so each label stays tied to its
        // source as long as its key is unchanged.
        maplist.add(new Entry<>(0, "中国地图"));
        maplist.add(new Entry<>(1, "等高线地图"));
        maplist.add(new Entry<>(2, "栅格地图"));
        setList(maplist);
	}

	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {

		public DemoAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a row only when the list has no view to recycle; a reused row still has
				// every field reset below, so no stale text or visibility carries over.
				convertView = LayoutInflater.from(context).inflate(R.layout.mapitem_view, parent, false);
			}

			TextView iv_check = (TextView) BaseViewHolder.get(convertView, R.id.iv_check);
			TextView tv_mapname  = (TextView) BaseViewHolder.get(convertView, R.id.tv_mapname);

            // The check field is a TextView showing a glyph from the app's icon font, so the
            // typeface is set along with the glyph string.
            iv_check.setTypeface(AppContext.getInstances().getIconfont());
            iv_check.setText(R.string.fonticon_next);
            iv_check.setTextColor(context.getResources().getColor(R.color.nhc_maintab_txt_normal));

			Entry<Integer, String> item = getItem(position);

            int idd = item.getKey();
            String stt = item.getValue();
            tv_mapname.setText(stt);
            iv_check.setVisibility(View.VISIBLE);

			return super.getView(position, convertView, parent);
		}
	}

    /**初始化事件 */
	@Override
	public void initEvent() {//必须调用
        lv_online.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes maplist directly because the adapter shows maplist in the
                // same order.
                onMapInfo(position);
            }
        });
        new PageScroller(lv_online).init();
	}

    int _select = 0;
    void onMapInfo(int position){
        // The tapped entry's key is kept in _select and decides the branch below.
        _select =  maplist.get(position).getKey();

        if (_select == 0) {// 中国地图
            // Each key writes its own mapsource value and saves it before the list is redrawn;
            // keys 1 and 2 then always open the map directory list.
            SysUtils.getInstance().mapsource = 1000;
            SysUtils.getInstance().saveMapSource();
            adapter.notifyDataSetChanged();
        } else if (_select == 1) { // 等高线地图
            SysUtils.getInstance().mapsource = 1001;
            SysUtils.getInstance().saveMapSource();
            adapter.notifyDataSetChanged();
            // 打开包
            toActivity( MapDirListActivity.createIntent(getContext()), 1);

        } else if (_select == 2) { // 栅格地图
            SysUtils.getInstance().mapsource = 1002;
            SysUtils.getInstance().saveMapSource();
            adapter.notifyDataSetChanged();
            // 打开 包
            toActivity( MapDirListActivity.createIntent(getContext()), 1);
        } else if (_select == 3) {
            // For key 3, switching to this source opens the directory list only when mapfilepath3
            // is empty, while choosing the source that is already active always opens it; key 4
            // follows the same rule with mapfilepath4.
            if (SysUtils.getInstance().mapsource != 1003) {
                SysUtils.getInstance().mapsource = 1003;
                SysUtils.getInstance().saveMapSource();
                adapter.notifyDataSetChanged();
                if (SysUtils.getInstance().mapfilepath3.length() < 1) {
                    toActivity(MapDirListActivity.createIntent(getContext()), 1);
                }
            } else {
                toActivity( MapDirListActivity.createIntent(getContext()), 1);
            }
        } else if (_select == 4) {
            if (SysUtils.getInstance().mapsource != 1004) {
                SysUtils.getInstance().mapsource = 1004;
                SysUtils.getInstance().saveMapSource();
                adapter.notifyDataSetChanged();
                if (SysUtils.getInstance().mapfilepath4.length() < 1) {
                    // 打开包
                    toActivity( MapDirListActivity.createIntent(getContext()), 1);
                }
            } else {
                // 打开 包
                toActivity( MapDirListActivity.createIntent(getContext()), 1);
            }
        }

    }

    private static final int REQUEST_TO_TOP_MENU 	= 30;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_TO_TOP_MENU:
				if (data == null) {
					return;
				}
				// position defaults to -1 when the extra is absent.
				int position = data.getIntExtra("RESULT_POSITION", -1);
				break;
		}
	}

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (isPositive == false) {
            return;
        }
    }
}
