/*
 * Keeps QiyaInfo rows in the database and a cached list of those from the last five days, through
 * one shared instance. doQueryQiyaInfo prunes older rows from the table once per process and then
 * reloads the cache. saveQiyaInfo records every reading offered in _thisQiyaInfo, but writes a new
 * row at most once a minute, measured from the last inserted record.
 */
package com.zenletia.database.manager;

import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.dordero.activitys.AppContext;
import com.zenletia.database.dbmodel.QiyaInfo;
import com.zenletia.database.greendao.QiyaInfoDao;

import java.util.ArrayList;

public class QiyaCenter {
    private static QiyaCenter instance = new QiyaCenter();

    public static QiyaCenter getInstance() {
        return instance;
    }


    public void init() {

    }

    //qiya列表
    private ArrayList<QiyaInfo> qiyaInfoList = new ArrayList<QiyaInfo>();


    // 查询气压记录信息
    public void doQueryQiyaInfo() {
        QiyaInfoDao testDao = AppContext.getInstances().getDaoSession().getQiyaInfoDao();

        //在加载信息的时候  对数据进行统计， 删除5天前的气压数据
        long nLastDayMillis = System.currentTimeMillis() / (1000 * 3600 * 24);
        nLastDayMillis = nLastDayMillis * 1000 * 3600 * 24; // 一天开始的 毫秒数

        long nMillisLastWeek = nLastDayMillis - 1000 * 3600 * 24 * 5; //5天前 的毫秒数
        // If the delete fails, the method returns without loading the cache; _isClearHis is
        // already true, so the delete is not retried.
        if(!this._isClearHis) {
            _isClearHis = true;
            try {
                String sqlDeletePoints = "DELETE FROM QIYA_INFO WHERE DATETIME < " + nMillisLastWeek;
                testDao.getDatabase().execSQL(sqlDeletePoints);
            } catch (SQLException e) {
                return;
            }
        }
        //删除完了再读数据库
        try {
            // The same cutoff filters the query, so older rows stay out of the cache even when the
            // delete was skipped.
            qiyaInfoList = (ArrayList<QiyaInfo>) testDao.queryBuilder()
                    .where(QiyaInfoDao.Properties.Datetime.ge(nMillisLastWeek))
                    .orderAsc(QiyaInfoDao.Properties.Id)
                    .build().list();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // 清空 QiyaInfo Table
    public void doDeleteAllQiyaInfo() {
        // With an empty cache the table is left untouched, even if it still holds rows.
        if(qiyaInfoList == null || qiyaInfoList.size() < 1)
            return;
        QiyaInfoDao qiyaInfoDao = AppContext.getInstances().getDaoSession().getQiyaInfoDao();
        qiyaInfoDao.deleteAll();
        qiyaInfoList.clear();

    }


    // 返回 某ID的 QiyaInfo
    public QiyaInfo getQiyaInfoById(long nId){
        if(qiyaInfoList == null)
            return null;

        for(QiyaInfo qiyaInfo : qiyaInfoList) {
            if( qiyaInfo.getId() == nId)
                return  qiyaInfo;

        }

        return null;
    }


    // 保存或更新 气压 信息
    private boolean _isClearHis = false; // 在程序运行中 只清除一次
    QiyaInfo _lastQiyaInfo;
    public QiyaInfo _thisQiyaInfo = null;
    public Long saveQiyaInfo(QiyaInfo qiyaInfo) {
        if (qiyaInfo == null)
            return 0L;
        _thisQiyaInfo = qiyaInfo;
        long insId = 0;
        // Throttles against the last inserted record; for example, 45000 ms after it the call
        // returns 0 without saving, while 60000 ms after it the row is saved. Updates are
        // throttled too, and only inserts reset the reference.
        if(_lastQiyaInfo != null) {
            long nHeaderTimeDiff = qiyaInfo.getDatetime() - _lastQiyaInfo.getDatetime();
            if(nHeaderTimeDiff < 1000 * 60) { // 一分钟记录一次
                return 0L;
            }
        }

        try {
            QiyaInfoDao qiyaInfoDao = AppContext.getInstances().getDaoSession().getQiyaInfoDao();

            if(qiyaInfo.getId() == null) {
                insId = qiyaInfoDao.insert(qiyaInfo);
                _lastQiyaInfo = qiyaInfo;
            }
            else {
                qiyaInfoDao.update(qiyaInfo);
                insId = qiyaInfo.getId();
            }


        }catch (SQLiteException ex) {

        }

        // Returns 0 for null input, a throttled call or a SQLiteException; otherwise returns the
        // inserted or updated id.
        return insId;
    }

    public ArrayList<QiyaInfo> getQiyaInfoList() {
        return qiyaInfoList;
    }

}
