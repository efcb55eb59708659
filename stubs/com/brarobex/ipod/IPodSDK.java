/*
 * STAND-IN: this is not the maker's iPod device SDK, which cannot be had here. It simulates one
 * iPod on the head unit's USB port over a library file, so that the player runs on input a person
 * makes. It holds only the members the app calls, plus two controls that stand for the cable:
 * plugIn(path) and pullOut().
 *
 * The library is UTF-8 text, one track a line:
 *   title|artist|album|genre|composer|kind|duration_ms|playlists|artwork
 * kind is music, podcast or audiobook; playlists is a comma-separated list of names (may be empty);
 * artwork is a JPEG file beside the library file (may be empty). At getInstance() a readable file
 * named by the system property ipod.library is the plugged-in device.
 */
package com.brarobex.ipod;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IPodSDK {

    public enum PLAY_ST_EX_E {
        PB_ST_EX_STOP_0X00, PB_ST_EX_PLAY_0X01, PB_ST_EX_PAUSE_0X02, PB_ST_EX_PF_0X03,
        PB_ST_EX_FR_0X04, PB_ST_EX_REWIND_0X05, PB_ST_EX_FFW_SEEK_STOP, PB_ST_EX_REW_SEEK_STOP,
        PB_ST_EX_FFW_SEEK_START, PB_ST_EX_REW_SEEK_START, PB_ST_EX_TRACK_NORMAL,
        PB_ST_EX_TRACK_INCREMENT, PB_ST_EX_TRACK_DECREMENT, PB_ST_EX_ERR_0XFF
    }

    public enum STATUS_E { DISCONNECT, CONNECTING, CONNECTED, CONNECT_FAIL, BAD_STATUS }

    public enum DB_CATEGORY_TYPE_E {
        DB_TYPE_TOP_LEVEL, DB_TYPE_PLAYLIST, DB_TYPE_ARTIST, DB_TYPE_ALBUM, DB_TYPE_GENRE,
        DB_TYPE_TRACK, DB_TYPE_COMPOSER, DB_TYPE_AUDIOBOOK, DB_TYPE_PODCAST, DB_TYPE_ITUNES_RADIO
    }

    public enum SHUFFLE_MODE { SHUFFLE_OFF, SHUFFLE_TRACK, SHUFFLE_ALBUM, UNKNOW_SHUFFLE_MODE }

    public enum REPEAT_MODE { REPEAT_OFF, REPEAT_ONETRACK, REPEAT_ALLTRACKS, UNKNOW_REPEAT_MODE }

    public enum MEDIA_TYPE {
        MEDIA_TYPE_MUSIC, MEDIA_TYPE_PODCAST, MEDIA_TYPE_AUDIOBOOK, MEDIA_TYPE_ITUNESU,
        MEDIA_TYPE_UNKNOWN
    }

    public enum ARTWORK_TYPE_E { TYPE_BITMAP, TYPE_JPEG }

    public enum IPOD_USB_AUDIO_MODE_E { UNKNOWN_MODE, USB_DIGITAL_AUDIO_MODE, NO_USB_DIGITAL_AUDIO_MODE }

    public enum PLAY_CONTROL_CODE_E {
        PLAY_CTRL_PLAY, PLAY_CTRL_PLAY_END, PLAY_CTRL_PAUSE, PLAY_CTRL_PAUSE_END,
        PLAY_CTRL_PLAY_PAUSE, PLAY_CTRL_PLAY_PAUSE_END, PLAY_CTRL_NEXT, PLAY_CTRL_NEXT_END,
        PLAY_CTRL_PRE, PLAY_CTRL_PRE_END, PLAY_CTRL_SHUFFLE, PLAY_CTRL_SHUFFLE_END,
        PLAY_CTRL_REPEAT, PLAY_CTRL_REPEAT_END, PLAY_CTRL_TRACK_INCREMENT,
        PLAY_CTRL_TRACK_DECREMENT, PLAY_CTRL_TRACK_NORMAL
    }

    public enum NOTIFY_TYPE_E { PB_STATUS, DB_INFO_DONE, ARTWORK_INFO, CONNECT_STATUS_NOTIFY }

    public static class PLAY_ST_INFO_T {
        public PLAY_ST_EX_E ePbStatus;
    }

    public static class DB_RECITEM_T {
        public byte[] szRecInfo;
    }

    public static class ARTWORK_DATA_T {
        public ARTWORK_TYPE_E type;
        public int dataBufSize;
        public byte[] pvData;
        public short imgWidth;
        public short imgHeight;
    }

    public static class DURATION_MEDIA_TYPE {
        public int duration;
        public MEDIA_TYPE type;
    }

    public static class NOTIFY_INFO_T {
        public NOTIFY_TYPE_E eNotifyType;
        public Object rNotify;
    }

    public static class PB_NOTIFY_STATUS_INF_T {
        public boolean trackIndexValid;
        public int trackIndex;
        public int pbStatuValid;
        public PLAY_ST_EX_E eStatus;
        public boolean trackMsOffsetValid;
        public int trackMsOffset;
        public int trackSecOffset;
        public boolean shuffleStateValid;
        public int shuffleState;
        public boolean repeatStateValid;
        public int repeatState;
    }

    public static class DB_NOTIFY_INFO_T {
        public int dbCnt;
    }

    public static class ARTWORK_INFO_T {
        public int length;
    }

    public static class CONNECT_STATUS_T {
        public STATUS_E iPodStatus;
    }

    public static class IPodException extends Exception {
        public IPodException(String message) {
            super(message);
        }
    }

    public interface EventCallback {
        void onEvent(NOTIFY_INFO_T notifyInfo);
    }

    private static class Track {
        String title, artist, album, genre, composer, kind;
        int durationMs;
        List<String> playlists;
        byte[] artwork;
    }

    /** One list of the database: its category, and for each record its name and its tracks. */
    private static class DbList {
        DB_CATEGORY_TYPE_E category;
        List<String> names = new ArrayList<>();
        List<List<Track>> records = new ArrayList<>();
    }

    private static final long TICK_MS = 1000;
    private static IPodSDK sInstance = null;

    private final Handler mTicker;
    private EventCallback mCallback = null;
    private STATUS_E mStatus = STATUS_E.DISCONNECT;
    private List<Track> mLibrary = new ArrayList<>();
    private List<Track> mPlaying = new ArrayList<>();
    private int mIndex = 0;
    private PLAY_ST_EX_E mPlayState = PLAY_ST_EX_E.PB_ST_EX_STOP_0X00;
    private PLAY_ST_EX_E mSpeed = PLAY_ST_EX_E.PB_ST_EX_TRACK_NORMAL;
    private int mPositionMs = 0;
    private long mResumedAt = 0;
    private SHUFFLE_MODE mShuffle = SHUFFLE_MODE.SHUFFLE_OFF;
    private REPEAT_MODE mRepeat = REPEAT_MODE.REPEAT_OFF;
    private IPOD_USB_AUDIO_MODE_E mUsbMode = IPOD_USB_AUDIO_MODE_E.UNKNOWN_MODE;
    private int mVolume = 0;
    private final Deque<DbList> mLists = new ArrayDeque<>();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            synchronized (IPodSDK.this) {
                if (PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01 != mPlayState) {
                    return;
                }
                if (position() >= currentTrackOrNull().durationMs) {
                    moveNext();
                } else {
                    PB_NOTIFY_STATUS_INF_T st = new PB_NOTIFY_STATUS_INF_T();
                    putPosition(st);
                    report(NOTIFY_TYPE_E.PB_STATUS, st);
                }
                mTicker.postDelayed(this, TICK_MS);
            }
        }
    };

    private IPodSDK() {
        HandlerThread thread = new HandlerThread("IPodDevice");
        thread.start();
        mTicker = new Handler(thread.getLooper());
    }

    public static synchronized IPodSDK getInstance() {
        if (null == sInstance) {
            sInstance = new IPodSDK();
            String path = System.getProperty("ipod.library");
            if (null != path && new File(path).canRead()) {
                sInstance.plugIn(path);
            }
        }
        return sInstance;
    }

    /** Control for the cable: plugs the iPod of this library file in. */
    public synchronized void plugIn(String libraryPath) {
        setStatus(STATUS_E.CONNECTING);
        try {
            mLibrary = readLibrary(new File(libraryPath));
        } catch (IOException e) {
            mLibrary = new ArrayList<>();
            setStatus(STATUS_E.CONNECT_FAIL);
            return;
        }
        reset();
        mPlaying = new ArrayList<>(mLibrary);
        mPlayState = PLAY_ST_EX_E.PB_ST_EX_PAUSE_0X02;
        setStatus(STATUS_E.CONNECTED);
    }

    /** Control for the cable: pulls the iPod out. */
    public synchronized void pullOut() {
        reset();
        setStatus(STATUS_E.DISCONNECT);
    }

    private void reset() {
        mTicker.removeCallbacks(mTick);
        mPlaying = new ArrayList<>();
        mIndex = 0;
        mPositionMs = 0;
        mPlayState = PLAY_ST_EX_E.PB_ST_EX_STOP_0X00;
        mSpeed = PLAY_ST_EX_E.PB_ST_EX_TRACK_NORMAL;
        mShuffle = SHUFFLE_MODE.SHUFFLE_OFF;
        mRepeat = REPEAT_MODE.REPEAT_OFF;
        mLists.clear();
    }

    private static List<Track> readLibrary(File file) throws IOException {
        List<Track> tracks = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f.length != 9) {
                throw new IOException("not a library line: " + line);
            }
            Track t = new Track();
            t.title = f[0];
            t.artist = f[1];
            t.album = f[2];
            t.genre = f[3];
            t.composer = f[4];
            t.kind = f[5];
            try {
                t.durationMs = Integer.parseInt(f[6].trim());
            } catch (NumberFormatException e) {
                throw new IOException("not a duration: " + f[6]);
            }
            t.playlists = f[7].isEmpty() ? Collections.<String>emptyList() : Arrays.asList(f[7].split(","));
            if (!f[8].isEmpty()) {
                t.artwork = Files.readAllBytes(new File(file.getParentFile(), f[8]).toPath());
            }
            tracks.add(t);
        }
        return tracks;
    }

    private void setStatus(STATUS_E status) {
        mStatus = status;
        CONNECT_STATUS_T cs = new CONNECT_STATUS_T();
        cs.iPodStatus = status;
        report(NOTIFY_TYPE_E.CONNECT_STATUS_NOTIFY, cs);
    }

    private void report(NOTIFY_TYPE_E type, Object info) {
        if (null != mCallback) {
            NOTIFY_INFO_T n = new NOTIFY_INFO_T();
            n.eNotifyType = type;
            n.rNotify = info;
            mCallback.onEvent(n);
        }
    }

    private void requireDevice() throws IPodException {
        if (STATUS_E.CONNECTED != mStatus) {
            throw new IPodException("no iPod connected");
        }
    }

    private Track currentTrackOrNull() {
        return mIndex < mPlaying.size() ? mPlaying.get(mIndex) : null;
    }

    private Track currentTrack() throws IPodException {
        requireDevice();
        Track t = currentTrackOrNull();
        if (null == t) {
            throw new IPodException("no track");
        }
        return t;
    }

    private int position() {
        if (PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01 == mPlayState) {
            return mPositionMs + (int) (SystemClock.elapsedRealtime() - mResumedAt);
        }
        return mPositionMs;
    }

    private void putPosition(PB_NOTIFY_STATUS_INF_T st) {
        st.trackMsOffsetValid = true;
        st.trackMsOffset = position();
        st.trackSecOffset = st.trackMsOffset / 1000;
    }

    /** Changes the play state and reports it, with the position. */
    private void setPlayState(PLAY_ST_EX_E state) {
        mPositionMs = position();
        mPlayState = state;
        mTicker.removeCallbacks(mTick);
        if (PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01 == state) {
            mResumedAt = SystemClock.elapsedRealtime();
            mTicker.postDelayed(mTick, TICK_MS);
        }
        PB_NOTIFY_STATUS_INF_T st = new PB_NOTIFY_STATUS_INF_T();
        st.pbStatuValid = 1;
        st.eStatus = state;
        putPosition(st);
        report(NOTIFY_TYPE_E.PB_STATUS, st);
    }

    /** Moves to track index of the playing list at its start, and reports it and its artwork. */
    private void setTrack(int index) {
        mIndex = index;
        mPositionMs = 0;
        mResumedAt = SystemClock.elapsedRealtime();
        PB_NOTIFY_STATUS_INF_T st = new PB_NOTIFY_STATUS_INF_T();
        st.trackIndexValid = true;
        st.trackIndex = index;
        putPosition(st);
        report(NOTIFY_TYPE_E.PB_STATUS, st);
        ARTWORK_INFO_T ai = new ARTWORK_INFO_T();
        Track t = currentTrackOrNull();
        ai.length = (null == t || null == t.artwork) ? 0 : t.artwork.length;
        report(NOTIFY_TYPE_E.ARTWORK_INFO, ai);
    }

    /** Next track; past the last one the list starts over when repeat is all, else it stops. */
    private void moveNext() {
        if (mIndex + 1 < mPlaying.size()) {
            setTrack(mIndex + 1);
        } else if (REPEAT_MODE.REPEAT_ALLTRACKS == mRepeat) {
            setTrack(0);
        } else {
            mPositionMs = 0;
            mResumedAt = SystemClock.elapsedRealtime();
            setPlayState(PLAY_ST_EX_E.PB_ST_EX_STOP_0X00);
        }
    }

    public synchronized boolean init() {
        return true;
    }

    public synchronized boolean init(boolean isQuickBoot) {
        return true;
    }

    public synchronized boolean deinit(boolean isQuickBoot) {
        return true;
    }

    public synchronized boolean startPlayAudio() {
        return STATUS_E.CONNECTED == mStatus;
    }

    public synchronized boolean stopPlayAudio() {
        return true;
    }

    public synchronized void setEventCallback(EventCallback callback) throws IPodException {
        mCallback = callback;
    }

    public synchronized STATUS_E getConnectStatus() throws IPodException {
        return mStatus;
    }

    public synchronized PLAY_ST_INFO_T getPlayStatus() throws IPodException {
        requireDevice();
        PLAY_ST_INFO_T info = new PLAY_ST_INFO_T();
        info.ePbStatus = mPlayState;
        return info;
    }

    public synchronized void playControl(PLAY_CONTROL_CODE_E code) throws IPodException {
        requireDevice();
        switch (code) {
            case PLAY_CTRL_PLAY:
                if (PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01 != mPlayState && null != currentTrackOrNull()) {
                    setPlayState(PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01);
                }
                break;
            case PLAY_CTRL_PAUSE:
                if (PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01 == mPlayState) {
                    setPlayState(PLAY_ST_EX_E.PB_ST_EX_PAUSE_0X02);
                }
                break;
            case PLAY_CTRL_PLAY_PAUSE:
                playControl(PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01 == mPlayState
                        ? PLAY_CONTROL_CODE_E.PLAY_CTRL_PAUSE : PLAY_CONTROL_CODE_E.PLAY_CTRL_PLAY);
                break;
            case PLAY_CTRL_NEXT:
                moveNext();
                break;
            case PLAY_CTRL_PRE:
                setTrack(Math.max(0, mIndex - 1));
                break;
            case PLAY_CTRL_SHUFFLE: {
                mShuffle = SHUFFLE_MODE.SHUFFLE_OFF == mShuffle
                        ? SHUFFLE_MODE.SHUFFLE_TRACK : SHUFFLE_MODE.SHUFFLE_OFF;
                PB_NOTIFY_STATUS_INF_T st = new PB_NOTIFY_STATUS_INF_T();
                st.shuffleStateValid = true;
                st.shuffleState = mShuffle.ordinal();
                report(NOTIFY_TYPE_E.PB_STATUS, st);
                break;
            }
            case PLAY_CTRL_REPEAT: {
                mRepeat = REPEAT_MODE.values()[(mRepeat.ordinal() + 1) % 3];
                PB_NOTIFY_STATUS_INF_T st = new PB_NOTIFY_STATUS_INF_T();
                st.repeatStateValid = true;
                st.repeatState = mRepeat.ordinal();
                report(NOTIFY_TYPE_E.PB_STATUS, st);
                break;
            }
            case PLAY_CTRL_TRACK_INCREMENT:
            case PLAY_CTRL_TRACK_DECREMENT:
            case PLAY_CTRL_TRACK_NORMAL: {
                mSpeed = PLAY_ST_EX_E.valueOf(code.name().replace("PLAY_CTRL_", "PB_ST_EX_"));
                PB_NOTIFY_STATUS_INF_T st = new PB_NOTIFY_STATUS_INF_T();
                st.pbStatuValid = 1;
                st.eStatus = mSpeed;
                report(NOTIFY_TYPE_E.PB_STATUS, st);
                break;
            }
            default:
                // The _END codes end a key press and change nothing.
                break;
        }
    }

    public synchronized void seek(int ms) throws IPodException {
        Track t = currentTrack();
        mPositionMs = Math.max(0, Math.min(ms, t.durationMs));
        mResumedAt = SystemClock.elapsedRealtime();
        PB_NOTIFY_STATUS_INF_T st = new PB_NOTIFY_STATUS_INF_T();
        putPosition(st);
        report(NOTIFY_TYPE_E.PB_STATUS, st);
    }

    public synchronized SHUFFLE_MODE getShuffleSetting() throws IPodException {
        requireDevice();
        return mShuffle;
    }

    public synchronized REPEAT_MODE getRepeatSetting() throws IPodException {
        requireDevice();
        return mRepeat;
    }

    public synchronized int getCurPlayingTrackIdx() throws IPodException {
        requireDevice();
        return mIndex;
    }

    public synchronized int getNumPlayingTracks() throws IPodException {
        requireDevice();
        return mPlaying.size();
    }

    public synchronized String getCurTrackTitle() throws IPodException {
        return currentTrack().title;
    }

    public synchronized String getCurTrackArtist() throws IPodException {
        return currentTrack().artist;
    }

    public synchronized String getCurTrackAlbum() throws IPodException {
        return currentTrack().album;
    }

    public synchronized String getCurTrackGenre() throws IPodException {
        return currentTrack().genre;
    }

    public synchronized int getCurTrackDuration() throws IPodException {
        return currentTrack().durationMs;
    }

    public synchronized int getCurTrackOffset() throws IPodException {
        currentTrack();
        return position();
    }

    public synchronized DURATION_MEDIA_TYPE getCurPlayingTrackDurationType() throws IPodException {
        Track t = currentTrack();
        DURATION_MEDIA_TYPE dt = new DURATION_MEDIA_TYPE();
        dt.duration = t.durationMs;
        switch (t.kind) {
            case "music":
                dt.type = MEDIA_TYPE.MEDIA_TYPE_MUSIC;
                break;
            case "podcast":
                dt.type = MEDIA_TYPE.MEDIA_TYPE_PODCAST;
                break;
            case "audiobook":
                dt.type = MEDIA_TYPE.MEDIA_TYPE_AUDIOBOOK;
                break;
            default:
                dt.type = MEDIA_TYPE.MEDIA_TYPE_UNKNOWN;
                break;
        }
        return dt;
    }

    /** The artwork JPEG's bytes and size; a track without artwork gives no data. */
    public synchronized ARTWORK_DATA_T getCurTrackArtWorkData() throws IPodException {
        Track t = currentTrack();
        ARTWORK_DATA_T data = new ARTWORK_DATA_T();
        data.type = ARTWORK_TYPE_E.TYPE_JPEG;
        if (null != t.artwork) {
            data.pvData = t.artwork.clone();
            data.dataBufSize = t.artwork.length;
        }
        return data;
    }

    public synchronized IPOD_USB_AUDIO_MODE_E getUsbDigitalAudioMode() throws IPodException {
        requireDevice();
        return mUsbMode;
    }

    public synchronized boolean setUsbDigitalAudioMode(IPOD_USB_AUDIO_MODE_E mode) throws IPodException {
        requireDevice();
        mUsbMode = mode;
        return true;
    }

    public synchronized void setVolume(int volume) throws IPodException {
        requireDevice();
        mVolume = volume;
    }

    /**
     * With index -1, opens the category's top list; otherwise opens record index of the current
     * list one level down. Reports DB_INFO_DONE with the new list's size.
     */
    public synchronized int selectDBRecord(DB_CATEGORY_TYPE_E category, int index) throws IPodException {
        requireDevice();
        DbList list;
        if (-1 == index) {
            list = topList(category);
            mLists.clear();
        } else {
            DbList current = mLists.peek();
            if (null == current || index < 0 || index >= current.records.size()) {
                throw new IPodException("no record " + index);
            }
            list = childList(current.category, current.records.get(index));
        }
        mLists.push(list);
        reportListSize();
        return 0;
    }

    public synchronized void backToPrevDB() throws IPodException {
        requireDevice();
        if (mLists.size() > 1) {
            mLists.pop();
        }
        reportListSize();
    }

    public synchronized DB_CATEGORY_TYPE_E getCurDBCategory() {
        DbList current = mLists.peek();
        return null == current ? DB_CATEGORY_TYPE_E.DB_TYPE_TOP_LEVEL : current.category;
    }

    public synchronized DB_RECITEM_T[] retrieveSelectDBRecords(DB_CATEGORY_TYPE_E category,
            int start, int count) throws IPodException {
        requireDevice();
        DbList current = mLists.peek();
        int size = null == current ? 0 : current.names.size();
        if (start < 0 || start > size || count < 0) {
            throw new IPodException("no records from " + start);
        }
        int n = Math.min(count, size - start);
        DB_RECITEM_T[] items = new DB_RECITEM_T[n];
        for (int i = 0; i < n; i++) {
            items[i] = new DB_RECITEM_T();
            items[i].szRecInfo = current.names.get(start + i).getBytes(StandardCharsets.UTF_8);
        }
        return items;
    }

    /** The tracks of the current list become the playing list, and its record index plays. */
    public synchronized void playCurrentSelection(int index) throws IPodException {
        requireDevice();
        DbList current = mLists.peek();
        if (null == current || index < 0 || index >= current.records.size()) {
            throw new IPodException("no record " + index);
        }
        List<Track> playing = new ArrayList<>();
        int first = 0;
        for (int i = 0; i < current.records.size(); i++) {
            if (i == index) {
                first = playing.size();
            }
            playing.addAll(current.records.get(i));
        }
        mPlaying = playing;
        setTrack(first);
        setPlayState(PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01);
    }

    private void reportListSize() {
        DB_NOTIFY_INFO_T info = new DB_NOTIFY_INFO_T();
        info.dbCnt = null == mLists.peek() ? 0 : mLists.peek().names.size();
        report(NOTIFY_TYPE_E.DB_INFO_DONE, info);
    }

    private DbList topList(DB_CATEGORY_TYPE_E category) {
        List<Track> scope = new ArrayList<>();
        for (Track t : mLibrary) {
            boolean take;
            switch (category) {
                case DB_TYPE_AUDIOBOOK:
                    take = "audiobook".equals(t.kind);
                    break;
                case DB_TYPE_PODCAST:
                    take = "podcast".equals(t.kind);
                    break;
                case DB_TYPE_TOP_LEVEL:
                case DB_TYPE_ITUNES_RADIO:
                    take = false;
                    break;
                default:
                    take = true;
                    break;
            }
            if (take) {
                scope.add(t);
            }
        }
        return group(category, scope);
    }

    private DbList childList(DB_CATEGORY_TYPE_E category, List<Track> scope) throws IPodException {
        switch (category) {
            case DB_TYPE_GENRE:
                return group(DB_CATEGORY_TYPE_E.DB_TYPE_ARTIST, scope);
            case DB_TYPE_ARTIST:
            case DB_TYPE_COMPOSER:
                return group(DB_CATEGORY_TYPE_E.DB_TYPE_ALBUM, scope);
            case DB_TYPE_PLAYLIST:
            case DB_TYPE_ALBUM:
            case DB_TYPE_PODCAST:
                return group(DB_CATEGORY_TYPE_E.DB_TYPE_TRACK, scope);
            default:
                throw new IPodException("nothing below " + category);
        }
    }

    /** Groups the tracks into the records of a list of this category, in library order. */
    private static DbList group(DB_CATEGORY_TYPE_E category, List<Track> scope) {
        DbList list = new DbList();
        list.category = category;
        if (DB_CATEGORY_TYPE_E.DB_TYPE_TRACK == category
                || DB_CATEGORY_TYPE_E.DB_TYPE_AUDIOBOOK == category) {
            for (Track t : scope) {
                list.names.add(t.title);
                list.records.add(Collections.singletonList(t));
            }
            return list;
        }
        Map<String, List<Track>> groups = new LinkedHashMap<>();
        for (Track t : scope) {
            List<String> keys;
            switch (category) {
                case DB_TYPE_PLAYLIST:
                    keys = t.playlists;
                    break;
                case DB_TYPE_ARTIST:
                    keys = Collections.singletonList(t.artist);
                    break;
                case DB_TYPE_GENRE:
                    keys = Collections.singletonList(t.genre);
                    break;
                case DB_TYPE_COMPOSER:
                    keys = Collections.singletonList(t.composer);
                    break;
                default:
                    // albums, and podcasts by their name in the album field
                    keys = Collections.singletonList(t.album);
                    break;
            }
            for (String key : keys) {
                List<Track> g = groups.get(key);
                if (null == g) {
                    g = new ArrayList<>();
                    groups.put(key, g);
                }
                g.add(t);
            }
        }
        list.names.addAll(groups.keySet());
        list.records.addAll(groups.values());
        return list;
    }
}
