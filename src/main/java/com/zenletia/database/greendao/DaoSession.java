/*
 * Groups one DAO per entity type under a single database session. The constructor copies each
 * shared config from DaoMaster's map and gives the copy its own identity scope, so cached entities
 * belong to this session alone and are not shared with other sessions. It then builds each DAO on
 * its copied config and registers it under its entity class, which lets the base session's generic
 * calls find the right DAO from an entity's class. clear() empties those caches but leaves the
 * database alone, and the getters return the same DAO instances for the whole life of the session.
 */
package com.zenletia.database.greendao;

import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.dbmodel.MeasurePoint;
import com.zenletia.database.dbmodel.QiyaInfo;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig measureDaoConfig;
    private final DaoConfig measurePointDaoConfig;
    private final DaoConfig qiyaInfoDaoConfig;
    private final DaoConfig routeDaoConfig;
    private final DaoConfig systemAllInfoDaoConfig;
    private final DaoConfig trackPointDaoConfig;
    private final DaoConfig wayPointDaoConfig;
    private final DaoConfig wayTrailDaoConfig;

    private final MeasureDao measureDao;
    private final MeasurePointDao measurePointDao;
    private final QiyaInfoDao qiyaInfoDao;
    private final RouteDao routeDao;
    private final SystemAllInfoDao systemAllInfoDao;
    private final TrackPointDao trackPointDao;
    private final WayPointDao wayPointDao;
    private final WayTrailDao wayTrailDao;
    
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Cloning before initIdentityScope matters: setting up the scope on the master's own
        // config would make every session share one entity cache. The same copy-then-init pair is
        // repeated for each entity.
        measureDaoConfig = daoConfigMap.get(MeasureDao.class).clone();
        measureDaoConfig.initIdentityScope(type);
        measurePointDaoConfig = daoConfigMap.get(MeasurePointDao.class).clone();
        measurePointDaoConfig.initIdentityScope(type);
        qiyaInfoDaoConfig = daoConfigMap.get(QiyaInfoDao.class).clone();
        qiyaInfoDaoConfig.initIdentityScope(type);
        routeDaoConfig = daoConfigMap.get(RouteDao.class).clone();
        routeDaoConfig.initIdentityScope(type);
        systemAllInfoDaoConfig = daoConfigMap.get(SystemAllInfoDao.class).clone();
        systemAllInfoDaoConfig.initIdentityScope(type);
        trackPointDaoConfig = daoConfigMap.get(TrackPointDao.class).clone();
        trackPointDaoConfig.initIdentityScope(type);
        wayPointDaoConfig = daoConfigMap.get(WayPointDao.class).clone();
        wayPointDaoConfig.initIdentityScope(type);
        wayTrailDaoConfig = daoConfigMap.get(WayTrailDao.class).clone();
        wayTrailDaoConfig.initIdentityScope(type);

        // Built only after every config is ready; each DAO gets its session-local config and a
        // reference back to this session.
        measureDao = new MeasureDao(measureDaoConfig, this);
        measurePointDao = new MeasurePointDao(measurePointDaoConfig, this);
        qiyaInfoDao = new QiyaInfoDao(qiyaInfoDaoConfig, this);
        routeDao = new RouteDao(routeDaoConfig, this);
        systemAllInfoDao = new SystemAllInfoDao(systemAllInfoDaoConfig, this);
        trackPointDao = new TrackPointDao(trackPointDaoConfig, this);
        wayPointDao = new WayPointDao(wayPointDaoConfig, this);
        wayTrailDao = new WayTrailDao(wayTrailDaoConfig, this);

        // Maps each entity class to its DAO so that generic session calls taking an entity, such
        // as an insert, reach the matching DAO.
        registerDao(Measure.class, measureDao);
        registerDao(MeasurePoint.class, measurePointDao);
        registerDao(QiyaInfo.class, qiyaInfoDao);
        registerDao(Route.class, routeDao);
        registerDao(SystemAllInfo.class, systemAllInfoDao);
        registerDao(TrackPoint.class, trackPointDao);
        registerDao(WayPoint.class, wayPointDao);
        registerDao(WayTrail.class, wayTrailDao);
    }
    
    /**
     * Only forgets cached objects; nothing is deleted. Objects loaded before the call are no
     * longer the ones returned by later loads, which read fresh copies from the database.
     */
    public void clear() {
        measureDaoConfig.clearIdentityScope();
        measurePointDaoConfig.clearIdentityScope();
        qiyaInfoDaoConfig.clearIdentityScope();
        routeDaoConfig.clearIdentityScope();
        systemAllInfoDaoConfig.clearIdentityScope();
        trackPointDaoConfig.clearIdentityScope();
        wayPointDaoConfig.clearIdentityScope();
        wayTrailDaoConfig.clearIdentityScope();
    }

    /**
     * The getters return the final instances made in the constructor, so repeated calls give the
     * same DAO.
     */
    public MeasureDao getMeasureDao() {
        return measureDao;
    }

    public MeasurePointDao getMeasurePointDao() {
        return measurePointDao;
    }

    public QiyaInfoDao getQiyaInfoDao() {
        return qiyaInfoDao;
    }

    public RouteDao getRouteDao() {
        return routeDao;
    }

    public SystemAllInfoDao getSystemAllInfoDao() {
        return systemAllInfoDao;
    }

    public TrackPointDao getTrackPointDao() {
        return trackPointDao;
    }

    public WayPointDao getWayPointDao() {
        return wayPointDao;
    }

    public WayTrailDao getWayTrailDao() {
        return wayTrailDao;
    }

}
