/*
 * Builds the session's only DAO from the given database in the constructor and hands out that same
 * instance on every get, so session and DAO share one Database.
 */
package com.netease.avg.sdk.db.gen;

import com.netease.avg.sdk.db.entity.ArchiveDataBean;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO session over the SDK database: holds the one DAO (archives), registered so the
 * session's queryBuilder(Class) and deleteAll(Class) reach it. No identity scope: every query
 * reads fresh entities.
 */
public class DaoSession extends AbstractDaoSession {

    private final ArchiveDataBeanDao archiveDataBeanDao;

    public DaoSession(Database db) {
        super(db);
        archiveDataBeanDao = new ArchiveDataBeanDao(new DaoConfig(db, ArchiveDataBeanDao.class), this);
        // Without this registration the base session's per-class calls would find no DAO for
        // ArchiveDataBean.
        registerDao(ArchiveDataBean.class, archiveDataBeanDao);
    }

    public ArchiveDataBeanDao getArchiveDataBeanDao() {
        return archiveDataBeanDao;
    }
}
