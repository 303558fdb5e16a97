/*
 * Shows a single numeric value for editing and returns the confirmed text to the caller through
 * setResult. One of the static createIntent* builders picks the mode through extras: int mode, int
 * with bounds, double mode, double with bounds, or int mode with the INTENT_NUMBER_J flag.
 * onCreate reads the extras into the fields, then initView fills the views. The TextWatcher from
 * initEvent filters and clamps each edit. onForwardClick parses the text, applies the
 * INTENT_NUMBER_J range check, and only then finishes with RESULT_OK.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bhc.mapper.R;

import java.text.DecimalFormat;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.StringUtil;

/**编辑文本信息界面
 */
public class EditNumberActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = "EditNumberActivity";
	/**创建一个启动这个Activity的 Intent
	 */
	public static Intent createIntent(Context context, String Title, int number, String unit) {
		return new Intent(context, EditNumberActivity.class)
				.putExtra(INTENT_NUMBER_T, Title)
				.putExtra(INTENT_NUMBER_C, number)
                .putExtra(INTENT_NUMBER_U, unit);
	}
	/**
	 * Int bounds go under INTENT_NUMBER_MIN/MAX. The watcher only enforces the max, and only when
	 * it is positive.
	 */
	public static Intent createIntentLimt(Context context, String Title, int number, String unit,int _min,int _max) {
		return new Intent(context, EditNumberActivity.class)
				.putExtra(INTENT_NUMBER_T, Title)
				.putExtra(INTENT_NUMBER_MIN, _min)
				.putExtra(INTENT_NUMBER_MAX, _max)
				.putExtra(INTENT_NUMBER_C, number)
                .putExtra(INTENT_NUMBER_U, unit);
	}

	/**
	 * Double mode with no bounds, so onCreate uses -90 and 0. A max of 0 turns off both range
	 * filtering and the hint.
	 */
	public static Intent createIntentD(Context context, String Title, double number, String unit) {
		return new Intent(context, EditNumberActivity.class)
				.putExtra(INTENT_NUMBER_T, Title)
				.putExtra(INTENT_NUMBER_D, number)
				.putExtra(INTENT_NUMBER_U, unit);
	}
	/**
	 * Double bounds go under their own MIND/MAXD keys, separate from the int keys, because
	 * onCreate reads them with getDoubleExtra.
	 */
	public static Intent createIntentDLimt(Context context, String Title, double number, String unit,double _min,double _max) {
		return new Intent(context, EditNumberActivity.class)
				.putExtra(INTENT_NUMBER_T, Title)
				.putExtra(INTENT_NUMBER_MIND, _min)
				.putExtra(INTENT_NUMBER_MAXD, _max)
				.putExtra(INTENT_NUMBER_D, number)
				.putExtra(INTENT_NUMBER_U, unit);
	}
	/**
	 * Int mode plus the INTENT_NUMBER_J flag. onForwardClick then accepts only values from 0 up
	 * to, but not including, 90.
	 */
	public static Intent createIntentJ(Context context, String Title, int number, String unit) {
		return new Intent(context, EditNumberActivity.class)
				.putExtra(INTENT_NUMBER_T, Title)
				.putExtra(INTENT_NUMBER_C, number)
				.putExtra(INTENT_NUMBER_J, true)
				.putExtra(INTENT_NUMBER_U, unit);
	}

	/**
	 * Extra keys written by the createIntent* builders and read back in onCreate. Each builder and
	 * the reader must use the same key.
	 */
	static final String INTENT_NUMBER_T = "INTENT_NUMBER_T";
	static final String INTENT_NUMBER_C = "INTENT_NUMBER_C";
	static final String INTENT_NUMBER_D = "INTENT_NUMBER_D";
	static final String INTENT_NUMBER_U = "INTENT_NUMBER_U";
	static final String INTENT_NUMBER_J = "INTENT_NUMBER_J";
	static final String INTENT_NUMBER_MAX = "INTENT_NUMBER_MAX";
	static final String INTENT_NUMBER_MIN = "INTENT_NUMBER_MIN";
	static final String INTENT_NUMBER_MAXD = "INTENT_NUMBER_MAXD";
	static final String INTENT_NUMBER_MIND = "INTENT_NUMBER_MIND";
	/**
	 * Key for the result: the trimmed text of the field as a String, not a parsed number.
	 */
	public static final String RESULT_VALUE = "RESULT_VALUE";
	public static final String RESULT_TYPE = "RESULT_TYPE";

	//UI显示区
    ImageView ivEditTextInfoClear;
    TextView tvUnit;
    EditText etEditTextInfo;
    TextView tvEditTextInfoRemind;

    //work
	int _number = 0;
	int _max;
	int _min;
	double _minD;
	double _maxD;
	String   _title = "";
	String  _unit = "";
	/**
	 * A sentinel. If INTENT_NUMBER_D is absent, the value stays 666666 and onCreate picks int
	 * mode, so a double passed as exactly 666666 also lands in int mode.
	 */
	double   _numberD = 666666;
    boolean  _isDouble = false;
	boolean _isJaodu = false;
    private String inputedString;

    //Interface
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editnumber_activity);

        //获取传入参数
		intent = getIntent();
		_title = intent.getStringExtra(INTENT_NUMBER_T); 
		_number = intent.getIntExtra(INTENT_NUMBER_C, _number);
        _unit = intent.getStringExtra(INTENT_NUMBER_U);
		_numberD = intent.getDoubleExtra(INTENT_NUMBER_D, _numberD);
		_isJaodu = intent.getBooleanExtra(INTENT_NUMBER_J, _isJaodu);
		// Fallback bounds of ±999999999. initView compares against 999999999 to tell that no max
		// was passed.
		_max = intent.getIntExtra(INTENT_NUMBER_MAX,  999999999);
		_min = intent.getIntExtra(INTENT_NUMBER_MIN, -999999999);
		// The mode depends only on whether a double extra arrived. The double bounds are read only
		// in that case and otherwise stay 0.
		if( _numberD == 666666)
			_isDouble = false;
		else {
			_isDouble = true;
			_minD = intent.getDoubleExtra(INTENT_NUMBER_MIND,-90);
			_maxD = intent.getDoubleExtra(INTENT_NUMBER_MAXD, 0);
		}

        initView();
		initData();
		initEvent();
	}

    /**view*/
	@Override
	public void initView() {//必须调用
        ivEditTextInfoClear = (ImageView) findViewById(R.id.ivEditTextInfoClear);
        tvUnit = (TextView) findViewById(R.id.tvUnit);
        etEditTextInfo = (EditText) findViewById(R.id.etEditTextInfo);
        tvEditTextInfoRemind = (TextView) findViewById(R.id.tvEditTextInfoRemind);

		if(_title != null)
			tvBaseTitle.setText(_title);
        // The int value goes in first. In double mode it is replaced below unless _numberD is 0,
        // in which case the int text (normally "0") stays.
        etEditTextInfo.setText(_number + "");
		etEditTextInfo.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		if(_isDouble){
			if( _numberD != 0) {
				// A non-zero double is shown with exactly eight decimals; for example, 1.5 is
				// shown as "1.50000000".
				DecimalFormat df1 = new DecimalFormat("0.00000000");
				etEditTextInfo.setText( df1.format(_numberD));

			}
			// The hint casts both bounds to int, so bounds of -90.5 and 90.5 show as (-90~90).
			if( _maxD >0)
				tvEditTextInfoRemind.setText( getString(R.string.qsrsz)+"(" + (int)_minD + "~" + (int)_maxD + ")");
		}
		else if( _max != 999999999)
		{
			// The int hint always shows 0 as its lower end, whatever _min holds.
			if( _max >0)
				tvEditTextInfoRemind.setText( getString(R.string.qsrsz)+"(0~" + _max + ")");

		}
        tvUnit.setText(_unit);
	}

	@Override
	public void initData() {//必须调用
		
	}

    /**event*/
	@Override
	public void initEvent() {//必须调用

		etEditTextInfo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence inputString, int arg1, int arg2, int arg3) {
				// Runs on every edit. It trims the input, shows the clear button only for
				// non-empty text, and builds a filtered string in regex, which replaces the text
				// when it differs.
				inputedString = StringUtil.getTrimedString(inputString);

                //是否显示编辑文本后面的清理按钮
				if (StringUtil.isNotEmpty(inputedString, true) == false) {
					ivEditTextInfoClear.setVisibility(View.GONE);
				}
				else {
                    ivEditTextInfoClear.setVisibility(View.VISIBLE);
                }
                String regex ;
				if( _isDouble){
					regex = StringUtil.getNumberD(inputedString);

					int size = inputedString.length();
					// 超出范围时，除以10后取整
					if( _maxD >0 && size > 1) {
						try {
							double value = Double.valueOf(regex);
							if (value > _maxD) {
								// A value out of range is divided by 10 and truncated to an int,
								// which also drops any decimals. With max 180, typing "1805"
								// becomes "180", and 200.7 would become "20".
								regex = "" + (int) (value / 10.0);
							}
							if (value < _minD) {
								regex = "" + (int) (value / 10.0);
							}
						} catch (Exception e) {
						}
					}
				}
				else {
					regex = StringUtil.getNumber(inputedString);

					int size = inputedString.length();
					// 判断最大值
					if( _max >0 && size > 1) {
						try {
							if (Double.valueOf(regex) > _max) {
								regex = regex.substring(0, size - 1);
							}
						} catch (Exception e) {
						}
					}
				}
                // 判断值是否被改变
				if (regex.compareToIgnoreCase(inputedString) != 0) {
                    // 编辑文本被重新赋值，光标聚焦到最后
					etEditTextInfo.setText(regex);
					// setText just above starts this watcher again. The nested pass sees the
					// filtered text, and if filtering leaves it unchanged it does not set the text
					// again. The cursor moves to the end because replacing the text resets it.
					int length = regex.length();
					etEditTextInfo.setSelection(length);
                }
            }

			@Override 
			public void beforeTextChanged(CharSequence inputString, int arg1, int arg2, int arg3) 
			{}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
        //编辑文本中的清理按钮
		ivEditTextInfoClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Clearing also goes through the watcher, which then hides this button because the
                // text is empty.
                etEditTextInfo.setText("");
			}
		});
	}

	@Override
	public Activity getActivity() {
		return this;
	}


	//OnEventListener<<
	/**文本编辑完成
	 */
	@Override
	public void finish() {
		super.finish();
	}

	/**释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onForwardClick(View v) {
        // Confirmation path. Text that does not parse as a double shows a toast and keeps the
        // screen open. A valid value is returned as the trimmed string itself.
        String value = StringUtil.getTrimedString(etEditTextInfo);
		double e1;
        try {
            e1 = Double.valueOf(value);

            // In INTENT_NUMBER_J mode only values from 0 up to, but not including, 90 are
            // accepted. Anything else is reset to "0" and the screen stays open.
            if (_isJaodu && (e1 >= 90 || e1 < 0)) {
				String s = getString(R.string.pdjydylxyjsd);
				showShortToast(s);
				etEditTextInfo.setText("0");
				return ;
			}
        }catch (Exception e){
            showShortToast(getString(R.string.qsrsz));
            return ;
        }
        // A fresh Intent carries only RESULT_VALUE back to the caller.
        this.intent = new Intent();
        intent.putExtra(RESULT_VALUE, value);
        setResult(RESULT_OK, intent);
        // Sets the exit animation before finish so the base class can apply it when closing.
        exitAnim = R.anim.left_push_out;
        finish();
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
    //OnEventListener>>
}
