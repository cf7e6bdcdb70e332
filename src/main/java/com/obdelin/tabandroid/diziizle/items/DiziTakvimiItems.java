/*
 * Holds a title, an end time and a start time as strings. writeToParcel writes them in the order
 * title, endTime, startTime, and the Parcel constructor reads them back in that same order, so the
 * two must change together.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the series calendar, saved in the screen's state as a Parcelable.
 */
public class DiziTakvimiItems implements Parcelable {
    private String title;
    private String endTime;
    private String startTime;

    public DiziTakvimiItems(String title, String endTime, String startTime) {
        this.title = title;
        this.endTime = endTime;
        this.startTime = startTime;
    }

    /**
     * All three fields are strings, so if this order differed from writeToParcel, endTime and
     * startTime would be swapped without any error.
     */
    protected DiziTakvimiItems(Parcel source) {
        title = source.readString();
        endTime = source.readString();
        startTime = source.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(endTime);
        dest.writeString(startTime);
    }

    /**
     * The Parcelable framework looks up this static CREATOR field by name to rebuild items, for
     * example from a list in a saved Bundle.
     */
    public static final Parcelable.Creator<DiziTakvimiItems> CREATOR = new Creator<DiziTakvimiItems>() {
        @Override
        public DiziTakvimiItems createFromParcel(Parcel source) {
            return new DiziTakvimiItems(source);
        }

        @Override
        public DiziTakvimiItems[] newArray(int size) {
            return new DiziTakvimiItems[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }
}
