package com.dordero.activitys;

import android.app.Application;
import android.graphics.Typeface;

import com.dordero.naviframe.Start;
import com.dordero.tts.BaiduTTS;
import com.dordero.util.SysUtils;
import com.zenletia.database.greendao.DaoMaster;
import com.zenletia.database.greendao.DaoSession;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

import java.io.File;

/**
 * 应用程序对象：数据库会话、图标字体和启动时的初始化
 */
public class AppContext extends Application {
	private static AppContext instance;
	private DaoSession mDaoSession;
	private Typeface mIconfont;

	public static AppContext getInstances() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// mapsforge 的 MapView 在类加载时取图形工厂，必须在任何地图界面之前创建
		AndroidGraphicFactory.createInstance(this);
	}

	/** 在数据目录的 sqlite 文件夹下打开数据库(需要存储权限) */
	public void setDatabase() {
		File dir = new File(Start.RUNDIR, "sqlite");
		dir.mkdirs();
		mDaoSession = DaoMaster.newDevSession(this, new File(dir, "data.db").getAbsolutePath());
	}

	public DaoSession getDaoSession() {
		return mDaoSession;
	}

	public Typeface getIconfont() {
		if (mIconfont == null) {
			mIconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		}
		return mIconfont;
	}

	/** 启动时调用：载入系统设置，初始化语音 */
	public void init() {
		SysUtils.getInstance().init(this);
		BaiduTTS.init(this);
	}
}
