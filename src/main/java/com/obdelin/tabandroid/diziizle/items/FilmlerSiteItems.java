/*
 * Holds five string fields, id, siteIsim, siteResimLink, siteAciklama and genelId, and makes them
 * Parcelable for passing between Android components. writeToParcel and the Parcel constructor
 * share one field order, and CREATOR lets the framework rebuild instances through that
 * constructor.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

public class FilmlerSiteItems implements Parcelable {

    private String id;
    private String siteIsim;
    private String siteResimLink;
    private String siteAciklama;
    private String genelId;


    /**
     * Leaves all five fields null until the setters fill them.
     */
    public FilmlerSiteItems() {

    }

    /**
     * Reads the five strings in the same order that writeToParcel, at the end of the class, writes
     * them. Both lists must change together, or values shift into the neighbouring fields.
     */
    public FilmlerSiteItems(Parcel in) {
        id = in.readString();
        siteIsim = in.readString();
        siteResimLink = in.readString();
        siteAciklama = in.readString();
        genelId = in.readString();
    }

    public static final Creator<FilmlerSiteItems> CREATOR = new Creator<FilmlerSiteItems>() {
        @Override
        public FilmlerSiteItems createFromParcel(Parcel in) {
            return new FilmlerSiteItems(in);
        }

        @Override
        public FilmlerSiteItems[] newArray(int size) {
            return new FilmlerSiteItems[size];
        }
    };

    public String getGenelId() {
        return genelId;
    }

    public void setGenelId(String genelId) {
        this.genelId = genelId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSiteAciklama() {
        return siteAciklama;
    }

    public void setSiteAciklama(String siteAciklama) {
        this.siteAciklama = siteAciklama;
    }

    public String getSiteResimLink() {
        return siteResimLink;
    }

    public void setSiteResimLink(String siteResimLink) {
        this.siteResimLink = siteResimLink;
    }

    public String getSiteIsim() {
        return siteIsim;
    }

    public void setSiteIsim(String siteIsim) {
        this.siteIsim = siteIsim;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(siteIsim);
        dest.writeString(siteResimLink);
        dest.writeString(siteAciklama);
        dest.writeString(genelId);
    }
}
