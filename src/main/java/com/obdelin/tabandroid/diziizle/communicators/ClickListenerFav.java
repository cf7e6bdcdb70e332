/*
 * Callback contract handing the implementer a string id and a boolean active flag.
 */
package com.obdelin.tabandroid.diziizle.communicators;

public interface ClickListenerFav {
    void clickFav(String id,boolean active);
}
