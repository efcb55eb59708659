/*
 * Ties the player's use of the music audio stream to Android audio focus. requestAudio gets focus,
 * but refuses in the background while the emergency broadcast property is set. It then opens the
 * player's audio path through the activity, records the focus state and registers a broadcast
 * receiver. abandonAudio undoes those steps. The focus listener and the receiver turn focus
 * changes and broadcasts into pause, play, open and close calls on the activity, and keep
 * mAudioState current for isExistOtherSourcePlaying.
 */
package com.brarobex.ipodplayer.ipodclient.ipodpresent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;

import com.brarobex.ipodplayer.ipodaidl.IIPodAidlInterface;
import com.brarobex.ipodplayer.ipodclient.ipodview.IPodActivity;
import com.ts.ipodplayer.R;

import java.util.List;

/**
 * Manages the iPod player's audio focus.
 */

public class IPodAudioFocusManager {
    
    private final String TAG = "[IPod_APP]";
    /**
     * Non-null only between initIntentReceiver and deInitIntentReceiver, so at most one receiver
     * is registered at a time.
     */
    private IPodReceiver mIPodReceiver = null;
    private AudioManager mAudioManager = null;
    private Context mContext = null;
    private IPodActivity mIPodActivity = null;
    /**
     * Holds an AudioManager focus constant (GAIN, LOSS, LOSS_TRANSIENT or LOSS_TRANSIENT_CAN_DUCK)
     * written by setAudioFocusState. It records what the listener and the request paths last set,
     * not a live query of the system.
     */
    private int mAudioState = AudioManager.AUDIOFOCUS_LOSS;
    /**
     * Used only by the delayed-focus retry in requestAudio, because the flags overload needs
     * AudioAttributes rather than a stream type. The legacy stream type ties that request to
     * STREAM_MUSIC, the same stream requestAudioFocus uses.
     */
    private AudioAttributes requestAttributes =
              new AudioAttributes.Builder().setInternalLegacyStreamType(AudioManager.STREAM_MUSIC).build();

    /** Broadcast actions */
    private final String ACTION_RDS_OFF = "brarobex.intent.action.RDS_OFF";
    /**
     * Standard music-service command action; the receiver acts on it only when its "command" extra
     * is "pause".
     */
    private final String ACTION_QQPLAYER_CMD = "com.android.music.musicservicecommand";
    private final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

    private final int NO_SOURCE_PLAYING = 0;

    /**
     * mAudioManager stays null when no context is given. abandonAudio and isHFP check for null;
     * the request and query methods expect a non-null manager.
     */
    public IPodAudioFocusManager(Context mContext, IPodActivity mIPodActivity) {
            this.mContext = mContext;
            this.mIPodActivity = mIPodActivity;
            if (mContext != null) {
                mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            }
    }
    
