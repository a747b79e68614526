package com.netease.nis.bugrpt.user;

/**
 * Stand-in for the crash report SDK's hook that hears an uncaught Java exception.
 */
public interface IExceptionCallback {
    void uncaughtException(Thread thread, Throwable ex);
}
