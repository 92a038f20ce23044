/*
 * Holds one DAO per entity table for a single session. The constructor clones each DAO config from
 * DaoMaster's map, gives the clone the requested identity scope, builds the DAO on it and
 * registers it under its entity class. Because each session works on clones, clear empties only
 * this session's identity scopes.
 */
package com.belrinix.piccool.data.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cachedFolderDaoConfig;
    private final DaoConfig cachedTimeFolderDaoConfig;
    private final DaoConfig sDaoConfig;

    private final CachedFolderDao cachedFolderDao;
    private final CachedTimeFolderDao cachedTimeFolderDao;
    private final SDao sDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the master map and from other
        // sessions.
        cachedFolderDaoConfig = daoConfigMap.get(CachedFolderDao.class).clone();
        cachedFolderDaoConfig.initIdentityScope(type);

        cachedTimeFolderDaoConfig = daoConfigMap.get(CachedTimeFolderDao.class).clone();
        cachedTimeFolderDaoConfig.initIdentityScope(type);

        sDaoConfig = daoConfigMap.get(SDao.class).clone();
        sDaoConfig.initIdentityScope(type);

        cachedFolderDao = new CachedFolderDao(cachedFolderDaoConfig, this);
        cachedTimeFolderDao = new CachedTimeFolderDao(cachedTimeFolderDaoConfig, this);
        sDao = new SDao(sDaoConfig, this);

        // Registration lets session-level calls that are given an entity object find the matching
        // DAO by its class.
        registerDao(CachedFolder.class, cachedFolderDao);
        registerDao(CachedTimeFolder.class, cachedTimeFolderDao);
        registerDao(S.class, sDao);
    }
    
    /**
     * Calls clearIdentityScope on each DAO config; a DAO added to the session needs a line here as well.
     */
    public void clear() {
        // Drops entities cached in the identity scopes; rows in the database are untouched.
        cachedFolderDaoConfig.clearIdentityScope();
        cachedTimeFolderDaoConfig.clearIdentityScope();
        sDaoConfig.clearIdentityScope();
    }

    public CachedFolderDao getCachedFolderDao() {
        return cachedFolderDao;
    }

    public CachedTimeFolderDao getCachedTimeFolderDao() {
        return cachedTimeFolderDao;
    }

    public SDao getSDao() {
        return sDao;
    }

}
