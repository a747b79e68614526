/*
 * Stores each game save as a text file named by its key under the app's external "save" folder.
 * init sets ROOT and has to run before the other calls. Every key is resolved under ROOT by
 * fileForKey. Writes replace the file whole through writeToFile, and reads pull it back whole
 * through loadFromText. Failures come back as false, an empty string or null rather than as
 * exceptions.
 */
package com.netease.avg.sdk.db;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class GameSaveUtils {
    /**
     * Stays empty when init never ran or getExternalFilesDir returned null (as it does when shared
     * storage is unavailable); paths are then built from the filesystem root.
     */
    public static String ROOT = "";

    public static void init(Context context) {
        try {
            ROOT = context.getExternalFilesDir(null).getPath() + File.separator + "save";
        } catch (Exception e) {
        }
    }

    private static File fileForKey(String key) throws IOException {
        // Both sides are canonicalized, so ".." and symbolic links are resolved before comparing.
        // E.g. with ROOT "/data/save", key "../x" resolves to "/data/x", lacks the "/data/save/"
        // prefix and is rejected. The appended separator keeps a sibling such as "/data/saveX"
        // from passing.
        String basePath = new File(ROOT + File.separator).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        File file = new File(ROOT + File.separator + key);
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid key: " + key);
        }
        return file;
    }

    public static boolean insertData(String key, String saveString) {
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(key)) {
                File file = fileForKey(key);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // writeToFile removes what sits at this path, creates missing parent folders and
                // writes the string as the new content.
                flag = writeToFile(saveString, file.getPath());
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * @param key 唯一的存档ID
     * @return 删除一条记录
     */
    public static boolean deleteOne(String key) {
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(key)) {
                File file = fileForKey(key);
                if (file.exists()) {
                    file.delete();
                }
                // True means the key was non-empty and inside ROOT, not that a file was removed: a
                // missing file also returns true.
                flag = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * @param id 唯一的存档ID
     * @return 查询一条记录
     */
    public static String queryOne(String id) {
        String result = "";
        try {
            // A missing file makes loadFromText return null; only a key rejected by fileForKey
            // leaves the empty string.
            result = loadFromText(fileForKey(id));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 写入文件
     */
    public static boolean writeToFile(String buffer, String filePath) {
        try {
            File file = new File(filePath);
            // Deleting first and then seeking to the new length (0) turns the "append" into a full
            // overwrite, so the file ends up holding only this buffer.
            if (file.exists()) {
                file.delete();
            }
            /**
             * 如果不存在，创建目录及文件
             */
            if (!file.exists()) {
                file.getParentFile().mkdirs();

                file.createNewFile();
            }

            // 对文件内容进行追加处理
            RandomAccessFile randomFile = new RandomAccessFile(file, "rwd");
            try {
                long fileLength = file.length();
                randomFile.seek(fileLength);
                // Mode "rwd" pushes each content write to storage before write returns; getBytes
                // uses the platform default charset, UTF-8 on Android, which matches the decoding
                // in loadFromText.
                randomFile.write(buffer.getBytes());
            } finally {
                randomFile.close();
            }
        } catch (Exception e) {
            // A failed write, e.g. a full disk or a null buffer, returns false.
            return false;
        }
        return true;
    }

    /**
     * 读取文件内容
     */
    public static String loadFromText(File file) {
        try {
            // The buffer is sized from file.length(), which is 0 for a missing file; opening the
            // stream then fails and null is returned.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                in.read(data);
            } finally {
                in.close();
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
