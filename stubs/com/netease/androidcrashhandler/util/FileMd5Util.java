package com.netease.androidcrashhandler.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for the crash handler SDK's md5 helper: the lower-case hex md5 of a file's bytes, or null
 * when it cannot be read.
 */
public class FileMd5Util {

    public static String getFileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            Logger.log("trace", "FileMd5Util [getFileMd5] " + e);
            return null;
        }
    }
}
