/*
 * Wraps one IPodSDK handle in int-coded calls that do not throw IPodException, for connection and
 * playback queries, database browsing, track metadata, play controls and audio setup. Most
 * wrappers check the handle for null, call the SDK, print and swallow any IPodException, and
 * return a fallback such as -1, 0, an empty string or null when the handle is missing or the call
 * fails. Switch statements translate SDK enums into IPodSDKAgentConstant codes and back. Besides
 * the handle, the only mutable state is a cached media type. getCurrentTrackTotalTime writes it
 * and getCurrentTrackMediaType reads it, so the second call only reflects the last duration fetch.
 * The play, play-end and play/pause toggle commands first switch the device to USB digital audio
 * mode when it is not already in it.
 */
package com.brarobex.ipodplayer.ipodserver.ipodmodel;

import android.util.Log;

import com.brarobex.ipod.IPodSDK;
import com.brarobex.ipod.IPodSDK.IPodException;

/**
 * Instances are usually obtained through getIPodSDKAgentInstance, but the constructor is public
 * too. Every instance takes its handle from IPodSDK.getInstance() and keeps its own cached media
 * type.
 */
public class IPodSDKAgent {
    /**
     * Log tag shared by every message from this class; most messages also carry an [IPodSDKAgent]
     * prefix to tell them apart from other users of the tag.
     */
    private final String TAG = "[IPod_APP]";
    /**
     * Set once in the constructor; nearly every wrapper tests it for null and returns its fallback
     * value instead of calling the SDK.
     */
    private IPodSDK mIPodSDK = null;
    /**
     * Shared agent created lazily on the first call to getIPodSDKAgentInstance and returned by
     * every later call.
     */
    private static IPodSDKAgent mIPodSDKAgent = null;
    /**
     * Volume that openAudio applies right after audio playback starts; it is passed to the SDK
     * without any scaling.
     */
    private final int MAX_VOLUME = 100;
    /**
     * Media type of the current track as last seen by getCurrentTrackTotalTime. It starts as
     * MEDIA_TYPE_UNKNOWN, which getCurrentTrackMediaType turns into -1 until a duration fetch
     * succeeds.
     */
    private IPodSDK.MEDIA_TYPE mTrackMediaType = IPodSDK.MEDIA_TYPE.MEDIA_TYPE_UNKNOWN;

    /**
     * Only fetches the SDK handle; SDK initialization is left to iPodInit.
     */
    public IPodSDKAgent() {
        mIPodSDK = IPodSDK.getInstance();
    }
    /**
     * Synchronized so that threads racing on the first call share one agent instead of each
     * creating its own.
     */
    public static synchronized IPodSDKAgent getIPodSDKAgentInstance() {
        if (mIPodSDKAgent == null) {
            mIPodSDKAgent = new IPodSDKAgent();
        }
        return mIPodSDKAgent;
    }
    /**
     * Registers the SDK event callback. A failure is only printed, so the caller gets no signal
     * that the registration did not take place.
     */
    public void setEventCallback(IPodSDK.EventCallback eb) {
        Log.i(TAG, "[IPodSDKAgent]setEventCallback enter");
        if (mIPodSDK != null) {
            try {
                mIPodSDK.setEventCallback(eb);
            } catch (IPodException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "[IPodSDKAgent]setEventCallback: mIPodSDK is null");
        }
    }

