/*
 * Holds one switch that is public, static and not final, so any code can change it at run time,
 * and five share channel codes numbered 0 to 4.
 */
package com.netease.avg.sdk;

/**
 * The SDK's switches and the share channels, numbered as A13LogManager.logShare names them.
 */
public class SdkConstants {
    /**
     * The engine bridge: commands from the engine are handled and replies sent back.
     */
    public static boolean ENGINE_ENABLED = true;

    /**
     * The codes run 0 to 4 with no gaps, so a number outside that range matches none of these
     * channels.
     */
    public static final int SHARE_WECHAT = 0;
    public static final int SHARE_WECHAT_MOMENTS = 1;
    public static final int SHARE_QQ = 2;
    public static final int SHARE_QZONE = 3;
    public static final int SHARE_WEIBO = 4;
}
