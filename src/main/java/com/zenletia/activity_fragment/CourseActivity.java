/*
 * Edits the course settings held by the shared CourseInfo instance: two indexes stepped with left
 * and right arrows, and two modes picked from a bottom menu. onCreate loads CourseInfo and copies
 * the indexes into lpvel and lpct. Each arrow click changes a copy and calls updateTD, which
 * brings the index back into range, writes it to CourseInfo and redraws its label. Mode choices
 * come back through onActivityResult and go straight into CourseInfo before updateSN redraws them.
 * finish saves CourseInfo, so edits reach storage when the activity finishes.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bhc.mapper.R;
import com.zenletia.model.CourseInfo;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.BottomMenuWindow;

public class CourseActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "CourseActivity";
	
    /**
     * Working copies of the two CourseInfo indexes. updateTD keeps lpvel within
     * CourseInfo.VELSET_C and lpct within CourseInfo.CTIMESET_C, then pushes both back.
     */
    private int lpvel = 0;
    private int lpct = 0;
	/**
	 * Views that setFoucseCtrl makes focusable. Each id must exist in course_activity, because the
	 * loop calls setFocusable on the lookup result without checking it.
	 */
	private int[] CTRL_IDS = { R.id.llSetting_0, R.id.llSetting_1, R.id.bt_vel_left, R.id.bt_vel_right, R.id.bt_ctime_left, R.id.bt_ctime_right };
    /**
     * Cleared on the first D-pad key release, so the focus setup runs once per activity instance.
     */
    boolean _isFirst = true;
	
    TextView tv_showtxt , tv_bxjz;
    TextView tv_vel_c, bt_vel_left, bt_vel_right;
    TextView tv_ctime_c, bt_ctime_left, bt_ctime_right;
    
    CourseInfo mCourseInfo;
    
    public static Intent createIntent(Context context) {
        return new Intent(context, CourseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_activity);
        // load must run before initData reads the indexes and mode strings. initView must also
        // come before initData, because updateTD and updateSN write to the views it looks up.
        mCourseInfo = CourseInfo.getInstance();
        mCourseInfo.load(this);
        initView();
        initData();
        initEvent();
    }

    /**
     * Request codes that tell onActivityResult which bottom menu answered.
     */
    private final int REQUEST_TO_BOTTOM_MENU_1 = 31;
    private final int REQUEST_TO_BOTTOM_MENU_2 = 32;
    
    @Override
    public void initView() {
    	tv_showtxt = (TextView) findViewById(R.id.tv_showtxt);
    	tv_bxjz = (TextView) findViewById(R.id.tv_bxjz);
    	
    	tv_vel_c= (TextView) findViewById(R.id.tv_vel_c);
    	tv_ctime_c = (TextView) findViewById(R.id.tv_ctime_c);
    	
    	bt_vel_left = (TextView)findViewById(R.id.bt_vel_left);
    	bt_vel_right = (TextView)findViewById(R.id.bt_vel_right);
    	bt_ctime_left = (TextView)findViewById(R.id.bt_ctime_left);
    	bt_ctime_right = (TextView)findViewById(R.id.bt_ctime_right);
    }

    @Override
    public void initData() {
    	// The stored indexes may be out of range. updateTD resets them and writes the corrected
    	// values back to CourseInfo.
    	lpvel = mCourseInfo.getLpvel();
    	lpct = mCourseInfo.getLpct();
    	
    	updateTD();
    	
    	updateSN();
    }

    /**
     * Shows the names of the current show mode and BXJZ mode, as CourseInfo reports them.
     */
    private void updateSN(){
    	tv_showtxt.setText(mCourseInfo.getShowmodeStr());
    	tv_bxjz.setText(mCourseInfo.getBXJZmodeStr());
    }
    
    @Override
    public void initEvent() {
       findViewById(R.id.llSetting_0).setOnClickListener(CourseActivity.this);
       findViewById(R.id.llSetting_1).setOnClickListener(CourseActivity.this);
    	
       bt_vel_left.setOnClickListener(CourseActivity.this);
       bt_vel_right.setOnClickListener(CourseActivity.this);
       bt_ctime_left.setOnClickListener(CourseActivity.this);
       bt_ctime_right.setOnClickListener(CourseActivity.this);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// D-pad keys make the controls focusable on first use
    	switch (keyCode) {
    		case 19:
    		case 20:
    		case 21:
    		case 22:
    		case 23:
    			setFoucseCtrl();
    			break;

    		default:
    			break;
    	}

    	return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Runs only once. Later calls return at the flag check, so the lookups are not repeated.
     */
    private void setFoucseCtrl(){
    	if(!_isFirst){
    		return;
    	}
    	_isFirst = false;
    	for(int i=0; i<CTRL_IDS.length; i++){
    		View v = findViewById(CTRL_IDS[i]);
    		v.setFocusable(true);
    	}
    }
    
    /**
     * Normalises both indexes, sets the arrow states, stores the indexes and redraws their labels.
     * An index below 0, or at or past its array length, is reset to 0 rather than clamped to the
     * end: with a 5-entry VELSET_C, a stored lpvel of 7 becomes 0.
     */
    private void updateTD(){
		if( lpvel<0 ){
			lpvel = 0;
		}else{
			if(lpvel >= CourseInfo.VELSET_C.length ){
				lpvel = 0;
				
			}
		}

		if( lpct<0 ){
			lpct = 0;
		}else{
			if(lpct >= CourseInfo.CTIMESET_C.length ){
				lpct = 0;
			}
		}
        		
    	// The left arrow is disabled at index 0 and the right arrow at the last index, so clicks
    	// cannot step out of range. For example, with 5 entries, lpvel 4 disables the right arrow.
    	if( lpvel==0 ){
    		bt_vel_left.setEnabled(false);
    	}else{
    		bt_vel_left.setEnabled(true);
    	}
    	if( lpvel==(CourseInfo.VELSET_C.length-1) ){
    		bt_vel_right.setEnabled(false);
    	}else{
    		bt_vel_right.setEnabled(true);
    	}
    	
    	if( lpct==0 ){
    		bt_ctime_left.setEnabled(false);
    	}else{
    		bt_ctime_left.setEnabled(true);
    	}
    	if( lpct==(CourseInfo.CTIMESET_C.length-1) ){
    		bt_ctime_right.setEnabled(false);
    	}else{
    		bt_ctime_right.setEnabled(true);
    	}

    	// The indexes are stored before the labels are read, because getLpvelStr and getLpctStr
    	// take their text from CourseInfo, not from the local copies.
    	mCourseInfo.setLpct(lpct);
    	mCourseInfo.setLpvel(lpvel);
    	
    	tv_vel_c.setText(mCourseInfo.getLpvelStr());
    	tv_ctime_c.setText(mCourseInfo.getLpctStr());
    }
    
    @Override
	public void finish() {
    	// Saving here means every close that goes through finish stores the edited settings.
    	mCourseInfo.save(this);
		super.finish();
	}
    
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Both mode rows open a BottomMenuWindow that lists the mode names under a title from
        // resources. The choice comes back in onActivityResult under the matching request code.
        case R.id.llSetting_0:
        	toActivity(BottomMenuWindow.createIntent(context, CourseInfo.SHOWMODE_NAMES).
        			putExtra("INTENT_TITLE", getString(R.string.course_set0)),
        			REQUEST_TO_BOTTOM_MENU_1, false);
        	break;
        case R.id.llSetting_1:
        	toActivity(BottomMenuWindow.createIntent(context, CourseInfo.BXJZMODE_NAMES).
        			putExtra("INTENT_TITLE", getString(R.string.course_set1)),
        			REQUEST_TO_BOTTOM_MENU_2, false);
        	break;
        // Arrow clicks step the working index by one. updateTD handles the range and the storing.
        case R.id.bt_vel_left:
        	lpvel--;
        	updateTD();
        	
        	break;
       	case R.id.bt_vel_right:
       		lpvel++;
       		updateTD();
       		
       		break;
       	case R.id.bt_ctime_left:
           lpct--;
           updateTD();
           break;
       case R.id.bt_ctime_right:
           lpct++;
           updateTD();
           break;
        default:
            break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled menu changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_BOTTOM_MENU_1:
                if (data != null) {
                    // A missing extra yields -1, which fails the range check, as does any position
                    // outside the name array. So only a listed mode is stored.
                    int position = data.getIntExtra("RESULT_ITEM_ID", -1);
                    if (position >= 0 && position < CourseInfo.SHOWMODE_NAMES.length) {
                       mCourseInfo.setShowmode(position);
                       updateSN();
                    }
                }
                break;
            case REQUEST_TO_BOTTOM_MENU_2:
                if (data != null) {
                    int position = data.getIntExtra("RESULT_ITEM_ID", -1);
                    if (position >= 0 && position < CourseInfo.BXJZMODE_NAMES.length) {
                        mCourseInfo.setBxjzmode(position);
                        updateSN();
                     }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public Activity getActivity() {
        return CourseActivity.this;
    }

}
