/*
 * Wraps a single public boolean, set at construction and mutable afterwards.
 */
package com.netease.avg.flags;

public class ToggleFlag {
    public boolean enabled;

    public ToggleFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
