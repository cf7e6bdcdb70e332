/*
 * A mutable holder filled through setters after the no-argument constructor. It is parceled as id,
 * name, character, resimLink, in that order. A field left unset is written as a null string and
 * read back as null.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One actor of a series: id, name, character played and profile image path. Parcelable so the
 * actor lists survive in the saved state.
 */
public class OyuncularItems implements Parcelable {
    private String id;
    private String name;
    private String character;
    private String resimLink;

    public OyuncularItems() {
    }

    /**
     * The order must match writeToParcel. All four fields are strings, so a reordering would not
     * fail; it would only put values in the wrong fields.
     */
    protected OyuncularItems(Parcel source) {
        id = source.readString();
        name = source.readString();
        character = source.readString();
        resimLink = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(character);
        dest.writeString(resimLink);
    }

    /**
     * Used by the framework to rebuild actor lists from saved state; newArray only sizes the
     * array, and createFromParcel fills each entry.
     */
    public static final Parcelable.Creator<OyuncularItems> CREATOR = new Creator<OyuncularItems>() {
        @Override
        public OyuncularItems createFromParcel(Parcel source) {
            return new OyuncularItems(source);
        }

        @Override
        public OyuncularItems[] newArray(int size) {
            return new OyuncularItems[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getResimLink() {
        return resimLink;
    }

    public void setResimLink(String resimLink) {
        this.resimLink = resimLink;
    }
}
