/*
 * Subclasses the support-library FileProvider without adding or overriding anything.
 */
package com.netease.avg.util;

import android.support.v4.content.FileProvider;

public class VersionFileProvider extends FileProvider {
    
}
