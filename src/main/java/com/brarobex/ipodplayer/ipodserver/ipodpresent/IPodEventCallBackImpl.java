/*
 * Turns SDK notifications into integer-coded messages for the state machine. The SDK calls
 * onEvent, which wraps each notification in a Message and posts it to a Handler made in the
 * constructor, so decoding runs on that Handler's thread and not on the caller's. The Handler
 * switches on the notification type; for each field marked valid, it calls a helper that builds a
 * Message with an IPodEventConstant code and sends it to the state machine. Until
 * setIPodEventCallBackListener stores a state machine, the helpers drop every decoded event.
 */
package com.brarobex.ipodplayer.ipodserver.ipodpresent;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brarobex.ipod.IPodSDK;
import com.brarobex.ipodplayer.ipodserver.ipodstatemachine.IPodStateMachine;

public class IPodEventCallBackImpl implements IPodSDK.EventCallback {
    private final String TAG = "[IPod_APP]";
    

    /**
     * The Handler is created with no Looper argument, so it binds to the Looper of the thread that
     * builds this object; that thread must have a Looper.
     */
    private Handler mCmdAckHandler;
    /**
     * This stays null until setIPodEventCallBackListener is given a non-null state machine.
     */
    private IPodStateMachine mIPodSM = null;
    private static IPodEventCallBackImpl mIPodEventCallBack = null;

    /**
     * Creates the shared instance on first use; the synchronized keyword stops two threads from
     * each creating one.
     */
    public static synchronized IPodEventCallBackImpl getIPodEventCallBackInstance() {
        if (mIPodEventCallBack == null) {
            mIPodEventCallBack = new IPodEventCallBackImpl();
        }
        return mIPodEventCallBack;
    }

