/*
 * Carries one artwork image across a binder boundary: its pixel width and height, a byte buffer
 * with a separately stored size, and an artwork type code. It can be filled from a server-side
 * ArtworkImage, through the setters, or from a Parcel. writeToParcel, CREATOR and readFromParcel
 * all use the same five-field order, so a Parcel written by one can be read back by either of the
 * others.
 */
package com.brarobex.ipodplayer.ipodaidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brarobex.ipodplayer.ipodserver.ipodmodel.ArtworkImage;

public class ArtworkImageInfo implements Parcelable {

    private final String TAG = "[IPod_APP]";
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private int mDataBufferSize = 0;
    private byte[] mDataBuffer = null;
    /**
     * Stays -1 when nothing sets it, including when the copying constructor receives null.
     */
    private int mArtworkType = -1;

    public static final Parcelable.Creator<ArtworkImageInfo> CREATOR
            = new Parcelable.Creator<ArtworkImageInfo>() {

        @Override
        public ArtworkImageInfo createFromParcel(Parcel source) {

            ArtworkImageInfo ai = new ArtworkImageInfo();

            // Same field order as writeToParcel
            ai.mImageWidth = source.readInt();
            ai.mImageHeight = source.readInt();
            ai.mDataBufferSize = source.readInt();
            // createByteArray gives null when a null array was written, so the buffer round-trips
            // as null, the same as the default.
            ai.mDataBuffer = source.createByteArray();
            ai.mArtworkType = source.readInt();

            return ai;
        }

        @Override
        public ArtworkImageInfo[] newArray(int size) {
            return new ArtworkImageInfo[size];
        }
    };

    public ArtworkImageInfo() {
    }

    /**
     * Copies each field from ai; when ai is null it only logs and keeps the defaults (width 0,
     * height 0, size 0, buffer null, type -1).
     */
    public ArtworkImageInfo(ArtworkImage ai) {

        if (ai != null) {

            this.mArtworkType = ai.getArtworkType();
            this.mDataBufferSize = ai.getDataBufferSize();
            this.mDataBuffer = ai.getDataBuffer();
            this.mImageWidth = ai.getImageWidth();
            this.mImageHeight = ai.getImageHeight();

        } else {
            Log.i(TAG, "[ArtworkImage]Constructor: object is null");
        }
    }

    /**
     * Stores the given array reference itself, so later changes to that array show through this
     * object.
     */
    public void setDataBuffer(byte[] dataBuffer) {
        this.mDataBuffer = dataBuffer;
    }

    public byte[] getDataBuffer() {
        return mDataBuffer;
    }

    public void setImageWidth(int imageWidth) {
        this.mImageWidth = imageWidth;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.mImageHeight = imageHeight;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public void setDataBufferSize(int dataBufferSize) {
        this.mDataBufferSize = dataBufferSize;
    }

    public int getDataBufferSize() {
        return mDataBufferSize;
    }

    public void setArtworkType(int artworkType) {
        this.mArtworkType = artworkType;
    }

    public int getArtworkType() {
        return mArtworkType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format: width, height, size, buffer, type. A null buffer is written
     * as a null marker and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mImageWidth);
        dest.writeInt(mImageHeight);
        dest.writeInt(mDataBufferSize);
        dest.writeByteArray(mDataBuffer);
        dest.writeInt(mArtworkType);
    }

    /**
     * Overwrites this object in place, reading in writeToParcel order; any other order would shift
     * values into the wrong fields.
     */
    public void readFromParcel(Parcel source) {

        mImageWidth = source.readInt();
        mImageHeight = source.readInt();
        mDataBufferSize = source.readInt();
        mDataBuffer = source.createByteArray();
        mArtworkType = source.readInt();

    }
}
