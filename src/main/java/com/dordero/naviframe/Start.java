/*
 * A process-wide singleton that finds the map data folder on external storage, unpacks bundled
 * assets into it, creates and starts the MapKit, and holds lists that other code shares
 * (countries, favorites, measured points). The static RUNDIR is the shared data root: the
 * directory searches overwrite it, and log and setCountrylist read it, so a search must succeed
 * before they are used. initialize is the entry point. It picks a map directory, may copy assets,
 * copies a font, then initializes the kit on that directory. It also estimates sunrise and sunset
 * from the saved preview coordinates and offers small bitmap and touch helpers.
 */
package com.dordero.naviframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.MotionEvent;

import com.dordero.model.FavoriteData;
import com.dordero.model.LonLat;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.util.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class Start
{
	// Created eagerly when the class loads, so getInstance never returns null. The kit inside it
	// stays null until initialize runs.
	private static Start	instance		= new Start();
	
	// Data root shared by every caller. Both searchRunDir overloads reassign it, and reset it to
	// "" when a candidate folder lacks the expected marker file.
	public static String	RUNDIR			= Environment.getExternalStorageDirectory() + "/BHCMapper/";										// 数据路径
	private MapKit			_mapkit;                                                                  // 联络器
	boolean					isAmap			= false;
	
	public boolean			haveMaps		= false;
	// Opened lazily by the first log call and kept open for later calls. finalize closes it.
	private FileOutputStream	mFout			= null;


	public void setHavePath(boolean path){
		this.mHavePath = path;
	}
	public boolean isHavePath(){
		if(mHavePath){
			return  true;
		}else {
			return  false;
		}
	}
	private boolean mHavePath = false;
	/**
	 * 获取单例
	 * 
	 * @return Start 单例
	 */
	public static Start getInstance()
	{
		return instance;
	}
	
	/**
	 * 取得实例化出的地图联络器
	 * 
	 * @return 获取联络器
	 */
	public MapKit MapKit()
	{
		return _mapkit;
	}
	
	// Looks one level below /mnt/, /storage/ and / for directories whose names contain "Sd" or
	// "sd". It appends rundir to each one and accepts the first that holds Roam_d.clr. Example:
	// /storage/sdcard1 with "/BHCMapper/" is tested as /storage/sdcard1/BHCMapper/Roam_d.clr. When
	// nothing matches, it returns false and leaves RUNDIR as "".
	private boolean searchRunDir(String rundir){
		String[] rundirsPath = {
				"/mnt/",
				"/storage/",
				"/"
		};
		for (int i = 0; i < rundirsPath.length; ++i) {

			File rundirPath = new File(rundirsPath[i]);
			File files[] = rundirPath.listFiles();
			if(files != null){
				for(int j = 0; j < files.length; ++j)
				{
					String filename = files[j].getName();
					if(filename.contains("Sd") || filename.contains("sd")){
						File file = files[j];
						if(file.isDirectory()){
							RUNDIR = files[j].getPath() + rundir;

							File chartFile = new File(RUNDIR + "/Roam_d.clr");

							if(chartFile.exists()){
								return true;
							}
							RUNDIR = "";
						}
					}
				}
			}

		}
		return false;
	}

	// Depth-limited recursive search. time is the number of extra levels to descend, so 0 scans
	// only the direct children of rundirPath. A child directory whose name contains the folder
	// name is accepted only if it holds SMF01_d.cfg. Any other directory is searched with time-1.
	// On success RUNDIR keeps the found path. Any exception ends the search and returns whatever
	// has been found so far.
	private boolean searchRunDir(File rundirPath, int time){
		File files[];
		boolean isFind = false;
		try{
			files = rundirPath.listFiles();
			if(files == null) return false;
			int len = files.length;
			if(len > 0){

				for(int i = 0; i < len; ++i)
				{
					if(files[i].isDirectory()){
						int id = files[i].getName().indexOf("BHCMapper");
						if(id > -1){
							RUNDIR = files[i].getPath();
							File f = new File(RUNDIR + "/SMF01_d.cfg");
							if(f.exists()){
								isFind = true;
								break;
							}
							RUNDIR = "";
						}else{
							if(time > 0){
								boolean isBack = searchRunDir(files[i], time-1);
								if(isBack)
									return true;
							}

						}
					}
				}

			}
		}catch (Exception e){

		}


		return isFind;
	}
	
	// Keeps the current RUNDIR when Roam_d.clr is already under it. Otherwise it clears RUNDIR and
	// falls back to the storage scan, and reports success only if that scan set a non-empty path.
	public boolean checkRundir()
	{
		File chartFile = new File(RUNDIR + "/Roam_d.clr");

		if(chartFile.exists()){
			return true;
		}

		RUNDIR = "";
		if(RUNDIR.length()<1){
			searchRunDir("/BHCMapper/");
		}
		if(RUNDIR.length()>1){
			return true;
		}

		return false;
	}
	/**
	 * 从系统字体目录中复制一个可用的字体文件
	 */
	public  void copyMapFont(String _path)
	{
		// Does nothing when font.ttf already exists in _path. Otherwise it tries three system font
		// files in order and copies the first one present, so at most one copy happens. Exceptions
		// are printed and the next candidate is tried.
		String fontFile = _path + "/font.ttf";
		try
		{
			File ff = new File(fontFile);
			if (ff.exists())
				return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// 尝试从系统字体文件中复制一个供地图软件使用
		try
		{
			File ff = new File("/system/fonts/DroidSansFallback.ttf");
			if (ff.exists())
			{
				Utils.copyFile("/system/fonts/DroidSansFallback.ttf", fontFile);
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			File ff = new File("/system/fonts/DFHEIA5A.ttf");
			if (ff.exists())
			{
				Utils.copyFile("/system/fonts/DFHEIA5A.ttf", fontFile);
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			File ff = new File("/system/fonts/NotoSansSC-Regular.otf");
			if (ff.exists())
			{
				Utils.copyFile("/system/fonts/NotoSansSC-Regular.otf", fontFile);
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Assets from deepFile are written under this root, not under RUNDIR.
	private String RUNDIR0 = Environment.getExternalStorageDirectory() + "/";
	// Returns false only when the kit's own initialize fails. A missing map file just leaves
	// haveMaps false.
	public boolean initialize(Context context)
	{
		String mDirstrText = "sdcard2";
		String mapDir = "/mnt/"+mDirstrText+"/BHCMapper/BHCMap/";
		String chartFile =  "/mnt/"+mDirstrText+"/BHCMapper/BHCMap/"+"/Roam_d.clr";
		// Prefers the fixed sdcard2 location when its marker file exists, and otherwise uses
		// RUNDIR + "BHCMap/".
		if(!(new File(chartFile).exists())){
			mapDir = Start.RUNDIR + "BHCMap/";
		}
		// A missing version marker file forces a full re-copy of the bundled asset tree,
		// overwriting files already present.
		if(!(new File(mapDir+"rundirVersion_1.0.1").exists())){
			deepFile(context, "BHCMapper", true);
		}
        _mapkit = new MapKit();

		if(!isAmap)
		{
			copyMapFont(mapDir);
			if (!_mapkit.initialize(mapDir))
				return false;

			if ((new File(mapDir + "maps/SH.smf")).exists())
				haveMaps = true;
		}
		
		return true;
	}
	
	/**
	 * 检查所有文件的存在性，从 apk 包中复制不存在的文件到指定的路径
	 * 
	 * @param context
	 * @param targetdir
	 * @param bForceCopy
	 */
	public void deepFile(Context context, String targetdir, boolean bForceCopy)
	{
		// AssetManager.list returns an empty array for a plain file, so a path with no children is
		// copied as a file. A path with children becomes a directory that is created and walked
		// recursively. Example: "BHCMapper" becomes RUNDIR0/BHCMapper, and each child is copied as
		// BHCMapper/child.
		AssetManager assetsManager = context.getAssets(); // AssetManager
		
		try
		{
			String[] list = assetsManager.list(targetdir);
			if (list.length <= 0) // 如果是文件
			{
				InputStream input = assetsManager.open(targetdir);
				FileOutputStream output = null;
				try
				{
				File ff = new File(RUNDIR0 + targetdir);
				// Without bForceCopy, a file already on disk is kept as it is.
				if (!bForceCopy)
				{
					if(ff.exists())
						return;
				}
				
				output = new FileOutputStream(ff);
				int totalSize = -1;
				byte[] buffer = new byte[1024];
				// Copies in 1 KB chunks until read returns -1 at the end of the asset.
				while ((totalSize = input.read(buffer)) != -1)
				{
					output.write(buffer, 0, totalSize);
				}
				}
				finally
				{
					try
					{
						if (output != null)
							output.close();
					}
					finally
					{
						input.close();
					}
				}
			}
			else
			{
				String targetDirCopy = RUNDIR0 + targetdir; // 绝对路径！
				(new File(targetDirCopy)).mkdirs();
				
				String newpath = null;
				int tag = 0;
				for (String fileName : list)
				{
					newpath = targetdir + "/" + fileName;
					deepFile(context, newpath, bForceCopy);
					tag = newpath.lastIndexOf('/'); // 取最后一个出现的/
					newpath = newpath.substring(0, tag);
				}
				
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	// Releases the kit and closes the log stream if it was opened.
	@Override
	public void finalize()
	{
		if (_mapkit != null)
		{
			_mapkit.finalize();
		}
		
		if (mFout != null)
		{
			try
			{
				mFout.close();
				mFout = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	// The first call in a process deletes any old log.txt under RUNDIR and starts a fresh one.
	// Later calls append to the same stream, and each line is flushed right away. The text is
	// encoded with the platform default charset.
	public void log(String log)
	{
		String slog = log + "\n";
		if (mFout == null)
		{
			try
			{
				File logFile = new File(Start.RUNDIR + "/log.txt");
				if (logFile.exists())
				{
					logFile.delete();
				}
				logFile.createNewFile();
				mFout = new FileOutputStream(Start.RUNDIR + "/log.txt");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			byte[] logbuf = slog.getBytes();
			mFout.write(logbuf);
			mFout.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	String	mSunriseTime	= "";
	String	mSunsetTime		= "";
	// Hour offset from UTC. Multiplying by 15 turns it into degrees of longitude, because one hour
	// equals 15°.
	private int TIMEZONE = 8;
	
	public String getSunriseTime()
	{
		double dlon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
		double dlat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
		
		// Pattern "D" gives the day of the year, for example 1 for January 1 and 365 or 366 for
		// December 31.
		SimpleDateFormat sdf = new SimpleDateFormat("D");
		Date date = new Date();
		
		double vv = getSunrise(dlon, dlat, Integer.parseInt(sdf.format(date)));
		int hh = (int) vv;
		// Splits fractional hours into clock time by truncation. For example, 6.75 becomes 6 h and
		// 45 min, giving "06:45". A NaN result casts to 0, giving "00:00".
		int mm = (int) ((vv - hh) * 60);
		
		return String.format("%02d:%02d", hh, mm);
	}
	
	public String getSunsetTime()
	{
		double dlon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
		double dlat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
		
		SimpleDateFormat sdf = new SimpleDateFormat("D");
		Date date = new Date();
		
		double vv = getSunset(dlon, dlat, Integer.parseInt(sdf.format(date)));
		int hh = (int) vv;
		int mm = (int) ((vv - hh) * 60);
		
		return String.format("%02d:%02d", hh, mm);
	}
	
	// d is the year angle in radians, and kd is the solar declination in radians, swinging between
	// about ±23.4°. hd is the half-day hour angle in degrees. At latitudes where |tan·tan| exceeds
	// 1, acos yields NaN.
	private double getSunrise(double lon, double lat, int yearindex)
	{
		double d = 6.283185307179586D * (yearindex + 9) / 365;
		double kd = -23.4 * Math.cos(d) * 3.141592653589793D / 180.0;
		double hd = Math.acos(-Math.tan(kd) * Math.tan(lat * 3.141592653589793D / 180.0)) * 180 / 3.141592653589793D;
		// Example: lon 120, lat 0, TIMEZONE 8. hd is 90, so 24*(120+180-120-90)/360 = 6.0, which
		// is 06:00 local time.
		double result = 24 * (TIMEZONE * 15 + 180 - lon - hd) / 360;
		return result;
	}
	
	private double getSunset(double lon, double lat, int yearindex)
	{
		// Mirrors sunrise around local solar noon, which is 12 + (TIMEZONE*15 - lon)/15 hours. For
		// lon 120 the result is 24 - 6 = 18.0, or 18:00.
		return 24 * (1 + ((TIMEZONE * 15 - lon) / 180)) - getSunrise(lon, lat, yearindex);
	}
	
	/**
	 * 国家列表。
	 */
	public ArrayList<CountryItem> mCountrylist = new ArrayList<CountryItem>();
	
	// One record of Country.CFG. Coordinates and ranges come from the file, and the defaults here
	// are kept when a field is never parsed.
	public static class CountryItem
	{
		public String	ID;
		public boolean	isHavemap		= false;	// 是否有图。
		public String	version			= "V0.1";	// 配置文件的版本号
		public float	lon				= 0.0f;
		public float	lat				= 0.0f;
		public int		nRange			= 10000;						// m 单位
		public String	strDefaultCity	= "";
		public double	dScale			= 3000.0;
		
		public String	strSmf;											// 地图图形数据文件名：没有后缀名。
		public String	strDB;											// 地图图形属性数据文件名：没有后缀名。
		public String	strBmf;
		public String	strCitycfg;
		public int cfgIndex;
		public String zName=""; //中文地名来自Country.CFG

		
		public LonLat getCenterLL()
		{
			LonLat ll = new LonLat();
			ll.SetLonLat(lon, lat);
			return ll;
		}
	}
	
	// Reads Country.CFG as GBK text with CRLF line endings. Each record is 12 lines: a "[ID]"
	// header, "flag,version", "lon,lat", range, zName, default city, scale, smf, db, bmf, citycfg
	// and cfgIndex. Any exception stops parsing silently, and the records added before it remain
	// in the list.
	private void setCountrylist()
	{
		mCountrylist.clear();
		File fCountrycfg = new File(RUNDIR + "/Country.CFG");
		if (fCountrycfg == null || fCountrycfg.exists() == false)
			return;
		
		try
		{
			// 读文件流
			FileInputStream fis = new FileInputStream(fCountrycfg);
			DataInputStream dis = new DataInputStream(fis);
			// The buffer is sized to the bytes reported as available at open time.
			byte[] data = new byte[dis.available()];
			int size = -1;
			StringBuilder sbuf = new StringBuilder();
			while ((size = dis.read(data)) != -1)
			{
				String tem = new String(data, 0, size, "gbk");
				sbuf.append(tem);
			}
			String[] allval = sbuf.toString().split("\r\n");
			
			for (int i = 0; i < allval.length; ++i)
			{
				CountryItem item = new CountryItem();
				if (allval[i].compareToIgnoreCase("[SGP]") == 0)
				{
					item.ID = "SGP";
					item.strDefaultCity = "新加坡\nSingapore";
				}
				else if (allval[i].compareToIgnoreCase("[Tha]") == 0)
				{
					item.ID = "Tha";
					item.strDefaultCity = "曼谷\nBangkok";
				}
				else if (allval[i].compareToIgnoreCase("[HKG]") == 0)
				{
					item.ID = "HKG";
					item.strDefaultCity = "香港";
				}
				else if (allval[i].compareToIgnoreCase("[MAC]") == 0)
				{
					item.ID = "MAC";
					item.strDefaultCity = "澳门";
				}
				else if (allval[i].compareToIgnoreCase("[TWN]") == 0)
				{
					item.ID = "TWN";
					item.strDefaultCity = "台北市";
				}
				else if (allval[i].compareToIgnoreCase("[CHI]") == 0)
				{
					item.ID = "CHI";
					item.strDefaultCity = "上海";
				}
				else
				{
					// For headers other than the six named ones, the brackets are stripped, so
					// "[XYZ]" gives the ID "XYZ".
					item.ID = allval[i].substring(1, allval[i].length() - 1);
				}
				
				{
					// A first field of "Y" (any case) marks the record as having a map. The second
					// field is the version.
					String temp[] = allval[++i].split(",");
					if (temp[0].compareToIgnoreCase("Y") == 0)
					{ // 有地图
						item.isHavemap = true;
					}
					item.version = temp[1];
				}
				{
					String temp[] = allval[++i].split(",");
					item.lon = Float.valueOf(temp[0]);
					item.lat = Float.valueOf(temp[1]);
				}
				item.nRange = Integer.parseInt(allval[++i]);
				item.zName =allval[++i];
				// IDs matched above already have a city, so their city line is skipped to keep the
				// line count at 12 per record.
				if (item.strDefaultCity == null || item.strDefaultCity.length() == 0)
					item.strDefaultCity = allval[++i];
				else
					++i;
				item.dScale = Float.valueOf(allval[++i]).floatValue();
				item.strSmf = allval[++i];
				item.strDB = allval[++i];
				item.strBmf = allval[++i];
				item.strCitycfg = allval[++i];
				item.cfgIndex = Integer.parseInt(allval[++i]);
				mCountrylist.add(item);
			}
			dis.close();
		}
		catch (Exception e)
		{
		}
	}
	  public List<FavoriteData> mFavList = new ArrayList<FavoriteData>();
	  public ArrayList<LonLat> mMeasurelist = new ArrayList<LonLat>();
	/**
	 * bitmap 转动
	 * 
	 * @param bitmap
	 *            原始图片
	 * @param degrees
	 *            转动角度
	 * @return Bitmap
	 */

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees)
	{
		// The filter flag is true, so the result is smoothed. With a non-right angle, the new
		// bitmap takes the size of the rotated image's bounding box.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix m = new Matrix();
		m.setRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
	}
	
	// Scales each axis on its own, so the aspect ratio is not kept. Example: 200×100 to 100×100
	// uses the factors 0.5 and 1.0.
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h)
	{
		if (bitmap == null)
			return null;
		Bitmap res = null;
		// 得到图片的原始大小
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Matrix m = new Matrix();
		
		// 根据传入的高宽对图片进行缩放
		m.postScale((float) w / width, (float) h / height);
		// 返回原始bitmap经过缩放后得到新的位图
		res = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
		return res;
	}
	
	// Distance in pixels between the first two pointers, as used for pinch gestures. The event
	// must carry at least two pointers.
	public double spacing(MotionEvent event) 
	{
		 float x = event.getX(0) - event.getX(1);
		 float y = event.getY(0) - event.getY(1);
		 return Math.sqrt(x * x + y * y);
	}
}
