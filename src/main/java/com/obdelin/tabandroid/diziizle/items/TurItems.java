/*
 * Plain holder for three strings that stays inside the process, since unlike the other item
 * classes it is not Parcelable.
 */
package com.obdelin.tabandroid.diziizle.items;

public class TurItems {

    private String turSayi;
    private String turIsim;
    private String turID;


    public TurItems() {
    }

    /**
     * Arguments come in the order count, name, id, so an id passed first would be stored as
     * turSayi; the assignments inside match the fields by name.
     */
    public TurItems(String turSayi, String turIsim, String turID) {
        this.turID = turID;
        this.turIsim = turIsim;
        this.turSayi = turSayi;
    }

    public String getTurSayi() {
        return turSayi;
    }

    public void setTurSayi(String turSayi) {
        this.turSayi = turSayi;
    }

    public String getTurIsim() {
        return turIsim;
    }

    public void setTurIsim(String turIsim) {
        this.turIsim = turIsim;
    }

    public String getTurID() {
        return turID;
    }

    public void setTurID(String turID) {
        this.turID = turID;
    }
}
