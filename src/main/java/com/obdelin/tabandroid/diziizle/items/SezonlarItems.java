/*
 * Carries four string fields for one season entry and passes between Android components as a
 * Parcelable. The fields are written and read in the order id, isim, bolumSayisi,
 * bolumIzlenmeSayisi.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

public class SezonlarItems implements Parcelable {

    private String id;
    private String isim;
    /**
     * Counts are held as text, so a count of 12 is the string "12" and must be parsed before any
     * arithmetic.
     */
    private String bolumSayisi;
    private String bolumIzlenmeSayisi;


    public SezonlarItems() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly. Swapping two lines in only one
     * place exchanges those values on the way back, so bolumSayisi could arrive in isim.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(isim);
        dest.writeString(bolumSayisi);
        dest.writeString(bolumIzlenmeSayisi);
    }
    public SezonlarItems(Parcel source){
        this.id = source.readString();
        this.isim = source.readString();
        this.bolumSayisi = source.readString();
        this.bolumIzlenmeSayisi = source.readString();
    }
    /**
     * Android needs this exact name to rebuild objects from a Parcel.
     */
    public final static Creator<SezonlarItems> CREATOR = new Creator<SezonlarItems>() {
        @Override
        public SezonlarItems createFromParcel(Parcel source) {
            return new SezonlarItems(source);
        }

        @Override
        public SezonlarItems[] newArray(int size) {
            return new SezonlarItems[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsim() {
        return isim;
    }

    public void setIsim(String isim) {
        this.isim = isim;
    }

    public String getBolumSayisi() {
        return bolumSayisi;
    }

    public void setBolumSayisi(String bolumSayisi) {
        this.bolumSayisi = bolumSayisi;
    }

    public String getBolumIzlenmeSayisi() {
        return bolumIzlenmeSayisi;
    }

    public void setBolumIzlenmeSayisi(String bolumIzlenmeSayisi) {
        this.bolumIzlenmeSayisi = bolumIzlenmeSayisi;
    }
}
