/*
 * Shows the app version, the OS build, the device ID and the licence state, and lets the user
 * activate a licence key. A key can come from the text-entry screen, through onForwardClick and
 * then onActivityResult. It can also be fetched by device ID from the server in onGetVcode. Both
 * paths end in checkVersion, which stores the key, reloads the right state and updates the screen.
 * Shared state is the VCodeFileHandle singleton and the progress dialog in mPB.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.util.Utils;
import com.bhc.mapper.R;
import com.zenletia.model.VCodeFileHandle;
import com.zenletia.serviceapi.ServiceApi;
import com.zenletia.serviceapi.ServiceRequestCallBack;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.util.StringUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG="AboutActivity";
    
    /**获取一个用于打开AboutActivity的Intent
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    TextView tv_osversion;
    private TextView tv_version;
    private TextView tv_deviceid;
    private TextView tv_license;
    /**
     * While false, the company row stays visible. Only initView reads this flag.
     */
    boolean _isTest=false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        
        initView();
        initData();
        initEvent();
    }

   
    @Override
    public void initView() {
        tv_version=(TextView)this.findViewById(R.id.tv_version);
        tv_version.setText(Utils.getVersion(this));
        
        tv_osversion=(TextView)this.findViewById(R.id.tv_osversion);
        tv_osversion.setText("OS版本："+Build.DISPLAY);
        tv_deviceid=(TextView)this.findViewById(R.id.tv_deviceid);
        tv_license=(TextView)this.findViewById(R.id.tv_license);
        // An empty device ID hides the input row, because both activation paths in checkVersion
        // and onGetVcode refuse to run without one.
        String str=VCodeFileHandle.getInstance().getDeviceID();
        
        tv_deviceid.setText(this.getString(R.string.about_deviceid)+str);
        if(str.length()<1){
            findViewById(R.id.tv_input).setVisibility(View.GONE);
        }
        // Right state 1 means a licence is already valid. Both ways of entering a key are then
        // hidden, so they cannot be used again.
        if( VCodeFileHandle.getInstance().getRightState()==1){//已经获取了code
            String ft = VCodeFileHandle.getInstance().getLicenseKey();
            // Only a key longer than one character is shown. An empty or one-character key shows
            // the generic "licence OK" text instead.
            if (ft.length() > 1)
                tv_license.setText(this.getString(R.string.about_license) + ft);
            else {
                tv_license.setText(R.string.about_lincenseok);
            }
            findViewById(
             R.id.tv_input).setVisibility(View.GONE);
             findViewById(
             R.id.bt_regetvcode).setVisibility(View.GONE);
        }else{
            tv_license.setText(R.string.about_lincenseno);
        }
        if(_isTest){
             findViewById(R.id.tv_company).setVisibility(View.GONE);
        }      
    }

   
    @Override
    public void initData() {
    }

   
    @Override
    public void initEvent() {
        
    }


   
    @Override
    public void onClick(View v) {
    }
    /**
     * This is the request code that ties the text-entry screen's result back to onActivityResult.
     */
    private final int REQUEST_TO_EDIT_TEXT_INFO = 23;
     @Override
    public void onForwardClick(View v) { 
         // Opens the text-entry screen with an empty starting value. The trimmed text comes back
         // as "RESULT_VALUE".
         intent = EditTextInfoActivity.createIntent(context, 200, getString(R.string.about_inputtitle), "");
        toActivity(intent,REQUEST_TO_EDIT_TEXT_INFO,false);
    }
     /**
      * Activates a licence key. The key is saved first, and reloadRightState then re-evaluates it,
      * so the success check reads the new state. The result 1 counts as success. On success the
      * key is shown and the input controls are hidden; any other result only shows the error
      * toast.
      */
     private void checkVersion(String licencekey){
         if(VCodeFileHandle.getInstance().getDeviceID().length()<1)
         {
             showShortToast(getString(R.string.nodeviceid));
             return;
         }
         VCodeFileHandle.getInstance().setLicenseKey(licencekey);
          int nright=VCodeFileHandle.getInstance().reloadRightState();
         if(nright==1){
             showShortToast(getString(R.string.about_inputok));
             tv_license.setText(this.getString(R.string.about_license) + licencekey);
             findViewById(R.id.tv_input).setVisibility(View.GONE);
             findViewById(R.id.bt_regetvcode).setVisibility(View.GONE);
         }else{
             showShortToast(getString(R.string.about_inputerro));
         }
         
     }
     /**
      * The network and device ID are checked before the dialog is shown, so an early return never
      * leaves a progress dialog open.
      */
     public void onGetVcode(View v) {
         if (!Utils.isNetConnected(this.getBaseContext()))//当前没有网络连接
         {
             this.showShortToast("请先连接网络！");
             return;
         }
         
         String deviceidstr = VCodeFileHandle.getInstance().getDeviceID();
         if (deviceidstr.length() < 1) {
             showShortToast(getString(R.string.nodeviceid));
             return;
         }
         mPB = ProgressDialog.show(this, "正在激活", "激活中...");
         ServiceApi.regetvcode(deviceidstr, new ServiceRequestCallBack<ServiceApi.VcodeInfo>() {
             // 获取成功
             public void onSuccess(ServiceApi.VcodeInfo response) {
                 // Both callbacks close the dialog and clear mPB before doing anything else. The
                 // null check keeps a dialog that is already gone from being cancelled twice.
                 if (mPB != null) {
                     mPB.cancel();
                     mPB = null;
                 }
                 // The server's vcode then takes the same path as a key the user typed in.
                 checkVersion(response.vcode);
             }

             // 获取失败
             public void onFailure(int errorNo, String strMsg) {
                 if (mPB != null) {
                     mPB.cancel();
                     mPB = null;
                 }
                 Toast.makeText(AboutActivity.this, strMsg, Toast.LENGTH_LONG).show();
             }

         });
     }
        /**
         * Set in onGetVcode and cleared by whichever callback finishes first.
         */
        private ProgressDialog mPB;
     @Override 
     public void onActivityResult(int requestCode, int resultCode, Intent data) { 
         super.onActivityResult(requestCode, resultCode, data); 
         // A cancelled edit returns no RESULT_OK, so nothing is checked.
         if(resultCode != RESULT_OK){
             return ;
         }
         if(requestCode == REQUEST_TO_EDIT_TEXT_INFO && data != null){
             checkVersion( StringUtil.getTrimedString(data.getStringExtra("RESULT_VALUE")));
         } 
       
     } 

     
    @Override
    public Activity getActivity() {
        return this;
    }
}
