package com.netease.nis.captcha;

import android.content.Context;

/**
 * Stand-in for the NetEase Yidun captcha SDK's CaptchaConfiguration (names as CaptchaManager calls
 * them): what one captcha shows, built with the builder {@link a}.
 */
public class CaptchaConfiguration {

    final Context context;
    final long timeout;
    final boolean debug;
    final String captchaId;
    final CaptchaCallback listener;

    private CaptchaConfiguration(a builder, Context context) {
        this.context = context;
        this.timeout = builder.timeout;
        this.debug = builder.debug;
        this.captchaId = builder.captchaId;
        this.listener = builder.listener;
    }

    /**
     * Builder: the timeout in ms, the debug flag, the captcha id and the listener, then the
     * configuration for a context.
     */
    public static class a {

        private long timeout;
        private boolean debug;
        private String captchaId;
        private CaptchaCallback listener;

        public a() {
        }

        public a a(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public a a(boolean debug) {
            this.debug = debug;
            return this;
        }

        public a a(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public a a(CaptchaCallback listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration a(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