    public IPodEventCallBackImpl() {
        mCmdAckHandler = new Handler() {
            public void handleMessage(Message msg) {
                IPodSDK.NOTIFY_INFO_T ackMsg = (IPodSDK.NOTIFY_INFO_T) msg.obj;
                // Only msg.obj is read here, not msg.what, and each case casts rNotify to the
                // record type that matches eNotifyType.
                switch (ackMsg.eNotifyType) {
                    // One status record can carry several fields, each with its own valid flag, so
                    // one notification can send several messages in this fixed order: index
                    // change, play status, progress, shuffle, repeat. For example, if only
                    // trackIndexValid and repeatStateValid are set, the state machine gets
                    // ACK_INDEX_CHANGE and then MODE_REPEAT.
                    case PB_STATUS:
                        if (((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).trackIndexValid) {
                            int trackIndex = ((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).trackIndex;
                            handleTrackIndexChangeMessage(trackIndex);
                        }

                        // pbStatuValid is an int, so any nonzero value counts as valid.
                        if (((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).pbStatuValid != 0) {
                            handlePlaybackMessage(ackMsg);
                        }

                        // Only trackMsOffsetValid is checked, but both the seconds and the
                        // milliseconds offsets are forwarded.
                        if (((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).trackMsOffsetValid) {
                            int sOffset = ((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).trackSecOffset;
                            int mOffset = ((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).trackMsOffset;
                            handlePlaybackProgress(sOffset, mOffset);
                        }

                        if (((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).shuffleStateValid) {
                            int shuffleState = ((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).shuffleState;
                            handleShuffleModeMessage(shuffleState);
                        }

                        if (((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).repeatStateValid) {
                            int repeatMode = ((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).repeatState;
                            handleRepeatModeMessage(repeatMode);
                        }
                        break;
                    case DB_INFO_DONE:
                        int count = ((IPodSDK.DB_NOTIFY_INFO_T) ackMsg.rNotify).dbCnt;
                        handleTrackInfoDone(count);
                        break;
                    case ARTWORK_INFO:
                        int size = ((IPodSDK.ARTWORK_INFO_T) ackMsg.rNotify).length;
                        handleArtworkInfoDone(size);
                        break;
                    case CONNECT_STATUS_NOTIFY:
                        handleConnectMessage(ackMsg);
                        break;
                    // Any other notification type is logged and dropped.
                    default:
                        Log.w(TAG, "[IPodEventCallBackImpl]handleMessage: donothing, msg = " + ackMsg.eNotifyType.name());
                        break;
                }
            }
        };
    }

    /**
     * Links the two sides: events go from this object to the state machine, and the state machine
     * is given this object as its event callback.
     */
    public void setIPodEventCallBackListener(IPodStateMachine ipodSM) {
        if (ipodSM != null) {
            mIPodSM = ipodSM;
            ipodSM.setEventCallback(this);
        } else {
            Log.i(TAG, "[IPodEventCallBack]setIPodEventCallBackListener: ipodSM is null");
        }
    }

    /**
     * notifyInfo must be non-null, because its type ordinal is read before posting.
     */
    public void onEvent(IPodSDK.NOTIFY_INFO_T notifyInfo) {
        if (mCmdAckHandler != null) {
            Message callbackMsg = Message.obtain();
            callbackMsg.what = notifyInfo.eNotifyType.ordinal();
            callbackMsg.obj = notifyInfo;
            mCmdAckHandler.sendMessage(callbackMsg);
        } else {
            Log.i(TAG, "[IPodEventCallBackImpl]onEvent:mCmdAckHandler is null");
        }
    }
    
    /**
     * Sends PROGRESS with seconds in arg1 and milliseconds in arg2.
     */
    private void handlePlaybackProgress(int sOffset, int mOffset) {
        if (mIPodSM != null) {
            Message msg = Message.obtain();
            msg.what = IPodEventConstant.PROGRESS;
            msg.arg1 = sOffset;
            msg.arg2 = mOffset;
            mIPodSM.sendMessage(msg);
        }
    }

    /**
     * Sends the artwork length from the notification in arg1 of ACK_ARTWORK_DONE.
     */
    private void handleArtworkInfoDone(int size) {
        Log.i(TAG, "[IPodEventCallBackImpl]handleArtworkInfoDone enter, artwork length = " + size);
        if (mIPodSM != null) {
            Message msg = Message.obtain();
            msg.what = IPodEventConstant.ACK_ARTWORK_DONE;
            msg.arg1 = size;
            mIPodSM.sendMessage(msg);
        }
    }

    /**
     * Sends the database count in arg1 of ACK_DB_INFO_DONE.
     */
    private void handleTrackInfoDone(int count) {
        Log.i(TAG, "[IPodEventCallBackImpl]handleTrackInfoDone enter, count = " + count);

        if (mIPodSM != null) {
            Message msg = Message.obtain();
            msg.what = IPodEventConstant.ACK_DB_INFO_DONE;
            msg.arg1 = count;
            mIPodSM.sendMessage(msg);
        }
    }

    private void handleTrackIndexChangeMessage(int index) {
        if (mIPodSM != null) {
            Log.i(TAG, "[IPodEventCallBackImpl]handleTrackIndexChangeMessage:index = " + index);
            Message msg = Message.obtain();
            msg.what = IPodEventConstant.ACK_INDEX_CHANGE;
            msg.arg1 = index;
            mIPodSM.sendMessage(msg);
        }
    }

    private void handleShuffleModeMessage(int shuffleState) {
        if (mIPodSM != null) {
            Log.i(TAG, "[IPodEventCallBackImpl]handleShuffleModeMessage:shuffleState = " + shuffleState);
            Message msg = Message.obtain();
            msg.what = IPodEventConstant.MODE_SHUFFLE;
            msg.arg1 = shuffleState;
            mIPodSM.sendMessage(msg);
        }
    }

    private void handleRepeatModeMessage(int repeatMode) {
        if (mIPodSM != null) {
            Log.i(TAG, "[IPodEventCallBackImpl]handleRepeatModeMessage:RepeatMode = " + repeatMode);
            Message msg = Message.obtain();
            msg.what = IPodEventConstant.MODE_REPEAT;
            msg.arg1 = repeatMode;
            mIPodSM.sendMessage(msg);
        }
    }

    /**
     * Maps the five basic play states to ACK codes; any other PLAY_ST_EX_E value sends nothing.
     * For example, PB_ST_EX_PAUSE_0X02 becomes ACK_PAUSE (0x202).
     */
    private void handlePlaybackMessage(IPodSDK.NOTIFY_INFO_T ackMsg) {
        IPodSDK.PLAY_ST_EX_E playStatus = ((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).eStatus;
        int isValidValue = ((IPodSDK.PB_NOTIFY_STATUS_INF_T) ackMsg.rNotify).pbStatuValid;

        if (mIPodSM != null) {
            if (isValidValue != 0) {
                Log.i(TAG, "[IPodEventCallBackImpl]handlePlaybackMessage: play status = " + playStatus.name());
                switch (playStatus) {
                    case PB_ST_EX_STOP_0X00:
                        mIPodSM.sendMessage(IPodEventConstant.ACK_STOP);
                        break;
                    case PB_ST_EX_PLAY_0X01:
                        mIPodSM.sendMessage(IPodEventConstant.ACK_PLAY);
                        break;
                    case PB_ST_EX_PAUSE_0X02:
                        mIPodSM.sendMessage(IPodEventConstant.ACK_PAUSE);
                        break;
                    case PB_ST_EX_PF_0X03:
                        mIPodSM.sendMessage(IPodEventConstant.ACK_FF);
                        break;
                    case PB_ST_EX_FR_0X04:
                        mIPodSM.sendMessage(IPodEventConstant.ACK_FR);
                        break;
                    default:
                        break;
                }
            } 
        }
    }

    /**
     * DISCONNECT, CONNECTING and CONNECTED each map to their own ACK code. CONNECT_FAIL and
     * BAD_STATUS both become ACK_CONNECT_FAIL, and any other status sends nothing.
     */
    private void handleConnectMessage(IPodSDK.NOTIFY_INFO_T ackMsg) {
        IPodSDK.STATUS_E msg = ((IPodSDK.CONNECT_STATUS_T) ackMsg.rNotify).iPodStatus;
        Log.i(TAG, "[IPodEventCallBackImpl]handleConnectMessage: status = " + msg.name());

        if (mIPodSM != null) {
            if (IPodSDK.STATUS_E.DISCONNECT == msg) {
                mIPodSM.sendMessage(IPodEventConstant.ACK_DISCONNECT);
            } else if (IPodSDK.STATUS_E.CONNECTING == msg) {
                mIPodSM.sendMessage(IPodEventConstant.ACK_CONNECTING);
            } else if (IPodSDK.STATUS_E.CONNECTED == msg) {
                mIPodSM.sendMessage(IPodEventConstant.ACK_CONNECTED);
            } else if ((IPodSDK.STATUS_E.CONNECT_FAIL == msg) || (IPodSDK.STATUS_E.BAD_STATUS == msg)) {
                mIPodSM.sendMessage(IPodEventConstant.ACK_CONNECT_FAIL);
            } 
        }else {
            Log.i(TAG, "[IPodEventCallBackImpl]handleConnectMessage:SM is null");
        }

    }

}
