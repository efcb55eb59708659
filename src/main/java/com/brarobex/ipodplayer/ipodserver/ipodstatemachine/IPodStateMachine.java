/*
 * Tracks an iPod accessory's connection and playback with an Android hierarchical StateMachine and
 * passes what it learns on to UI handlers. Playback commands (PBC_*) and device events (ACK_* and
 * others) arrive as machine messages. The Disconnected, Connecting and Connected roots follow the
 * link. The Play, Pause, Stop, fast-forward, fast-rewind and quick-boot states are children of
 * DefaultState, which carries out commands and forwards events for any child that passes a message
 * up. State names go to one handler and bundled detail messages to another. Artwork fetching and
 * track-list selection run on a separate worker looper, which posts its results back to the
 * machine.
 */
package com.brarobex.ipodplayer.ipodserver.ipodstatemachine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.android.internal.util.State;
import com.android.internal.util.StateMachine;
import com.brarobex.ipod.IPodSDK;
import com.brarobex.ipodplayer.ipodaidl.ArtworkImageInfo;
import com.brarobex.ipodplayer.ipodaidl.ID3TextInfo;
import com.brarobex.ipodplayer.ipodaidl.IndexChangeInfo;
import com.brarobex.ipodplayer.ipodserver.ipodmodel.IPodSDKAgent;
import com.brarobex.ipodplayer.ipodserver.ipodmodel.IPodSDKAgentConstant;
import com.brarobex.ipodplayer.ipodserver.ipodpresent.IPodEventConstant;
import com.brarobex.ipodplayer.ipodserver.service.MessageConstant;

/**
 * Built only through make, so construction and start always happen together; every State callback
 * runs on the machine's own handler thread, while the public getters run on the caller's thread.
 */
public class IPodStateMachine extends StateMachine {

    private final String TAG = "[IPod_APP]";
    private final boolean DEBUG_PROGRESS = false;

    private final int CMD_FAIL = -1;
    private final int CMD_OK = 0;

    private final int RESULT_OK = 0;
    private final int RESULT_FAIL = -1;

    private final int UNKNOW = -1;

    private final int INVALID_INDEX = -1;

    /**
     * Starts true and is set true again on each entry to Connected. It makes the first INITIAL_UI
     * query fresh track info and artwork; later INITIAL_UI messages reuse the cached total time
     * and image.
     */
    private boolean mFirstInitialUI = true;

    /**
     * Delay in milliseconds before the worker fetches artwork on the first INITIAL_UI;
     * ACK_ARTWORK_DONE asks with GET_IMG_IMMEDIATELY, so it uses no delay.
     */
    private final int DELAY_GET_IMG_TIME = 200;
    private final int GET_IMG_IMMEDIATELY = 0;

    /**
     * What-code of the timeout that Connecting sends to itself, delivered CONNECTING_TIME_OUT (40
     * 000 ms) after entry unless a leaving path removes it first.
     */
    private final int MSG_TIME_OUT = 0x3000;
    private final long CMD_TIME_OUT = 1000 * 4;  // 4 seconds
    private final long CONNECTING_TIME_OUT = 1000 * 40; // 40 seconds

    /**
     * Volume that openAudio applies again when audio is already open, instead of reopening it.
     */
    private final int MAX_VOLUME = 100;

    /**
     * Local copies of the agent's audio-open and init status. Each is changed only when the agent
     * call reports success, so a failed open or init is attempted again on the next request.
     */
    private boolean mIsOpenAudio = false;
    private boolean mIsInit = false;

    /**
     * Bundle keys under which the detail messages carry their Parcelable payloads.
     */
    private final String TRACK_INFOMATION = "trackInfo";
    private final String ID3TEXT_INFOMATION = "id3TextInfo";
    private final String ID3_ARTWORKIMAGE = "id3ArtworkImage";

    /**
     * One instance per state, created in addStates before initIPodState refers to them.
     */
    private DefaultState mDefaultState = null;
    private Disconnected mDisconnected = null;
    private Connecting mConnecting = null;
    private Connected mConnected = null;
    private PlayState mPlayState = null;
    private PauseState mPauseState = null;
    private StopState mStopState = null;
    private FastForwardState mFastForwardState = null;
    private FastRewindState mFastRewindState = null;
    private QuickBootState mQuickBootState = null;

    private Handler mIPodStateHandler = null;
    private Handler mIPodDetailInfoHandler = null;

    /**
     * Most recently exited playback state, set only from the exit methods of the six DefaultState
     * children. It starts as a separate StopState that is never added to the machine, so only its
     * name is read until a real exit replaces it. It is never null, because
     * setPreviousPlaybackState is only ever passed this.
     */
    private State mPreviousPlaybackState = new StopState();

    private IPodSDKAgent mIPodSDKAgent = IPodSDKAgent.getIPodSDKAgentInstance();

    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Status to resume after quick boot. QuickBootState.enter writes it. PlayState,
     * FastForwardState and FastRewindState reset it to STOP on entry, as do Connected and
     * Disconnected.
     */
    private int mPlaybackStateBeforeQB = IPodSDKAgentConstant.STATUS_STOP;

    /**
     * Artwork cached by getTrackArtworkImage on the worker thread and read by sendID3ArtworkImage
     * on the machine thread; Disconnected clears it.
     */
    private ArtworkImageInfo mLocalArtworkImage = null;
    /**
     * Total time cached by sendIndexChangeMessage and reused by sendLocalTrackInfo, so later
     * INITIAL_UI replies skip that agent query.
     */
    private int mLocalTotalTime = 0;

    /**
     * Worker-thread handler; stays null until setHandlerThreadLooper is called.
     */
    private Handler mImageAndTrackListHandler = null;

