/*
 * Wraps greenDAO access to archive records through the shared DaoManager session. Each call
 * fetches the session and runs one insert, delete or query. Any exception becomes a neutral result
 * (false, an empty list or null) instead of propagating. Constructing an instance initializes the
 * manager with the given context, so later calls find the session ready.
 */
package com.netease.avg.sdk.db;

import android.content.Context;

import com.netease.avg.sdk.NTAvg;
import com.netease.avg.sdk.db.entity.ArchiveDataBean;
import com.netease.avg.sdk.db.gen.ArchiveDataBeanDao;
import com.netease.avg.sdk.util.SessionUtil;

import java.util.ArrayList;
import java.util.List;

public class ArchiveDaoUtil {
    private DaoManager mManager;

    public ArchiveDaoUtil(Context context) {
        mManager = DaoManager.getInstance();
        mManager.init(context);
    }

    /**
     * 完成archive记录的插入，如果已经存在，则更新
     */
    public boolean insertData(ArchiveDataBean archive) {
        boolean flag = false;
        try {
            // insertOrReplace keys on the primary key, so saving an archive whose id already
            // exists overwrites that row; the returned row id is compared with -1 to report
            // success.
            flag = (mManager.getDaoSession().getArchiveDataBeanDao().insertOrReplace(archive)
                    != -1);
        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * 完成archive所有记录的删除
     */
    public boolean deleteAll() {
        boolean flag = false;
        try {
            // Removes every archive row, whatever its game or user.
            mManager.getDaoSession().deleteAll(ArchiveDataBean.class);
            flag = true;
        } catch (Exception e) {

        }
        return flag;
    }


    /**
     * 所有记录
     */
    public List<ArchiveDataBean> queryAll(String gameId) {
        List<ArchiveDataBean> archives = new ArrayList<>();
        try {
            // With app type 2 and login not required, archives match by game only. Otherwise the
            // current user id from SessionUtil is a second condition, so each user sees only their
            // own saves. Both branches put the most recently modified first.
            if (NTAvg.sAppType == 2 && !NTAvg.sMustLogin) {
                archives = mManager.getDaoSession().queryBuilder(ArchiveDataBean.class).where(ArchiveDataBeanDao.Properties.Gameid.eq(gameId)).orderDesc(ArchiveDataBeanDao.Properties.Modifytime).build().list();
            } else {
                archives = mManager.getDaoSession().queryBuilder(ArchiveDataBean.class).where(ArchiveDataBeanDao.Properties.Gameid.eq(gameId), ArchiveDataBeanDao.Properties.Userid.eq(SessionUtil.getUserId())).orderDesc(ArchiveDataBeanDao.Properties.Modifytime).build().list();
            }
        } catch (Exception e) {

        }
        return archives;
    }


    /**
     * 所有记录
     */
    public List<ArchiveDataBean> queryAll() {
        List<ArchiveDataBean> archives = new ArrayList<>();
        try {
            archives = mManager.getDaoSession().queryBuilder(ArchiveDataBean.class).orderDesc(ArchiveDataBeanDao.Properties.Modifytime).build().list();
        } catch (Exception e) {

        }
        return archives;
    }


    /**
     * @param archiveId 唯一的存档ID
     * @return 查询一条记录
     */
    public ArchiveDataBean queryOne(String archiveId) {
        ArchiveDataBean archive = null;
        try {
            // unique() gives null when no row has this id; greenDAO throws when more than one
            // matches, and the catch turns that into null too.
            archive = mManager.getDaoSession().queryBuilder(ArchiveDataBean.class).where(ArchiveDataBeanDao.Properties.Id.eq(archiveId)).build().unique();
        } catch (Exception e) {

        }
        return archive;
    }


}
