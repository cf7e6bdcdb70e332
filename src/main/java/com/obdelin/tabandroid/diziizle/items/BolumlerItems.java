/*
 * Carries one episode's data, mostly as strings, plus a selection flag and a Date, and makes it
 * passable between Android components through a Parcel. writeToParcel writes twelve strings, then
 * the flag as one byte, then the date as a long. The Parcel constructor reads them back in that
 * same order, and CREATOR points the framework to it. Only tarih needs a conversion, so it is the
 * one field that must hold a value before the object is written.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BolumlerItems implements Parcelable {

    private String id;
    private String isim;
    private String izlenmeSayisi;
    private String totalComments;
    private String dsi;
    private String airDate;
    private String episodeNumber;
    private String name;
    private String overview;
    private String tmdbEpisodeId;
    private String seasonNumber;
    private String stillPath;
    /**
     * Travels through the Parcel as a single byte, 1 for true and 0 for false, placed after the
     * twelve strings.
     */
    private boolean selected;
    /**
     * The no-argument constructor leaves this null. writeToParcel calls getTime() on it, so it
     * must be set before the object is parcelled, or a NullPointerException is thrown.
     */
    private Date tarih;

    public BolumlerItems(){

    }

    /**
     * The read order here must mirror writeToParcel exactly. A new field needs its read and its
     * write inserted at the same position in both methods.
     */
    public BolumlerItems(Parcel in) {
        id = in.readString();
        isim = in.readString();
        izlenmeSayisi = in.readString();
        totalComments = in.readString();
        dsi = in.readString();
        airDate = in.readString();
        episodeNumber = in.readString();
        name = in.readString();
        overview = in.readString();
        tmdbEpisodeId = in.readString();
        seasonNumber = in.readString();
        stillPath = in.readString();
        // Any nonzero byte counts as true, so the 1 written for a selected item reads back as true
        // and the 0 reads back as false.
        selected = in.readByte() != 0;
        // Rebuilds a new Date from the epoch milliseconds that writeToParcel stored, so the
        // receiver gets its own Date instance holding the same instant. A stored 0, for example,
        // gives the epoch start.
        tarih = new Date(in.readLong());
    }

    public static final Creator<BolumlerItems> CREATOR = new Creator<BolumlerItems>() {
        @Override
        public BolumlerItems createFromParcel(Parcel in) {
            return new BolumlerItems(in);
        }

        @Override
        public BolumlerItems[] newArray(int size) {
            return new BolumlerItems[size];
        }
    };

    public boolean isSelected() {
        return selected;
    }

    public Date getTarih() {
        return tarih;
    }

    public void setTarih(Date tarih) {
        this.tarih = tarih;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(isim);
        dest.writeString(izlenmeSayisi);
        dest.writeString(totalComments);
        dest.writeString(dsi);
        dest.writeString(airDate);
        dest.writeString(episodeNumber);
        dest.writeString(name);
        dest.writeString(overview);
        dest.writeString(tmdbEpisodeId);
        dest.writeString(seasonNumber);
        dest.writeString(stillPath);
        dest.writeByte((byte) (selected ? 1 : 0));
        // Stores only the millisecond value, which is all the reading side needs to rebuild the
        // Date.
        dest.writeLong(tarih.getTime());
    }

    public String getAirDate() {
        return airDate;
    }

    public void setAirDate(String airDate) {
        this.airDate = airDate;
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getTmdbEpisodeId() {
        return tmdbEpisodeId;
    }

    public void setTmdbEpisodeId(String tmdbEpisodeId) {
        this.tmdbEpisodeId = tmdbEpisodeId;
    }

    public String getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(String seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public String getStillPath() {
        return stillPath;
    }

    public void setStillPath(String stillPath) {
        this.stillPath = stillPath;
    }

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

    public String getIzlenmeSayisi() {
        return izlenmeSayisi;
    }

    public void setIzlenmeSayisi(String izlenmeSayisi) {
        this.izlenmeSayisi = izlenmeSayisi;
    }

    public String getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(String totalComments) {
        this.totalComments = totalComments;
    }
}
