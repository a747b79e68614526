/*
 * Collects stateless Android helpers used across the SDK: an MD5 hex digest, resource id lookups
 * by name in the host app's package, status bar height, showing and hiding the soft keyboard,
 * checks for whether three named apps are installed, and DES-CBC encryption and decryption of
 * Base64 text. The methods share no state except Config.iv, which both cipher methods use as their
 * IV. Text encrypted with encryptDES therefore decrypts with getString only under the same key
 * string.
 */
package com.netease.a14.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.netease.a14.Config;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CommomUtil {

    /**
     * Returns 32 lowercase hex characters. Null or empty input returns an empty string, and so
     * does a missing MD5 provider, because that exception is thrown before any digits are
     * appended.
     */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String ret = "";
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            // 计算后获得字节数组
            byte[] bytes = md.digest(text.getBytes());

            // 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
            for (byte b : bytes) {
                String tempText = Integer.toHexString(b & 0xff); // 与上一个16进制数0xff相与求出其16进制(0到255)，然后再转化用toHexString()为其计算出对应的小写字母
                // toHexString drops the leading zero, so byte 0x0a gives "a" and must be padded to
                // "0a" to keep two digits per byte. A byte of -1 masked with 0xff gives 255, which
                // becomes "ff".
                if (tempText.length() == 1) {
                    tempText = "0" + tempText;
                }
                ret += tempText;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * getIdentifier searches the app's own package by name and type and returns 0 when nothing
     * matches. The typed helpers below only fix the type string, such as "layout" or "dimen".
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name,
                type, context.getPackageName());
    }

    public static int getStrResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name,
                "string", context.getPackageName());
    }

    public static int getIdResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name,
                "id", context.getPackageName());
    }

    public static int getLayoutResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name,
                "layout", context.getPackageName());
    }

    public static int getColorResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name,
                "color", context.getPackageName());
    }

    public static int getDrawableResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name,
                "drawable", context.getPackageName());
    }

    public static int getStyleResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name,
                "style", context.getPackageName());
    }

    public static int getAnimResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name,
                "anim", context.getPackageName());
    }

    public static int getDimenResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name,
                "dimen", context.getPackageName());
    }

    /**
     * Prefers the system's own status_bar_height dimension from the "android" package. It falls
     * back to the app's dimen of the same name when the context is null or the system value is
     * missing or zero.
     */
    public static int getStatusBarHeight(Activity context) {
        int height = 0;
        if(context != null) {
            int resourceId =
                    context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                // getDimensionPixelSize rounds to whole pixels, unlike the getDimensionPixelOffset
                // used in the fallback, which truncates.
                height = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        if(height == 0) {
            height = getDimens(context, getDimenResourceId(context, "status_bar_height"));
        }
        return height;
    }

    public static int getDimens(Context context, int resId) {
        return context.getResources().getDimensionPixelOffset(resId);
    }

    public static void showSoftInput(EditText etText, Activity activity) {
        if (etText != null && activity != null) {
            // Focus comes first so the input method attaches to this field. SHOW_IMPLICIT asks for
            // the keyboard without forcing it.
            etText.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etText, InputMethodManager.SHOW_IMPLICIT); //显示键盘
        }
    }

    /**
     * Hides the keyboard through the view's window token, so the view must be attached to a
     * window. Any error is swallowed, and the call then does nothing.
     */
    public static void hideSoftInput(View view, Activity activity) {
        if (view != null && activity != null) {
            try {
                InputMethodManager imm =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
            } catch (Exception e) {

            }
        }
    }

    /**
     * Scans the installed package list for an exact package name, and a null list is taken to mean
     * installed. If the scan misses, a direct getPackageInfo lookup is tried, and
     * NameNotFoundException there gives false. isWbInstall and isQqInstall repeat this logic with
     * other package names, so a change to one should be made in all three.
     */
    public static boolean isWxInstall(Context context) {
        boolean isInstall = false;
        if (context == null) {
            return false;
        }
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packageInfo = pManager.getInstalledPackages(0);
        if (null != packageInfo) {
            for (int i = 0; i < packageInfo.size(); i++) {
                PackageInfo info = packageInfo.get(i);
                if ("com.tencent.mm".equals(info.packageName)) {
                    isInstall = true;
                    break;
                }
            }
        } else {
            isInstall = true;
        }

        if (!isInstall) {
            try {
                if (pManager.getPackageInfo("com.tencent.mm", 256) != null) {
                    isInstall = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                isInstall = false;
            }
        }
        return isInstall;
    }

    public static boolean isWbInstall(Context context) {
        boolean isInstall = false;
        if (context == null) {
            return false;
        }
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packageInfo = pManager.getInstalledPackages(0);
        if (null != packageInfo) {
            for (int i = 0; i < packageInfo.size(); i++) {
                PackageInfo info = packageInfo.get(i);
                if ("com.sina.weibo".equals(info.packageName)) {
                    isInstall = true;
                    break;
                }
            }
        } else {
            isInstall = true;
        }

        if (!isInstall) {
            try {
                if (pManager.getPackageInfo("com.sina.weibo", 256) != null) {
                    isInstall = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                isInstall = false;
            }
        }
        return isInstall;
    }

    public static boolean isQqInstall(Context context) {
        boolean isInstall = false;
        if (context == null) {
            return false;
        }
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packageInfo = pManager.getInstalledPackages(0);
        if (null != packageInfo) {
            for (int i = 0; i < packageInfo.size(); i++) {
                PackageInfo info = packageInfo.get(i);
                if ("com.tencent.mobileqq".equals(info.packageName)) {
                    isInstall = true;
                    break;
                }
            }
        } else {
            isInstall = true;
        }

        if (!isInstall) {
            try {
                if (pManager.getPackageInfo("com.tencent.mobileqq", 256) != null) {
                    isInstall = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                isInstall = false;
            }
        }
        return isInstall;
    }

    // DES解密
    public static String getString(String cryptData, String key) throws Exception {
        // Decodes the Base64 first; DEFAULT decoding skips the line breaks that encryptDES writes.
        // A wrong key, IV or ciphertext makes doFinal throw, and every exception reaches the
        // caller.
        byte[] srcBytes = Base64.decode(cryptData, Base64.DEFAULT);
        IvParameterSpec zeroIv = new IvParameterSpec(Config.iv);
        // The key string's bytes form the DES key, so a key of fewer than eight bytes makes init
        // throw.
        SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key2, zeroIv);
        byte[] decryptedData = cipher.doFinal(srcBytes);
        // The decrypted bytes become a String in the platform default charset, the same one
        // encryptDES uses for its input, so a round trip returns the original text.
        return new String(decryptedData);
    }

    // DES加密
    public static String encryptDES(String encryptString, String encryptKey) throws Exception {
        IvParameterSpec zeroIv = new IvParameterSpec(Config.iv);
        SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        // PKCS5 pads to whole 8-byte blocks, so 5 input bytes become 8 cipher bytes, which Base64
        // turns into 12 characters. An input of exactly 8 bytes gains a full extra block and
        // becomes 16 bytes.
        byte[] encryptedData = cipher.doFinal(encryptString.getBytes());
        // DEFAULT Base64 inserts line breaks, including a trailing newline, so the returned string
        // ends with a newline; getString accepts it as is.
        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }

}
