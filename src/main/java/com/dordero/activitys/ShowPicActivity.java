/*
 * Shows one local image full screen. createIntent puts the path into the intent, onCreate reads it
 * back, and showPic loads it into the single ImageView only when the path is non-empty and
 * StringUtil.isFilePath accepts it.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bhc.mapper.R;

import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.StringUtil;

public class ShowPicActivity extends Activity {

    public static final String INTENT_SHOWPIC_URL = "INTENT_SHOWPIC_URL";

    public static Intent createIntent(Context context, String showpic_url) {
        return new Intent(context, ShowPicActivity.class)
                .putExtra(INTENT_SHOWPIC_URL, showpic_url);
    }


    private ImageView ivImage;
    String _picurl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the framework throws. The
        // flags hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.showpic_activity);

        _picurl = getIntent().getStringExtra(INTENT_SHOWPIC_URL);

        ivImage = (ImageView) findViewById(R.id.iv_image);
        showPic();

    }


    private boolean showPic() {
        // Null, empty or non-file values return false and leave the view blank.
        if (_picurl != null && _picurl.length() >= 1) {
            if (!StringUtil.isFilePath(_picurl)) {
                return false;
            }
            ImageLoaderUtil.loadImage(ivImage, _picurl);
            return true;
        }
        return false;
    }


    /**
     * Layout click handler that closes the screen.
     */
    public void onBack(View view) {
        finish();
    }



}
