/*
 * Holds a track's five text tags (title, album, artist, genre, year) as strings and moves them
 * through a Parcel. The no-argument constructor leaves all five as empty strings. The full
 * constructor stores whatever it is given, null included, and logs all five values. Writing and
 * both read paths use the same order: title, album, artist, genre, year.
 */
package com.brarobex.ipodplayer.ipodaidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ID3TextInfo implements Parcelable {

    private final String TAG = "[IPod_APP]";

    /**
     * These fields start as empty strings, but the setters, the constructor and Parcel reads can
     * all leave a field null.
     */
    private String mTitle = "";
    private String mAlbum = "";
    private String mArtist = "";
    private String mGenre = "";
    private String mYear = "";

    public static final Parcelable.Creator<ID3TextInfo> CREATOR
            = new Parcelable.Creator<ID3TextInfo>() {

        @Override
        public ID3TextInfo createFromParcel(Parcel source) {

            ID3TextInfo id3 = new ID3TextInfo();

            id3.mTitle = source.readString();
            id3.mAlbum = source.readString();
            id3.mArtist = source.readString();
            id3.mGenre = source.readString();
            // readString gives null for a string written as null, so a null tag survives the round
            // trip instead of turning back into an empty string.
            id3.mYear = source.readString();

            return id3;
        }

        @Override
        public ID3TextInfo[] newArray(int size) {
            return new ID3TextInfo[size];
        }
    };

    public ID3TextInfo() {

    }

    /**
     * Each call writes the whole tag set to the log, once for every object built this way.
     */
    public ID3TextInfo(String title, String album, String artist, String genre, String year) {
        this.mTitle = title;
        this.mAlbum = album;
        this.mArtist = artist;
        this.mGenre = genre;
        this.mYear = year;

        Log.i(TAG, "[ID3Info]title= " + mTitle + ", album = " + mAlbum + ", artist = "
                + mArtist + ", genre = " + mGenre + ", year = " + mYear);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        this.mAlbum = album;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        this.mArtist = artist;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String genre) {
        this.mGenre = genre;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        this.mYear = year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only position identifies each string, so swapping two lines here would swap those tags on
     * the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mTitle);
        dest.writeString(mAlbum);
        dest.writeString(mArtist);
        dest.writeString(mGenre);
        dest.writeString(mYear);
    }

    public void readFromParcel(Parcel source) {

        mTitle = source.readString();
        mAlbum = source.readString();
        mArtist = source.readString();
        mGenre = source.readString();
        mYear = source.readString();

    }

}
