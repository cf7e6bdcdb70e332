package com.obdelin.tabandroid.diziizle.utils;

/**
 * One subtitle caption: shown from start to end, content being its text (lines joined with
 * "<br />", as it is shown through Html.fromHtml).
 */
public class Caption {
    public Time start;
    public Time end;
    public String content = "";

    /**
     * A point in the video, in milliseconds from its start.
     */
    public static class Time {
        public int mseconds;

        public Time(int mseconds) {
            this.mseconds = mseconds;
        }
    }
}
