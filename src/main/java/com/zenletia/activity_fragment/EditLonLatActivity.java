/*
 * Lets the user view and edit one coordinate, then returns it to the caller as the RESULT_VALUE
 * extra. onCreate takes the start point from the intent or from SysUtils and chooses one of two
 * layouts. One layout is a free-text easting/northing form with an optional zone, used when
 * coord_format is above 2. The other is a longitude/latitude form that cycles between decimal
 * degrees, degree-minute-second and degree-minute. The shared LonLat _ll, the hemisphere flags
 * _lonIsE/_latIsN and _mode hold the state. Every edit action writes fields into _ll through
 * getEditLL, and resetMode redraws all fields from _ll. onMenu validates the entry, sets the
 * result and finishes.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.LonLat;
import com.dordero.util.CoordChange;
import com.dordero.util.SysUtils;
import com.bhc.mapper.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.StringUtil;

public class EditLonLatActivity extends BaseActivity  implements View.OnClickListener{
	private final String TAG="EditLonLatActivity";
	
	/**
	 * Extra key for a serializable LonLat start point; when it is absent the activity treats
	 * itself as opened without a target (_frommore).
	 */
	static final String INTENT_LONLAT_LL = "INTENT_LONLAT_LL";
	/**
	 * Extra key for a coordinate string in the same two-line layout that onMenu produces for the
	 * easting/northing form.
	 */
	static final String INTENT_LONLAT_STR = "INTENT_LONLAT_STR";
	
	private LinearLayout llMode0;
	private LinearLayout llMode1;
	private ImageView ivEditTextInfoClearLon;
	private ImageView ivEditTextInfoClearLat;
	private EditText etEditTextInfo_lon;
	private EditText etEditTextInfo_lat;
	private EditText etEditTextInfodadi_lon;
	private EditText etEditTextInfodadi_lat;
	private EditText etEditTextInfodadi_zone;
	private EditText etEditTextInfo_lon_a;
	private EditText etEditTextInfo_lon_b;
	private EditText etEditTextInfo_lon_c;
	private EditText etEditTextInfo_lat_a;
	private EditText etEditTextInfo_lat_b;
	private EditText etEditTextInfo_lat_c;
	private EditText etEdit_paste;
	private TextView btn_changetodms;
	private TextView tv_lon_t0;
	private TextView tv_lat_t0;
	private TextView tv_lon_t1;
	private TextView tv_lat_t1;
	private TextView tv_londadi_t0;
	private TextView tv_latdadi_t0;
	
	/**
	 * Written by both lon/lat text watchers and read only inside them to toggle the clear icons,
	 * so the value is always that of the last edited field.
	 */
	private String inputedString;
	public static final String RESULT_VALUE = "RESULT_VALUE";
	/**
	 * True when no LonLat extra was supplied; initView then swaps the save button for btn_navi,
	 * and onForwardClick does nothing.
	 */
	boolean _frommore=false;
	boolean _isDadi=false;
	
	/**
	 * Zone token taken from the incoming string; when non-empty, onMenu refuses to return a result
	 * with an empty zone field.
	 */
	String _UtmZone="";
	
	/**
	 * Builds a launch intent carrying a LonLat; the result arrives as a LonLat extra unless the
	 * easting/northing layout is active.
	 */
	public static Intent createIntent(Context context,LonLat ll) {
		return new Intent(context, EditLonLatActivity.class)
		.putExtra(INTENT_LONLAT_LL, ll);
	}
	/**
	 * Builds a launch intent carrying a coordinate string; it is used only when coord_format is
	 * above 2, otherwise _ll stays as resolved from the other extra or SysUtils.
	 */
	public static Intent createIntentStrLL(Context context,String llstr) 
	{
		 return new Intent(context,EditLonLatActivity.class)
		.putExtra(INTENT_LONLAT_STR,llstr);
	}
	
	/**
	 * Current coordinate shared by all methods; resetMode always reads it, and onClick, onLon,
	 * onLat and onPaste replace or update it.
	 */
	LonLat _ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editlonlat_activity);
		intent=getIntent();	
		_ll=(LonLat)intent.getSerializableExtra(INTENT_LONLAT_LL);
		// No LonLat extra: fall back to the position SysUtils holds, and mark the screen as opened
		// without a caller target.
		if(_ll==null) 
		{
			_frommore=true;
			_ll= SysUtils.getInstance().getLL();
		}
		String strLL=intent.getStringExtra(INTENT_LONLAT_STR);
		
		{
			if(SysUtils.getInstance().coord_format>2) {//dadi
				_isDadi=true;
				// A string of length 0 or 1 is ignored, and the later parse then rebuilds the
				// string from _ll with getLLStr.
				if(strLL!=null && strLL.length()>1) {
					int fromtag=SysUtils.getInstance().coord_mode;
					int format=SysUtils.getInstance().coord_format;
					_ll=CoordChange.getInstance().change2LL(strLL, fromtag, format);
					_frommore=false;
				}
			}
			else//prj
			{
				int fromtag=SysUtils.getInstance().coord_mode;
				// Modes 0 and 3 keep _ll unchanged; any other mode converts it through getHCL
				// before it is shown.
				if(fromtag!=0 && fromtag!=3) {
					_ll=CoordChange.getInstance().getHCL(fromtag, _ll, SysUtils.getInstance().coord_format).getLL();
				}
			}
		}
		// initView must run after _frommore is final, because it decides which of the save and
		// navi buttons is visible.
		initView();
		initData();
		initEvent();
		// The easting/northing layout hides every degree layout and the paste row; the hemisphere
		// flags here come only from the sign of _ll.
		if(_isDadi) {
			llMode0.setVisibility(View.GONE);
			llMode1.setVisibility(View.GONE);
			btn_changetodms.setVisibility(View.GONE);
			findViewById(R.id.ll_mode_dadi).setVisibility(View.VISIBLE);
			double d=_ll.GetLon();
			if (d<0){
				_lonIsE=false;
			}else{
				_lonIsE=true;
			}
			d=_ll.GetLat();
			if (d<0){
				_latIsN=false;
			}else{
				_latIsN=true;
			}
			
			if(strLL==null || strLL.length()<1)
				strLL=SysUtils.getInstance().getLLStr(_ll);
			// Expects two lines: first line "value hemisphere", second line "value hemisphere" or
			// "zone value hemisphere". For example, "4400000.5 N\n50 500000.0 E" gives latitude
			// 4400000.5, zone "50" and longitude 500000.0. A second line with any other token
			// count leaves longitude 0.
			String[] LL=strLL.split("\n");
			double ll_lat=Double.parseDouble(LL[0].split(" ")[0]);
			String[] LLX=LL[1].split(" ");
			double ll_lon=0;
			if(LLX.length==2){
				ll_lon=Double.parseDouble(LLX[0]);
			}
			else if(LLX.length==3){
				_UtmZone=LLX[0];
				ll_lon=Double.parseDouble(LLX[1]);
			}
			
			if(_UtmZone.length()>0){
				etEditTextInfodadi_zone.setText(_UtmZone);	
			}
			else{
				etEditTextInfodadi_zone.setVisibility(View.GONE);			
			}
			
			etEditTextInfodadi_lat.setText(ll_lat+"");
			etEditTextInfodadi_lon.setText(ll_lon+"");
			
			(findViewById(R.id.ll_paste)).setVisibility(View.GONE);
		}
		else{
			
			// coord_format 2 opens in degree-minute-second, 0 in decimal degrees and 1 in
			// degree-minute; only this layout wires the paste button.
			if(SysUtils.getInstance().coord_format==2) {
				_mode=1;
			}
			else if(SysUtils.getInstance().coord_format==0) {
				_mode=0;
			}
			else
				_mode=2;
			(findViewById(R.id.tv_paste)).setOnClickListener(this);
		}
		// In the easting/northing layout _mode is still its default 0, but resetMode returns after
		// setting the hemisphere labels.
		resetMode(_mode);
		
	}
	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	public void initView() {
		llMode0=(LinearLayout)findViewById(R.id.ll_mode_0);
		llMode1=(LinearLayout)findViewById(R.id.ll_mode_1);
		
        ivEditTextInfoClearLon=(ImageView)findViewById(R.id.ivEditTextInfoClear_lon);
        ivEditTextInfoClearLat=(ImageView)findViewById(R.id.ivEditTextInfoClear_lat);
        
        etEditTextInfo_lon=(EditText)findViewById(R.id.etEditTextInfo_lon);
        etEditTextInfo_lat=(EditText)findViewById(R.id.etEditTextInfo_lat);
        
        etEditTextInfodadi_lon=(EditText)findViewById(R.id.etEditTextInfodadi_lon);
        etEditTextInfodadi_lat=(EditText)findViewById(R.id.etEditTextInfodadi_lat);
        etEditTextInfodadi_zone=(EditText)findViewById(R.id.etEditTextInfodadi_zone);
        
        etEditTextInfo_lon_a=(EditText)findViewById(R.id.etEditTextInfo_lon_a);
        etEditTextInfo_lon_b=(EditText)findViewById(R.id.etEditTextInfo_lon_b);
        etEditTextInfo_lon_c=(EditText)findViewById(R.id.etEditTextInfo_lon_c);
        etEditTextInfo_lat_a=(EditText)findViewById(R.id.etEditTextInfo_lat_a);
        etEditTextInfo_lat_b=(EditText)findViewById(R.id.etEditTextInfo_lat_b);
        etEditTextInfo_lat_c=(EditText)findViewById(R.id.etEditTextInfo_lat_c);  
        
        etEdit_paste=(EditText)findViewById(R.id.etEdit_paste);
        
        btn_changetodms=(TextView)findViewById(R.id.btn_changetodms);
        tv_lon_t0=(TextView)findViewById(R.id.tv_lon_t0);
        tv_lat_t0=(TextView)findViewById(R.id.tv_lat_t0);
        
        tv_lon_t1=(TextView)findViewById(R.id.tv_lon_t1);
        tv_lat_t1=(TextView)findViewById(R.id.tv_lat_t1);
        
        tv_londadi_t0=(TextView)findViewById(R.id.tv_londadi_t0);
        tv_latdadi_t0=(TextView)findViewById(R.id.tv_latdadi_t0);
		TextView btn_save=(TextView)findViewById(R.id.btn_save);
		// Opened without a target, there is nothing to save back to, so only the navi button is
		// offered; it also reaches onMenu through onClick.
		if(_frommore) {
			btn_save.setVisibility(View.GONE);
			(findViewById(R.id.btn_navi)).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData() {
	}
	
	@Override
	public void initEvent() {
		// Shows the clear icon only while the trimmed longitude text is non-empty; the latitude
		// watcher below does the same for its own field.
		etEditTextInfo_lon.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				inputedString = StringUtil.getTrimedString(s);
					
				if(!StringUtil.isNotEmpty(inputedString, true))
				{
					ivEditTextInfoClearLon.setVisibility(View.GONE);
				}
				else
				{
					ivEditTextInfoClearLon.setVisibility(View.VISIBLE);
				}					
			}				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}				
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ivEditTextInfoClearLon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				etEditTextInfo_lon.setText("");
			}
		}); 
		
		etEditTextInfo_lat.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				inputedString = StringUtil.getTrimedString(s);
					
				if(!StringUtil.isNotEmpty(inputedString, true))
				{
					ivEditTextInfoClearLat.setVisibility(View.GONE);
				}
				else
				{
					ivEditTextInfoClearLat.setVisibility(View.VISIBLE);
				}					
			}				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}				
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		ivEditTextInfoClearLat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				etEditTextInfo_lat.setText("");
			}
		});  
		
		btn_changetodms.setOnClickListener(this);
		
		(findViewById(R.id.btn_navi)).setOnClickListener(this);
		
		// All six hemisphere labels share two handlers: longitude labels go to onLon and latitude
		// labels to onLat, in either layout.
		tv_lon_t0.setOnClickListener(this);
		tv_lat_t0.setOnClickListener(this);
		
		tv_lon_t1.setOnClickListener(this);
		tv_lat_t1.setOnClickListener(this);
		
		tv_londadi_t0.setOnClickListener(this);
		tv_latdadi_t0.setOnClickListener(this);
		
		
		etEditTextInfodadi_lon.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}				
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etEditTextInfodadi_lat.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}				
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etEditTextInfodadi_zone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}				
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		etEdit_paste.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}				
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	
	private int _mode=0;//0:度，1:度分秒，2:度分
	
	/**
	 * Redraws the screen from _ll and the given mode. In the easting/northing layout it only
	 * updates the two hemisphere labels from the flags and leaves the field text alone. Otherwise
	 * it sets the layout, resets both hemisphere flags from the sign of _ll and fills the fields
	 * with absolute values.
	 */
	private void resetMode(int mode){
		if(_isDadi) {
			if(_lonIsE==false){
				tv_londadi_t0.setText(R.string.jduw);
			}else{
				tv_londadi_t0.setText(R.string.jdue);
			}
			
			if(_latIsN==false){
				tv_latdadi_t0.setText(R.string.wdus);
			}else{
				tv_latdadi_t0.setText(R.string.wdun);
			}
			return;
		}
		
		findViewById(R.id.ll_mode_dadi).setVisibility(View.GONE);
		_mode=mode;
		
		if(_mode==0){
			btn_changetodms.setText(R.string.changetodms);
			llMode0.setVisibility(View.VISIBLE);
			llMode1.setVisibility(View.GONE);
		}
		else if(_mode==1){
			btn_changetodms.setText(R.string.changetodms_2);
			llMode1.setVisibility(View.VISIBLE);
			llMode0.setVisibility(View.GONE);
			
			findViewById(R.id.etEditTextInfo_lat_c).setVisibility(View.VISIBLE);
			findViewById(R.id.etEditTextInfo_lat_c1).setVisibility(View.VISIBLE);
			findViewById(R.id.etEditTextInfo_lon_c).setVisibility(View.VISIBLE);
			findViewById(R.id.etEditTextInfo_lon_c1).setVisibility(View.VISIBLE);
		}
		else if(_mode==2){
			btn_changetodms.setText(R.string.changetodms_1);
			llMode1.setVisibility(View.VISIBLE);
			llMode0.setVisibility(View.GONE);
			
			findViewById(R.id.etEditTextInfo_lat_c).setVisibility(View.GONE);
			findViewById(R.id.etEditTextInfo_lat_c1).setVisibility(View.GONE);
			findViewById(R.id.etEditTextInfo_lon_c).setVisibility(View.GONE);
			findViewById(R.id.etEditTextInfo_lon_c1).setVisibility(View.GONE);
		}
				
		
		// The flags are recomputed from _ll here, so after onLon or onLat the label and flag
		// always match the sign getEditLL stored.
		if(_ll.GetLon()<0){
			tv_lon_t0.setText(R.string.jduw);
			tv_lon_t1.setText(R.string.jduw);
			_lonIsE=false;
		}else{
			tv_lon_t0.setText(R.string.jdue);
			tv_lon_t1.setText(R.string.jdue);
			_lonIsE=true;
		}
		
		if(_ll.GetLat()<0){
			tv_lat_t0.setText(R.string.wdus);
			tv_lat_t1.setText(R.string.wdus);
			_latIsN=false;
		}else{
			tv_lat_t0.setText(R.string.wdun);
			tv_lat_t1.setText(R.string.wdun);
			_latIsN=true;
		}
		
		// ll_mode picks the decimals: 1 gives 6, 2 gives 7, and 3 or any other value gives 8. For
		// example, 39.5 with ll_mode 1 shows "39.500000".
		String vb="0.00000000";
		switch(SysUtils.getInstance().ll_mode){
		case 1:
			vb="0.000000";
			break;
		case 2:
			vb="0.0000000";
			break;
		case 3:
			vb="0.00000000";
			break;
		}
		double jd_val=_ll.GetLon();
		double wd_val=_ll.GetLat();
		jd_val=Math.abs(jd_val);
		wd_val=Math.abs(wd_val);
		String jd_val_str="";
		String wd_val_str="";
		DecimalFormat df=new DecimalFormat(vb, DecimalFormatSymbols.getInstance(Locale.US));
		
		jd_val_str=df.format(Math.abs(jd_val)) + "";
		wd_val_str=df.format(Math.abs(wd_val)) + "";
		
		// The decimal fields are always refreshed, even in the other modes, so they hold the
		// latest value if the user cycles back to mode 0.
		etEditTextInfo_lon.setText(jd_val_str);
		etEditTextInfo_lat.setText(wd_val_str);
		
		if(_mode==1){
			String[] jd_val_str_s=gpsInfoConvert(jd_val);
			String[] wd_val_str_s=gpsInfoConvert(wd_val);
			
			// gpsInfoConvert always returns three entries, blank on failure, so this check always
			// passes and a failed conversion clears the fields.
			if(jd_val_str_s.length==3){
				etEditTextInfo_lon_a.setText(jd_val_str_s[0]);
				etEditTextInfo_lon_b.setText(jd_val_str_s[1]);
				etEditTextInfo_lon_c.setText(jd_val_str_s[2]);
			}
			
			if(wd_val_str_s.length==3){
				etEditTextInfo_lat_a.setText(wd_val_str_s[0]);
				etEditTextInfo_lat_b.setText(wd_val_str_s[1]);
				etEditTextInfo_lat_c.setText(wd_val_str_s[2]);
			}
		}else if(_mode==2){
			
			String[] jd_val_str_s=gpsInfoConvert2(jd_val);
			String[] wd_val_str_s=gpsInfoConvert2(wd_val);
			
			if(jd_val_str_s.length==2){
				etEditTextInfo_lon_a.setText(jd_val_str_s[0]);
				etEditTextInfo_lon_b.setText(jd_val_str_s[1]);
			}
			
			if(wd_val_str_s.length==2){
				etEditTextInfo_lat_a.setText(wd_val_str_s[0]);
				etEditTextInfo_lat_b.setText(wd_val_str_s[1]);
			}
		}
	}
	
	/**
	 * Splits an absolute angle into degree, minute and second strings using the platform
	 * colon-separated seconds format. For example, 39.5 gives degrees 39, minutes 30 and seconds
	 * 0. Any exception yields three empty strings instead of propagating.
	 */
	private String[] gpsInfoConvert(double gpsTude){
		double num=Math.abs(gpsTude);
		String[] tude=new String[3];
		try{
			String dms=Location.convert(num, Location.FORMAT_SECONDS);
			String[] splitsTude = dms.split(":");
			tude[0] = splitsTude[0];
			tude[1] = splitsTude[1];
			tude[2] = splitsTude[2];
		}
		catch(Exception e){
			tude[0] =  "";
			tude[1] = "";
			tude[2] = "";
		}
		
		return tude;
		
	}
	
	/**
	 * Splits an absolute angle into whole degrees and decimal minutes, with the same decimals as
	 * resetMode. For example, 39.5 with ll_mode 1 gives "39" and "30.000000".
	 */
	private String[] gpsInfoConvert2(double gpsTude){
		String[] tude=new String[2];
		
		
		gpsTude=Math.abs(gpsTude);

		// The int cast truncates toward zero; the earlier abs makes that the same as taking the
		// floor.
		int c=(int)gpsTude;//度
		double d1=(gpsTude-c)*60;//分
	
		String d2="0.00000000";
		switch(SysUtils.getInstance().ll_mode){
		case 1:
			d2="0.000000";
			break;
		case 2:
			d2="0.0000000";
			break;
		case 3:
			d2="0.00000000";
			break;
		}
		
		DecimalFormat df=new DecimalFormat(d2, DecimalFormatSymbols.getInstance(Locale.US));
		
		String d2_num=df.format(Math.abs(d1)) + "";
		

		tude[0]=c+"";
		tude[1]=d2_num;		
		return tude;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// View ids are compared in a switch, which needs them to be compile-time constants.
		switch (v.getId()) {
		case R.id.btn_changetodms:
			// Reads the fields in the current mode before switching, so typed values carry into
			// the next mode. An invalid entry keeps the mode unchanged.
			_ll=getEditLL();
			if (_ll == null || _ll.IsValid() == false)
			{
				showShortToast(getString(R.string.zbsrcw));return;
			}
			// Cycles 0, 1, 2 and back to 0: decimal degrees, then degree-minute-second, then
			// degree-minute.
			_mode++;
			if(_mode>2)
				_mode=0;
			resetMode(_mode);
			break;
		case R.id.btn_navi:
			onMenu();
			break;
		case R.id.tv_lat_t0:
		case R.id.tv_lat_t1:
		case R.id.tv_latdadi_t0:
			onLat();
			break;
		case R.id.tv_lon_t0:
		case R.id.tv_lon_t1:
		case R.id.tv_londadi_t0:
			onLon();
			break;
		case R.id.tv_paste:
			onPaste();
			break;
		default:
			break;
		}
	}
	
	// 粘贴
	private void onPaste()
	{
		try 
		{
			// 115°58′52.000″E, 39°54′20.000″N
			String minli = etEdit_paste.getText().toString().replace("\n", ",");
			// Needs exactly four tokens after newlines become commas: longitude, its hemisphere
			// letter, latitude, its hemisphere letter. For example, "115.5 E 39.5 N" gives 115.5
			// and 39.5. A separator pair such as ", " creates an empty token and makes the count
			// differ from four.
			String[] nianlingInfos = minli.split("[,;:\\s]");
			if (nianlingInfos.length != 4) 
			{
				showShortToast("错误的经纬度格式！");
				return;
			}
			{
				double lon = convertToDegree(nianlingInfos[0]);
				double lat = convertToDegree(nianlingInfos[2]);
				// Only an exact "W" or "S" negates the value; any other letter leaves it positive.
				if ("W".equals(nianlingInfos[1])) {
					lon = -lon;
				}
				if ("S".equals(nianlingInfos[3])) {
					lat = -lat;
				}
				// Updates the shared _ll in place; resetMode below then redraws every field and
				// resets both hemisphere flags from it.
				_ll.SetLonLat(lon, lat);
			}
		} 
		catch (Exception e) 
		{
			showShortToast("错误的经纬度格式！");
			return;
		}
		showShortToast("已经粘贴经纬度。");
		etEdit_paste.setText("");
		resetMode(_mode);
		
		
	}
	
	/**
	 * Splits on the degree, minute and second marks, and any missing part counts as 0. For
	 * example, "115°58′52″" is 115 + 58/60 + 52/3600 ≈ 115.98111, and "115.5" is 115.5. A
	 * non-numeric part throws NumberFormatException, which onPaste catches.
	 */
	double convertToDegree(String stringDMS)
	{
		double result = 0;
		String[] DMS = stringDMS.split("[°′″]");
		Double D = new Double(DMS[0]);
		Double M = new Double(0);
		Double S = new Double(0);
		if(DMS.length > 1){
			M = new Double(DMS[1]);
		}
		if(DMS.length > 2){
			S = new Double(DMS[2]);
		}

		result = D + (M/60) + (S/3600);

		return new Double(result);
	}
	
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP /*19*/:
		case KeyEvent.KEYCODE_DPAD_DOWN /*20*/:
		case KeyEvent.KEYCODE_DPAD_LEFT /*21*/:
		case KeyEvent.KEYCODE_DPAD_RIGHT /*22*/:
		case KeyEvent.KEYCODE_DPAD_CENTER /*23*/:
			setFoucseCtrl();
            break;
		}
        
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Controls made focusable on the first directional key; the list includes views from both
	 * layouts.
	 */
	private int[] CTRL_IDS={R.id.btn_changetodms,R.id.btn_navi
			,R.id.tv_lon_t0,R.id.tv_lon_t1,R.id.tv_londadi_t0
			,R.id.tv_latdadi_t0,R.id.tv_lat_t0,R.id.tv_lat_t1};
	/**
	 * Ensures the focusable pass in setFoucseCtrl runs only once per activity instance.
	 */
	boolean _isFirst=true;
	private void setFoucseCtrl() {
		if(this._isFirst) {
			this._isFirst=false;
			for(int i=0; i<CTRL_IDS.length;i++) {
				findViewById(CTRL_IDS[i]).setFocusable(true);
			}	
		}
	}
	/**
	 * Flips the longitude hemisphere. In the degree layout getEditLL rereads the fields with the
	 * new flag, so the stored sign flips and resetMode redraws. In the easting/northing layout
	 * only the label changes, and onMenu adds the flag as E or W.
	 */
	private void onLon(){
		_lonIsE=!_lonIsE;
		if(_isDadi==false) {
			LonLat ll=getEditLL();
			if (ll == null || ll.IsValid() == false)
			{
				_lonIsE=!_lonIsE;
				showShortToast(getString(R.string.zbsrcw));return;
			}
			_ll=ll;
		}
		resetMode(_mode);
	}
	private void onLat(){
		_latIsN=!_latIsN;
		if(_isDadi==false) {
			LonLat ll=getEditLL();
			if (ll == null || ll.IsValid() == false)
			{
				_latIsN=!_latIsN;
				showShortToast(getString(R.string.zbsrcw));return;
			}
			_ll=ll;
		}
		resetMode(_mode);
	}
	
	@Override
	public void onForwardClick(View v){
		if(_frommore) 
			return;
		else
			onMenu();
	}
	 
	
	/**
	 * Validates the current entry and returns it with RESULT_OK. The easting/northing layout
	 * returns the rebuilt string, and the degree layout returns a LonLat, so the caller must read
	 * RESULT_VALUE with the matching type. On invalid input it shows a toast and stays open.
	 */
	void onMenu()
	{
		intent=new Intent();
		if(_isDadi)
		{
			String ss="";
			// Keeps only the letters and digits of the zone field; a zone required by the incoming
			// string but now empty is rejected.
			String s=StringUtil.getNumberOrAlpha(etEditTextInfodadi_zone.getText().toString());
			if(_UtmZone.length()>0 && s.length()<1) {
				showShortToast(getString(R.string.zbsrcw));return;
			}
			if(s.length()>0) {
				s+=" ";
			}
			String lats="";
			if(_latIsN==false){
				lats=" S";
			}
			else
				lats=" N";
			
			String lons="";
			if(_lonIsE==false){
				lons=" W";
			}
			else
				lons=" E";
			// Rebuilds the same two-line layout onCreate parses. For example, lat 4400000.5,
			// north, zone 50, lon 500000.0 and east give "4400000.5 N\n50 500000.0 E".
			ss=StringUtil.getTrimedString(etEditTextInfodadi_lat)+lats+"\n"+s+StringUtil.getTrimedString(etEditTextInfodadi_lon)+lons;
			int fromtag=SysUtils.getInstance().coord_mode;
			int format=SysUtils.getInstance().coord_format;
			// The conversion is done only to validate; the string, not this LonLat, is returned.
			LonLat ll=CoordChange.getInstance().change2LL(ss, fromtag, format);
			if (ll == null || ll.IsInvalid())
			{
				showShortToast(getString(R.string.zbsrcw));return;
			}
			intent.putExtra(EditLonLatActivity.RESULT_VALUE, ss);
		}
		else {
			LonLat ll= getEditLL();
			if(ll==null || ll.IsInvalid())
			{
				showShortToast(getString(R.string.zbsrcw));return;
			}
			
			intent.putExtra(EditLonLatActivity.RESULT_VALUE, ll);
		}
		
		setResult(RESULT_OK, intent);
		exitAnim=R.anim.left_push_out;
		finish();
	}
	
	/**
	 * Hemisphere flags that getEditLL applies as signs and the easting/northing layout sends as
	 * letters; resetMode overwrites them from _ll in the degree layout.
	 */
	boolean _lonIsE=true; //经度是否是东
	boolean _latIsN=true;
	/**
	 * Builds a LonLat from the visible fields of the current mode and applies the hemisphere flags
	 * as signs. For example, mode 1 with 115, 58, 52 and an east flag gives 115 + 0.96667 +
	 * 0.01444 ≈ 115.98111. Any unparsable field gives a default LonLat, which callers check with
	 * IsValid or IsInvalid.
	 */
	LonLat getEditLL() {
		LonLat ll=null;
		try {
			double edit_jd_val=0,edit_wd_val=0;
			if(_mode==0){
				double jd_val=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lon));
				edit_jd_val=jd_val;
				
				double wd_val=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lat));
				edit_wd_val=wd_val;
			}else if(_mode==1){
				double jd_val_a=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lon_a));
				double jd_val_b=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lon_b))/60;
				double jd_val_c=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lon_c))/3600;
				
				edit_jd_val=jd_val_a+jd_val_b+jd_val_c;
				
				double wd_val_a=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lat_a));
				double wd_val_b=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lat_b))/60;
				double wd_val_c=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lat_c))/3600;
				
				edit_wd_val=wd_val_a+wd_val_b+wd_val_c;
			}
			else if(_mode==2){
				double jd_val_a=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lon_a));
				double jd_val_b=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lon_b))/60;
				
				edit_jd_val=jd_val_a+jd_val_b;
				
				double wd_val_a=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lat_a));
				double wd_val_b=Double.valueOf(StringUtil.getTrimedString(etEditTextInfo_lat_b));
				
				edit_wd_val=wd_val_a+wd_val_b/60;
			}
			// Fields always hold magnitudes, so the sign comes only from the flags.
			if(_latIsN==false) {
				edit_wd_val=-edit_wd_val;
			}
			
			if(_lonIsE==false) {
				edit_jd_val=-edit_jd_val;
			}
			ll=new LonLat (edit_jd_val,edit_wd_val);
		} catch (NumberFormatException e) {
			ll=new LonLat();
		}
		
		return ll;
		
	}
	
}
