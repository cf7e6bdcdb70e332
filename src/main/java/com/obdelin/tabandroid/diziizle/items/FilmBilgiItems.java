/*
 * Bundles four string fields, tur, tarih, imdb and ozet, into a Parcelable so they can be passed
 * between Android components. writeToParcel and the Parcel constructor handle the fields in the
 * same order, and CREATOR gives the framework that constructor as the way back.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

public class FilmBilgiItems implements Parcelable {

    private String tur;
    private String tarih;
    private String imdb;
    private String ozet;


    /**
     * Leaves all four fields null until the setters run.
     */
    public FilmBilgiItems() {

    }

    public String getOzet() {
        return ozet;
    }

    public void setOzet(String ozet) {
        this.ozet = ozet;
    }

    public String getTur() {
        return tur;
    }

    public void setTur(String tur) {
        this.tur = tur;
    }

    public String getTarih() {
        return tarih;
    }

    public void setTarih(String tarih) {
        this.tarih = tarih;
    }

    public String getImdb() {
        return imdb;
    }

    public void setImdb(String imdb) {
        this.imdb = imdb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tur);
        dest.writeString(tarih);
        dest.writeString(imdb);
        dest.writeString(ozet);
    }

    /**
     * Reads tur, tarih, imdb and ozet in exactly the write order. A null written for any of them
     * comes back as null.
     */
    public FilmBilgiItems(Parcel in) {
        tur = in.readString();
        tarih = in.readString();
        imdb = in.readString();
        ozet = in.readString();
    }

    public static final Creator<FilmBilgiItems> CREATOR = new Creator<FilmBilgiItems>() {
        @Override
        public FilmBilgiItems createFromParcel(Parcel source) {
            return new FilmBilgiItems(source);
        }

        @Override
        public FilmBilgiItems[] newArray(int size) {
            return new FilmBilgiItems[size];
        }
    };
}
