package com.netease.ntunisdk.application;

import android.app.Application;

/**
 * Stand-in for the UniSDK's application base class: a plain Application, so that the app's own
 * Application runs without the UniSDK.
 */
public class NtSdkApplication extends Application {
}
