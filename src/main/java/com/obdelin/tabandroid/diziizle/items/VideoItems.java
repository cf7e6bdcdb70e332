package com.obdelin.tabandroid.diziizle.items;

/**
 * One video source: its label (quality or alternative name) and its link.
 */
public class VideoItems {
    private String isim;
    private String link;

    public VideoItems(String isim, String link) {
        this.isim = isim;
        this.link = link;
    }

    public String getIsim() {
        return isim;
    }

    public String getLink() {
        return link;
    }
}
