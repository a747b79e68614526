/*
 * Carries one public boolean that callers may read or change directly.
 */
package com.netease.avg.flags;

public class ToggleState {
    public boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
}
