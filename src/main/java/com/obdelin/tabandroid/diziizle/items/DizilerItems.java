/*
 * Holds one series entry as ten strings plus a selection flag, and sends it across Android
 * components through a Parcel. writeToParcel writes nine strings, then selected as a byte, then
 * sure last. The Parcel constructor reads in that same order, and CREATOR exposes that constructor
 * to the framework. The remaining members are plain getters and setters with no checks.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

public class DizilerItems implements Parcelable {

    private String id;
    private String diziIsim;
    private String tur;
    private String tarih;
    private String imdb;
    private String resimLink;
    private String fav;
    private String ozet;
    private String oyuncular;
    /**
     * Parcelled as one byte between fav and sure rather than at the end. The read side and the
     * write side must both keep it in that slot.
     */
    private boolean selected;
    private String sure;

    /**
     * All strings start null and selected starts false until the setters run.
     */
    public DizilerItems() {

    }

    /**
     * Mirrors writeToParcel field for field. Parcel reads are positional, so reading sure before
     * the flag byte would misplace both values and leave the stream out of step.
     */
    public DizilerItems(Parcel in) {
        id = in.readString();
        diziIsim = in.readString();
        tur = in.readString();
        tarih = in.readString();
        imdb = in.readString();
        resimLink = in.readString();
        ozet = in.readString();
        oyuncular = in.readString();
        fav = in.readString();
        // A nonzero byte reads as true, so the 1 written for true and the 0 written for false come
        // back unchanged.
        selected = in.readByte() != 0;
        sure = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(diziIsim);
        dest.writeString(tur);
        dest.writeString(tarih);
        dest.writeString(imdb);
        dest.writeString(resimLink);
        dest.writeString(ozet);
        dest.writeString(oyuncular);
        dest.writeString(fav);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(sure);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DizilerItems> CREATOR = new Creator<DizilerItems>() {
        @Override
        public DizilerItems createFromParcel(Parcel in) {
            return new DizilerItems(in);
        }

        @Override
        public DizilerItems[] newArray(int size) {
            return new DizilerItems[size];
        }
    };

    public String getSure() {
        return sure;
    }

    public void setSure(String sure) {
        this.sure = sure;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDiziIsim() {
        return diziIsim;
    }

    public void setDiziIsim(String diziIsim) {
        this.diziIsim = diziIsim;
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

    public String getFav() {
        return fav;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public String getOzet() {
        return ozet;
    }

    public void setOzet(String ozet) {
        this.ozet = ozet;
    }

    public String getOyuncular() {
        return oyuncular;
    }

    public void setOyuncular(String oyuncular) {
        this.oyuncular = oyuncular;
    }
}
