/*
 * Holds one list entry of eleven strings plus a Date, and moves between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor share one field order that differs from the
 * order the fields are declared in, with favori and dsi placed before commentCount and views. Both
 * sides must keep the parcel order, not the declaration order. The Date travels as its millisecond
 * count and comes back as a new Date object.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class YeniSerilerItems implements Parcelable{

    private String id;
    private String diziBolumIsim;
    private String parentId;
    /**
     * Must be set before the object is parcelled, because writeToParcel calls getTime on it and a
     * null Date throws NullPointerException there.
     */
    private Date tarih;
    private String term_id;
    private String resimLink;
    private String diziIsmi;
    private String izlenmeDurumu;
    private String commentCount;
    private String views;
    private String favori;
    private String dsi;

    public YeniSerilerItems() {
    }

    public YeniSerilerItems(Parcel source) {
        id = source.readString();
        diziBolumIsim  = source.readString();
        parentId = source.readString();
        // Rebuilds the date from the long written by writeToParcel; a date 1000 ms after the epoch
        // is written as 1000 and read back as an equal but separate Date.
        tarih = new Date(source.readLong());
        term_id = source.readString();
        resimLink = source.readString();
        diziIsmi = source.readString();
        izlenmeDurumu = source.readString();
        favori = source.readString();
        dsi = source.readString();
        commentCount = source.readString();
        views = source.readString();


    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor field for field, including the long for tarih in
     * fourth place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(diziBolumIsim);
        dest.writeString(parentId);
        dest.writeLong(tarih.getTime());
        dest.writeString(term_id);
        dest.writeString(resimLink);
        dest.writeString(diziIsmi);
        dest.writeString(izlenmeDurumu);
        dest.writeString(favori);
        dest.writeString(dsi);
        dest.writeString(commentCount);
        dest.writeString(views);

    }
    /**
     * Android needs this exact public static name to rebuild items from a Parcel.
     */
    final public static Parcelable.Creator<YeniSerilerItems> CREATOR = new Creator<YeniSerilerItems>() {
        @Override
        public YeniSerilerItems createFromParcel(Parcel source) {
            return new YeniSerilerItems(source);
        }

        @Override
        public YeniSerilerItems[] newArray(int size) {
            return new YeniSerilerItems[size];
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

    public String getDiziBolumIsim() {
        return diziBolumIsim;
    }

    public void setDiziBolumIsim(String diziBolumIsim) {
        this.diziBolumIsim = diziBolumIsim;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns the stored Date itself, so changing it through the returned reference also changes
     * this item's date.
     */
    public Date getTarih() {
        return tarih;
    }

    public void setTarih(Date tarih) {
        this.tarih = tarih;
    }

    public String getTerm_id() {
        return term_id;
    }

    public void setTerm_id(String term_id) {
        this.term_id = term_id;
    }

    public String getResimLink() {
        return resimLink;
    }

    public void setResimLink(String resimLink) {
        this.resimLink = resimLink;
    }

    public String getDiziIsmi() {
        return diziIsmi;
    }

    public void setDiziIsmi(String diziIsmi) {
        this.diziIsmi = diziIsmi;
    }

    public String getIzlenmeDurumu() {
        return izlenmeDurumu;
    }

    public void setIzlenmeDurumu(String izlenmeDurumu) {
        this.izlenmeDurumu = izlenmeDurumu;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getFavori() {
        return favori;
    }

    public void setFavori(String favori) {
        this.favori = favori;
    }
}
