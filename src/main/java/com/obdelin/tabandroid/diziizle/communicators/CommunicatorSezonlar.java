/*
 * Callback contract handing the implementer a single integer dizi_id value.
 */
package com.obdelin.tabandroid.diziizle.communicators;

public interface CommunicatorSezonlar {

    void interfaceIzlenmeDurumu(int dizi_id);

}
