/*
 * Callback contract through which an implementer receives one boolean active flag.
 */
package com.obdelin.tabandroid.diziizle.communicators;

public interface ActivityWorking {
    void active(boolean isActive);
}
