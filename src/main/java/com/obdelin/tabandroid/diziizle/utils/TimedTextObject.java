package com.obdelin.tabandroid.diziizle.utils;

import java.util.TreeMap;

/**
 * A parsed subtitle file: its captions keyed by start time in milliseconds, so values() gives
 * them in start order.
 */
public class TimedTextObject {
    public String fileName;
    public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();
}
