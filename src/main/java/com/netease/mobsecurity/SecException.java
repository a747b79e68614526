/*
 * Carries a security SDK error code in its message, as "security error " followed by the code.
 */
package com.netease.mobsecurity;

/**
 * A failure of the security SDK, named by its error code (699: the request could not be packed).
 */
public class SecException extends Exception {

    public SecException(int code) {
        super("security error " + code);
    }
}