    /**
     * The PowerManager is looked up only when a context is given; without it acquireWakeLock
     * returns false. addStates must run before initIPodState, because setInitialState needs states
     * that are already registered.
     */
    private IPodStateMachine(String name, Context context) {
        super(name);
        if (null == mPowerManager && null != context) {
            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        addStates();
        initIPodState();
    }

    public static IPodStateMachine make(String name, Context context) {
        IPodStateMachine ipodSM = new IPodStateMachine(name, context);
        ipodSM.start();
        return ipodSM;
    }

    /**
     * quit is processed through the machine's queue after pending messages, so states may still
     * handle earlier messages; the wake lock is released at once on the calling thread.
     */
    public void stopIPodStateMachine() {
        Log.i(TAG, "[IPodStateMachine]stop IPodStateMachine enter");
        super.quit();
        releaseWakeLock();
    }

    /**
     * Chooses the initial state from the agent's live connect status: CONNECTING starts in
     * Connecting, CONNECTED in Connected (which then moves straight on to a playback state), and
     * any other status or a missing agent starts in Disconnected.
     */
    private void initIPodState() {
        if (null != mIPodSDKAgent) {
            int cs = mIPodSDKAgent.getConnectStatus();
            Log.i(TAG, "[IPodStateMachine]initIPodState: connect status = " + cs);
            if (IPodSDKAgentConstant.STATUS_CONNECTING == cs) {
                setInitialState(mConnecting);
            } else if (IPodSDKAgentConstant.STATUS_CONNECTED == cs) {
                setInitialState(mConnected);
            } else {
                setInitialState(mDisconnected);
            }

        } else {
            setInitialState(mDisconnected);
        }

    }

    /**
     * Only the six playback states have DefaultState as parent. Disconnected, Connecting and
     * Connected are separate roots whose handlers always return true, so nothing reaches
     * DefaultState from them. As a result, PBC commands are carried out only while a playback
     * child passes them up.
     */
    private void addStates() {
        mDefaultState = new DefaultState();
        mDisconnected = new Disconnected();
        mConnecting = new Connecting();
        mConnected = new Connected();
        mPlayState = new PlayState();
        mPauseState = new PauseState();
        mStopState = new StopState();
        mFastForwardState = new FastForwardState();
        mFastRewindState = new FastRewindState();
        mQuickBootState = new QuickBootState();

        addState(mDefaultState);
            addState(mDisconnected);
            addState(mConnecting);
            addState(mConnected);
                addState(mPauseState, mDefaultState);
                addState(mPlayState, mDefaultState);
                addState(mStopState, mDefaultState);
                addState(mFastForwardState, mDefaultState);
                addState(mFastRewindState, mDefaultState);
                addState(mQuickBootState, mDefaultState);
    }

    private void setPreviousPlaybackState(State state) {
        if (null != state) {
            Log.i(TAG, "[IPodStateMachine]setPreviousPlaybackState: state = " + state.getName());
        }
        mPreviousPlaybackState = state;
    }

    private State getPreviousPlaybackState() {
        if (null != mPreviousPlaybackState) {
            Log.i(TAG, "[IPodStateMachine]getPreviousPlaybackState = "
                    + mPreviousPlaybackState.getName());
        }
        return mPreviousPlaybackState;
    }

    /**
     * Maps the last exited playback state to an agent status by comparing names; State.getName
     * gives the inner class name, such as "PauseState". StopState, FastForwardState,
     * FastRewindState and any other name all give STATUS_STOP.
     */
    private int getPreviousPlaybackStatus() {
        String stateName = getPreviousPlaybackState().getName();
        int previousState = IPodSDKAgentConstant.STATUS_STOP;
        switch (stateName) {
            case "StopState":
                Log.i(TAG, "[IPodStateMachine]getPreviousPlaybackStatus: do nothing");
                break;
            case "PlayState":
                previousState = IPodSDKAgentConstant.STATUS_PLAY;
                break;
            case "PauseState":
                previousState = IPodSDKAgentConstant.STATUS_PAUSE;
                break;
            case "QuickBootState":
                previousState = IPodSDKAgentConstant.STATUS_QB;
                break;
            default:
                Log.i(TAG, "[IPodStateMachine]getPreviousPlaybackStatus: do nothing");
                break;
        }

        Log.i(TAG, "[IPodStateMachine]getPreviousPlaybackStatus = " + stateName
                + ", pbs = " + previousState);

        return previousState;
    }

    private void setPlaybackStatusBeforeQB(int playbackStatus) {
        Log.i(TAG, "[IPodStateMachine]setPlaybackStatusBeforeQB = " + playbackStatus);
        mPlaybackStateBeforeQB = playbackStatus;
    }

    public int getPlaybackStatusBeforeQB() {
        Log.i(TAG, "[IPodStateMachine]getPlaybackStatusBeforeQB = " + mPlaybackStateBeforeQB);
        return mPlaybackStateBeforeQB;
    }

    /**
     * Removes every pending message and callback from the machine's handler, for example queued
     * PBC commands or the Connecting timeout. QuickBootState and Disconnected call it on entry to
     * drop work queued before them.
     */
    private void clearMessageQueue() {
        Log.i(TAG, "[IPodStateMachine]clear Queue enter");
        Handler smHandler = super.getHandler();
        if (null != smHandler) {
            smHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Each getter from here on asks the agent directly and falls back to a default when there is
     * no agent: STATUS_DISCONNECT here, CMD_FAIL (-1) for play status, the UNKNOW constants for
     * modes and types, and 0 for times, index and count.
     */
    public int getConnectStatus() {
        int cs = IPodSDKAgentConstant.STATUS_DISCONNECT;

        if (null != mIPodSDKAgent) {
            cs = mIPodSDKAgent.getConnectStatus();
        } else {
            Log.w(TAG, "[IPodStateMachine]getConnectStatus: IPodSdk instance is null");
        }
        Log.i(TAG, "[IPodStateMachine]getConnectStatus, cs = " + cs);
        return cs;
    }

    public int getPlayStatus() {
        int status = CMD_FAIL;
        if (null != mIPodSDKAgent) {
            status = mIPodSDKAgent.getPlayStatus();
        } else {
            Log.w(TAG, "[IPodStateMachine]getPlayStatus: IPodSdk instance is null");
        }
        Log.i(TAG, "[IPodStateMachine]getPlayStatus, pb = " + status);
        return status;
    }

    public int getShuffleMode() {
        int mode = IPodSDKAgentConstant.ShuffleMode.UNKNOW_SHUFFLE_MODE;
        if (null != mIPodSDKAgent) {
            mode = mIPodSDKAgent.getShuffleSetting();
        } else {
            Log.w(TAG, "[IPodStateMachine]getShuffleMode: IPodSdk instance is null");
        }
        Log.i(TAG, "[IPodStateMachine]getShuffleMode, mode = " + mode);
        return mode;
    }

    public int getRepeatMode() {
        int mode = IPodSDKAgentConstant.RepeatMode.UNKNOW_REPEAT_MODE;
        if (null != mIPodSDKAgent) {
            mode = mIPodSDKAgent.getRepeatSetting();
        } else {
            Log.w(TAG, "[IPodStateMachine]getRepeatMode: IPodSdk instance is null");
        }
        Log.i(TAG, "[IPodStateMachine]getRepeatMode, mode = " + mode);
        return mode;
    }

    public int getTrackCurrentTime() {
        int time = 0;
        if (null != mIPodSDKAgent) {
            time = mIPodSDKAgent.getTrackCurrentTime();
        } else {
            Log.w(TAG, "[IPodStateMachine]getTrackCurrentTime: IPodSdk instance is null");
        }
        Log.i(TAG, "[IPodStateMachine]getTrackCurrentTime, time = " + time);
        return time;
    }

    public int getCurrentTrackTotalTime() {
        int tTime = 0;
        if (null != mIPodSDKAgent) {
            tTime = mIPodSDKAgent.getCurrentTrackTotalTime();
        } else {
            Log.w(TAG, "[IPodStateMachine]getCurrentTrackTotalTime: IPodSdk instance is null");
        }
        Log.i(TAG, "[IPodStateMachine]getCurrentTrackTotalTime, totalTime = " + tTime);
        return tTime;
    }

    public int getCurrentPlayingTrackIndex() {
        int index = 0;
        if (null != mIPodSDKAgent) {
            index = mIPodSDKAgent.getCurrentPlayingTrackIndex();
        } else {
            Log.w(TAG, "[IPodStateMachine]getCurrentPlayingTrackIndex: IPodSdk instance is null");
        }
        Log.i(TAG, "[IPodStateMachine]getCurrentPlayingTrackIndex, index = " + index);
        return index;
    }

    public int getTrackListTotalNums() {
        int n = 0;
        if (null != mIPodSDKAgent) {
            n = mIPodSDKAgent.getTrackTotalNums();
        } else {
            Log.w(TAG, "[IPodStateMachine]getTrackListTotalNums: IPodSdk instance is null");
        }
        Log.i(TAG, "[IPodStateMachine]getTrackListTotalNums, nums = " + n);
        return n;
    }

    /**
     * Calls the agent on the caller's thread; DefaultState and StopState instead route
     * GET_TRACKLIST to the worker, which ends up here with arg1 as the category and arg2 as the
     * index.
     */
    public void setTrackListByCategory(int categoryType, int index) {
        if (null != mIPodSDKAgent) {
            mIPodSDKAgent.setTrackListByCategory(categoryType, index);
        } else {
            Log.i(TAG, "[IPodStateMachine]setTrackListByCategory: mIPodSDKAgent is null");
        }
    }

    public int getCurrentDBCategoryType() {
        int type = UNKNOW;
        if (null != mIPodSDKAgent) {
            type = mIPodSDKAgent.getCurrentDBCategoryType();
        } else {
            Log.i(TAG, "[IPodStateMachine]getCurrentDBCategory: mIPodSDKAgent is null");
        }
        Log.i(TAG, "[IPodStateMachine]getCurrentDBCategory: Type = " + type);
        return type;
    }

    public int getCurrentTrackMediaType() {
        int type = UNKNOW;
        if (null != mIPodSDKAgent) {
            type = mIPodSDKAgent.getCurrentTrackMediaType();
        } else {
            Log.i(TAG, "[IPodStateMachine]getCurrentTrackMediaType: mIPodSDKAgent is null");
        }
        Log.i(TAG, "[IPodStateMachine]getCurrentTrackMediaType: MediaType = " + type);
        return type;
    }

    /**
     * Returns null when there is no agent; otherwise it returns whatever the agent retrieves for
     * the category window that begins at startIndex and holds count records.
     */
    public IPodSDK.DB_RECITEM_T[] getPlaybackTrackByCategory(
            int categoryType, int startIndex, int count) {
        Log.i(TAG, "[IPodStateMachine]getPlaybackTrackByCategory enter");
        IPodSDK.DB_RECITEM_T[] ts = null;
        if (null == mIPodSDKAgent) {
            Log.w(TAG, "[IPodStateMachine]getPlaybackTrackByCategory: IPodSDKAgent is null");
            return null;
        } else {
            ts = mIPodSDKAgent.retrieveSelectDBRecords(categoryType, startIndex, count);
            return ts;
        }
    }

    public String getTrackTitle() {
        Log.i(TAG, "[IPodStateMachine]getTrackTitle enter");
        String title = "";
        if (null != mIPodSDKAgent) {
            title = mIPodSDKAgent.getCurrentTrackTitle();
        }
        return title;
    }

    /**
     * Wraps the agent's current image info in a new ArtworkImageInfo and stores it in
     * mLocalArtworkImage. With no agent it stores null, which clears any earlier image. It is
     * called on the worker thread for GET_ARTWORKIMG_FROM_PHONE.
     */
    public ArtworkImageInfo getTrackArtworkImage() {
        Log.i(TAG, "[IPodStateMachine]getTrackID3Info enter");

        ArtworkImageInfo ai = null;
        if (null != mIPodSDKAgent) {
            ai = new ArtworkImageInfo(mIPodSDKAgent.getCurrentTrackImageInfo());
        }
        mLocalArtworkImage = ai;

        return ai;
    }

    public ArtworkImageInfo getLocalArtworkImage() {
        if (null == mLocalArtworkImage) {
            Log.w(TAG, "[IPodStateMachine]getLocalArtworkImage is null");
        }
        return mLocalArtworkImage;
    }

    /**
     * Builds the text info from four separate agent reads (title, album, artist, genre). With no
     * agent it returns null, and callers put that null into the bundle as it is.
     */
    public ID3TextInfo getTrackID3TextInfo() {
        Log.i(TAG, "[IPodStateMachine]getTrackID3Info enter");

        ID3TextInfo id3 = null;
        if (null != mIPodSDKAgent) {
            String title = mIPodSDKAgent.getCurrentTrackTitle();
            String album = mIPodSDKAgent.getCurrentTrackAlbum();
            String artist = mIPodSDKAgent.getCurrentTrackArtist();
            String genre = mIPodSDKAgent.getCurrentTrackGenre();
            String lyric = "";

            id3 = new ID3TextInfo(title, album, artist, genre, lyric);
        } else {
            Log.i(TAG, "[IPodStateMachine]getTrackID3Info: mIPodSDKAgent is null");
        }
        return id3;
    }

    public void setEventCallback(IPodSDK.EventCallback eb) {
        if (null != mIPodSDKAgent) {
            mIPodSDKAgent.setEventCallback(eb);
        } else {
            Log.i(TAG, "[IPodStateMachine]setEventCallback: mIPodSDKAgent is null");
        }
    }

    /**
     * Either handler may stay null; each sender then logs a warning and drops its message.
     */
    public void initIPodPlayHandler(Handler ipodPlayStateHandler, Handler iPodDetailInfoHandler) {
        Log.i(TAG, "[IPodStateMachine]initIPodPlayHandler enter");
        this.mIPodStateHandler = ipodPlayStateHandler;
        this.mIPodDetailInfoHandler = iPodDetailInfoHandler;
    }

    /**
     * Must be called before DefaultState handles ACK_ARTWORK_DONE or a first INITIAL_UI, because
     * sendMessageToHandlerThread uses mImageAndTrackListHandler without checking it for null.
     */
    public void setHandlerThreadLooper(Looper looper) {
        mImageAndTrackListHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "[IPodService]ImageAndTrackListHandler: msg = " + msg.what);
                // GET_ARTWORKIMG_FROM_PHONE fetches and caches the artwork off the machine thread,
                // then posts GET_ARTWORKIMG back into the machine so the image is delivered from
                // state code. MSG_GETTRACKLIST runs the agent's category selection on this thread.
                switch (msg.what) {
                    case MessageConstant.GET_ARTWORKIMG_FROM_PHONE:
                        ArtworkImageInfo ai = getTrackArtworkImage();
                        sendArtworkImageMessageToSM(ai);
                        break;
                    case MessageConstant.MSG_GETTRACKLIST:
                        setTrackListByCategory(msg.arg1, msg.arg2);
                        break;
                    default:
                        Log.i(TAG, "[IPodService]handleArtworkAndDurationMessage thread do nothing...");
                        break;
                }
            }
        };
    }

