/*
 * Its save calls take the shapes of ArchiveUtils' own, with gameId an int here and a String there.
 * The rest report saved and downloaded files and ask for the games' config list.
 */
package com.netease.avg.sdk.listener;

import com.netease.avg.sdk.callback.DataCopyCallback;
import com.netease.avg.sdk.db.entity.ArchiveDataBean;
import com.netease.avg.sdk.db.entity.GameConfigBean;

import java.util.List;

/**
 * A host that keeps the game saves and downloads itself: the SDK hands those operations to it
 * instead of its own storage.
 */
public interface OnDataOperateListener {
    String saveGameToLocalStorage(int gameId, String saveId, String image, String save, String saveName,
                                  int isAuto, int isZip, long createTime, long modifyTime, int index);

    String getGameSaveList(int gameId);

    List<ArchiveDataBean> getAllGameSaveList();

    /**
     * The outcome goes back through the callback, as ArchiveUtils.copyOldArchive reports it.
     */
    void copyOldArchive(String gameId, String userId, List<ArchiveDataBean> list, DataCopyCallback callback);

    String getGameSave(String saveId);

    void onFileSaved(String fileName, String gameId);

    List<GameConfigBean> getGameConfigList();

    void onDownloaded(String fileName, String id);
}
