/*
 * Lists saved favorites and lets the user act on one. Normally a tap shows the place on the map in
 * NaviActivity. When the screen is opened with a TypeFlag extra, a tap instead writes the place
 * into RoutePlanDataHandle as the start, a replaced destination or an added destination, and the
 * screen closes with result 107. Row buttons open EditImeActivity to edit a favorite's extra info
 * or name, or ask before deleting it. The chosen favorite is shared through
 * FavoriteFileHandle.editFav: onActivityResult writes the edited text into it and saves, so it
 * must be set before an editor is launched.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.adapters.FavwenluAdapter;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

public class NewFavActivity extends Activity implements FavwenluAdapter.PoiItemListener{
    private ListView mListView;
    private FavwenluAdapter mFavAdapter;
    private int mSelectType;        //0-收藏
    /**
     * Row last acted on, -1 until one is chosen; updateList scrolls back to it, and showonmap,
     * delItem and ChangeRouteMgrData read their favorite from it, so it must be set before they
     * run.
     */
    private int mSelectLvIndex = -1;

    /**
     * These values are compared with the TypeFlag extra, not used as request codes: 1 sets the
     * start, 2 replaces the destination at DestIndex, 3 appends a destination.
     */
    private final static int REQ_ROUTE_BASE=0;
    private final static int REQ_ROUTE_START=REQ_ROUTE_BASE+1;
    private final static int REQ_ROUTE_DEST=REQ_ROUTE_BASE+2;
    private final static int REQ_ROUTE_ADD_DEST=REQ_ROUTE_BASE+3;

    // request code used when editing the extra info of a favorite
    private final static int REQ_EDIT_EXINFO=1;

    private int mFromRouteMgrType = -1;    //为-1 表示不是由路径规划请求进入
    private int mFromRouteMgrDestIndex = -1;    //由路径规划请求进入时要更改的目的地序号

    private Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Clicks arrive offset by 5000, so subtracting it restores the row: a tap on row 3 is
            // sent as 5003 and handled as 3, after the click callback has returned.
            int wnwl_position=msg.what-5000;
            onClickedListViewItem(wnwl_position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfav);
        TextView title=(TextView)findViewById(R.id.title);
        title.setText(R.string.favhistroy_title_text);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setVerticalScrollBarEnabled(false);
        mSelectType = 0;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Without extras both fields stay -1, which selects map mode.
            mFromRouteMgrType = extras.getInt("TypeFlag", -1);
            mFromRouteMgrDestIndex = extras.getInt("DestIndex", -1);
        }
        updateList();
    }

    private void onClickedListViewItem(int position){
        // Negative rows are ignored; the row is stored before dispatch because both branches read
        // mSelectLvIndex.
        if(position < 0)
            return;
        mSelectLvIndex = position;
        if(mFromRouteMgrType!=-1)
            ChangeRouteMgrData();
        else
            showonmap();
    }

    private void updateList(){
        // The first call only builds the adapter; later calls reload its data, passing true in
        // favorites mode.
        if(mFavAdapter == null){
            mFavAdapter = new FavwenluAdapter(this);
            mFavAdapter.setListener(this);
        }else if(mSelectType == 0){
            mFavAdapter.updataDatas(true);
        }else{
            mFavAdapter.updataDatas(false);
        }
        mListView.setAdapter(mFavAdapter);
        mFavAdapter.notifyDataSetChanged();
        // The adapter and listener are set again on every refresh, so the saved row is restored
        // below to keep the list from jumping to the top after an edit or delete.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeat taps are dropped so one favorite is not opened twice.
                if(Utils.isFastDoubleClick())
                    return;
                mHandler.sendEmptyMessage(5000+position);
            }
        });
        if(mSelectLvIndex >= 0) {
            mListView.setSelection(mSelectLvIndex);
        }
    }

    public void onBack(View view){
        finish();
    }

    private void showonmap(){
        if(mSelectType == 0){
            // Publishing the favorite as editFav lets edits made from the map screen target it;
            // request code 3 makes the list reload on return.
            FavoriteFileHandle.getInstance().editFav = mFavAdapter.getData(mSelectLvIndex);
            FavoriteData data = mFavAdapter.getData(mSelectLvIndex);
            double lon = data.lon;
            double lat = data.lat;
            String name = data.name;
            Intent intent = new Intent(this,NaviActivity.class);
            intent.putExtra("mapcenterlon", lon);
            intent.putExtra("mapcenterlat", lat);
            intent.putExtra("poiname", name);
            intent.putExtra("showOnmap", true);
            intent.putExtra("fromfav", true);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 3)
            updateList();
        // 103 marks a confirmed edit. Request 1 writes the extra info, and any other request code,
        // such as the 0 used for renaming, writes the name; the file is saved before the list
        // reloads.
        if(resultCode == 103){
            if(requestCode == REQ_EDIT_EXINFO)            //修改收藏附加信息
                FavoriteFileHandle.getInstance().editFav.strExInfo = EditImeActivity.getEditResult();
            else            //修改收藏名字
                FavoriteFileHandle.getInstance().editFav.name = EditImeActivity.getEditResult();
            FavoriteFileHandle.getInstance().save();
        }
        updateList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEditinfo(int posstion) {
        mSelectLvIndex = posstion;
        // editFav must be set before launching, because onActivityResult writes the edited text
        // into it.
        FavoriteFileHandle.getInstance().editFav = mFavAdapter.getData(posstion);
        String inputStr = mFavAdapter.getData(posstion).strExInfo;
        Intent intent = new Intent(this, EditImeActivity.class);
        intent.putExtra("editstring", inputStr);
        intent.putExtra("title", getString(R.string.edit_exinfo_title_text));
        startActivityForResult(intent, REQ_EDIT_EXINFO);
    }

    @Override
    public void onShowFavPic(int position) {
        mSelectLvIndex = position;
        FavoriteFileHandle.getInstance().editFav = mFavAdapter.getData(position);
        // This opens the editor on the favorite's name, using request code 0.
        String inputStr1 = mFavAdapter.getData(position).name;
        Intent intent = new Intent(this, EditImeActivity.class);
        intent.putExtra("editstring", inputStr1);
        intent.putExtra("title", "修改名称");
        startActivityForResult(intent, 0);
    }

    @Override
    public void onDelete(int position) {
        mSelectLvIndex = position;
        // Deletion happens only on the positive button; cancel leaves everything unchanged.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(
                getString(R.string.dlg_title))
                .setMessage("确定删除？")
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delItem();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    public void delItem() {
        if(mSelectType == 0){
            // The favorite at the remembered row is removed and the file saved at once, so the
            // refreshed list matches storage.
            FavoriteFileHandle.getInstance().delete(mFavAdapter.getData(mSelectLvIndex));
            FavoriteFileHandle.getInstance().save();
        }
        updateList();
    }

    private void ChangeRouteMgrData(){
        HistoryData data = new HistoryData();
        // Outside favorites mode the HistoryData stays empty.
        if(mSelectType == 0){
            FavoriteData datafav = mFavAdapter.getData(mSelectLvIndex);
            data.lon = datafav.lon;
            data.lat = datafav.lat;
            data.name = datafav.name;
            data.address = datafav.address;
        }
        // A destination change needs DestIndex >= 0. If no branch matches, nothing changes, yet
        // result 107 is still returned and the screen closes.
        if(REQ_ROUTE_START==mFromRouteMgrType)
            RoutePlanDataHandle.getInstance().setStart(data);
        else if(REQ_ROUTE_DEST==mFromRouteMgrType&&mFromRouteMgrDestIndex>=0)
            RoutePlanDataHandle.getInstance().changeDest(data, mFromRouteMgrDestIndex);
        else if(REQ_ROUTE_ADD_DEST==mFromRouteMgrType)
            RoutePlanDataHandle.getInstance().addDest(data);
        setResult(107);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