    /**
     * The same listener instance goes to both request calls and to abandonAudioFocus, so the
     * system treats them as one focus owner.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = 
            new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i(TAG, "[IPodAudioFocusManager]OnAudioFocusChangeListener enter");
            mIPodActivity.getIPodService();
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: {
                     Log.i(TAG, "[IPodAudioFocusManager]OnAudioFocusChangeListener:AUDIOFOCUS_GAIN");
                     setAudioFocusState(AudioManager.AUDIOFOCUS_GAIN);

                     // Audio is reopened only when the player was playing, fast-forwarding or
                     // rewinding. A paused or stopped player regains focus but its audio path
                     // stays closed.
                     int state = mIPodActivity.getPlaybackState();
                    if ((IPodMessageConstant.STATUS_PLAY == state) || (IPodMessageConstant.STATUS_FF == state)
                            || (IPodMessageConstant.STATUS_FR == state)) {
                        mIPodActivity.openAudio();
                    }

                    /// iPod resume playing. 
                    if (mIPodActivity.isPlayInAudioFocusGain()) {
                        // The activity decides this from the state saved by
                        // setPlayStateInAudioFocusGain at the last loss. Each command is followed
                        // by its END partner, as with every playback command this class sends.
                        mIPodActivity.doPlaybackCommand(IPodMessageConstant.PBC_PLAY);
                        mIPodActivity.doPlaybackCommand(IPodMessageConstant.PBC_END_PLAY);
                    }

                    break;
                }

                case AudioManager.AUDIOFOCUS_LOSS: {
                    Log.i(TAG, "[IPodAudioFocusManager]OnAudioFocusChangeListener:AUDIOFOCUS_LOSS");
                    // Saves the play state and pauses, then abandonAudio releases focus, closes
                    // audio, sets the state to LOSS and unregisters the receiver. No GAIN callback
                    // follows until requestAudio runs again.
                    mIPodActivity.setPlayStateInAudioFocusGain();
                    mIPodActivity.doPlaybackCommand(IPodMessageConstant.PBC_PAUSE);
                    mIPodActivity.doPlaybackCommand(IPodMessageConstant.PBC_END_PAUSE);
                    abandonAudio();
                    break;
                }
            
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    Log.i(TAG, "[IPodAudioFocusManager]OnAudioFocusChangeListener:AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    // Ducking only lowers the volume through the activity; playback continues and
                    // the audio path stays open.
                    mIPodActivity.setVolume(40);
                    setAudioFocusState(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
                    break;
                }

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        // Building this log message calls isExistEmergencyBroadcast, which also
                        // shows its toast when the property is set.
                        Log.i(TAG, "[IPodAudioFocusManager]OnAudioFocusChangeListener:AUDIOFOCUS_LOSS_TRANSIENT, RDS = "
                                + isExistEmergencyBroadcast());
                            
                        // Unlike a permanent loss, focus and the receiver are kept, so the later
                        // AUDIOFOCUS_GAIN from the system resumes through the GAIN branch above.
                        mIPodActivity.setPlayStateInAudioFocusGain();
                        mIPodActivity.doPlaybackCommand(IPodMessageConstant.PBC_PAUSE);
                        mIPodActivity.doPlaybackCommand(IPodMessageConstant.PBC_END_PAUSE);
                        mIPodActivity.closeAudio();
                        setAudioFocusState(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
                    break;
                }

                // Any other focus code leaves mAudioState and playback untouched.
                default: {
                        Log.i(TAG, "[IPodAudioFocusManager]OnAudioFocusChangeListener:nothing");
                    break;
                }
            }
        }
    };

   /*
    * if an emergency broadcast (RDS) exists while in background, request audio focus fail 
    * 
    * return true : request audio focus success
    * false: request audio focus fail
    */
    public boolean requestAudio(boolean isForeground) {
         mIPodActivity.getIPodService();

         // In the background, the emergency check can refuse before any request; otherwise a plain
         // request is made and a refusal returns false. In the foreground, a refused plain request
         // is retried with DELAY_OK. A delayed answer still returns true but leaves audio closed
         // until the listener's GAIN branch opens it.
         boolean isOk = false;

         if (!isForeground) {
             if (isExistEmergencyBroadcast()) {
                 Log.i(TAG, "[IPodAudioFoucsManager]IPodPlayer requestAudio fail...");
                 // Returns before initIntentReceiver, so this path registers no receiver.
                 return false;
               } else {
                    // A refused background request is not retried and returns false, yet the
                    // receiver is still registered below.
                    if (requestAudioFocus()) {
                         mIPodActivity.openAudio();
                         isOk = true;
                         setAudioFocusState(AudioManager.AUDIOFOCUS_GAIN);	
                    }
              }
         } else if (requestAudioFocus()) {
             setAudioFocusState(AudioManager.AUDIOFOCUS_GAIN);
             mIPodActivity.openAudio();
             isOk = true;
         } else {
             // Example: another app holds focus, so the first request is refused. This retry may
             // return AUDIOFOCUS_REQUEST_DELAYED, and the system later calls the listener with
             // AUDIOFOCUS_GAIN.
             int result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, 
                     requestAttributes, AudioManager.AUDIOFOCUS_GAIN,
                     AudioManager.AUDIOFOCUS_FLAG_DELAY_OK | AudioManager.AUDIOFOCUS_FLAG_PAUSES_ON_DUCKABLE_LOSS);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mIPodActivity.openAudio();
                    isOk = true;
                    setAudioFocusState(AudioManager.AUDIOFOCUS_GAIN);
             } else if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                    isOk = true;
                    Log.i(TAG, "[IPodAudioFoucsManager]IPodPlayer requestAudioFocus delay");
             } else {
                    isOk = false;
                    Log.e(TAG, "[IPodAudioFoucsManager]IPodPlayer requestAudioFocus fail...");
             }
         }
         Log.i(TAG, "[IPodAudioFocusManager]requestAudio: isInForegound = " + isForeground + ", isOk = " + isOk);
         // Runs on every path except the emergency refusal; the null check in initIntentReceiver
         // keeps repeated calls from registering twice.
         initIntentReceiver();
         return isOk;
    }

    public boolean requestAudioFocus() {
        // Uses the stream-type overload. Only AUDIOFOCUS_REQUEST_GRANTED reads as true; any other
        // result reads as false.
        int result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, 
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        boolean isOk = false;
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            isOk = true;
        }
        Log.i(TAG, "[IPodAudioFoucsManager]IPodPlayer requestAudioFocus, isOk = " + isOk);
        return isOk;
    }
    /*
     * true when focus is lost and the current focus holder has content type 2 or 3
     */
    public boolean isExistOtherSourcePlaying() {

        int currentType = getCurrentAudioFocusContentType();
        boolean isExistOtherSource = false;
        // Only a full LOSS counts, including the initial state before any request; transient and
        // duck losses never do. Example: after a permanent loss, with a video first in the active
        // list, the type is CONTENT_TYPE_MOVIE and the result is true.
        if ((AudioManager.AUDIOFOCUS_LOSS == getAudioFocusState())
            && (AudioAttributes.CONTENT_TYPE_MUSIC == currentType
            || AudioAttributes.CONTENT_TYPE_MOVIE == currentType)) {
            isExistOtherSource = true;
        }
        Log.i(TAG, "[IPodAudioFocusManager]Exist Other Source = " + currentType
                + ", is playing: " + isExistOtherSource);
        return isExistOtherSource;
    }
    
    /*
     * The content type of an active playback, CONTENT_TYPE_UNKNOWN when there is none
     */
    private int getCurrentAudioFocusContentType() {
        // Only the first active configuration is examined, in whatever order AudioManager returns
        // them.
        List<AudioPlaybackConfiguration> configs = mAudioManager.getActivePlaybackConfigurations();
        return configs.isEmpty() ? AudioAttributes.CONTENT_TYPE_UNKNOWN
                : configs.get(0).getAudioAttributes().getContentType();
    }

    public boolean isExistEmergencyBroadcast() {
            boolean isExistRDS = false;
            // Only the exact string "true" counts; any other value, including an unset property,
            // means no emergency broadcast.
            if ("true".equals(SystemProperties.get("atc.rdsproperty"))) {
                /*这种情况这里认为是紧急广播RDS处于播放的状态*/
                isExistRDS = true;
                if (mIPodActivity != null) {
                    mIPodActivity.showToast(R.string.rds_continue);
                }
            }
            Log.i(TAG, "[IPodAudioFocusManager]RDS: atc.rdsproperty= " + SystemProperties.get("atc.rdsproperty"));
            return isExistRDS;
    }
    
    public void setAudioFocusState(int state) {
        Log.i(TAG, "[IPodAudioFocusManager]setAudioFocusState: state = " + state);
        // Only records the value; nothing here requests or releases focus.
        mAudioState = state;
    }
    
    public int getAudioFocusState() {
        Log.i(TAG, "[IPodAudioFocusManager]get AudioFocusState: state = " + mAudioState);
        return mAudioState;
    }
    
    /*
     * close audio sourse and abandon audiofocus
     * 
     */
    public int abandonAudio() {
        // Always returns 0. When mAudioManager is null, nothing is released, audio stays open and
        // the receiver stays registered.
        mIPodActivity.getIPodService();
        Log.i(TAG, "[IPodAudioFocusManager]abandonAudio enter");
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            mIPodActivity.closeAudio();
            setAudioFocusState(AudioManager.AUDIOFOCUS_LOSS);
            deInitIntentReceiver();
        } else {
            Log.w(TAG, "[IPodAudioFocusManager]abandonAudio Fail: AudioManager = " + mAudioManager);
        }
        return 0;
    }

    /**
     * Receives broadcasts only while registered, from requestAudio until abandonAudio. Both
     * actions need the activity and a bound service; otherwise the broadcast is dropped.
     */
    private class IPodReceiver extends BroadcastReceiver {
        private final String CMDNAME = "command";
        private final String CMDPAUSE = "pause";
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra(CMDNAME);
            Log.i(TAG, "[IPodAudioFocusManager]IPodReceiver: action = " + action + "/" +  cmd);

            if (mIPodActivity == null) {
                Log.w(TAG, "[IPodAudioFocusManager]onReceive: IPodActivity is null");
                return;
            }

            IIPodAidlInterface iPodService = mIPodActivity.getIPodService();
            if (iPodService == null) {
                Log.w(TAG, "[IPodAudioFocusManager]onReceive: ipodService is null");
                return;
            }

            if (ACTION_QQPLAYER_CMD.equals(action)) {
                // A pause command is handled like a permanent focus loss, and abandonAudio
                // unregisters this receiver from inside its own callback.
                if (CMDPAUSE.equals(cmd)) {
                    mIPodActivity.setPlayStateInAudioFocusGain();
                    mIPodActivity.doPlaybackCommand(IPodMessageConstant.PBC_PAUSE);
                    mIPodActivity.doPlaybackCommand(IPodMessageConstant.PBC_END_PAUSE);
                    abandonAudio();
                }
            } else if (ACTION_RDS_OFF.equals(action)) {
                try {
                    // Synchronous query to the service. Audio is reopened only if the device still
                    // reports STATUS_PLAY and the activity allows playback.
                    int playbackState = iPodService.getPlaybackStatusSync();
                    if ((IPodMessageConstant.STATUS_PLAY == playbackState)
                            && mIPodActivity.canPlay()) {
                        mIPodActivity.openAudio();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initIntentReceiver() {
        Log.i(TAG, "[IPodAudioFocusManager]initIntentReceiver enter..");
        // The null check prevents a second registration when requestAudio runs again.
        if (mIPodReceiver == null) {
            mIPodReceiver = new IPodReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_RDS_OFF);
            filter.addAction(ACTION_QQPLAYER_CMD);
            mContext.registerReceiver(mIPodReceiver, filter);
        }
    }

    private void deInitIntentReceiver() {
        Log.i(TAG, "[IPodAudioFocusManager]deInitIntentReceiver enter");
        if (mIPodReceiver != null) {
            // Clearing the field lets the next requestAudio register afresh and makes repeated
            // abandonAudio calls harmless.
            mContext.unregisterReceiver(mIPodReceiver);
            mIPodReceiver = null;
        }
    }

    /*
     * true while the audio mode is ringtone, in call or in communication
     */
    public boolean isHFP() {
         boolean isHFP = false;
         if (mAudioManager == null) {
            Log.w(TAG, "[IPodAudioFocusManager]isHFP: audioManager is null");
         } else {
            // Any of the three call-related modes counts as a call in progress and shows a toast;
            // MODE_NORMAL returns false.
            int currentMode = mAudioManager.getMode();
            if ((AudioManager.MODE_RINGTONE == currentMode) || (AudioManager.MODE_IN_CALL == currentMode)
                || (AudioManager.MODE_IN_COMMUNICATION == currentMode)) {
                isHFP = true;
                if (mIPodActivity != null) {
                    mIPodActivity.showToast(R.string.bt_ipod);
                 }
            }
            Log.i(TAG, "[IPodAudioFocusManager], currentMode = " + currentMode + ", is Exist HFP = " + isHFP);
         }
         return isHFP;
    }
}
