/*
 * Holds one artwork image taken from an SDK artwork record: its own copy of the image bytes, the
 * width and height, the buffer size the SDK reported and a type code given by the caller. The
 * constructor sets all state once, and the getters read it back.
 */
package com.brarobex.ipodplayer.ipodserver.ipodmodel;

import android.util.Log;

import com.brarobex.ipod.IPodSDK;

public class ArtworkImage {
    private final String TAG = "[IPod_APP]";
    private byte[] mDataBuffer = null;
    private short imageWidth = 0;
    private short imageHeight = 0;
    private int mDataBufferSize = 0;
    private int mArtworkType = -1;

    /**
     * If the record is null, every field keeps its default: a null buffer, zero size and
     * dimensions, and type -1. If only the record's byte array is null, the type and size are
     * still set, but the buffer stays null and the width and height stay 0.
     */
    public ArtworkImage(IPodSDK.ARTWORK_DATA_T artworkData, int type) {
        if (artworkData != null) {
            mArtworkType = type;
            mDataBufferSize = artworkData.dataBufSize;
            byte[] temp = artworkData.pvData;
            if (temp != null) {
                mDataBuffer = new byte[temp.length];
                System.arraycopy(temp, 0, mDataBuffer, 0, temp.length);
                imageWidth = artworkData.imgWidth;
                imageHeight = artworkData.imgHeight;
                Log.i(TAG, "[ArtworkImage]dataBuffer Size = " + mDataBuffer.length + ", temp length = " + temp.length);
            }
        } else {
            Log.i(TAG, "[ArtworkImage]Constructor: object is null");
        }
    }

    public byte[] getDataBuffer() {
        return mDataBuffer;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Returns dataBufSize as the SDK reported it; nothing checks it against
     * getDataBuffer().length.
     */
    public int getDataBufferSize() {
        return mDataBufferSize;
    }

    public int getArtworkType() {
        return mArtworkType;
    }
}