    /**
     * Carries only the what-code; delayTime is in milliseconds, with 0 meaning as soon as the
     * worker is free.
     */
    private void sendMessageToHandlerThread(int what, int delayTime) {
        Log.i(TAG, "[IPodService]sendMessageToHandlerThread enter, what = "
                + what + ", delayTime = " + delayTime);
        Message msg = Message.obtain();
        msg.what = what;
        mImageAndTrackListHandler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * The image is attached as msg.obj, but the GET_ARTWORKIMG branch in DefaultState sends the
     * cached mLocalArtworkImage instead, which holds the same image set just before.
     */
    private void sendArtworkImageMessageToSM(ArtworkImageInfo ai) {
        Message msg = Message.obtain();
        msg.what = MessageConstant.GET_ARTWORKIMG;
        msg.obj = ai;
        super.sendMessage(msg);
    }

    /**
     * Used when POWER_ON leaves QuickBootState: CONNECTED goes to Connected, CONNECTING to
     * Connecting, and any other status to Disconnected.
     */
    private void transitionToConnectState() {
        if (IPodSDKAgentConstant.STATUS_CONNECTED == getConnectStatus()) {
            transitionTo(mConnected);
        } else if (IPodSDKAgentConstant.STATUS_CONNECTING == getConnectStatus()) {
            transitionTo(mConnecting);
        } else {
            transitionTo(mDisconnected);
        }
    }

    /**
     * Sends the name in msg.obj with what left at 0. Besides state names it also sends
     * "ConnectFail" and "TimeOut", which are not states of this machine.
     */
    private void sendCurrentStateMessage(String state) {
        Log.i(TAG, "[IPodStateMachine]sendCurrentStateMessage: current State = " + state);
        if (null != mIPodStateHandler) {
            Message msg = Message.obtain();
            msg.obj = state;
            mIPodStateHandler.sendMessage(msg);
        } else {
            Log.w(TAG, "[IPodStateMachine]sendCurrentStateMessage: IPodPlayer handler is null");
        }
    }

    /**
     * Same message shape as sendTrackInfoMessage but without the per-call log line, because
     * progress events arrive often.
     */
    private void sendPlaybackProgressMessage(int msgType, int msgInfo) {
        if (null != mIPodDetailInfoHandler) {
            Message msg = Message.obtain();
            msg.what = msgType;
            msg.arg1 = msgInfo;
            mIPodDetailInfoHandler.sendMessage(msg);
        } else {
            Log.w(TAG, "[IPodStateMachine]sendTrackInfoMessage: IPodPlayer handler is null");
        }
    }

    public void goBackSpace() {
        Log.i(TAG, "[IPodStateMachine]goBackSpace enter");
        if (null != mIPodSDKAgent) {
            mIPodSDKAgent.backToPreDB();
        } else {
            Log.w(TAG, "[IPodStateMachine]goBackSpace: IPodPlayer handler is null");
        }
    }

    /**
     * Forwards the chosen item's index to the agent on the caller's thread; it does not pass
     * through the state machine.
     */
    public void setCurrentSelectionInCateory(int audioIndex) {
        Log.i(TAG, "[IPodStateMachine]setCurrentSelectionInCateory: index = " + audioIndex);
        if (null != mIPodSDKAgent) {
            mIPodSDKAgent.setCurrentSelection(audioIndex);
        } else {
            Log.w(TAG, "[IPodStateMachine]goBackSpace: IPodPlayer handler is null");
        }
    }

    private void sendTrackInfoMessage(int msgType, int msgInfo) {
        Log.i(TAG, "[IPodStateMachine]sendTrackInfoMessage: msgType = "
                + msgType + ", msgInfo = " + msgInfo);
        if (null != mIPodDetailInfoHandler) {
            Message msg = Message.obtain();
            msg.what = msgType;
            msg.arg1 = msgInfo;
            mIPodDetailInfoHandler.sendMessage(msg);
        } else {
            Log.w(TAG, "[IPodStateMachine]sendTrackInfoMessage: IPodPlayer handler is null");
        }
    }

    private void sendTrackTimeMessage() {
        Log.i(TAG, "sendTrackTimeMessage:not implement");
    }

    private void sendTrackModeMessage() {
        Log.i(TAG, "sendTrackModeMessage:not implement");
    }

    /**
     * Answers GET_ID3TEXT_INFO by reading the text fields from the agent again at the time of the
     * request, rather than from a cache.
     */
    private void sendID3TextInfo() {
        Log.i(TAG, "[IPodStateMachine]sendID3Info enter");
        ID3TextInfo id3Info = getTrackID3TextInfo();

        if (null != mIPodDetailInfoHandler) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();

            msg.what = MessageConstant.MSG_TYPE_ID3TEXT_INFOMATION;
            bundle.putParcelable(ID3TEXT_INFOMATION, id3Info);

            msg.setData(bundle);
            mIPodDetailInfoHandler.sendMessage(msg);
        } else {
            Log.w(TAG, "[IPodStateMachine]sendTrackInfoMessage: IPodPlayer handler is null");
        }
    }

