/*
 * Holds one film entry as twelve string fields and makes it Parcelable, so it can be passed
 * between Android components. writeToParcel and the Parcel constructor share one field order that
 * ends with dsi, and CREATOR points the framework at the Parcel constructor. The eleven-argument
 * constructor fills every field except dsi, which is set only through setDsi or a Parcel.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

public class FilmlerItems implements Parcelable {

    private String id;
    private String isim;
    private String orjIsim;
    private String tur;
    private String tarih;
    private String imdb;
    private String resimLink;
    private String ozet;
    private String sure;
    private String dublaj;
    private String views;
    /**
     * The eleven-argument constructor does not take this field, so it stays null there until
     * setDsi runs. It is written to and read from the Parcel last.
     */
    private String dsi;


    public FilmlerItems() {
    }

    /**
     * Arguments run id, isim, orjIsim, tur, imdb, tarih, resimLink, ozet, sure, dublaj, views,
     * with imdb before tarih. The Parcel order puts tarih before imdb, so callers must follow this
     * parameter list and not the Parcel order.
     */
    public FilmlerItems(String id, String isim, String orjIsim, String tur, String imdb, String tarih, String resimLink, String ozet, String sure, String dublaj, String views) {
        this.id = id;
        this.isim = isim;
        this.orjIsim = orjIsim;
        this.tur = tur;
        this.imdb = imdb;
        this.tarih = tarih;
        this.resimLink = resimLink;
        this.ozet = ozet;
        this.sure = sure;
        this.dublaj = dublaj;
        this.views = views;
    }

    /**
     * Reads twelve strings in the order writeToParcel wrote them. Changing either side alone would
     * misplace every later field, for example the sure string landing in dublaj.
     */
    public FilmlerItems(Parcel in) {
        id = in.readString();
        isim = in.readString();
        orjIsim = in.readString();
        tur = in.readString();
        tarih = in.readString();
        imdb = in.readString();
        resimLink = in.readString();
        ozet = in.readString();
        sure = in.readString();
        dublaj = in.readString();
        views = in.readString();
        dsi = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes dsi last, so an object built by the eleven-argument constructor still parcels without
     * error and carries dsi as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(isim);
        dest.writeString(orjIsim);
        dest.writeString(tur);
        dest.writeString(tarih);
        dest.writeString(imdb);
        dest.writeString(resimLink);
        dest.writeString(ozet);
        dest.writeString(sure);
        dest.writeString(dublaj);
        dest.writeString(views);
        dest.writeString(dsi);
    }

    public static final Creator<FilmlerItems> CREATOR = new Creator<FilmlerItems>() {
        @Override
        public FilmlerItems createFromParcel(Parcel in) {
            return new FilmlerItems(in);
        }

        @Override
        public FilmlerItems[] newArray(int size) {
            return new FilmlerItems[size];
        }
    };

    public String getDsi() {
        return dsi;
    }

    public void setDsi(String dsi) {
        this.dsi = dsi;
    }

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

    public String getOrjIsim() {
        return orjIsim;
    }

    public void setOrjIsim(String orjIsim) {
        this.orjIsim = orjIsim;
    }

    public String getSure() {
        return sure;
    }

    public void setSure(String sure) {
        this.sure = sure;
    }

    public String getDublaj() {
        return dublaj;
    }

    public void setDublaj(String dublaj) {
        this.dublaj = dublaj;
    }

    public String getTur() {
        return tur;
    }

    public void setTur(String tur) {
        this.tur = tur;
    }

    public String getImdb() {
        return imdb;
    }

    public void setImdb(String imdb) {
        this.imdb = imdb;
    }

    public String getTarih() {
        return tarih;
    }

    public void setTarih(String tarih) {
        this.tarih = tarih;
    }

    public String getResimLink() {
        return resimLink;
    }

    public void setResimLink(String resimLink) {
        this.resimLink = resimLink;
    }

    public String getOzet() {
        return ozet;
    }

    public void setOzet(String ozet) {
        this.ozet = ozet;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
