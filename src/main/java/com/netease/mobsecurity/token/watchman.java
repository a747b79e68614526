/*
 * Offers a static entry point over the shared TokenManager: the first init call creates it, and
 * each init call forwards its options. Until an init has run, getToken returns "" and start, stop
 * and cleanSDKCache do nothing. The init overloads differ only in what they pass along. By default
 * there is no debug output, no net client, the timer is on and no custom URL is set.
 */
package com.netease.mobsecurity.token;

import android.content.Context;

public class watchman {
    /**
     * Unit codes for the three-argument getToken: 1 means seconds, 2 means milliseconds.
     */
    private static final int UNIT_SECONDS = 1;
    private static final int UNIT_MILLIS = 2;
    private static watchman instance = null;
    /**
     * Set by the first init call and kept for the rest of the process.
     */
    private static TokenManager tokenManager = null;

    private watchman() {
    }

    public static void cleanSDKCache() {
        watchman inst = getInstance();
        if (inst != null && tokenManager != null) {
            tokenManager.clearCache();
        }
    }

    /**
     * Unsynchronized lazy creation; it never returns null, so the callers' inst != null checks
     * always pass.
     */
    public static watchman getInstance() {
        if (instance == null) {
            instance = new watchman();
        }
        return instance;
    }

    public static String getToken(String payload) {
        String result = "";
        watchman inst = getInstance();
        if (inst != null && tokenManager != null) {
            // 9876 tells TokenManager to take its timeout from the cached configuration, or 3000
            // ms if none is set.
            result = tokenManager.getToken(payload, 9876);
        }
        return result;
    }

    public static String getToken(String payload, int timeout) {
        String result = "";
        watchman inst = getInstance();
        if (inst != null && tokenManager != null) {
            // The timeout is in seconds: 2 becomes 2000 and passes through normalizeTimeout
            // unchanged, while 0 becomes 0 and then 3000.
            result = tokenManager.getToken(payload, timeout * 1000);
        }
        return result;
    }

    /**
     * Any unit other than 1 or 2 discards the given timeout and uses 3000. Millisecond values
     * still go through normalizeTimeout, so (payload, 5, 2) sends 5 and ends up as 5000 ms, while
     * (payload, 500, 2) stays 500.
     */
    public static String getToken(String payload, int timeout, int unit) {
        String result = "";
        watchman inst = getInstance();
        if (UNIT_SECONDS == unit) {
            timeout = timeout * 1000;
        } else if (UNIT_MILLIS != unit) {
            timeout = 3000;
        }
        if (inst != null && tokenManager != null) {
            result = tokenManager.getToken(payload, timeout);
        }
        return result;
    }

    /**
     * Every init overload reuses an existing manager, so only the first context counts, but each
     * call re-runs TokenManager.init with its own options.
     */
    public static void init(Context ctx, String appTag) {
        watchman inst = getInstance();
        if (inst != null) {
            if (tokenManager == null) {
                tokenManager = TokenManager.getInstance(ctx);
            }
            if (tokenManager != null) {
                tokenManager.init(ctx, appTag, false, null, true, null);
            }
        }
    }

    /**
     * The caller picks the net client and whether the periodic refresh timer is created.
     */
    public static void init(Context ctx, String appTag, AbstractNetClient netClient, boolean enableTimer) {
        watchman inst = getInstance();
        if (inst != null) {
            if (tokenManager == null) {
                tokenManager = TokenManager.getInstance(ctx);
            }
            if (tokenManager != null) {
                tokenManager.init(ctx, appTag, false, netClient, enableTimer, null);
            }
        }
    }

    public static void init(Context ctx, String appTag, AbstractNetClient netClient, boolean enableTimer, String customUrl) {
        watchman inst = getInstance();
        if (inst != null) {
            if (tokenManager == null) {
                tokenManager = TokenManager.getInstance(ctx);
            }
            if (tokenManager != null) {
                tokenManager.init(ctx, appTag, false, netClient, enableTimer, customUrl);
            }
        }
    }

    /**
     * Same defaults as the two-argument init, plus a custom server URL for token and data
     * requests.
     */
    public static void init(Context ctx, String appTag, String customUrl) {
        watchman inst = getInstance();
        if (inst != null) {
            if (tokenManager == null) {
                tokenManager = TokenManager.getInstance(ctx);
            }
            if (tokenManager != null) {
                tokenManager.init(ctx, appTag, false, null, true, customUrl);
            }
        }
    }

    /**
     * The verbose flag becomes TokenManager's debug mode; the timer stays on.
     */
    public static void init(Context ctx, String appTag, boolean verbose) {
        watchman inst = getInstance();
        if (inst != null) {
            if (tokenManager == null) {
                tokenManager = TokenManager.getInstance(ctx);
            }
            if (tokenManager != null) {
                tokenManager.init(ctx, appTag, verbose, null, true, null);
            }
        }
    }

    public static void init(Context ctx, String appTag, boolean verbose, String customUrl) {
        watchman inst = getInstance();
        if (inst != null) {
            if (tokenManager == null) {
                tokenManager = TokenManager.getInstance(ctx);
            }
            if (tokenManager != null) {
                tokenManager.init(ctx, appTag, verbose, null, true, customUrl);
            }
        }
    }

    /**
     * Starts a background refresh only when TokenManager judges one to be needed.
     */
    public static void start() {
        watchman inst = getInstance();
        if (inst != null && tokenManager != null) {
            tokenManager.start();
        }
    }

    public static void stop() {
        watchman inst = getInstance();
        if (inst != null && tokenManager != null) {
            tokenManager.stop();
        }
    }
}
