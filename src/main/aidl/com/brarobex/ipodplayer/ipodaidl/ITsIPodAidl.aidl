package com.brarobex.ipodplayer.ipodaidl;

import android.graphics.Bitmap;

interface ITsIPodAidl {
    IBinder getSpecialBinder(String types);
    void ipodPrev();
    void ipodNext();
    void ipodPlaypause();
    void ipodRepeat();
    void ipodRandom();
    String getId3Artist();
    String getId3Album();
    String getId3Title();
    int getCurrentTime();
    int getTotalTime();
    void ipodPlay();
    void ipodPause();
    void ipodSeek(int offset);
    int getPlayStatu();
    Bitmap getBitmap();
    int getRepeatMode();
    int getRandomMode();
}
