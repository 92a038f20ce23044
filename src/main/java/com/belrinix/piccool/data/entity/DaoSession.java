package com.belrinix.piccool.data.entity;

import java.util.Map;

import org.b.a.c.d;
import org.b.a.c_2;
import org.b.a.d.a_2;

public class DaoSession extends c_2 {

    private final a_2 cachedFolderDaoConfig;
    private final a_2 cachedTimeFolderDaoConfig;
    private final a_2 sDaoConfig;

    private final CachedFolderDao cachedFolderDao;
    private final CachedTimeFolderDao cachedTimeFolderDao;
    private final SDao sDao;

    public DaoSession(org.b.a.b.a_2 db, d type, Map<Class<? extends org.b.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // Each session takes its own copy of the config and sets the session type on it, so the
        // shared map is not changed.
        cachedFolderDaoConfig = daoConfigMap.get(CachedFolderDao.class).a();
        cachedFolderDaoConfig.a(type);

        cachedTimeFolderDaoConfig = daoConfigMap.get(CachedTimeFolderDao.class).a();
        cachedTimeFolderDaoConfig.a(type);

        sDaoConfig = daoConfigMap.get(SDao.class).a();
        sDaoConfig.a(type);

        cachedFolderDao = new CachedFolderDao(cachedFolderDaoConfig, this);
        cachedTimeFolderDao = new CachedTimeFolderDao(cachedTimeFolderDaoConfig, this);
        sDao = new SDao(sDaoConfig, this);

        // Links each entity class to its DAO; a DAO left out here is not found for its entity
        // class.
        registerDao(CachedFolder.class, cachedFolderDao);
        registerDao(CachedTimeFolder.class, cachedTimeFolderDao);
        registerDao(S.class, sDao);
    }
    
    /**
     * Calls c on each DAO config; a DAO added to the session needs a line here as well.
     */
    public void clear() {
        cachedFolderDaoConfig.c();
        cachedTimeFolderDaoConfig.c();
        sDaoConfig.c();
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
