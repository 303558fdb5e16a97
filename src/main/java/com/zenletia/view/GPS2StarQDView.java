/*
 * Custom view that draws a bar chart of the satellites reported by GPSProvider, one bar for each
 * satellite whose SNR is positive. Each bar is green when the satellite is used in the fix, yellow
 * when its SNR is at least 30, and red otherwise. onDraw chooses between two layouts. When the
 * 240x320 flag is set it draws two rows of bars directly. Otherwise it paints a white background
 * and draws one row of bars above the labels. The satellite list is fetched again from GPSProvider
 * on every count and every draw.
 */
package com.zenletia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.View;

import com.dordero.activitys.GPSProvider;
import com.dordero.util.SysUtils;

import java.text.DecimalFormat;

//点亮星球的数量
public class GPS2StarQDView extends View {

	private Context context;
	private Iterable<GpsSatellite> mgpsAllStatus = null;
	private int mnHegiht=800;
	private int mnWidth=480;

	/**
	 * View需要一个默认构造方法, 当系统解析XML文件需要根据节点创建该View时调用
	 * 
	 * @param context
	 */
	public GPS2StarQDView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 在XML文件中引用该View时,系统调用两个参数的构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public GPS2StarQDView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	
	/**
	 * Converts dp to pixels, adding 0.5 before truncating so the result rounds; e.g. 50 dp at
	 * density 2.0 gives (int)100.5 = 100.
	 */
	private int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	
		super.onLayout(changed, left, top, right, bottom);
		mnHegiht=bottom-top;
		mnWidth=right-left;
	}
	
	/**
	 * Counts satellites whose SNR is still positive after truncation to int, so an SNR of 0.7
	 * counts as 0; returns 0 when the provider has no list.
	 */
	public int getGPSNum()
	{
		mgpsAllStatus=GPSProvider.getInstance().GetSatellite();
		if(mgpsAllStatus==null)return 0;
		int num=0;
		for (GpsSatellite sat : mgpsAllStatus)  {
			int SignalStrength=(int)sat.getSnr();
			if(SignalStrength>0) num++;
		}
		return num;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(SysUtils.getInstance().is240x320)
		{
			drawSatellites(canvas);
			return;
		}
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		
		p.setStyle(Style.FILL);
		
		// With no visible satellite the whole view is covered white and nothing else is drawn;
		// otherwise only the area below the 50 dp bar band is filled.
		if(getGPSNum()<1)
		{
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), p);
			return;
		}
		else 
			canvas.drawRect(0,dip2px(50), canvas.getWidth(), canvas.getHeight(), p);
		
		drawSatellites(canvas);
	}
	
	private void drawSatellites(Canvas canvas)
	{
		// nIndex advances only for drawn satellites, so skipped zero-SNR entries leave no gap in
		// the row.
		int nIndex=0;
		mgpsAllStatus = GPSProvider.getInstance().GetSatellite();
		if(mgpsAllStatus==null)
			return;
		//有多少颗星就画多少颗
		for (GpsSatellite sat : mgpsAllStatus)  {
			
			int SignalStrength=(int)sat.getSnr();
			if(SignalStrength<=0)
				continue;
			
			if(SysUtils.getInstance().is240x320)
				 {
					drawSatelliteQD_240x320(canvas,sat,nIndex);//超过边框大小后面的就不画了
					 nIndex++;
				 }
				 else
				 {
					drawSatelliteQD(canvas,sat,nIndex);//超过边框大小后面的就不画了
					nIndex++;
				 }
		}

	}
	
	private void drawSatelliteQD(Canvas canvas,GpsSatellite sat,int nIndex) {
		String strTemp;
		
		// Only the first 32 bars get a slot; later satellites are dropped.
		if(nIndex>=32) return;
		int maxSnr=50;
		int fTextSize=12;
		int leftMargin=15;
		Paint p=new Paint();
		p.setAntiAlias(true);
		p.setTextSize(dip2px(fTextSize));
		p.setStyle(Style.FILL);
		
		int SignalStrength=(int)sat.getSnr();
		if(SignalStrength<=0)//直接跳出
			return;
		
		if(sat.usedInFix())
			p.setColor(Color.GREEN);//上榜了，
		else if(SignalStrength>=30)//信号强度不低于30
			p.setColor(Color.YELLOW);
		else p.setColor(Color.RED);//展示出来，没上榜
		
		int oneMargin = dip2px(1);
		//每颗星的柱宽：可用宽度32等分，再减去间距
		int nSrtW=(int)((canvas.getWidth() - dip2px(leftMargin))/32);
		int nLineW=nSrtW - oneMargin;
		// Height maps SNR 50 to the full 50 dp band, e.g. SNR 25 gives 25 px at density 1.0; a
		// higher SNR reaches above the top.
		int nLineH=SignalStrength * dip2px(50) / maxSnr;
		
		//柱的起始位置
		int startX = nIndex * nSrtW + dip2px(leftMargin);
		
		// With the slots above, startX = nSrtW*nIndex+leftMargin stays within the limit up to index
		// 31 on typical widths, so every bar is drawn.
		if(startX>canvas.getWidth() - dip2px(leftMargin))
			return;//超出了边框大小
        
		int startY =  dip2px(50) - nLineH;
		int endX = startX + nLineW - oneMargin;
		int endY = dip2px(50 );
		
		canvas.drawRect(startX, startY, endX, endY, p);
		
		int nRes=sat.getPrn();
		strTemp=String.valueOf(sat.getPrn());
		p.measureText(strTemp);
		
		p.setColor(Color.GREEN);

		// The PRN is drawn twice, rotated to read upward below the bar: first in green, then one
		// dp lower in black, or in red for PRN 200 and above.
		drawText(canvas, strTemp, startX+ dip2px(10), endY + dip2px(19), p, -90);
	
		if(nRes>=200)//北斗特征，显示红色
			p.setColor(Color.RED);
		else
			p.setColor(Color.BLACK);
		drawText(canvas, strTemp, startX+ dip2px(10), endY + dip2px(20), p, -90);
		
		
	}
	
	void drawText(Canvas canvas, String text, float x, float y, Paint paint,
			float angle) {
		// Rotates about the anchor and back afterwards so later drawing on the same canvas is not
		// turned.
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}

		canvas.drawText(text, x, y, paint);

		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}
	
	private void drawSatelliteQD_240x320(Canvas canvas,GpsSatellite sat,int nIndex) {
		
		String strTemp;
		
		// Indices 0-15 use a baseline at half height minus 12; from 16 they move to a baseline
		// near the bottom and restart at slot 0; from 36 nothing is drawn.
		if(nIndex>=36) return;
		// Used only when sat is null; otherwise overwritten from the satellite.
		int SignalStrength=28+nIndex;
		int nRes=nIndex+1;
		strTemp=""+nRes;
		boolean usedInFix=false;
		if(sat!=null)
		{
			 SignalStrength=(int)sat.getSnr();
			 usedInFix=sat.usedInFix();
			 nRes=sat.getPrn();
			 strTemp=String.valueOf(sat.getPrn());
		}
	
		
		int fTextSize=11;
		int leftMargin=15;
		int topMargin;
		if(nIndex<16) topMargin=canvas.getHeight()/2-12;
		else{
			topMargin=canvas.getHeight()-12-2;
			nIndex-=16;
		}
		
		
		Paint p=new Paint();
		p.setAntiAlias(true);
		p.setTextSize(fTextSize);
		p.setStyle(Style.FILL);
		
		if(usedInFix)
			p.setColor(Color.GREEN);//上榜了，
		else if(SignalStrength>=30)
			p.setColor(Color.YELLOW);
		else p.setColor(Color.RED);//展示出来，没上榜


		//每颗星的柱宽和柱高
		int nSrtW=18;
		int nLineW=dip2px(nSrtW);
		// Example: height 320 at density 1.0 gives 148 px for SNR 50, so SNR 25 gives 74 px.
		int nLineH=SignalStrength * dip2px(canvas.getHeight()/2-12) / 50;
		int startX = nIndex * nLineW + dip2px(leftMargin);
		
		if(startX>canvas.getWidth()-dip2px(leftMargin))
			return;//超出了边框大小
		
		int startY =  topMargin - nLineH;
		int oneMargin =dip2px(4);
		int endX = startX + nLineW - oneMargin;
		int endY = topMargin;
		
		canvas.drawRect(startX, startY, endX, endY, p);
		
		nRes=sat.getPrn();
		String targStr="";
		// PRNs of 200 and above show as PRN minus 200 padded to two digits, e.g. 205 shows as 05.
		if(nRes<200)
		{
			strTemp=String.valueOf(sat.getPrn());
		}
		else
		{
			int nTemp=nRes-200;
			DecimalFormat   myformat   =   new   DecimalFormat("00"); 
			targStr   =   myformat.format(nTemp); 
			strTemp=targStr;
		}
		
		if(nRes>=200)//北斗特征，显示红色
			p.setColor(Color.RED);
		else
			p.setColor(Color.BLACK);

		// The label goes at the bar's left edge, 11 px below the baseline, drawn with STROKE
		// style.
		p.setStyle(Style.STROKE);
		canvas.drawText(strTemp, startX, topMargin + 11, p);
	}
}
