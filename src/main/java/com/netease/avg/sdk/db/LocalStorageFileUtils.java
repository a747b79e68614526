/*
 * Persists LocalStorageBean records as JSON text files under the app's external "local" folder,
 * one file per bean key. insertData serializes with Gson and hands the text to writeToFile.
 * queryOne reads a file back through loadFromText and Gson. queryAll walks the folder and feeds
 * each file name to queryOne as a key. init must set ROOT first, and every key passes fileForKey
 * so it resolves inside ROOT.
 */
package com.netease.avg.sdk.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.netease.avg.sdk.db.entity.LocalStorageBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class LocalStorageFileUtils {
    /**
     * Empty until init succeeds; getExternalFilesDir returning null leaves it empty, and keys then
     * resolve from the filesystem root.
     */
    public static String ROOT = "";

    public static void init(Context context) {
        try {
            ROOT = context.getExternalFilesDir(null).getPath() + File.separator + "local";
        } catch (Exception e) {
        }
    }

    private static File fileForKey(String key) throws IOException {
        // Compares canonical paths with a trailing separator. E.g. key "a/b" stays inside and is
        // accepted as a nested file. Key "../../x" resolves outside and throws IOException, which
        // insertData turns into false.
        String basePath = new File(ROOT + File.separator).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        File file = new File(ROOT + File.separator + key);
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid key: " + key);
        }
        return file;
    }

    public static boolean insertData(LocalStorageBean localStorage) {
        boolean flag = false;
        if (localStorage != null) {
            try {
                // The bean's own key names the file, so inserting a bean with an existing key
                // replaces the earlier record.
                File file = fileForKey(localStorage.getKey());
                if (!file.exists()) {
                    file.mkdirs();
                }
                Gson gson = new Gson();
                // The whole bean, key included, is stored, so queryOne can rebuild it without
                // knowing the file name.
                String result = gson.toJson(localStorage);
                flag = writeToFile(result, file.getPath());
            } catch (Exception e) {
            }
        }
        return flag;
    }

    /**
     * @param key 唯一的key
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
                // An existing and a missing file both give true; only an empty key or one outside
                // ROOT gives false.
                flag = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * @param key 唯一的key
     * @return 查询一条记录
     */
    public static LocalStorageBean queryOne(String key) {
        LocalStorageBean localStorage = null;
        try {
            String result = loadFromText(fileForKey(key));
            Gson gson = new Gson();
            // A missing file yields null text and Gson maps a null string to a null bean;
            // malformed JSON throws and is caught, also giving null.
            localStorage = gson.fromJson(result, LocalStorageBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localStorage;
    }

    /**
     * @return 查询所有的记录
     */
    public static List<LocalStorageBean> queryAll() {
        List<LocalStorageBean> result = new ArrayList<>();
        try {
            File root = new File(ROOT);
            // listFiles returns null when ROOT is missing or not a directory; the loop then throws
            // and the catch leaves an empty list.
            File[] files = root.listFiles();

            for (File file : files) {
                String key = file.getName();
                // File names double as keys. A file that fails to read or parse gives null and is
                // skipped rather than ending the scan; so is a subfolder, since opening it as a
                // stream fails.
                LocalStorageBean localStorage = queryOne(key);
                if (localStorage != null) {
                    result.add(localStorage);
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 写入文件
     */
    public static boolean writeToFile(String buffer, String filePath) {
        try {
            File file = new File(filePath);
            // Delete, then seek to the fresh length of 0, so the write replaces the old JSON
            // instead of adding to it.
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
                // Each write goes to storage synchronously under "rwd"; getBytes uses Android's
                // default UTF-8, matching loadFromText.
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
            // A missing file has length 0, then the stream fails to open and null comes back,
            // which queryOne maps to a null bean.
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
