package com.dordero.activitys;

import com.zenletia.database.greendao.DaoMaster;

import org.greenrobot.greendao.database.Database;

/** Opens the database the way WelcomeActivity does and empties every table. */
public class FreshDb {
	public static void open() {
		AppContext.getInstances().setDatabase();
		Database db = AppContext.getInstances().getDaoSession().getDatabase();
		DaoMaster.dropAllTables(db, true);
		DaoMaster.createAllTables(db, false);
	}
}