    // Maps the SDK playback state to the app's play status codes; -1 if unavailable.
    public int getPlayStatus() {
        // Stays -1 in three cases: the handle is null, the SDK throws, or the state falls to the
        // default branch.
        int playStatus = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getPlayStatus: mIPodSDK is null");
        } else {
            try {
                // The SDK returns a status record, and only its ePbStatus field is used here.
                IPodSDK.PLAY_ST_INFO_T state = mIPodSDK.getPlayStatus();
                // Each listed SDK state maps to exactly one constant, covering the seek start and
                // stop states and the track speed states. For example, PB_ST_EX_PAUSE_0X02 yields
                // STATUS_PAUSE, while an unlisted name is only logged.
                switch (state.ePbStatus) {
                    case PB_ST_EX_STOP_0X00:
                        playStatus = IPodSDKAgentConstant.STATUS_STOP;
                        break;
                    case PB_ST_EX_PLAY_0X01:
                        playStatus = IPodSDKAgentConstant.STATUS_PLAY;
                        break;
                    case PB_ST_EX_PAUSE_0X02:
                        playStatus = IPodSDKAgentConstant.STATUS_PAUSE;
                        break;
                    case PB_ST_EX_PF_0X03:
                        playStatus = IPodSDKAgentConstant.STATUS_FF;
                        break;
                    case PB_ST_EX_FR_0X04:
                        playStatus = IPodSDKAgentConstant.STATUS_FR;
                        break;
                    case PB_ST_EX_REWIND_0X05:
                        playStatus = IPodSDKAgentConstant.STATUS_CANCEL_FF_OR_FR;
                        break;
                    case PB_ST_EX_FFW_SEEK_STOP:
                        playStatus = IPodSDKAgentConstant.STATUS_STOP_FF_SEEK;
                        break;
                    case PB_ST_EX_REW_SEEK_STOP:
                        playStatus = IPodSDKAgentConstant.STATUS_STOP_FR_SEEK;
                        break;
                    case PB_ST_EX_FFW_SEEK_START:
                        playStatus = IPodSDKAgentConstant.STATUS_START_FF_SEEK;
                        break;
                    case PB_ST_EX_REW_SEEK_START:
                        playStatus = IPodSDKAgentConstant.STATUS_START_FR_SEEK;
                        break;
                    case PB_ST_EX_TRACK_NORMAL:
                        playStatus = IPodSDKAgentConstant.STATUS_AUDIO_SPEED_NORMAL;
                        break;
                    case PB_ST_EX_TRACK_INCREMENT:
                        playStatus = IPodSDKAgentConstant.STATUS_AUDIO_SPEED_FAST;
                        break;
                    case PB_ST_EX_TRACK_DECREMENT:
                        playStatus = IPodSDKAgentConstant.STATUS_AUDIO_SPEED_SLOW;
                        break;
                    case PB_ST_EX_ERR_0XFF:
                        playStatus = IPodSDKAgentConstant.STATUS_PLAYSTATUS_ERR;
                        break;
                    default:
                        Log.i(TAG, "[IPodSDKAgent]getPlayStatus: nothing, " + state.ePbStatus.name());
                        break;
                }
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return playStatus;
    }

    // Maps the SDK connection state to the app's connect status codes; -1 if unavailable.
    public int getConnectStatus() {
        // As in getPlayStatus, an unlisted SDK state is only logged and the result stays -1, the
        // same value a null handle or an SDK exception gives.
        int connStatus =  -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getConnectStatus: mIPodSDK is null");
        } else {
            try {
                IPodSDK.STATUS_E cs = mIPodSDK.getConnectStatus();
                switch (cs) {
                    case CONNECTING:
                        connStatus = IPodSDKAgentConstant.STATUS_CONNECTING;
                        break;
                    case DISCONNECT:
                        connStatus = IPodSDKAgentConstant.STATUS_DISCONNECT;
                        break;
                    case CONNECTED:
                        connStatus = IPodSDKAgentConstant.STATUS_CONNECTED;
                        break;
                    case CONNECT_FAIL:
                        connStatus = IPodSDKAgentConstant.STATUS_CONNECT_FAIL;
                        break;
                    case BAD_STATUS:
                        connStatus = IPodSDKAgentConstant.STATUS_BAD_STATUS;
                        break;
                    default:
                        Log.i(TAG, "[IPodSDKAgent]getConnectStatus:nothing, " + cs.name());
                        break;
                }
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return connStatus;
    }
    /**
     * Forwards audioIndex to playCurrentSelection. Returns 0 when that call does not throw, and -1
     * when the handle is null or the SDK throws.
     */
    public int setCurrentSelection(int audioIndex) {
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]playCurrentSelection: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playCurrentSelection(audioIndex);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Converts the app category code and asks the SDK to select record u4RecIndex within it. The
     * SDK's own return value is passed back, and -1 means a null handle or an exception. An
     * unknown category code is not rejected: it is converted to the top level.
     */
    public int setTrackListByCategory(int categoryType , int u4RecIndex) {
        Log.i(TAG, "[IPodSDKAgent]setTrackListByCategory enter, index = " + u4RecIndex);
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "selectDBRecord: mIPodSDK is null");
        } else {
            IPodSDK.DB_CATEGORY_TYPE_E u1DbCategory = convertToCategoryType(categoryType);
            try {
                ret = mIPodSDK.selectDBRecord(u1DbCategory, u4RecIndex);
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    // Maps the app's tree category codes (1041..1049, 1060) to SDK database categories.
    private IPodSDK.DB_CATEGORY_TYPE_E convertToCategoryType(int category) {
        Log.i(TAG, "changeToCategoryType enter, category = " + category);
        // Fallback for codes that match no case: an unknown code ends up as the top level, and
        // only the log line shows it.
        IPodSDK.DB_CATEGORY_TYPE_E categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_TOP_LEVEL;
        // This mapping is the inverse of the switch in getCurrentDBCategoryType, so a code read
        // from there converts back to the same SDK category. When adding a category, update both
        // switches together.
        switch (category) {
            case IPodSDKAgentConstant.TOP_LEVEL:
                categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_TOP_LEVEL;
                break;
            case IPodSDKAgentConstant.PLAYLIST:
                categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_PLAYLIST;
                break;
            case IPodSDKAgentConstant.ARTIST:
                categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_ARTIST;
                break;
            case IPodSDKAgentConstant.ALBUM:
                categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_ALBUM;
                break;
            case IPodSDKAgentConstant.GENRE:
                categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_GENRE;
                break;
            case IPodSDKAgentConstant.COMPOSER:
                categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_COMPOSER;
                break;
            case IPodSDKAgentConstant.AUDIOBOOK:
                categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_AUDIOBOOK;
                break;
            case IPodSDKAgentConstant.PODCAST:
                categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_PODCAST;
                break;
            case IPodSDKAgentConstant.TRACK:
                categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_TRACK;
                break;
            case IPodSDKAgentConstant.MUSICRADIO:
                categoryType = IPodSDK.DB_CATEGORY_TYPE_E.DB_TYPE_ITUNES_RADIO;
                break;
            default:
            Log.i(TAG, "[IPodSDKAgent]convertToCategoryType: do nothing");
            break;
        }

        Log.i(TAG, "[IPodSDKAgent]convertToCategoryType: CategoryType = " + categoryType.name());
        return categoryType;
    }
    /**
     * Fetches u4RecCnt records starting at u4StartRecIdx in the category, after converting it with
     * convertToCategoryType. Returns null for a null handle or an SDK exception, otherwise the
     * array the SDK hands back.
     */
    public IPodSDK.DB_RECITEM_T[] retrieveSelectDBRecords(int category,int u4StartRecIdx,int u4RecCnt) {
        Log.i(TAG, "retrieveSelectDBRecords enter, startindex = " + u4StartRecIdx + ", count = " + u4RecCnt);
        IPodSDK.DB_RECITEM_T[] data = null;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]retrieveSelectDBRecords: mIPodSDK is null");
        } else {
            try {
                data = mIPodSDK.retrieveSelectDBRecords(convertToCategoryType(category),u4StartRecIdx, u4RecCnt);
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
    /**
     * The switch has no default branch, unlike getRepeatSetting, so an SDK mode that is not listed
     * leaves -1 without its own log line. The closing log still prints the -1.
     */
    public int getShuffleSetting() {
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "getShuffleSetting: mIPodSDK is null");
        } else {
            try {
                IPodSDK.SHUFFLE_MODE sm = mIPodSDK.getShuffleSetting();
                switch (sm) {
                    case SHUFFLE_OFF:
                        ret = IPodSDKAgentConstant.ShuffleMode.SHUFFLE_OFF;
                        break;
                    case  SHUFFLE_TRACK:
                        ret = IPodSDKAgentConstant.ShuffleMode.SHUFFLE_TRACK;
                        break;
                    case  SHUFFLE_ALBUM:
                        ret = IPodSDKAgentConstant.ShuffleMode.SHUFFLE_ALBUM;
                        break;
                    case  UNKNOW_SHUFFLE_MODE:
                        ret = IPodSDKAgentConstant.ShuffleMode.UNKNOW_SHUFFLE_MODE;
                        break;
                }
            } catch (IPodException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "[IPodSDKAgent]getShuffleSetting: shuffle mode = " + ret);
        }
        return ret;
    }
    /**
     * Returns a RepeatMode constant, or -1 for a null handle, an SDK exception or an unlisted
     * mode. The result is logged only when the handle exists.
     */
    public int getRepeatSetting() {
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "getRepeatSetting: mIPodSDK is null");
        } else {
            try {
                IPodSDK.REPEAT_MODE rm = mIPodSDK.getRepeatSetting();
                switch (rm) {
                    case REPEAT_OFF:
                        ret = IPodSDKAgentConstant.RepeatMode.REPEAT_OFF;
                        break;
                    case  REPEAT_ONETRACK:
                        ret = IPodSDKAgentConstant.RepeatMode.REPEAT_ONETRACK;
                        break;
                    case  REPEAT_ALLTRACKS:
                        ret = IPodSDKAgentConstant.RepeatMode.REPEAT_ALLTRACKS;
                        break;
                    case  UNKNOW_REPEAT_MODE:
                        ret = IPodSDKAgentConstant.RepeatMode.UNKNOW_REPEAT_MODE;
                        break;
                    default:
                        Log.i(TAG, "[IPodSDKAgent]getRepeatSetting:nothing, " + rm.name());
                        break;
                }
            } catch (IPodException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "[IPodSDKAgent]getRepeatSetting: repeat mode = " + ret);
        }
        return ret;
    }
    /**
     * Starts at 0 rather than -1, so a null handle or an exception reads the same as a reported
     * index of 0.
     */
    public int getCurrentPlayingTrackIndex() {
        int ret = 0;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentPlayingTrackIndex: mIPodSDK is null");
        } else {
            try {
                ret = mIPodSDK.getCurPlayingTrackIdx();
            } catch (IPodException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "[IPodSDKAgent]getCurrentPlayingTrackIndex: index = " + ret);
        }
        return ret;
    }
    /**
     * Returns an empty string when the handle is null or the SDK throws, otherwise the SDK's title
     * as is. The artist, album and genre getters below follow the same pattern.
     */
    public String getCurrentTrackTitle() {
        String  title = "";
        Log.i(TAG, "[IPodSDKAgent]getCurrentTrackTitle enter");
        if (mIPodSDK == null) {
            Log.i(TAG, "getCurrentTrackTitle: mIPodSDK is null");
        } else {
            try {
                title = mIPodSDK.getCurTrackTitle();
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return title;
    }
    /**
     * Same fallback as the title: an empty string on a null handle or an exception.
     */
    public String getCurrentTrackArtist() {
        String  artist = "";
        Log.i(TAG, "[IPodSDKAgent]getCurrentTrackArtist enter");
        if (mIPodSDK == null) {
            Log.i(TAG, "getCurrentTrackArtist: mIPodSDK is null");
        } else {
            try {
                artist = mIPodSDK.getCurTrackArtist();
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return artist;
    }
    /**
     * Same fallback as the title: an empty string on a null handle or an exception.
     */
    public String getCurrentTrackAlbum() {
        String  album = "";
        Log.i(TAG, "[IPodSDKAgent]getCurrentTrackAlbum enter");
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentTrackAlbum: mIPodSDK is null");
        } else {
            try {
                album = mIPodSDK.getCurTrackAlbum();
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return album;
    }
    /**
     * Same fallback as the title: an empty string on a null handle or an exception.
     */
    public String getCurrentTrackGenre() {
        String  genre = "";
        Log.i(TAG, "[IPodSDKAgent]getCurrentTrackGenre enter");
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentTrackGenre: mIPodSDK is null");
        } else {
            try {
                genre = mIPodSDK.getCurTrackGenre();
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return genre;
    }

    /**
     * Always builds an ArtworkImage, even when nothing was fetched. In that case the data passed
     * in is null and the type is -1, because the handle was missing or the SDK threw.
     */
    public ArtworkImage getCurrentTrackImageInfo() {
        int type = -1;
        IPodSDK.ARTWORK_DATA_T artWorkData = null;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentTrackArtWorkData: mIPodSDK is null");
        } else {
            try {
                artWorkData = mIPodSDK.getCurTrackArtWorkData();
                // Only bitmap (0) and JPEG (1) get codes. Any other artwork type keeps -1, the
                // same code a failed fetch produces.
                if (IPodSDK.ARTWORK_TYPE_E.TYPE_BITMAP == artWorkData.type) {
                    type = 0;
                } else if (IPodSDK.ARTWORK_TYPE_E.TYPE_JPEG == artWorkData.type) {
                    type = 1;
                }
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        ArtworkImage ai = new ArtworkImage(artWorkData, type);
        Log.i(TAG, "[IPodSDKAgent]getCurrentTrackArtWorkData: artwork type = " + type);
        return ai;
    }
    /**
     * Returns the count from getNumPlayingTracks, or 0 on a null handle or an exception, which is
     * the same value an empty list gives.
     */
    public int getTrackTotalNums() {
        int ret = 0;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentPlayingTrackIndex: mIPodSDK is null");
        } else {
            try {
                ret = mIPodSDK.getNumPlayingTracks();
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Steps back through backToPrevDB. Errors are only printed, so the caller cannot tell whether
     * the step happened.
     */
    public void backToPreDB() {
        Log.i(TAG, "[IPodSDKAgent]backToPreDB enter");
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]backToPreDB: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.backToPrevDB();
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Defaults to TOP_LEVEL both for a null handle and for any SDK category that is not listed, so
     * a failure looks the same as being at the top level. getCurDBCategory is called outside any
     * try block, so any exception it raises reaches the caller.
     */
    public int getCurrentDBCategoryType() {
        int currentDBCategory = IPodSDKAgentConstant.TOP_LEVEL;
        Log.i(TAG, "[IPodSDKAgent]getCurrentDBCategory enter");
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentDBCategory: mIPodSDK is null");
        } else {
            IPodSDK.DB_CATEGORY_TYPE_E dbCategory = mIPodSDK.getCurDBCategory();
            switch (dbCategory) {
                case DB_TYPE_TOP_LEVEL:
                    currentDBCategory = IPodSDKAgentConstant.TOP_LEVEL;
                    break;
                case DB_TYPE_PLAYLIST:
                    currentDBCategory = IPodSDKAgentConstant.PLAYLIST;
                    break;
                case DB_TYPE_ARTIST:
                    currentDBCategory = IPodSDKAgentConstant.ARTIST;
                    break;
                case DB_TYPE_ALBUM:
                    currentDBCategory = IPodSDKAgentConstant.ALBUM;
                    break;
                case DB_TYPE_GENRE:
                    currentDBCategory = IPodSDKAgentConstant.GENRE;
                    break;
                case DB_TYPE_TRACK:
                    currentDBCategory = IPodSDKAgentConstant.TRACK;
                    break;
                case DB_TYPE_COMPOSER:
                    currentDBCategory = IPodSDKAgentConstant.COMPOSER;
                    break;
                case DB_TYPE_AUDIOBOOK:
                    currentDBCategory = IPodSDKAgentConstant.AUDIOBOOK;
                    break;
                case DB_TYPE_PODCAST:
                    currentDBCategory = IPodSDKAgentConstant.PODCAST;
                    break;
                case DB_TYPE_ITUNES_RADIO:
                    currentDBCategory = IPodSDKAgentConstant.MUSICRADIO;
                    break;
                default:
                    Log.i(TAG, "[IPodSDKAgent]getCurrentDBCategory: nothing, " + dbCategory.name());
                    break;
            }
            Log.i(TAG, "[IPodSDKAgent]getCurrentDBCategory:" + dbCategory.name() + ", type = " + currentDBCategory);
        }

        return currentDBCategory;
    }
    /**
     * Passes time straight to the SDK with no range check on this side.
     */
    public void seek(int time) {
        Log.i(TAG, "[IPodSDKAgent]seek enter, time = " + time);
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]seek: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.seek(time);
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the SDK's duration for the current track, or -1 on a null handle or an exception.
     * getCurrentTrackTotalTime reads a duration through a different SDK call and falls back to 0
     * instead.
     */
    public int getCurrentTrackDuration() {
        Log.i(TAG, "[IPodSDKAgent]getCurrentTrackDuration enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentTrackDuration: mIPodSDK is null");
        } else {
            try {
                ret = mIPodSDK.getCurTrackDuration();
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Reads the playback offset of the current track through getCurTrackOffset; -1 on a null
     * handle or an exception.
     */
    public int getTrackCurrentTime() {
        Log.i(TAG, "[IPodSDKAgent]getCurrentTrackOffset enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentTrackOffset(): mIPodSDK is null");
        } else {
            try {
                ret = mIPodSDK.getCurTrackOffset();
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Forwards volume without clamping it; openAudio calls this with MAX_VOLUME.
     */
    public void setVolume(int volume) {
        Log.i(TAG, "[IPodSDKAgent]setVolume enter, volume = " + volume);
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]setVolume: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.setVolume(volume);
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the SDK's combined duration and type record itself, or null on failure. Unlike
     * getCurrentTrackTotalTime, it does not refresh mTrackMediaType.
     */
    public IPodSDK.DURATION_MEDIA_TYPE getCurrentPlayingTrackDurationType() {
        IPodSDK.DURATION_MEDIA_TYPE mediaType = null;
        Log.i(TAG, "[IPodSDKAgent]getCurrentPlayingTrackDurationType enter");
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentPlayingTrackDurationType: mIPodSDK is null");
        } else {
            try {
                mediaType = mIPodSDK.getCurPlayingTrackDurationType();
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return mediaType;
    }
    /**
     * The only writer of the cached media type; its single caller is getCurrentTrackTotalTime.
     */
    private void setTrackMediaType(IPodSDK.MEDIA_TYPE mediaType) {
        Log.i(TAG, "[IPodSDKAgent]setTrackMediaType: mediaType = " + mediaType.name());
        mTrackMediaType = mediaType;
    }
    /**
     * The only reader of the cached media type; its single caller is getCurrentTrackMediaType.
     */
    private IPodSDK.MEDIA_TYPE getTrackMediaType() {
        Log.i(TAG, "[IPodSDKAgent]getTrackMediaType:" + mTrackMediaType.name());
        return mTrackMediaType;
    }
    // Uses the media type cached by getCurrentTrackTotalTime().
    public int getCurrentTrackMediaType() {
        // -1 when the handle is null or the cached type is not one of the four listed. For
        // example, before any getCurrentTrackTotalTime call the cache holds MEDIA_TYPE_UNKNOWN,
        // which lands in default and leaves -1. The null check runs even though reading the cache
        // does not touch the SDK.
        int mediaType = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentTrackMediaType: mIPodSDK is null");
        } else {
            IPodSDK.MEDIA_TYPE trackType = getTrackMediaType();
            switch (trackType) {
                case MEDIA_TYPE_MUSIC:
                    mediaType = IPodSDKAgentConstant.TRACK_TYPE_MUSIC;
                    break;
                case MEDIA_TYPE_PODCAST:
                    mediaType = IPodSDKAgentConstant.MEDIA_TYPE_PODCAST;
                    break;
                case MEDIA_TYPE_AUDIOBOOK:
                    mediaType = IPodSDKAgentConstant.MEDIA_TYPE_AUDIOBOOK;
                    break;
                case MEDIA_TYPE_ITUNESU:
                    mediaType = IPodSDKAgentConstant.MEDIA_TYPE_ITUNESU;
                    break;
                default:
                Log.i(TAG, "[IPodSDKAgent]getCurrentTrackMediaType: do nothing, " + trackType.name());
                    break;
            }
            Log.i(TAG, "[IPodSDKAgent]getCurrentTrackMediaType: MediaType = " + mediaType);
        }
        return mediaType;
    }
    /**
     * Fetches the duration record once and uses it twice: its duration becomes the return value,
     * and its type refreshes the cache read by getCurrentTrackMediaType. On a null handle or an
     * exception it returns 0 and the cache keeps its previous value.
     */
    public int getCurrentTrackTotalTime() {
        int totalTime = 0;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getCurrentTrackTotalTime: mIPodSDK is null");
        } else {
            try {
                IPodSDK.DURATION_MEDIA_TYPE trackDurationType = mIPodSDK.getCurPlayingTrackDurationType();
                totalTime = trackDurationType.duration;
                setTrackMediaType(trackDurationType.type);
            } catch (IPodException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "[IPodSDKAgent]getCurrentTrackTotalTime: totalTime = " + totalTime);
        }
        return totalTime;
    }
    /**
     * Sends one play-control code and returns 0 if the SDK call did not throw, or -1 for a null
     * handle or an exception. The play, pause and play/pause helpers below all route through here.
     */
    public int switchPausePlayControl(IPodSDK.PLAY_CONTROL_CODE_E cmd) {
        Log.i(TAG, "[IPodSDKAgent]pbc cmd = " + cmd);
        int ret = -1;
        if (mIPodSDK != null) {
            try {
                mIPodSDK.playControl(cmd);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "[IPodSDKAgent]switchPausePlayControl: mIPodSDK is null");
        }
        return ret;
    }
    /**
     * First switches to USB digital audio when getUsbDigitalAudioMode reports anything but 1,
     * including 0 from a failed query, and then sends PLAY_CTRL_PLAY. The result of the mode
     * change is not checked, so the play command is sent even if the switch failed.
     */
    public int startPlayControl() {
        Log.i(TAG, "[IPodSDKAgent]startPlayControl enter...");
        if (1 != getUsbDigitalAudioMode()) {
            setUsbDigitalAudioMode(1);
        }
        int ret = switchPausePlayControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_PLAY);
        return ret;
    }
    /**
     * Runs the same mode check as startPlayControl, then sends PLAY_CTRL_PLAY_END.
     */
    public int endPlayControl() {
        Log.i(TAG, "[IPodSDKAgent]endPlayControl enter...");
        if (1 != getUsbDigitalAudioMode()) {
            setUsbDigitalAudioMode(1);
        }
        int ret = switchPausePlayControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_PLAY_END);
        return ret;
    }
    /**
     * Pause start and pause end skip the USB digital audio check and send their codes directly.
     */
    public int startPauseControl() {
        Log.i(TAG, "[IPodSDKAgent]startPauseControl enter...");
        int ret = switchPausePlayControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_PAUSE);
        return ret;
    }
    public int endPauseControl() {
        Log.i(TAG, "[IPodSDKAgent]endPauseControl enter...");
        int ret = switchPausePlayControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_PAUSE_END);
        return ret;
    }
    /**
     * Runs the same mode check as startPlayControl before sending the play/pause toggle code.
     */
    public int startSwitchPlayPauseControl() {
        Log.i(TAG, "[IPodSDKAgent]startSwitchPlayPauseControl enter...");
        if (1 != getUsbDigitalAudioMode()) {
            setUsbDigitalAudioMode(1);
        }
        int ret = switchPausePlayControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_PLAY_PAUSE);
        return ret;
    }
    /**
     * Like pause, the toggle's end code is sent without the USB digital audio check.
     */
    public int endSwitchPlayPauseControl() {
        Log.i(TAG, "[IPodSDKAgent]endSwitchPlayPauseControl enter...");
        int ret = switchPausePlayControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_PLAY_PAUSE_END);
        return ret;
    }
    /**
     * Next, previous and their end codes call playControl directly instead of
     * switchPausePlayControl, but they keep the same contract: 0 when the call does not throw, -1
     * otherwise.
     */
    public int moveNext() {
        Log.i(TAG, "[IPodSDKAgent]moveNext enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]moveNext: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_NEXT);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    public int movePrevious() {
        Log.i(TAG, "[IPodSDKAgent]movePrevious enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]movePrevious: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_PRE);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Sends PLAY_CTRL_PRE_END, the end code that matches movePrevious's PLAY_CTRL_PRE.
     */
    public int endPrve() {
        Log.i(TAG, "[IPodSDKAgent]endPrve enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]endPrve: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_PRE_END);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Sends PLAY_CTRL_NEXT_END, the end code that matches moveNext's PLAY_CTRL_NEXT.
     */
    public int endNext() {
        Log.i(TAG, "[IPodSDKAgent]endNext enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]endNext: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_NEXT_END);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * The speed controls send the track increment, decrement and normal codes. getPlayStatus maps
     * the matching playback states to the AUDIO_SPEED constants.
     */
    public int speedUp() {
        Log.i(TAG, "[IPodSDKAgent]SpeedUp enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]SpeedUp: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_TRACK_INCREMENT);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    public int slowDown() {
        Log.i(TAG, "[IPodSDKAgent]slowDown enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]slowDown: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_TRACK_DECREMENT);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    public int recoveryNormalSpeed() {
        Log.i(TAG, "[IPodSDKAgent]recoveryNormalSpeed enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]recoveryNormalSpeed: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_TRACK_NORMAL);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Shuffle and repeat each have a start code and an end code, and all four return 0 or -1 like
     * the other controls.
     */
    public int doShuffle() {
        Log.i(TAG, "[IPodSDKAgent]doShuffle enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]doShuffle: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_SHUFFLE);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    public int endShuffleCtrl() {
        Log.i(TAG, "[IPodSDKAgent]endShuffleCtrl enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]endShuffleCtrl: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_SHUFFLE_END);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    public int endRepeatCtrl() {
        Log.i(TAG, "[IPodSDKAgent]endRepeatCtrl enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]endRepeatCtrl: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_REPEAT_END);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    public int doRepeat() {
        Log.i(TAG, "[IPodSDKAgent]doRepeat enter");
        int ret = -1;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]doShuffle: mIPodSDK is null");
        } else {
            try {
                mIPodSDK.playControl(IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_REPEAT);
                ret = 0;
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * With isQB true the SDK's init(boolean) is called, otherwise the no-argument init(). The
     * boolean result is logged and returned unchanged. These lifecycle wrappers neither check the
     * handle for null nor catch exceptions.
     */
    public boolean iPodInit(boolean isQB) {
        boolean isOk;
        if (isQB) {
            isOk = mIPodSDK.init(isQB);
        } else {
            isOk = mIPodSDK.init();
        }
        Log.i(TAG, "[IPodSDKAgent]iPodInit: isQB = " + isQB + ", isOk = " + isOk);
        return isOk;
    }
    /**
     * Passes isQB to deinit in both cases, unlike iPodInit, which uses the flagged overload only
     * when isQB is true.
     */
    public boolean iPodDeinit(boolean isQB) {
        boolean isOk = mIPodSDK.deinit(isQB);
        Log.i(TAG, "[IPodSDKAgent]iPodDeinit: isQB = " + isQB + ", isOk = " + isOk);
        return isOk;
    }
    /**
     * Stops audio through stopPlayAudio and returns its result as is.
     */
    public boolean closeAudio() {
        boolean isOk = mIPodSDK.stopPlayAudio();
        Log.i(TAG, "[IPodSDKAgent]closeAudio: isOk = " + isOk);
        return isOk;
    }
    /**
     * Sets the volume to MAX_VOLUME right after starting audio, whether or not startPlayAudio
     * reported success. setVolume swallows its own errors, so only the start result reaches the
     * caller.
     */
    public boolean openAudio() {
        boolean isOk = mIPodSDK.startPlayAudio();
        setVolume(MAX_VOLUME);
        Log.i(TAG, "[IPodSDKAgent]openAudio: isOk = " + isOk);
        return isOk;
    }
    // Returns 1 for USB digital audio, 2 for no USB digital audio, 0 otherwise.
    private int getUsbDigitalAudioMode() {
        // 0 covers a null handle, an SDK exception and any mode outside the two listed, such as
        // UNKNOWN_MODE.
        int usbMode = 0;
        if (mIPodSDK == null) {
            Log.i(TAG, "[IPodSDKAgent]getUsbDigitalAudioMode: mIPodSDK is null");
        } else {
            try {
                IPodSDK.IPOD_USB_AUDIO_MODE_E mode = mIPodSDK.getUsbDigitalAudioMode();
                switch (mode) {
                    case USB_DIGITAL_AUDIO_MODE:
                        usbMode = 1;
                        break;
                    case NO_USB_DIGITAL_AUDIO_MODE:
                        usbMode = 2;
                        break;
                    default:
                        Log.i(TAG, "[IPodSDKAgent]getUsbDigitalAudioMode:nothing, " + mode.name());
                        break;
                }
            } catch (IPodException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "[IPodSDKAgent]getUsbDigitalAudioMode: usb mode = " + usbMode);
        }
        return usbMode;
    }
    /**
     * Converts the int back to the SDK enum and returns true only when the SDK call returns true;
     * a null handle or an exception gives false. The outcome is logged, but the play helpers
     * ignore it.
     */
    private boolean setUsbDigitalAudioMode(int mode) {
        boolean isOk = false;
        if (mIPodSDK != null) {
            IPodSDK.IPOD_USB_AUDIO_MODE_E usbMode = convertToUsbDigitalAudioMode(mode);
            try {
                if (mIPodSDK.setUsbDigitalAudioMode(usbMode)) {
                    isOk = true;
                }
            } catch (IPodException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "[IPodSDKAgent]setUsbDigitalAudioMode:mode = " + mode + ", isOK = " + isOk);
        return isOk;
    }
    /**
     * Inverse of getUsbDigitalAudioMode's numbering: 1 becomes USB_DIGITAL_AUDIO_MODE and 2
     * becomes NO_USB_DIGITAL_AUDIO_MODE. Anything else, including 0, becomes UNKNOWN_MODE, which
     * setUsbDigitalAudioMode still passes to the SDK.
     */
    private IPodSDK.IPOD_USB_AUDIO_MODE_E convertToUsbDigitalAudioMode(int mode) {
        IPodSDK.IPOD_USB_AUDIO_MODE_E usbMode = IPodSDK.IPOD_USB_AUDIO_MODE_E.UNKNOWN_MODE;
        switch (mode) {
            case 1:
                usbMode = IPodSDK.IPOD_USB_AUDIO_MODE_E.USB_DIGITAL_AUDIO_MODE;
                break;
            case 2:
                usbMode = IPodSDK.IPOD_USB_AUDIO_MODE_E.NO_USB_DIGITAL_AUDIO_MODE;
                break;
            default:
                usbMode = IPodSDK.IPOD_USB_AUDIO_MODE_E.UNKNOWN_MODE;
                Log.i(TAG, "[IPodSDKAgent]convertToUsbDigitalAudioMode: default, do nothing");
                break;
        }
        Log.i(TAG, "convertToUsbDigitalAudioMode enter, usb mode = " + usbMode.name() + "(" + mode + ")");
        return usbMode;
    }

}
