/*
 * Keeps one preference set of finished file names per game id; each call reads the set, adds a
 * name and commits it back.
 */
package com.netease.avg.sdk.download.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which files each game has finished downloading: one set of file names per game id in
 * the "avg_download" preferences.
 */
public class DownloadStorage {
    private final SharedPreferences mPreferences;

    public DownloadStorage(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("avg_download", Context.MODE_PRIVATE);
    }

    /**
     * Locked on the class: every DownloadTask has its own DownloadStorage over the same file.
     */
    public void addFinishedFile(String gameId, String fileName) {
        synchronized (DownloadStorage.class) {
            // The set the preferences return must not be changed in place, so it is copied first;
            // a name already present leaves the set as it was.
            Set<String> names = new HashSet<>(mPreferences.getStringSet(gameId, new HashSet<String>()));
            names.add(fileName);
            mPreferences.edit().putStringSet(gameId, names).commit();
        }
    }
}
