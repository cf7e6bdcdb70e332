/*
 * Holds one anime entry as string fields and lets Android pass it between components by flattening
 * it into a Parcel. writeToParcel and the Parcel constructor walk the nine fields in one fixed
 * order, and CREATOR hands the framework that constructor. The two field lists must therefore
 * change together. Every field has a plain getter and setter with no checks. fav is set only
 * through setFav or a Parcel.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

public class AnimelerItems implements Parcelable {

    private String id;
    private String diziIsim;
    private String tur;
    private String imdb;
    private String tarih;
    private String resimLink;
    /**
     * The eight-argument constructor does not take this field, so after it runs fav stays null
     * until setFav is called. Parcel.writeString and readString carry that null across unchanged.
     */
    private String fav;
    private String ozet;
    private String oyuncular;

    public AnimelerItems() {

    }

    /**
     * Parameters come in the order id, diziIsim, ozet, tur, imdb, tarih, resimLink, oyuncular.
     * That is neither the field order nor the Parcel order, so callers must match arguments to
     * this list, for example passing imdb fifth and tarih sixth.
     */
    public AnimelerItems(String id, String diziIsim, String ozet, String tur, String imdb, String tarih,
                          String resimLink, String oyuncular) {
        this.id = id;
        this.diziIsim = diziIsim;
        this.tur = tur;
        this.imdb = imdb;
        this.tarih = tarih;
        this.resimLink = resimLink;
        this.ozet = ozet;
        this.oyuncular = oyuncular;
    }

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. Reading one position
     * out of step would shift every later value into the wrong field, for example the tarih string
     * landing in imdb.
     */
    public AnimelerItems(Parcel in) {
        id = in.readString();
        diziIsim = in.readString();
        ozet = in.readString();
        tur = in.readString();
        tarih = in.readString();
        imdb = in.readString();
        resimLink = in.readString();
        oyuncular = in.readString();
        fav = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(diziIsim);
        dest.writeString(ozet);
        dest.writeString(tur);
        dest.writeString(tarih);
        dest.writeString(imdb);
        dest.writeString(resimLink);
        dest.writeString(oyuncular);
        dest.writeString(fav);
    }

    public static final Parcelable.Creator<AnimelerItems> CREATOR = new Parcelable.Creator<AnimelerItems>() {
        @Override
        public AnimelerItems createFromParcel(Parcel in) {
            return new AnimelerItems(in);
        }

        @Override
        public AnimelerItems[] newArray(int size) {
            return new AnimelerItems[size];
        }
    };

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