    /**
     * Sends the cached image without asking the agent, so the payload is whatever
     * getTrackArtworkImage last stored, including null after Disconnected.
     */
    private void sendID3ArtworkImage() {
        Log.i(TAG, "[IPodStateMachine]sendID3ArtworkImage enter");
        ArtworkImageInfo ai = getLocalArtworkImage();

        if (null != mIPodDetailInfoHandler) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();

            msg.what = MessageConstant.MSG_TYPE_ID3ARTWORKIMAGE_INFOMATION;
            bundle.putParcelable(ID3_ARTWORKIMAGE, ai);

            msg.setData(bundle);
            mIPodDetailInfoHandler.sendMessage(msg);
        } else {
            Log.w(TAG, "[IPodStateMachine]sendID3ArtworkImage: IPodPlayer handler is null");
        }
    }

    /**
     * Same message as sendIndexChangeMessage, but the total time comes from mLocalTotalTime; track
     * count, shuffle, repeat and ID3 text are still read from the agent. It serves INITIAL_UI
     * replies after the first one.
     */
    private void sendLocalTrackInfo(int index) {
        Log.i(TAG, "[IPodStateMachine]sendLocalTrackInfo enter: index = " + index);
        if (INVALID_INDEX == index) {
            Log.w(TAG, "[IPodStateMachine]sendIndexChangeMessage: invalid index");
        } else {
            int totalTime = getLocalTotalTime();
            int totalNums = mIPodSDKAgent.getTrackTotalNums();
            int shuffleMode = mIPodSDKAgent.getShuffleSetting();
            int repeatMode = mIPodSDKAgent.getRepeatSetting();

            // Position is one-based: an index of 0 is sent as track 1.
            IndexChangeInfo trackInfomation =
                    new IndexChangeInfo(totalTime, index + 1, totalNums, shuffleMode, repeatMode);
            ID3TextInfo id3TextInfo = getTrackID3TextInfo();

            if (null != mIPodDetailInfoHandler) {
                Message msg = Message.obtain();
                msg.what = MessageConstant.MSG_TYPE_INDEX_CHANGE;

                Bundle bundle = new Bundle();
                bundle.putParcelable(TRACK_INFOMATION, trackInfomation);
                bundle.putParcelable(ID3TEXT_INFOMATION, id3TextInfo);
                msg.setData(bundle);

                mIPodDetailInfoHandler.sendMessage(msg);
            } else {
                Log.w(TAG, "[IPodStateMachine]sendTrackInfoMessage: IPodPlayer handler is null");
            }
        }
    }

    private int getLocalTotalTime() {
        Log.i(TAG, "[IPodStateMachine]getLocalTotalTime: LocalTotalTime = " + mLocalTotalTime);
        return mLocalTotalTime;
    }

    /**
     * Queries the current track's total time and caches it for sendLocalTrackInfo. An index of -1
     * (INVALID_INDEX) sends nothing. Example: an index of 4 in a 12-track list goes out as
     * position 5 with totalNums 12, plus the live shuffle and repeat settings and the ID3 text.
     */
    private void sendIndexChangeMessage(int index) {
        Log.i(TAG, "[IPodStateMachine]sendIndexChangeMessage enter, index = " + index);
        if (INVALID_INDEX == index) {
            Log.w(TAG, "[IPodStateMachine]sendIndexChangeMessage: invalid index");
        } else {
            int totalTime = mIPodSDKAgent.getCurrentTrackTotalTime();
            mLocalTotalTime = totalTime;
            int totalNums = mIPodSDKAgent.getTrackTotalNums();
            int shuffleMode = mIPodSDKAgent.getShuffleSetting();
            int repeatMode = mIPodSDKAgent.getRepeatSetting();

            IndexChangeInfo trackInfomation =
                    new IndexChangeInfo(totalTime, index + 1, totalNums, shuffleMode, repeatMode);
            ID3TextInfo id3TextInfo = getTrackID3TextInfo();

            if (null != mIPodDetailInfoHandler) {
                Message msg = Message.obtain();
                msg.what = MessageConstant.MSG_TYPE_INDEX_CHANGE;

                Bundle bundle = new Bundle();
                bundle.putParcelable(TRACK_INFOMATION, trackInfomation);
                bundle.putParcelable(ID3TEXT_INFOMATION, id3TextInfo);
                msg.setData(bundle);

                mIPodDetailInfoHandler.sendMessage(msg);
            } else {
                Log.w(TAG, "[IPodStateMachine]sendTrackInfoMessage: IPodPlayer handler is null");
            }
        }
    }

    /**
     * Maps an end code to the agent's matching end call; codes without a branch are ignored.
     */
    private void endPlayControl(int endPlayCtrl) {
        Log.i(TAG, "[IPodStateMachine]endPlayControl enter, endPlayCtrl = " + endPlayCtrl);
        switch (endPlayCtrl) {
            case MessageConstant.PBC_END_PLAY:
                mIPodSDKAgent.endPlayControl();
                break;
            case MessageConstant.PBC_END_PAUSE:
                mIPodSDKAgent.endPauseControl();
                break;
            case MessageConstant.PBC_END_SWITCH_PLAY_PAUSE:
                mIPodSDKAgent.endSwitchPlayPauseControl();
                break;
            case MessageConstant.PBC_END_SHUFFLE:
                mIPodSDKAgent.endShuffleCtrl();
                break;
            case MessageConstant.PBC_END_REPEAT:
                mIPodSDKAgent.endRepeatCtrl();
                break;

            default:
                break;
        }
    }

    public void setVolume(int volume) {
        if (null != mIPodSDKAgent) {
            mIPodSDKAgent.setVolume(volume);
        } else {
            Log.w(TAG, "[IPodStateMachine]setVolume: IPodSDKAgent is null");
        }

    }

    /**
     * Like setVolume and the two methods below, this calls the agent on the caller's thread and
     * does not pass through the machine.
     */
    public void fastSpeed() {
        if (null != mIPodSDKAgent) {
            mIPodSDKAgent.speedUp();
        } else {
            Log.w(TAG, "[IPodStateMachine]fastSpeed: IPodSDKAgent is null");
        }
    }

    public void normalSpeed() {
        if (null != mIPodSDKAgent) {
            mIPodSDKAgent.recoveryNormalSpeed();
        } else {
            Log.w(TAG, "[IPodStateMachine]normalSpeed: IPodSDKAgent is null");
        }
    }

    public void slowSpeed() {
        if (null != mIPodSDKAgent) {
            mIPodSDKAgent.slowDown();
        } else {
            Log.w(TAG, "[IPodStateMachine]slowSpeed: IPodSDKAgent is null");
        }
    }

    /**
     * On the first request it opens audio through the agent; once audio is open, a repeat request
     * only sets the volume back to 100.
     */
    private void openAudio() {
        boolean isOK = false;
        if (!mIsOpenAudio) {
            isOK = mIPodSDKAgent.openAudio();
            if (isOK) {
                mIsOpenAudio = true;
            }
        } else {
            isOK = true;
            setVolume(MAX_VOLUME);
        }
        Log.i(TAG, "[IPodStateMachine]openAudio: isOK = " + isOK + ", mIsOpenAudio = " + mIsOpenAudio);
    }

    /**
     * Calls the agent only while the local flag says audio is open; the flag is cleared only if
     * the close succeeds.
     */
    private void closeAudio() {
        boolean isOK = false;
        if (mIsOpenAudio) {
            isOK = mIPodSDKAgent.closeAudio();
            if (isOK) {
                mIsOpenAudio = false;
            }
        } else {
            isOK = true;
        }
        Log.i(TAG, "[IPodStateMachine]closeAudio: isOK = " + isOK + ", mIsOpenAudio = " + mIsOpenAudio);
    }

    /**
     * The audio flag is cleared before the deinit and regardless of its outcome. isQB is passed
     * through to the agent: true from QuickBootState, false from Disconnected. If the agent
     * reports failure, mIsInit stays true, so a later deinit tries again.
     */
    private void deInitIPod(boolean isQB) {
        boolean isOK = false;
        mIsOpenAudio = false;
        if (mIsInit) {
            isOK = mIPodSDKAgent.iPodDeinit(isQB);
            if (isOK) {
                mIsInit = false;
            }
        } else {
            isOK = true;
        }
        Log.i(TAG, "[IPodStateMachine]deInitIPod: isInit = " + mIsInit + ", " +
                "mIsOpenAudio = " + mIsOpenAudio + ", isOK = " + isOK);
    }

    /**
     * Returns true without calling the agent when it is already initialized; Connected calls it
     * with false and quick-boot POWER_ON with true.
     */
    private boolean initIPod(boolean isQB) {
        boolean isOK = false;
        if (!mIsInit) {
            isOK = mIPodSDKAgent.iPodInit(isQB);
            if (isOK) {
                mIsInit = true;
            }
        } else {
            isOK = true;
        }
        Log.i(TAG, "[IPodStateMachine]initIPod: isInit = " + mIsInit + ", isOK = " + isOK);
        return isOK;
    }

    /**
     * Puts the what-code ahead of everything already queued, so it is processed before any pending
     * commands or events.
     */
    public void sendQBMessageAtFrontOfQueue(int msg) {
        super.sendMessageAtFrontOfQueue(msg);
    }

    private void sendGetTrackListToHandleThread(int categoryType, int index) {
        Log.i(TAG, "[IPodStateMachine]sendGetTrackListToHandleThread:" +
                "categoryType = " + categoryType + ", index = " + index);
        if (null != mImageAndTrackListHandler) {
            Message msg = Message.obtain();
            msg.what = MessageConstant.MSG_GETTRACKLIST;
            msg.arg1 = categoryType;
            msg.arg2 = index;
            mImageAndTrackListHandler.sendMessage(msg);
        } else {
            Log.w(TAG, "[IPodStateMachine]sendMessagesToHandleThread: mImageAndTrackListHandler is null");
        }
    }

    private void sendMessagesToHandleThread(int what) {
        if (null != mImageAndTrackListHandler) {
            Message msg = Message.obtain();
            msg.what = what;
            mImageAndTrackListHandler.sendMessage(msg);
        } else {
            Log.w(TAG, "[IPodStateMachine]sendMessagesToHandleThread: mImageAndTrackListHandler is null");
        }
    }

    /**
     * PROGRESS is left out of the log unless DEBUG_PROGRESS is set.
     */
    private void debugIPodStateMachineLog(String stateName, Message msg) {
        if (DEBUG_PROGRESS) {
            Log.i(TAG, "[IPodStateMachine][State]:" + stateName + ", msg = " + msg.what);
        } else {
            // progress reports are too frequent to log
            if (IPodEventConstant.PROGRESS != msg.what) {
                Log.i(TAG, "[IPodStateMachine][State]:" + stateName + ", msg = " + msg.what);
            }
        }
    }

    /**
     * Creates and acquires a new partial wake lock when none exists or the old one is no longer
     * held. It returns false only when there is no PowerManager.
     */
    private boolean acquireWakeLock() {
        boolean isOpen = true;

        if (null == mPowerManager) {
            Log.i(TAG, "[IPodStateMachine]acquireWakeLock mPowerManager is null!");
            isOpen = false;
        } else {
            if (null == mWakeLock || !mWakeLock.isHeld()) {
                mWakeLock = mPowerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, TAG);
                mWakeLock.acquire();
            }
        }
        return isOpen;
    }

    /**
     * Releases and forgets the lock; returns false when there is none. It is called both at the
     * end of QuickBootState.enter and on stop.
     */
    private boolean releaseWakeLock() {
        boolean isRelease = false;
        if (null == mWakeLock) {
            Log.i(TAG, "[IPodStateMachine]releaseWakeLock mWakeLock is null!");
            isRelease = false;
        } else {
            mWakeLock.release();
            mWakeLock = null;
            isRelease = true;
        }
        return isRelease;
    }

    /**
     * Parent of the six playback states; it receives any message that a child returns false for. A
     * false return here hands the message to the StateMachine's unhandled-message path.
     */
    private class DefaultState extends State {

        @Override
        public void enter() {
            super.enter();
            Log.i(TAG, "[IPodStateMachine][State]DefaultState enter...");
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean retValue = true;

            Log.i(TAG, "[IPodStateMachine][State]DefaultState processmessge====" + msg.what);
            debugIPodStateMachineLog("DefaultState", msg);

            switch (msg.what) {
                // Commands come as start/end pairs. PBC_PLAY only starts the agent's play control,
                // and a later PBC_END_PLAY ends it, so each start message expects its matching end
                // message to follow.
                case MessageConstant.PBC_PLAY: {
                    mIPodSDKAgent.startPlayControl();
                }
                break;
                case MessageConstant.PBC_PAUSE: {
                    mIPodSDKAgent.startPauseControl();
                }
                break;

                case MessageConstant.PBC_SWITCH_PLAY_PAUSE:
                    mIPodSDKAgent.startSwitchPlayPauseControl();
                    break;

                case MessageConstant.PBC_NEXT: {
                    mIPodSDKAgent.moveNext();
                }
                break;
                case MessageConstant.PBC_PRE: {
                    mIPodSDKAgent.movePrevious();
                }
                break;
                case MessageConstant.PBC_SHUFFLE: {
                    mIPodSDKAgent.doShuffle();
                }
                break;
                case MessageConstant.PBC_REPEAT: {
                    mIPodSDKAgent.doRepeat();
                }
                break;
                case MessageConstant.PBC_OPEN_AUDIO:
                    openAudio();
                    break;
                case MessageConstant.PBC_CLOSE_AUDIO: {
                    closeAudio();
                }
                break;
                case MessageConstant.PBC_SEEK:
                    mIPodSDKAgent.seek(msg.arg1);
                    break;

                case MessageConstant.PBC_END_PLAY: {
                    mIPodSDKAgent.endPlayControl();
                }
                break;
                case MessageConstant.PBC_END_PAUSE: {
                    mIPodSDKAgent.endPauseControl();
                }
                break;
                case MessageConstant.PBC_END_SWITCH_PLAY_PAUSE:
                    mIPodSDKAgent.endSwitchPlayPauseControl();
                    break;
                case MessageConstant.PBC_PREV_END: {
                    mIPodSDKAgent.endPrve();
                }
                break;
                case MessageConstant.PBC_NEXT_END: {
                    mIPodSDKAgent.endNext();
                }
                break;
                case MessageConstant.PBC_END_SHUFFLE: {
                    mIPodSDKAgent.endShuffleCtrl();
                }
                break;
                case MessageConstant.PBC_END_REPEAT: {
                    mIPodSDKAgent.endRepeatCtrl();
                }
                break;

                // Device acknowledgements switch playback states. transitionTo takes effect after
                // this method returns; the old state's exit then records it as the previous state,
                // and the new state's enter announces its name.
                case IPodEventConstant.ACK_DISCONNECT:
                    transitionTo(mDisconnected);
                    break;

                case IPodEventConstant.ACK_STOP:
                    transitionTo(mStopState);
                    break;
                case IPodEventConstant.ACK_PLAY:
                    transitionTo(mPlayState);
                    break;
                case IPodEventConstant.ACK_PAUSE:
                    transitionTo(mPauseState);
                    break;
                case IPodEventConstant.ACK_FF:
                    transitionTo(mFastForwardState);
                    break;
                case IPodEventConstant.ACK_FR:
                    transitionTo(mFastRewindState);
                    break;
                // Progress is taken from arg2, while the mode and DB events below use arg1.
                case IPodEventConstant.PROGRESS:
                    sendPlaybackProgressMessage(MessageConstant.MSG_TYPE_PB_PROGRESS, msg.arg2);
                    break;

                case IPodEventConstant.MODE_SHUFFLE:
                    sendTrackInfoMessage(MessageConstant.MSG_TYPE_SHUFFLE_MODE, msg.arg1);
                    break;
                case IPodEventConstant.MODE_REPEAT:
                    sendTrackInfoMessage(MessageConstant.MSG_TYPE_REPEAT_MODE, msg.arg1);
                    break;
                case IPodEventConstant.ACK_DB_INFO_DONE:
                    sendTrackInfoMessage(MessageConstant.MSG_TYPE_DB_INFO_DONE, msg.arg1);
                    break;

                // The device's index arrives in arg1 and goes out one-based, with a freshly
                // queried total time.
                case IPodEventConstant.ACK_INDEX_CHANGE:
                    sendIndexChangeMessage(msg.arg1);
                    break;
                // Power-off from any playback child goes to QuickBootState, which pauses playback,
                // deinitializes the link and clears the queue.
                case MessageConstant.POWER_OFF: {
                    transitionTo(mQuickBootState);
                }
                break;

                // Artwork is not read here: the worker fetches and caches it, then returns
                // GET_ARTWORKIMG, and the next branch sends the cached image to the UI.
                case IPodEventConstant.ACK_ARTWORK_DONE:
                    sendMessageToHandlerThread(MessageConstant.GET_ARTWORKIMG_FROM_PHONE, GET_IMG_IMMEDIATELY);
                    break;
                case MessageConstant.GET_ARTWORKIMG:
                    sendID3ArtworkImage();
                    break;
                case MessageConstant.GET_TRACKLIST:
                    sendGetTrackListToHandleThread(msg.arg1, msg.arg2);
                    break;
                // The async getters answer with the machine's own getters, as the detail codes
                // the service forwards to the callbacks.
                case MessageConstant.GET_TRACK_INDEX:
                    sendTrackInfoMessage(MessageConstant.MSG_TYPE_CURRENT_INDEX, getCurrentPlayingTrackIndex());
                    break;
                case MessageConstant.GET_TOTAL_NUMS:
                    sendTrackInfoMessage(MessageConstant.MSG_TYPE_TOTAL_NUMS, getTrackListTotalNums());
                    break;
                case MessageConstant.GET_REPEAT_MODE:
                    sendTrackInfoMessage(MessageConstant.MSG_TYPE_REPEAT_MODE, getRepeatMode());
                    break;
                case MessageConstant.GET_SHUFFLE_MODE:
                    sendTrackInfoMessage(MessageConstant.MSG_TYPE_SHUFFLE_MODE, getShuffleMode());
                    break;
                case MessageConstant.GET_TRACK_CURRENT_TIME:
                    sendTrackInfoMessage(MessageConstant.MSG_TYPE_PB_PROGRESS, getTrackCurrentTime());
                    break;
                case MessageConstant.GET_TRACK_TOTAL_TIME:
                    sendTrackInfoMessage(MessageConstant.MSG_TYPE_TOTAL_TIME, getCurrentTrackTotalTime());
                    break;
                case MessageConstant.GET_ID3TEXT_INFO:
                    sendID3TextInfo();
                    break;
                // After entering Connected, the first request queries fresh track info and caches
                // the total time, then has the worker fetch artwork after 200 ms. Later requests
                // resend the cached total time and cached image, which saves two agent round
                // trips.
                case MessageConstant.INITIAL_UI:
                    int index = getCurrentPlayingTrackIndex();
                    if (mFirstInitialUI) {
                        sendIndexChangeMessage(index);
                        sendMessageToHandlerThread(MessageConstant.GET_ARTWORKIMG_FROM_PHONE, DELAY_GET_IMG_TIME);
                        mFirstInitialUI = false;
                    } else {
                        sendLocalTrackInfo(index);
                        sendID3ArtworkImage();
                    }
                    break;
                default:
                    retValue = false;
                    Log.i(TAG, "[IPodStateMachine]PlayState: not handle, transition to defaultState to handle");
                    break;
            }

            return retValue;
        }

        @Override
        public void exit() {
            super.exit();
            Log.i(TAG, "[IPodStateMachine]DefaultState exit");
        }
    }

    /**
     * Handles only the listed messages and returns true for every other one. PBC commands,
     * progress, mode events and the async getters are therefore consumed without effect while
     * stopped.
     */
    private class StopState extends State {

        @Override
        public void enter() {
            super.enter();
            Log.i(TAG, "[IPodStateMachine][State]StopState enter");
            sendCurrentStateMessage("StopState");
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean retValue = true;
            debugIPodStateMachineLog("StopState", msg);
            switch (msg.what) {
                case IPodEventConstant.ACK_PLAY:
                    transitionTo(mPlayState);
                    break;
                case IPodEventConstant.ACK_PAUSE:
                    transitionTo(mPauseState);
                    break;
                case IPodEventConstant.ACK_DISCONNECT:
                    transitionTo(mDisconnected);
                    break;
                case MessageConstant.POWER_OFF:
                    transitionTo(mQuickBootState);
                    break;
                // Unlike Play and Pause, INITIAL_UI ends here, so only the state name is sent
                // while stopped and no track info or artwork follows.
                case MessageConstant.INITIAL_UI:
                    sendCurrentStateMessage("StopState");
                    break;
                case IPodEventConstant.ACK_INDEX_CHANGE:
                    sendIndexChangeMessage(msg.arg1);
                    break;
                case IPodEventConstant.ACK_DB_INFO_DONE:
                    sendTrackInfoMessage(MessageConstant.MSG_TYPE_DB_INFO_DONE, msg.arg1);
                    break;
                case MessageConstant.GET_TRACKLIST:
                    sendGetTrackListToHandleThread(msg.arg1, msg.arg2);
                    break;
                // Sends the cached image without a new fetch, so the UI gets the image fetched
                // last, or null if none was fetched since Disconnected.
                case IPodEventConstant.ACK_ARTWORK_DONE:
                    sendID3ArtworkImage();
                    break;

                default:
                    Log.i(TAG, "[IPodStateMachine]StopState:do nothing");
                    break;
            }
            return retValue;
        }

        @Override
        public void exit() {
            super.exit();
            // Recording this state lets Disconnected see whether it was reached straight from
            // quick boot; the same call appears in every playback state's exit.
            setPreviousPlaybackState(this);
            Log.i(TAG, "[IPodStateMachine]StopState exit");
        }

    }

    /**
     * processMessage always returns false, so every message, INITIAL_UI included, is then handled
     * by DefaultState. For INITIAL_UI the UI gets the state name first and then the track info.
     */
    private class PlayState extends State {

        @Override
        public void enter() {
            super.enter();
            sendCurrentStateMessage("PlayState");
            Log.i(TAG, "[IPodStateMachine][State]PlayState: enter...");
            // Clearing the saved quick-boot status on entry lets the next POWER_OFF store the
            // device's live status rather than an older saved one.
            setPlaybackStatusBeforeQB(IPodSDKAgentConstant.STATUS_STOP);
        }

        @Override
        public boolean processMessage(Message msg) {
            debugIPodStateMachineLog("PlayState", msg);
            boolean retValue = false;
            switch (msg.what) {
                case MessageConstant.INITIAL_UI:
                    sendCurrentStateMessage("PlayState");
                    break;
                default:
                    break;
            }
            Log.i(TAG, "[IPodStateMachine]PlayState: not handle, transition to defaultState to handle");

            return retValue;
        }

        @Override
        public void exit() {
            super.exit();
            setPreviousPlaybackState(this);
            Log.i(TAG, "[IPodStateMachine]PlayState exit");
        }

    }

    /**
     * Like PlayState, it passes every message on to DefaultState after its own INITIAL_UI reply.
     * It does not reset the saved quick-boot status on entry.
     */
    private class PauseState extends State {

        @Override
        public void enter() {
            super.enter();
            sendCurrentStateMessage("PauseState");
        }

        @Override
        public boolean processMessage(Message msg) {
            debugIPodStateMachineLog("PauseState", msg);
            boolean retValue = false;
            switch (msg.what) {
                case MessageConstant.INITIAL_UI:
                    sendCurrentStateMessage("PauseState");
                    break;
            }
            Log.i(TAG, "[IPodStateMachine]PauseState not handle, transition to defaultState to handle");
            return retValue;
        }

        @Override
        public void exit() {
            super.exit();
            setPreviousPlaybackState(this);
            Log.i(TAG, "[IPodStateMachine]PauseState:exit...");
        }

    }

    private class FastForwardState extends State {

        @Override
        public void enter() {
            super.enter();
            sendCurrentStateMessage("FastForwardState");
            setPlaybackStatusBeforeQB(IPodSDKAgentConstant.STATUS_STOP);
        }

        /**
         * Passes every message to DefaultState, so commands and events behave the same as in
         * PlayState.
         */
        @Override
        public boolean processMessage(Message msg) {
            debugIPodStateMachineLog("FastForwardState", msg);
            return false;
        }

        @Override
        public void exit() {
            super.exit();
            setPreviousPlaybackState(this);
            Log.i(TAG, "[IPodStateMachine]FastForwardState exit..");

        }

    }

    private class FastRewindState extends State {

        @Override
        public void enter() {
            super.enter();
            sendCurrentStateMessage("FastRewindState");
            setPlaybackStatusBeforeQB(IPodSDKAgentConstant.STATUS_STOP);
        }

        @Override
        public boolean processMessage(Message msg) {
            debugIPodStateMachineLog("FastRewindState", msg);
            return false;
        }

        @Override
        public void exit() {
            super.exit();
            setPreviousPlaybackState(this);
            Log.i(TAG, "[IPodStateMachine]FastForwardState exit...");

        }

    }

    /**
     * Entered on POWER_OFF. enter pauses and deinitializes under a wake lock, and processMessage
     * waits for POWER_ON, consuming every other message so DefaultState never sees it.
     */
    private class QuickBootState extends State {

        @Override
        public void enter() {
            super.enter();
            Log.i(TAG, "[IPodStateMachine][State]QuickBootState enter+++");
            acquireWakeLock();
            sendCurrentStateMessage("QuickBootState");
            // Example: for Play, then POWER_OFF, PlayState.enter had already reset the saved
            // status to STOP, so this live status is stored. If POWER_ON then leads to Connecting
            // and POWER_OFF comes again, the saved PLAY is kept, not replaced by whatever the
            // device reports after the pause issued below.
            int pbs = mIPodSDKAgent.getPlayStatus();

            // keep an already remembered playing status
            if (IPodSDKAgentConstant.STATUS_PLAY != mPlaybackStateBeforeQB
                    && IPodSDKAgentConstant.STATUS_FF != mPlaybackStateBeforeQB
                    && IPodSDKAgentConstant.STATUS_FR != mPlaybackStateBeforeQB) {
                Log.i(TAG, "[IPodStateMachine][State]QuickBootState: before pbstate = " + pbs);
                setPlaybackStatusBeforeQB(pbs);
            }
            // Pause is sent as a start/end pair before the link is deinitialized in quick-boot
            // mode.
            mIPodSDKAgent.startPauseControl();
            mIPodSDKAgent.endPauseControl();
            deInitIPod(true);
            // Drops commands and events queued before power-off. The wake lock held since the
            // start of enter keeps the device awake until this point.
            clearMessageQueue();
            releaseWakeLock(); //unlock
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean retValue = true;
            debugIPodStateMachineLog("QuickBootState", msg);
            switch (msg.what) {
                case MessageConstant.POWER_ON: {
                    // The result of the re-init is not checked; the connect state is then chosen
                    // from the agent's current status.
                    initIPod(true);
                    transitionToConnectState();
                }
                break;
                default:
                    Log.i(TAG, "[IPodStateMachine]QuickBootState:do nothing");
                    break;
            }

            return retValue;
        }

        @Override
        public void exit() {
            super.exit();
            setPreviousPlaybackState(this);
            Log.i(TAG, "[IPodStateMachine]QuickBootState exit");
        }
    }

    /**
     * A pass-through state: enter always moves on to a playback state, and processMessage consumes
     * anything that arrives before that transition takes effect.
     */
    private class Connected extends State {

        @Override
        public void enter() {
            super.enter();
            sendCurrentStateMessage("Connected");
            // Initializes the link in normal mode, which does nothing if it is already
            // initialized.
            initIPod(false);
            int status = mIPodSDKAgent.getPlayStatus();

            Log.i(TAG, "[IPodStateMachine][State]Connected:PlaybackStatus = " + status
                    + ", mPlaybackStateBeforeQB = " + mPlaybackStateBeforeQB);
            // Any status without a case falls back to StopState.
            switch (status) {
                case IPodSDKAgentConstant.STATUS_STOP:
                    transitionTo(mStopState);
                    break;
                case IPodSDKAgentConstant.STATUS_PLAY:
                    transitionTo(mPlayState);
                    break;
                case IPodSDKAgentConstant.STATUS_PAUSE:
                    transitionTo(mPauseState);
                    break;
                case IPodSDKAgentConstant.STATUS_FF:
                    transitionTo(mFastForwardState);
                    break;
                case IPodSDKAgentConstant.STATUS_FR:
                    transitionTo(mFastRewindState);
                    break;
                default:
                    Log.e(TAG, "error status");
                    transitionTo(mStopState);
                    break;
            }

            // resume playback that was running before quick boot
            if (IPodSDKAgentConstant.STATUS_PLAY == mPlaybackStateBeforeQB) {
                // Both messages are queued and handled after the transition, by the new playback
                // state. Example: with a saved PLAY and the device reporting PAUSE, PauseState
                // passes both to DefaultState, which starts and then ends play control. In
                // StopState both are consumed without effect.
                sendMessage(MessageConstant.PBC_PLAY);
                sendMessage(MessageConstant.PBC_END_PLAY);
            }
            // Resetting the saved status here means a later reconnect resumes only if a new quick
            // boot records PLAY again.
            setPlaybackStatusBeforeQB(IPodSDKAgentConstant.STATUS_STOP);
            mFirstInitialUI = true;
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean retValue = true;
            Log.i(TAG, "[IPodStateMachine]Connected: msg = " + msg.what);

            return retValue;
        }

        @Override
        public void exit() {
            super.exit();
            Log.i(TAG, "[IPodStateMachine]Connected exit");
        }
    }

    private class Connecting extends State {

        @Override
        public void enter() {
            super.enter();
            sendCurrentStateMessage("Connecting");
            // If no connect result arrives within 40 s, MSG_TIME_OUT reports "TimeOut" and moves
            // to Disconnected. Every other leaving path below removes the pending timeout first,
            // so it cannot fire in a later state.
            sendMessageDelayed(MSG_TIME_OUT, CONNECTING_TIME_OUT);
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean retValue = true;
            debugIPodStateMachineLog("Connecting", msg);
            switch (msg.what) {
                case MessageConstant.POWER_OFF:
                    removeMessages(MSG_TIME_OUT);
                    transitionTo(mQuickBootState);
                    break;

                case IPodEventConstant.ACK_CONNECTED:
                    removeMessages(MSG_TIME_OUT);
                    transitionTo(mConnected);
                    break;

                case IPodEventConstant.ACK_CONNECT_FAIL:
                    sendCurrentStateMessage("ConnectFail");
                    removeMessages(MSG_TIME_OUT);
                    transitionTo(mDisconnected);
                    break;

                case IPodEventConstant.ACK_DISCONNECT:
                    removeMessages(MSG_TIME_OUT);
                    transitionTo(mDisconnected);
                    break;

                case MSG_TIME_OUT:
                    Log.i(TAG, "[IPodStateMachine]Connecting time out");
                    sendCurrentStateMessage("TimeOut");
                    transitionTo(mDisconnected);
                    break;

                // Consumes every other message, including PBC commands, because this root has no
                // parent to pass them to.
                default:
                    Log.i(TAG, "[IPodStateMachine]Connecting:msg = " + msg.what);
                    break;
            }

            return retValue;
        }

        @Override
        public void exit() {
            super.exit();
            Log.i(TAG, "[IPodStateMachine]Connecting exit");

        }
    }

    /**
     * Idle state. It clears leftover work on entry and moves to Connecting on either
     * ACK_CONNECTING or ACK_CONNECTED.
     */
    private class Disconnected extends State {

        @Override
        public void enter() {
            super.enter();
            sendCurrentStateMessage("Disconnected");
            // Clearing here drops commands and events left over from the previous connection
            // before the next one begins.
            clearMessageQueue();
            // Skips the deinit when the last playback state exited was QuickBootState, which
            // already deinitialized in quick-boot mode. Only playback states update that record,
            // so Connecting and Connected leave whatever was last exited.
            if (null != mIPodSDKAgent
                    && !"QuickBootState".equals(getPreviousPlaybackState().getName())) {
                Log.i(TAG, "[IPodStateMachine]Disconnect: not from QB State");
                deInitIPod(false);
            }
            setPlaybackStatusBeforeQB(IPodSDKAgentConstant.STATUS_STOP);
            mLocalArtworkImage = null;
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean retValue = true;
            debugIPodStateMachineLog("Disconnect", msg);
            switch (msg.what) {
                case IPodEventConstant.ACK_CONNECTING:
                    transitionTo(mConnecting);
                    break;

                case MessageConstant.POWER_OFF:
                    transitionTo(mQuickBootState);
                    break;

                case MessageConstant.PBC_CLOSE_AUDIO: {
                    closeAudio();
                }
                break;

                // A connect acknowledgement that arrives while disconnected is deferred and
                // replayed after the transition. Trace: Disconnected gets ACK_CONNECTED, moves to
                // Connecting (which schedules its timeout), and Connecting then handles the
                // replayed ACK_CONNECTED by removing the timeout and moving to Connected.
                case IPodEventConstant.ACK_CONNECTED:
                    deferMessage(msg);
                    transitionTo(mConnecting);
                    break;
                case IPodEventConstant.ACK_CONNECT_FAIL:
                    sendCurrentStateMessage("ConnectFail");
                    break;
                default:
                    Log.i(TAG, "[IPodStateMachine]Disconnect:incorrect state, do nothing");
                    break;
            }

            return retValue;
        }

        @Override
        public void exit() {
            super.exit();
            Log.i(TAG, "[IPodStateMachine]Disconnect exit");
        }
    }

}
