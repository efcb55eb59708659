/*
 * Carries one message, a type and its content, across processes as two ints. CREATOR makes an
 * empty message and fills it through readFromParcel, which reads the ints in the order
 * writeToParcel writes them, type first.
 */
package com.brarobex.ipodplayer.ipodaidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message for the clients: a type such as 512 (playback) or 768 (connection) and its content,
 * such as 513 (play).
 */
public class PlaybackMessage implements Parcelable {

    /**
     * Both stay 0 unless set by the two-argument constructor or by readFromParcel.
     */
    private int mMsgType = 0;
    private int mMsgContent = 0;

    public static final Parcelable.Creator<PlaybackMessage> CREATOR
            = new Parcelable.Creator<PlaybackMessage>() {

        @Override
        public PlaybackMessage createFromParcel(Parcel source) {
            PlaybackMessage pm = new PlaybackMessage();
            pm.readFromParcel(source);
            return pm;
        }

        @Override
        public PlaybackMessage[] newArray(int size) {
            return new PlaybackMessage[size];
        }
    };

    public PlaybackMessage() {

    }

    public PlaybackMessage(int msgType, int msgContent) {
        this.mMsgType = msgType;
        this.mMsgContent = msgContent;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public int getMsgContent() {
        return mMsgContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMsgType);
        dest.writeInt(mMsgContent);
    }

    /**
     * Must mirror the order in writeToParcel; swapping the two reads would swap type and content
     * on the receiving side.
     */
    public void readFromParcel(Parcel source) {
        mMsgType = source.readInt();
        mMsgContent = source.readInt();
    }
}
