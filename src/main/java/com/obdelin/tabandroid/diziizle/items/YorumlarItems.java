/*
 * A mutable comment record filled through setters. It is parceled field by field, with the date
 * written as a flag int followed, only when it is set, by its milliseconds since the epoch.
 * Reading mirrors the write order exactly, including the optional long, so any change to one side
 * must be made to the other.
 */
package com.obdelin.tabandroid.diziizle.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One comment, saved in the screen's state as a Parcelable. The post title and the date may be
 * null (only the recent-comments list sets a post title).
 */
public class YorumlarItems implements Parcelable {
    private String comment_ID;
    private String comment_post_ID;
    private String comment_author;
    private Date comment_date;
    private String comment_content;
    private String user_id;
    private String resim_link;
    private String postTitle;

    public YorumlarItems() {
    }

    protected YorumlarItems(Parcel source) {
        comment_ID = source.readString();
        comment_post_ID = source.readString();
        comment_author = source.readString();
        // A leading flag tells whether a date follows.
        if (source.readInt() == 1) {
            // For example, a date 1000 ms after the epoch is written as 1 and then 1000, and comes
            // back as new Date(1000). With flag 0 no long is read and comment_date stays null.
            comment_date = new Date(source.readLong());
        }
        comment_content = source.readString();
        user_id = source.readString();
        resim_link = source.readString();
        // Read last because it is written last; a null title goes through writeString and
        // readString and comes back as null.
        postTitle = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comment_ID);
        dest.writeString(comment_post_ID);
        dest.writeString(comment_author);
        // A long cannot express absence, so the flag is needed. Without it, a null date would
        // leave the reader out of step and shift every later string.
        if (comment_date != null) {
            dest.writeInt(1);
            dest.writeLong(comment_date.getTime());
        } else {
            dest.writeInt(0);
        }
        dest.writeString(comment_content);
        dest.writeString(user_id);
        dest.writeString(resim_link);
        dest.writeString(postTitle);
    }

    /**
     * The framework uses this to rebuild comment lists from saved state; each entry goes through
     * the Parcel constructor above.
     */
    public static final Parcelable.Creator<YorumlarItems> CREATOR = new Creator<YorumlarItems>() {
        @Override
        public YorumlarItems createFromParcel(Parcel source) {
            return new YorumlarItems(source);
        }

        @Override
        public YorumlarItems[] newArray(int size) {
            return new YorumlarItems[size];
        }
    };

    public void setComment_ID(String comment_ID) {
        this.comment_ID = comment_ID;
    }

    public String getComment_post_ID() {
        return comment_post_ID;
    }

    public void setComment_post_ID(String comment_post_ID) {
        this.comment_post_ID = comment_post_ID;
    }

    public String getComment_author() {
        return comment_author;
    }

    public void setComment_author(String comment_author) {
        this.comment_author = comment_author;
    }

    public Date getComment_date() {
        return comment_date;
    }

    public void setComment_date(Date comment_date) {
        this.comment_date = comment_date;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getResim_link() {
        return resim_link;
    }

    public void setResim_link(String resim_link) {
        this.resim_link = resim_link;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }
}
