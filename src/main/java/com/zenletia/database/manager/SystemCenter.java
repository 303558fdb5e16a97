/*
 * Reads and writes SystemAllInfo rows keyed by their Name column, through one shared instance.
 * Lookups return the first row whose name matches, and saves insert or replace by key.
 */
package com.zenletia.database.manager;

import com.dordero.activitys.AppContext;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.greendao.SystemAllInfoDao;

import java.util.ArrayList;

//系统信息管理
public class SystemCenter {
    private static SystemCenter instance = new SystemCenter();

    public static SystemCenter getInstance() {
        return instance;
    }

    /**
     * 根据类别 取到所有的系统数据信息
     * SystemAllInfo_Name 注意这里是系统表中类别信息
     */
    public SystemAllInfo getSysInfo(String SystemAllInfo_Name) {
        SystemAllInfo systemAllInfo = null;
        // A null or empty name returns null without querying the table.
        if(SystemAllInfo_Name == null  || SystemAllInfo_Name.length() < 1)
            return  null;
        try {
            SystemAllInfoDao mSystemAllInfoDao = AppContext.getInstances().getDaoSession().getSystemAllInfoDao();
            ArrayList<SystemAllInfo> mSystemAllInfos  = new ArrayList<SystemAllInfo>();

            mSystemAllInfos = (ArrayList<SystemAllInfo>) mSystemAllInfoDao.queryBuilder()
                    .where(SystemAllInfoDao.Properties.Name.eq(SystemAllInfo_Name))
                    .build().list();

            // When several rows share the name, the first row of the unordered result is returned;
            // null is returned when none match or the query throws.
            if (mSystemAllInfos.size() > 0) {
                systemAllInfo = mSystemAllInfos.get(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return systemAllInfo;
    }



    // 保存或更新属性
    public Long saveSysInfo(SystemAllInfo systemAllInfo) {
        if (systemAllInfo == null)
            return 0L;
        long insId = 0;

        try {
            SystemAllInfoDao mSystemAllInfoDao = AppContext.getInstances().getDaoSession().getSystemAllInfoDao();
            // Replaces any row with the same key, otherwise inserts. The method returns 0 for null
            // input or when an exception is caught.
            insId = mSystemAllInfoDao.insertOrReplace(systemAllInfo);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return insId;

    }


}
