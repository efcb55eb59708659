/*
 * Bundles five integers about the current playback state for passing through a Parcel: total time
 * of the current track, index of the playing track, number of tracks, shuffle mode and repeat
 * mode. All five start at 0 and are set by the full constructor or the setters, which store any
 * int as given. writeToParcel and both readers use exactly that field order.
 */
package com.brarobex.ipodplayer.ipodaidl;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexChangeInfo implements Parcelable {

    private final String TAG = "[IPod_APP]";
    private int mCurrentTrackTotalTime = 0;
    private int mCurrentPlayingTrackIndex = 0;
    private int mTrackTotalNums = 0;
    private int mShuffleMode = 0;
    private int mRepeatMode = 0;

    public static final Parcelable.Creator<IndexChangeInfo> CREATOR
            = new Parcelable.Creator<IndexChangeInfo>() {

        @Override
        public IndexChangeInfo createFromParcel(Parcel source) {

            IndexChangeInfo info = new IndexChangeInfo();

            // Each readInt takes the next int, so position alone decides which field receives it.
            // This sequence must stay in step with writeToParcel and readFromParcel.
            info.mCurrentTrackTotalTime = source.readInt();
            info.mCurrentPlayingTrackIndex = source.readInt();
            info.mTrackTotalNums = source.readInt();
            info.mShuffleMode = source.readInt();
            info.mRepeatMode = source.readInt();

            return info;

        }

        @Override
        public IndexChangeInfo[] newArray(int size) {
            return new IndexChangeInfo[size];
        }
    };

    public IndexChangeInfo() {

    }

    /**
     * Arguments come in the same order as the Parcel fields; for example, (240000, 3, 12, 0, 1) is
     * later written as those five ints in that sequence.
     */
    public IndexChangeInfo(int currentTrackTotalTime, int currentPlayingTrackIndex, int
            trackTotalNums, int shuffleMode, int repeatMode) {

        this.mCurrentTrackTotalTime = currentTrackTotalTime;
        this.mCurrentPlayingTrackIndex = currentPlayingTrackIndex;
        this.mTrackTotalNums = trackTotalNums;
        this.mShuffleMode = shuffleMode;
        this.mRepeatMode = repeatMode;
    }

    public void setCurrentTrackTotalTime(int ct) {
        this.mCurrentTrackTotalTime = ct;
    }

    public int getCurrentTrackTotalTime() {
        return mCurrentTrackTotalTime;
    }


    public void setCurrentPlayingTrackIndex(int index) {
        this.mCurrentPlayingTrackIndex = index;
    }

    public int getCurrentPlayingTrackIndex() {
        return mCurrentPlayingTrackIndex;
    }


    public void setTrackTotalNums(int tn) {
        this.mTrackTotalNums = tn;
    }

    public int getTrackTotalNums() {
        return mTrackTotalNums;
    }


    public void setShuffleMode(int sm) {
        this.mShuffleMode = sm;
    }

    public int getShuffleMode() {
        return mShuffleMode;
    }


    public void setRepeatMode(int rm) {
        this.mRepeatMode = rm;
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Changing this order without changing both readers would hand, for example, the track
        // index to the total-time field on the receiving side.
        dest.writeInt(mCurrentTrackTotalTime);
        dest.writeInt(mCurrentPlayingTrackIndex);
        dest.writeInt(mTrackTotalNums);
        dest.writeInt(mShuffleMode);
        dest.writeInt(mRepeatMode);
    }

    /**
     * Fills an existing object in place instead of creating a new one, reading in the same order
     * as CREATOR.
     */
    public void readFromParcel(Parcel source) {

        mCurrentTrackTotalTime = source.readInt();
        mCurrentPlayingTrackIndex = source.readInt();
        mTrackTotalNums = source.readInt();
        mShuffleMode = source.readInt();
        mRepeatMode = source.readInt();

    }
}
