/*
 * Pairs a record index with a raw byte payload so that one category record can travel through a
 * Parcel. writeToParcel, CREATOR and readFromParcel share the same order: index first, then bytes.
 */
package com.brarobex.ipodplayer.ipodaidl;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryInfo implements Parcelable {

    private int recIndex = 0;
    private byte[] szInfo = null;

    public static final Parcelable.Creator<CategoryInfo> CREATOR
            = new Parcelable.Creator<CategoryInfo>() {

        @Override
        public CategoryInfo createFromParcel(Parcel source) {
            CategoryInfo cMsg = new CategoryInfo();

            cMsg.recIndex = source.readInt();
            cMsg.szInfo = source.createByteArray();

            return cMsg;
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };

    public CategoryInfo() {

    }

    /**
     * Keeps the given array reference rather than a copy, so later changes the caller makes to it
     * are seen here.
     */
    public CategoryInfo(int recIndex, byte[] szInfo) {
        this.recIndex = recIndex;
        this.szInfo = szInfo;
    }

    public int getRecordIndex() {
        return recIndex;
    }

    public void setRecordIndex(int recIndex) {
        this.recIndex = recIndex;
    }

    public byte[] getRecordInfo() {
        return szInfo;
    }

    public void setRecordInfo(byte[] szInfo) {
        this.szInfo = szInfo;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The int must come before the byte array because createFromParcel and readFromParcel read
     * them in that order. A null array round-trips as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recIndex);
        dest.writeByteArray(szInfo);
    }

    public void readFromParcel(Parcel source) {
        recIndex = source.readInt();
        szInfo = source.createByteArray();
    }
}
