/*
 * Shows the stored navigation routes as a list and lets the user pick, open, add, delete or clear
 * them. initData loads the routes from DBDataCenter on a worker thread and builds one placeholder
 * entry per route, keyed by the route's index. It then hands that list to DemoAdapter on the UI
 * thread, and the adapter looks up each name by that index in mNaviLineList. In normal mode a tap
 * either returns the route id to the caller or opens the detail screen; in edit mode a tap toggles
 * a per-index flag in hashMap, which the delete button and confirmation dialog act on. Every add
 * or delete reloads the whole list through initData.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.activitys.AppContext;
import com.dordero.view.BaseViewHolder;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.manager.DBDataCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.model.Entry;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.PageScroller;
import zuo.biao.library.ui.TopMenuWindow;

/**
 * 导航路线数据库操作界面
 */
public class NaviLineActivity extends BaseActivity implements AlertDialog.OnDialogButtonClickListener{
    private final String TAG = "NaviLineActivity";
    /**
     * Extra key for a boolean; when true the screen acts as a picker that returns a route id
     * instead of opening the detail screen.
     */
    static final String INTENT_FORADDTOLINE = "INTENT_FORADDTOLINE";
    /**
     * Result extra holding the chosen route's id as a decimal string, so id 7 is sent as "7".
     */
    public static final String RESULT_VALUE = "RESULT_VALUE";

	public static Intent createIntent(Context context) {
		return new Intent(context, NaviLineActivity.class);
	}

    public static Intent createIntent(Context context, boolean forAddtoline) {
        return new Intent(context, NaviLineActivity.class).putExtra(INTENT_FORADDTOLINE, forAddtoline);
    }
	

