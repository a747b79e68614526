/*
 * Keeps one lazily created configuration per process, and its only content is a CryptoEngine that
 * every caller shares.
 */
package com.netease.mobsecurity.core;

import android.content.Context;

import com.netease.mobsecurity.core.crypto.CryptoEngine;

/**
 * The security SDK's shared set-up: one per process, holding the engine that packs the token requests.
 */
public class SecConfig {

    private static SecConfig instance = null;

    private final CryptoEngine cryptoEngine = new CryptoEngine();

    private SecConfig() {
    }

    /**
     * The method is synchronized so that two first calls racing each other cannot create two
     * instances. Every later call returns the same object.
     */
    public static synchronized SecConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SecConfig();
        }
        return instance;
    }

    public CryptoEngine getCryptoEngine() {
        return cryptoEngine;
    }
}
