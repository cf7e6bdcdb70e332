/*
 * Holds five string fields and flattens them into a Parcel so Android can pass an instance between
 * components. writeToParcel and the Parcel constructor use the same order: title, resimLink, sayi,
 * renk, termId. CREATOR lets the framework rebuild instances through that constructor.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

public class DizilerGirisItems implements Parcelable {

    private String title;
    private String resimLink;
    private String sayi;
    private String renk;
    private String termId;

    /**
     * Leaves every field null. Values are filled only through the setters or the Parcel
     * constructor.
     */
    public DizilerGirisItems() {

    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getSayi() {
        return sayi;
    }

    public String getRenk() {
        return renk;
    }

    public void setRenk(String renk) {
        this.renk = renk;
    }

    public void setSayi(String sayi) {
        this.sayi = sayi;
    }

    public String getResimLink() {
        return resimLink;
    }

    public void setResimLink(String resimLink) {
        this.resimLink = resimLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.resimLink);
        dest.writeString(this.sayi);
        dest.writeString(this.renk);
        dest.writeString(this.termId);
    }

    /**
     * Reads title, resimLink, sayi, renk and termId in the order writeToParcel wrote them. The two
     * lists must stay in step, or each later value lands in the neighbouring field.
     */
    public DizilerGirisItems(Parcel in) {
        this.title = in.readString();
        this.resimLink = in.readString();
        this.sayi = in.readString();
        this.renk = in.readString();
        this.termId = in.readString();
    }

    public static final Creator<DizilerGirisItems> CREATOR = new Creator<DizilerGirisItems>() {
        @Override
        public DizilerGirisItems createFromParcel(Parcel source) {
            return new DizilerGirisItems(source);
        }

        @Override
        public DizilerGirisItems[] newArray(int size) {
            return new DizilerGirisItems[size];
        }
    };
}