	private ListView lvNaviline;
	private DemoAdapter adapter;
    /**
     * Picker mode flag, read once from the launch intent in onCreate and false when the extra is
     * absent.
     */
    boolean _forAddtoline = false;
    private Button   bt_do;
    /**
     * Routes as loaded from DBDataCenter; list positions, adapter entry keys and hashMap keys all
     * index into this list.
     */
    private ArrayList<Route> mNaviLineList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.naviline_activity);

        // The extra is read before the list is built and the click handler is set; initView must
        // run first because setList and initEvent use the views it finds.
        intent = getIntent();
        _forAddtoline = intent.getBooleanExtra(INTENT_FORADDTOLINE, _forAddtoline);
        initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
        autoSetTitle();
		lvNaviline = (ListView) findViewById(R.id.lvNaviline);
		bt_do = (Button) findViewById(R.id.bt_do);
	}
	
	/**
	 * Creates the adapter on the first call only, so later reloads refresh the same adapter
	 * instead of replacing it.
	 */
	private void setList(List<Entry<Integer, String>> _list) {
		if( adapter == null ) {
			adapter = new DemoAdapter(context); 
			lvNaviline.setAdapter(adapter);
		}
        adapter.refresh(_list);
	}

    //get 对应行的checked状态
    private boolean getItemChecked( int _position ) {
        // An entry must exist for _position, because the stored Boolean is unboxed here; selectAll
        // puts one entry in the map for each row.
        return hashMap.get(_position);
    }

    //设置某行的checked状态
    private  void setItemChecked( int _position, boolean _b) {
        // Does nothing until the first list load has created the adapter.
        if( adapter != null ){
            hashMap.put(_position, _b);
            adapter.notifyDataSetChanged();
        }
    }

    private void resetRoute() {
        mNaviLineList = DBDataCenter.getInstance().getRouteList();
    }

	@Override
	public void initData() {
        showProgressDialog(R.string.loading);

        // Route loading runs on a worker thread; only the adapter update and dismissing the
        // progress dialog are posted back to the UI thread.
        runThread("NaviLineActivityinitData",new Runnable() {
            @Override
            public void run() {

                resetRoute();
                navilinelist = getList();

                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        setList(navilinelist);

                    }
                });
            }
        });

	}

    private List<Entry<Integer, String>> navilinelist;
    private HashMap<Integer, Boolean> hashMap;
	/**
	 * Builds one entry per route, with the route's index as key and an empty label, so three
	 * routes give keys 0, 1 and 2; the count is also kept in avilineNum.
	 */
	protected List<Entry<Integer, String>> getList() {

        navilinelist = new ArrayList<Entry<Integer, String>>();
		for (int i = 0; i < mNaviLineList.size(); i++) {
            navilinelist.add( new Entry<Integer, String>(i,"") );
		}
        avilineNum = navilinelist.size();
        return navilinelist;
	}

    /**
     * True while checkboxes are shown; both the adapter and the click listener branch on it.
     */
    private boolean mIsEdit = false;
    private int avilineNum = 0;
	@Override
	public void initEvent() {
        lvNaviline.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // In edit mode a tap flips that row's flag, then rescans every route so the button
                // reads delete if at least one is checked and cancel if none are. For example,
                // with rows 0 to 2 all false, tapping row 1 sets it true and the button shows
                // delete; tapping it again restores cancel.
                if (mIsEdit && hashMap != null) {

                        boolean ischecked =
                                hashMap.get(position);


                        hashMap.put(position, !ischecked);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }


                        boolean isSelected = false;
                        for ( int i = 0; i< mNaviLineList.size(); i++ ) {
                            boolean checked = hashMap.get(i);
                            if(checked){
                                isSelected = true;
                                break;
                            }
                        }

                        if (isSelected) {
                            bt_do.setText(getString(R.string.delete));
                        } else {
                            bt_do.setText(getString(R.string.cancel));
                        }

                } else {
                    selecteRoute(position);
                }
            }
        });

        new PageScroller(lvNaviline).init();
	}

	private void selecteRoute(int position) {
        // Ignores positions outside the loaded routes.
        if( position < 0 || position >= mNaviLineList.size() ){
            return;
        }


        // In picker mode the id goes back to the caller with RESULT_OK, and the screen closes with
        // the left push-out animation.
        if (_forAddtoline){
            intent = new Intent();
            intent.putExtra(RESULT_VALUE, ""+ mNaviLineList.get(position).getId());
            setResult(RESULT_OK, intent);
            exitAnim = R.anim.left_push_out;
            finish();
        }else {
            // The detail screen gets the route through DBDataCenter.routeEdit rather than the
            // intent; 31 equals REQUEST_TO_ROUTEDETAIL, so its result is handled in
            // onActivityResult.
            DBDataCenter.getInstance().routeEdit = mNaviLineList.get(position);
            toActivity(NaviLineDetailActivity
                    .createIntent(this), 31);
        }
	}

    /**点击顶部栏右侧箭头跳转
     * @param v
     */
    @Override
    public void onForwardClick(View v) {
        // Opens the top menu with the naviline items; the chosen index comes back under
        // RESULT_POSITION to onActivityResult.
        toActivity( TopMenuWindow.createIntent(context,
                getResources().getStringArray(R.array.top_menu_naviline)), REQUEST_TO_TOP_MENU,false );
    }

    private final int REQUEST_TO_TOP_MENU = 30, REQUEST_TO_ROUTEDETAIL = 31;

    /**
     * 全选或全不选 按钮
     */
    public void onSelectAll(View view) {
        selectAll(true);
    }

    public void onSelectAllNO(View view) {
        selectAll(false);
    }
    /**
     * Rebuilds hashMap with one entry per list row, all set to isSelect, so every later lookup by
     * index finds a value. The button label follows the same rule as a single tap: delete when
     * anything is selected, cancel otherwise.
     */
    public void selectAll(boolean isSelect) {
        if( hashMap == null ) hashMap = new HashMap<Integer, Boolean>();

        hashMap.clear();

        if(navilinelist!= null && navilinelist.size()>0){
            for (int i = 0; i < navilinelist.size(); i++) {
                hashMap.put(i,isSelect);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (isSelect) {
            bt_do.setText(getString(R.string.delete));
        } else {
            bt_do.setText(getString(R.string.cancel));
        }
    }


    /**
     * 删除所选
     *
     */
    public void onDelSelected( View _view ) {

        // Reads every route's flag, so it relies on edit mode having filled hashMap. With nothing
        // checked the button acts as cancel and just leaves edit mode; otherwise dialog action 0
        // asks for confirmation before delSelected runs.
        boolean isSelected = false;
        for ( int i = 0; i< mNaviLineList.size(); i++ ) {
            boolean checked = hashMap.get(i);
            if(checked){
                isSelected = true;
                break;
            }
        }

        if (isSelected) {
            new AlertDialog(
                    context,
                    getString(R.string.wxts),
                    getString(R.string.qdxzscdhx),
                    true, 0, this).show();
        } else {
            mIsEdit = false;

            findViewById(R.id.ctrl_naviline_edit).setVisibility(View.GONE);
            findViewById(R.id.ctrl_naviline_add).setVisibility(View.VISIBLE);


            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void delSelected() {

        // Leaves edit mode and swaps the control bars back before the deletion.
        mIsEdit = false;

        findViewById(R.id.ctrl_naviline_edit).setVisibility(View.GONE);
        findViewById(R.id.ctrl_naviline_add).setVisibility(View.VISIBLE);

        showShortToast(getString(R.string.deleteok));


        // Collects the database ids of the checked routes by index, deletes them in one call, then
        // reloads so list indices match the remaining routes.
        ArrayList<Long>ids = new ArrayList<>();

        for ( int i = 0; i< mNaviLineList.size(); i++ ) {
            boolean isSelected = hashMap.get(i);

            if( isSelected ) {
                ids.add( mNaviLineList.get(i).getId() );
            }
        }


        DBDataCenter.getInstance().doDeleteRoute( ids );

        initData();
    }


    // 清空导航路线
    private void clearListData() {

        // Removes every route; reached only after dialog action 1 is confirmed.
        DBDataCenter.getInstance().doDeleteAllRoute();
        initData();
    }

    // 导航路线编辑
    private void onToEdit() {
        // Edit mode is refused when the list is empty; otherwise the edit bar replaces the add bar
        // and all flags start cleared.
        if (navilinelist.size()<1){
            showShortToast(getString(R.string.tnotrackdelete));
            return;
        }
        mIsEdit = true;

        findViewById(R.id.ctrl_naviline_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.ctrl_naviline_add).setVisibility(View.GONE);

        selectAll(false);

    }

    @Override
    public void finish() {
        super.finish();
    }

    public void onAddNaviline( View _view ) {
        // A new route is added in DBDataCenter, and the whole list is reloaded to show it.
        DBDataCenter.getInstance().addNewRoute();

        initData();

    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Results 124 and 106 from the detail screen are passed on to this screen's caller and
        // this screen closes; any other result reloads the list, since the route may have changed.
        // This branch runs whether or not the result is RESULT_OK.
        if (requestCode == REQUEST_TO_ROUTEDETAIL) {
            if( resultCode == 124 ) {
                setResult(124);
                finish();
            }else if (resultCode == 106){
                setResult(resultCode);
                finish();
            }else {
                initData();
            }
            return;
        }


        // Other requests are ignored unless they end with RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_TO_TOP_MENU && data != null) {
            // Menu item 0 enters edit mode, and 1 asks to clear all routes or shows a toast when
            // there are none; a missing extra gives -1, which matches no case.
            switch (data.getIntExtra("RESULT_POSITION", -1)) {
                case 0:         onToEdit();             break;
                case 1:         if (navilinelist.size()>0){
                                    new AlertDialog(
                                            context,
                                            getString(R.string.wxts),
                                            getString(R.string.qclearnaviline),
                                            true, 1, this).show();
                                }else {showShortToast(getString(R.string.swjl));}       break;
            }
        }
	}

    @Override
    public void onDialogButtonClick(int action, boolean isPositive) {
        // Negative answers are ignored; action 0 is the delete-selected dialog and action 1 is the
        // clear-all dialog.
        if (! isPositive){
            return;
        }

        if (action == 0) {
            delSelected();
        } else if (action == 1) {
            clearListData();
        }
    }

    // Adapter DemoAdapter
	public class DemoAdapter extends BaseAdapter<Entry<Integer, String>> {
		private final long serialVersionUID = 3L;

		public DemoAdapter(Activity context) {
			super(context);

		}

		@Override
		public long getItemId(int position) {
			// Ids are 3 plus the position, so position 2 gives 5.
			return serialVersionUID + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.naviline_view, parent, false);
			}
			TextView tvName = (TextView) BaseViewHolder.get(convertView, R.id.tvNavilinename);
            TextView iv_check = (TextView) BaseViewHolder.get(convertView, R.id.iv_check);
            iv_check.setTypeface(AppContext.getInstances().getIconfont());
            ImageView ivrtimg = (ImageView) BaseViewHolder.get(convertView, R.id.ivrtimg);

            // The entry key is an index into mNaviLineList; if it falls outside that list, the row
            // is returned without its name or checkbox being set.
            int index = getItem(position).getKey();
            if (index < 0 || index >= mNaviLineList.size() ){
                return super.getView(position, convertView, parent);
            }
            tvName.setText(mNaviLineList.get(index).getName());
            iv_check.setVisibility(View.GONE);

			// In edit mode the arrow image is hidden, and an icon font glyph shows checked or
			// unchecked from hashMap; otherwise the checkbox stays hidden and the arrow is shown.
			if (mIsEdit) {
                ivrtimg.setVisibility(View.GONE);
                boolean ischeck = hashMap.get(index);
                iv_check.setVisibility(View.VISIBLE);
                if (ischeck) {
                    iv_check.setText(R.string.fonticon_xz);
                } else {
                    iv_check.setText(R.string.fonticon_wxz);
                }
			} else {
                ivrtimg.setVisibility(View.VISIBLE);
            }
			return super.getView(position, convertView, parent);
		}
	}

    @Override
    public Activity getActivity() {
        return this;
    }
}
