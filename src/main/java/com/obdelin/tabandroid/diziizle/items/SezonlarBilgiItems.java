/*
 * Holds the details of one series as seventeen strings, filled through the setters after the
 * no-argument constructor and carried between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor move the fields in one fixed order, and CREATOR hands the Parcel to
 * that constructor when the object is rebuilt. Counts, dates and ids are kept as text, so callers
 * that need numbers must parse them and handle values that do not parse.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

public class SezonlarBilgiItems implements Parcelable {

    /**
     * Every field starts as null and stays null until its setter runs. Parcel.writeString accepts
     * null and readString gives null back, so an unset field survives a round trip.
     */
    private String durum;
    private String ulke;
    private String kanal;
    private String bolumSure;
    private String firstAirDate;
    private String lastAirDate;
    private String numberOfEpisodes;
    private String numberOfSeasons;
    private String homepage;
    private String imdbId;
    private String tmdbId;
    private String ozet;
    private String sezonlar;
    private String oyuncular;
    private String sezonlarTmdb;
    private String tur;
    private String imdb;

    /**
     * Leaves every field null; the setters are the only way to fill an object created here.
     */
    public SezonlarBilgiItems() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data carries no file descriptors, which holds because every
        // field is a String.
        return 0;
    }

    /**
     * Writes all seventeen fields in the same order the Parcel constructor reads them. Adding,
     * removing or moving a field here without the same change there shifts every later value into
     * the wrong field; for example, if durum were dropped from this list only, ulke would be read
     * into durum.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(durum);
        dest.writeString(ulke);
        dest.writeString(kanal);
        dest.writeString(bolumSure);
        dest.writeString(firstAirDate);
        dest.writeString(lastAirDate);
        dest.writeString(numberOfEpisodes);
        dest.writeString(numberOfSeasons);
        dest.writeString(homepage);
        dest.writeString(imdbId);
        dest.writeString(tmdbId);
        dest.writeString(ozet);
        dest.writeString(sezonlar);
        dest.writeString(oyuncular);
        dest.writeString(sezonlarTmdb);
        dest.writeString(tur);
        dest.writeString(imdb);

    }
    /**
     * Reads the fields back in write order. It must be given only data written by writeToParcel,
     * because a Parcel keeps no field names to check against.
     */
    public SezonlarBilgiItems(Parcel source){
        this.durum = source.readString();
        this.ulke = source.readString();
        this.kanal = source.readString();
        this.bolumSure = source.readString();
        this.firstAirDate = source.readString();
        this.lastAirDate = source.readString();
        this.numberOfEpisodes = source.readString();
        this.numberOfSeasons = source.readString();
        this.homepage = source.readString();
        this.imdbId = source.readString();
        this.tmdbId = source.readString();
        this.ozet = source.readString();
        this.sezonlar = source.readString();
        this.oyuncular = source.readString();
        this.sezonlarTmdb = source.readString();
        this.tur = source.readString();
        this.imdb = source.readString();

    }
    /**
     * Android finds this static field by name when it rebuilds the object, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<SezonlarBilgiItems> CREATOR = new Creator<SezonlarBilgiItems>() {
        @Override
        public SezonlarBilgiItems createFromParcel(Parcel source) {
            return new SezonlarBilgiItems(source);
        }

        // Builds an array of the given length with every slot null, for the framework to fill.
        @Override
        public SezonlarBilgiItems[] newArray(int size) {
            return new SezonlarBilgiItems[size];
        }
    };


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

    /**
     * Like sezonlar and oyuncular, this value is one string rather than a list, so any structure
     * inside it is up to the code that sets and reads it.
     */
    public String getSezonlarTmdb() {
        return sezonlarTmdb;
    }

    public void setSezonlarTmdb(String sezonlarTmdb) {
        this.sezonlarTmdb = sezonlarTmdb;
    }

    public String getNumberOfEpisodes() {
        return numberOfEpisodes;
    }

    public void setNumberOfEpisodes(String numberOfEpisodes) {
        this.numberOfEpisodes = numberOfEpisodes;
    }

    public String getNumberOfSeasons() {
        return numberOfSeasons;
    }

    public void setNumberOfSeasons(String numberOfSeasons) {
        this.numberOfSeasons = numberOfSeasons;
    }

    public String getTmdbId() {
        return tmdbId;
    }

    public void setTmdbId(String tmdbId) {
        this.tmdbId = tmdbId;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public String getOzet() {
        return ozet;
    }

    public void setOzet(String ozet) {
        this.ozet = ozet;
    }

    public String getDurum() {
        return durum;
    }

    public void setDurum(String durum) {
        this.durum = durum;
    }

    public String getUlke() {
        return ulke;
    }

    public void setUlke(String ulke) {
        this.ulke = ulke;
    }

    public String getKanal() {
        return kanal;
    }

    public void setKanal(String kanal) {
        this.kanal = kanal;
    }

    public String getBolumSure() {
        return bolumSure;
    }

    public void setBolumSure(String bolumSure) {
        this.bolumSure = bolumSure;
    }

    public String getFirstAirDate() {
        return firstAirDate;
    }

    public void setFirstAirDate(String firstAirDate) {
        this.firstAirDate = firstAirDate;
    }

    public String getLastAirDate() {
        return lastAirDate;
    }

    public void setLastAirDate(String lastAirDate) {
        this.lastAirDate = lastAirDate;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getOyuncular() {
        return oyuncular;
    }

    public void setOyuncular(String oyuncular) {
        this.oyuncular = oyuncular;
    }

    public String getSezonlar() {
        return sezonlar;
    }

    public void setSezonlar(String sezonlar) {
        this.sezonlar = sezonlar;
    }
}
