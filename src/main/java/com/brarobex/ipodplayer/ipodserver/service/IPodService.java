/*
 * Runs a bound Android service that gives other processes iPod playback control and status over
 * two AIDL interfaces, and relays state-machine events back to their registered callbacks. A
 * client call on either binder either becomes a message queued on IPodStateMachine or reads one of
 * its current values directly. ITsIPodBinder's key-style calls go through a main-thread handler
 * that sends a start command and then its matching end command. The state machine reports back
 * through two main-thread handlers, which wrap each event in a PlaybackMessage or pass its Bundle
 * on, and broadcast it to every client in the RemoteCallbackList. onCreate must create the state
 * machine before the worker thread, the handlers, the event listener and the quick-boot receiver
 * are wired to it, and onDestroy takes these down again.
 */
package com.brarobex.ipodplayer.ipodserver.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.brarobex.ipod.IPodSDK;
import com.brarobex.ipodplayer.ipodaidl.ArtworkImageInfo;
import com.brarobex.ipodplayer.ipodaidl.CategoryInfo;
import com.brarobex.ipodplayer.ipodaidl.ID3TextInfo;
import com.brarobex.ipodplayer.ipodaidl.IIPodAidlInterface;
import com.brarobex.ipodplayer.ipodaidl.IIPodMessageCallback;
import com.brarobex.ipodplayer.ipodaidl.ITsIPodAidl;
import com.brarobex.ipodplayer.ipodaidl.PlaybackMessage;
import com.brarobex.ipodplayer.ipodserver.ipodmodel.IPodSDKAgentConstant;
import com.brarobex.ipodplayer.ipodserver.ipodpresent.IPodEventCallBackImpl;
import com.brarobex.ipodplayer.ipodserver.ipodstatemachine.IPodStateMachine;

import java.nio.ByteBuffer;

/**
 * One service instance owns one state machine, and every client request and every outgoing
 * broadcast passes through that single instance.
 */
public class IPodService extends Service {
    private final boolean DEBUG = true;
    private final String TAG = "ipod_service";
    private final String STATEMACHINE_NAME = "IPodStateMachine";

    /**
     * Stays null until onCreate runs, and stays null if the factory call yields nothing. Every
     * binder method checks it and falls back to a default result, so early calls only log a
     * warning.
     */
    private IPodStateMachine mIPodSM = null;
    /**
     * This callback is shared process-wide. onCreate points it at the state machine so that events
     * from the iPod SDK reach the state machine.
     */
    private IPodEventCallBackImpl mIPodEventCallBack = IPodEventCallBackImpl.getIPodEventCallBackInstance();
    /**
     * Holds the exact receiver instance that was registered, so deInitQBReceiver can unregister
     * it. Null means nothing is registered.
     */
    private IPodQuickBootReceiver mIPodQBReceiver = null;
    /**
     * These four actions form two power-off/power-on pairs. The receiver treats both power-off
     * actions alike and both power-on actions alike.
     */
    private final String ACTION_QB_POWERON = "brarobex.intent.action.QB_POWERON";
    private final String ACTION_QB_POWEROFF = "brarobex.intent.action.QB_POWEROFF";
    private final String ACTION_IPO_BOOT = "android.intent.action.ACTION_BOOT_IPO";
    private final String ACTION_IPO_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN_IPO";

    /**
     * Holds each client's IIPodMessageCallback. The list drops a client by itself when that
     * client's process dies, so the service never has to prune dead entries.
     */
    private final RemoteCallbackList<IIPodMessageCallback> mRemoteCallbackList = new RemoteCallbackList<IIPodMessageCallback>();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, which is
     * the main thread. onCreate hands this handler to the state machine, which posts track-detail
     * events to it.
     */
    private Handler mIPodDetailInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "[IPodService]IPodDetailInfo handleMessage: msg= " + msg.what);

            // For these codes arg1 carries the value. For example, MSG_TYPE_TOTAL_TIME with arg1 =
            // 245 becomes PlaybackMessage(MSG_TYPE_TOTAL_TIME, 245) and reaches each client
            // through notifyPlaybackInfo.
            switch (msg.what) {
                case MessageConstant.MSG_TYPE_DB_INFO_DONE:
                case MessageConstant.MSG_TYPE_PB_PROGRESS:
                case MessageConstant.MSG_TYPE_TOTAL_TIME:
                case MessageConstant.MSG_TYPE_TOTAL_NUMS:
                case MessageConstant.MSG_TYPE_CURRENT_INDEX:
                case MessageConstant.MSG_TYPE_SHUFFLE_MODE:
                case MessageConstant.MSG_TYPE_REPEAT_MODE:
                    sendIPodTrackInfoMessage(msg.what, msg.arg1);
                    break;

                // These codes carry a Bundle rather than an int, so they take a separate path.
                case MessageConstant.MSG_TYPE_INDEX_CHANGE:
                case MessageConstant.MSG_TYPE_ID3TEXT_INFOMATION:
                    sendTrackIndexChangeInfo(msg.getData());
                    break;

                // The artwork Bundle is forwarded as it is. Decoding into a Bitmap happens only in
                // getArtworkImage, which only getBitmap calls.
                case MessageConstant.MSG_TYPE_ID3ARTWORKIMAGE_INFOMATION:
                    sendTrackArtworkImage(msg.getData());
                    break;

                // Any code not listed is dropped here, so no client ever sees it.
                default:
                    Log.i(TAG, "[IPodService]IPodTrackInfoHandler: do nothing");
                    break;
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Receives connection and playback state changes from the state machine as the state's name in
     * msg.obj. Each name maps to one (message type, status) pair that is broadcast to clients.
     */
    private Handler mIPodStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj must be a non-null String. A switch on a null String throws
            // NullPointerException, and any other type fails this cast.
            String state = (String)msg.obj;

            Log.i(TAG, "[IPodService]IPodState HandleMessage: state = " + state);

            // 768: connection message type, 512: playback status message type
            switch (state) {
                case "ConnectFail" :
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_CONNECT, IPodSDKAgentConstant.STATUS_CONNECT_FAIL);
                    break;

                case "Connecting" :
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_CONNECT, IPodSDKAgentConstant.STATUS_CONNECTING);
                    break;

                case "Disconnected":
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_CONNECT, IPodSDKAgentConstant.STATUS_DISCONNECT);
                    break;

                case "PlayState" :
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_PB, IPodSDKAgentConstant.STATUS_PLAY);
                    break;

                case "PauseState":
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_PB, IPodSDKAgentConstant.STATUS_PAUSE);
                    break;

                case "FastRewindState":
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_PB, IPodSDKAgentConstant.STATUS_FR);
                    break;

                case "FastForwardState":
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_PB, IPodSDKAgentConstant.STATUS_FF);
                    break;

                // A timeout is reported under the connection type, like a connect failure, but
                // with its own status value.
                case "TimeOut":
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_CONNECT,
                            IPodSDKAgentConstant.STATUS_CONNECT_TIME_OUT);
                    Log.i(TAG, "[IPodService]IPodStateHandler: do nothing");
                    break;

                case "StopState":
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_PB, IPodSDKAgentConstant.STATUS_STOP);
                    break;

                // Quick boot gets its own connection status, separate from STATUS_DISCONNECT, so a
                // power-state disconnect and an ordinary one reach clients as different values.
                case "QuickBootState":
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_CONNECT,
                            IPodSDKAgentConstant.STATUS_QUICKBOOT_DISCONNECT);
                    break;

                case "Connected":
                    sendIPodPlaybackMessage(MessageConstant.MSG_TYPE_CONNECT, IPodSDKAgentConstant.STATUS_CONNECTED);
                    break;

                // An unknown state name broadcasts nothing.
                default :
                    Log.i(TAG, "[IPodService]IPodStateHandler: do nothing");
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * This thread's looper is handed to the state machine in onCreate and quit in onDestroy.
     */
    private HandlerThread mImageAndTrackListHandlerThread = null;
    private final String HANDLERTHREAD_NAME = "getImageAndTrackList";

    /**
     * Creates the machine only once, so repeated calls reuse it. If make returns null, mIPodSM
     * stays null and onCreate skips all wiring that depends on it.
     */
    protected void startIPodStateMachine() {
        Log.i(TAG, "[IPodService]start IPodStateMachine enter");

        if (null == mIPodSM) {
            mIPodSM = IPodStateMachine.make(STATEMACHINE_NAME, getApplicationContext());
        }

        return;
    }

    /**
     * Does nothing when no machine was created. The field keeps its reference after the stop call.
     */
    protected void stopIPodStateMachine() {
        Log.i(TAG, "[IPodService]stop IPodStateMachine enter");

        if (null != mIPodSM) {
            mIPodSM.stopIPodStateMachine();
        }

        return;
    }

    /**
     * getLooper blocks until the new thread has prepared its looper, so the looper passed on is
     * ready to take messages.
     */
    private void startGetArtworkImgAndTrackListThread() {
        Log.i(TAG, "[IPodService]start get artworkImage and TrackList thread");

        mImageAndTrackListHandlerThread  = new HandlerThread(HANDLERTHREAD_NAME);
        mImageAndTrackListHandlerThread.start();

        // The looper is handed over only when the machine exists, which is why onCreate must call
        // startIPodStateMachine before this method.
        if (null != mIPodSM) {
            mIPodSM.setHandlerThreadLooper(mImageAndTrackListHandlerThread.getLooper());
        }

        return;
    }
    /**
     * The order matters: the machine first, then its worker looper, then the two reporting
     * handlers and the SDK event listener, and only then the receiver that can send it power
     * messages.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "(life)[IPodService] onCreate enter");
        Log.d("lh1", "IpodService onCreate");
        startIPodStateMachine();
        startGetArtworkImgAndTrackListThread();

        // Both handlers are handed over together. After this point, state events go to
        // mIPodStateHandler and detail events go to mIPodDetailInfoHandler.
        if (null != mIPodSM) {
            mIPodSM.initIPodPlayHandler(mIPodStateHandler, mIPodDetailInfoHandler);
            mIPodEventCallBack.setIPodEventCallBackListener(mIPodSM);

            initQBReceiver();
        }

        Log.i(TAG, "(life)[IPodService] onCreate leave");
    }

    /**
     * With START_STICKY the system restarts the service after killing it and may pass a null
     * intent. The intent is not read here, so a null intent is harmless.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "(life)[IPodService]onStartCommand enter");

        return START_STICKY;
    }

    /**
     * Every binding intent gets the ITs binder. A client reaches the full IPodAidlBinder only by
     * calling getSpecialBinder on it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "(life)[IPodService]onBind enter");

        return mITsIPodBinder;
    }

    @Override
    public void onRebind(Intent intent) {

        Log.i(TAG, "(life)[IPodService]onRebind enter");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log.i(TAG, "(life)[IPodService]onUnbind enter");

        return super.onUnbind(intent);
    }

    /**
     * The receiver is unregistered before the machine is stopped, so no power message arrives at a
     * stopped machine. The worker thread was started in onCreate, so its reference is set by the
     * time quit runs.
     */
    @Override
    public void onDestroy() {

        Log.i(TAG, "(life)[IPodService]onDestroy enter");
        Log.d("lh1", "IpodService onDestroy");
        super.onDestroy();
        deInitQBReceiver();
        stopIPodStateMachine();
        mImageAndTrackListHandlerThread.quit();
    }

    /**
     * Hands the same Bundle object to each registered client's notifyIndexChangeInfo. Only
     * mIPodDetailInfoHandler calls this method, on the main thread.
     */
    private void sendTrackIndexChangeInfo(Bundle bundle) {
        if (null == mRemoteCallbackList) {
            Log.w(TAG, "[IPodService]sendTrackIndexChangeInfo: mRemoteCallbackList is null");
            return;
        }

        // beginBroadcast takes a snapshot and returns its size. It must be paired with
        // finishBroadcast, or the next beginBroadcast throws IllegalStateException. Every
        // broadcast helper runs only from the main-thread handlers, so broadcasts never overlap.
        final int N = mRemoteCallbackList.beginBroadcast();

        for (int i = 0; i < N; i++) {
            try {
                // The exception is caught for each client, so one unreachable client does not stop
                // the others from being notified.
                mRemoteCallbackList.getBroadcastItem(i).notifyIndexChangeInfo(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // This call releases the snapshot. It is reached even when every client threw, because
        // each exception is caught inside the loop.
        mRemoteCallbackList.finishBroadcast();

        return;
    }

    /**
     * Broadcasts the artwork Bundle through notifyIndexChangeInfo, the same client callback that
     * sendTrackIndexChangeInfo uses, so both kinds of Bundle arrive at one client method.
     */
    private void sendTrackArtworkImage(Bundle bundle) {
        if (null == mRemoteCallbackList) {
            Log.w(TAG, "[IPodService]sendTrackArtworkImage: mRemoteCallbackList is null");
            return;
        }

        final int N = mRemoteCallbackList.beginBroadcast();

        for (int i = 0; i < N; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).notifyIndexChangeInfo(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        mRemoteCallbackList.finishBroadcast();

        return;
    }

    /**
     * Builds one PlaybackMessage and delivers that same object to every client. The type and
     * status pass through unchanged, so clients tell events apart by msgType.
     */
    private void sendIPodTrackInfoMessage(int msgType, int msgContent) {
        PlaybackMessage pm = null;

        if (null == mRemoteCallbackList) {
            Log.w(TAG, "[IPodService]sendIPodTrackInfoMessage: mRemoteCallbackList is null");
            return;
        }
        // The message is created only after the list check, so an early return allocates nothing.
        pm = new PlaybackMessage(msgType, msgContent);

        Log.i(TAG, "[IPodService]sendIPodTrackInfoMessage: ready to send msg to client, type = "
                + pm.getMsgType() + ", content = " + pm.getMsgContent());

        final int N = mRemoteCallbackList.beginBroadcast();

        for (int i = 0; i < N; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).notifyPlaybackInfo(pm);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        mRemoteCallbackList.finishBroadcast();

        return;
    }

    /**
     * Both state events and detail events end up as PlaybackMessages through this single path.
     * They differ only in the type codes they carry.
     */
    private void sendIPodPlaybackMessage(int msgType, int msgContent) {

        sendIPodTrackInfoMessage(msgType, msgContent);

        return;
    }

    /**
     * Returns null before onCreate runs, or when the machine could not be created.
     */
    public IPodStateMachine getIPodSMInstance() {
        return mIPodSM;
    }

    /**
     * Turns SDK artwork into a Bitmap. It returns null when the info is null, when the buffer is
     * empty or missing, when the type is neither JPEG nor BITMAP, or when the raw data is larger
     * than the target bitmap.
     */
    private Bitmap getArtworkImage(ArtworkImageInfo artworkImg) {
        Bitmap img = null;

        if (null == artworkImg) {
            Log.i(TAG, "[IPodPlaybackFragment]getArtworkImage: artworkimageinfo is null");
        } else {
            final byte[] imgData = artworkImg.getDataBuffer();
            int artworkType = artworkImg.getArtworkType();
            int width = artworkImg.getImageWidth();
            int height = artworkImg.getImageHeight();
            int imageBufferSize =  artworkImg.getDataBufferSize();

            Log.i(TAG, "[IPodPlaybackFragment]getArtworkImage enter"
                    + ", artwork type = "+ artworkType + ", imagebuffer size = " +imageBufferSize);
            // Both checks are needed. A size of zero or a null array leaves img null, and nothing
            // is decoded.
            if (0 != imageBufferSize && null != imgData) {
                // artwork type 1: JPEG, 0: raw RGB565 bitmap
                if (IPodSDKAgentConstant.ArtworkImageType.TYPE_JPEG == artworkType) {
                    Log.i(TAG, "[IPodPlaybackFragment]getArtworkImage: type is JPEG, imageBufferSize = "
                            + imageBufferSize);
                    // The threshold is 2 * 1024 * 1024 = 2,097,152 bytes. A larger JPEG is decoded
                    // with inSampleSize 8, which divides each side by 8. For example, 4000x3000
                    // becomes 500x375, which is one sixty-fourth of the pixels. The decode length
                    // is imageBufferSize, not imgData.length.
                    if (imageBufferSize > 2 * 1024 * 1024) {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        img = BitmapFactory.decodeByteArray(imgData, 0, imageBufferSize, options);
                    } else {
                        img = BitmapFactory.decodeByteArray(imgData, 0, imageBufferSize);
                    }

                } else  if (IPodSDKAgentConstant.ArtworkImageType.TYPE_BITMAP == artworkType) {
                    Log.i(TAG, "[IPodPlaybackFragment]getArtworkImage: type is BITMAP+++, imagedata"
                            + " length = "
                            + imgData.length);
                    // RGB_565 uses 2 bytes per pixel. For example, 320x240 gives getByteCount() =
                    // 153,600 bytes.
                    img = Bitmap.createBitmap(width ,height, Bitmap.Config.RGB_565);
                    if (null == img) {
                        Log.e(TAG, "[IPodPlaybackFragment]getArtworkImage: createBitmap fail");
                        return img;
                    }

                    // Data larger than the bitmap is rejected. A 320x240 image with 160,000 bytes
                    // of data returns null, while shorter data is accepted.
                    if (img.getByteCount() < imgData.length) {
                        Log.e(TAG, "[IPodPlaybackFragment]getArtworkImage: type is BITMAP+++, image is error");
                        return null;
                    }

                    // The buffer is sized to the whole bitmap rather than to the data. Any
                    // shortfall is left as zero bytes, which are black pixels in RGB565, and
                    // copyPixelsFromBuffer then finds enough bytes instead of throwing.
                    final ByteBuffer byteBuff = ByteBuffer.allocate(img.getByteCount());
                    byteBuff.put(imgData);
                    // put moved the position to the end of the data. Rewinding to 0 makes the
                    // pixel copy start at the first byte.
                    byteBuff.position(0);

                    Log.i(TAG, "[IPodPlaybackFragment]getArtworkImage: type is BITMAP+++, imagedata"
                            + " length = "
                            + byteBuff.remaining() + ", bitmap size = " + img.getByteCount());

                    // Copies the bytes in order from the buffer into the bitmap's pixels.
                    img.copyPixelsFromBuffer(byteBuff);
                }
            }
        }

        return img;
    }

    /**
     * Registers one receiver for all four power actions. It is called only from onCreate, after
     * the machine exists.
     */
    private void initQBReceiver() {
        Log.i(TAG, "[IPodService]initQBReceiver enter");

        mIPodQBReceiver = new IPodQuickBootReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_IPO_BOOT);
        filter.addAction(ACTION_IPO_SHUTDOWN);
        filter.addAction(ACTION_QB_POWERON);
        filter.addAction(ACTION_QB_POWEROFF);
        registerReceiver(mIPodQBReceiver, filter);

    }

    /**
     * The null check lets this method run safely when no receiver was registered. Clearing the
     * field makes a second call do nothing.
     */
    private void deInitQBReceiver() {
        Log.i(TAG, "[IPodService]deInitQBReceiver enter");

        if (null != mIPodQBReceiver) {
            unregisterReceiver(mIPodQBReceiver);
            mIPodQBReceiver = null;
        }

        return;
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread.
     */
    private class IPodQuickBootReceiver extends BroadcastReceiver {
        public void IPodQuickBootReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.i(TAG, "[IPodService]IPodReceiver: action = " + action);

            // Power broadcasts are ignored when there is no state machine.
            if (null != mIPodSM) {

                // Power-off goes to the front of the machine's queue, so it is handled before any
                // commands still waiting there. Power-on is appended behind them in the normal
                // way.
                if (ACTION_QB_POWEROFF.equals(action)
                        || ACTION_IPO_SHUTDOWN.equals(action)) {
                    mIPodSM.sendQBMessageAtFrontOfQueue(MessageConstant.POWER_OFF);
                } else if (ACTION_QB_POWERON.equals(action)
                        || ACTION_IPO_BOOT.equals(action)) {
                    mIPodSM.sendMessage(MessageConstant.POWER_ON);
                }
            }

            return;
        }
    }

    /**
     * Sends only the bare command code and returns at once. The machine acts on it later, on its
     * own schedule, and no result comes back to the caller.
     */
    private void doPlaybackCommand(int cmd) {
        Log.i(TAG, "[IPodService]doPlaybackCommand enter: cmd = " + cmd);

        if (null != mIPodSM) {
            mIPodSM.sendMessage(cmd);
        } else {
            Log.w(TAG, "[IPodService]IPodSM instance is null");
        }

        return;
    }

    /**
     * The full control interface. Its methods run on binder threads. The Sync variants call into
     * mIPodSM directly and return its value, while the Async variants only queue a request code
     * and return 0.
     */
    public class IPodAidlBinder extends IIPodAidlInterface.Stub {

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                               double aDouble, String aString) throws RemoteException {
            // not implemented
            return;
        }

        /**
         * Returns 0 whether or not the command was queued. A missing machine shows up only in the
         * log.
         */
        @Override
        public int doPrev() throws RemoteException {

            Log.i(TAG, "[IPodService]doPrev enter");

            doPlaybackCommand(MessageConstant.PBC_PRE);

            return  0;
        }

        @Override
        public int doNext() throws RemoteException {

            Log.i(TAG, "[IPodService]doNext enter");

            doPlaybackCommand(MessageConstant.PBC_NEXT);

            return  0;
        }

        /**
         * On this interface each start command and its end command are separate calls that the
         * client must pair itself. ITsIPodBinder instead pairs them through mHandler.
         */
        @Override
        public int startPauseControl() throws RemoteException {

            Log.i(TAG, "[IPodService]startPauseControl enter");

            doPlaybackCommand(MessageConstant.PBC_PAUSE);

            return 0;
        }

        @Override
        public int endPauseControl() throws RemoteException {

            Log.i(TAG, "[IPodService]endPauseControl enter");

            doPlaybackCommand(MessageConstant.PBC_END_PAUSE);

            return 0;
        }

        @Override
        public int startSwitchPlayPauseCtrl() throws RemoteException {

            Log.i(TAG, "[IPodService]startSwitchPlayPauseCtrl enter");

            doPlaybackCommand(MessageConstant.PBC_SWITCH_PLAY_PAUSE);

            return 0;
        }

        @Override
        public int endSwitchPlayPauseCtrl() throws RemoteException {

            Log.i(TAG, "[IPodService]endSwitchPlayPauseCtrl enter");

            doPlaybackCommand(MessageConstant.PBC_END_SWITCH_PLAY_PAUSE);

            return 0;
        }

        @Override
        public int startPlayControl() throws RemoteException {

            Log.i(TAG, "[IPodService]startPlayControl enter");

            doPlaybackCommand(MessageConstant.PBC_PLAY);

            return 0;
        }

        @Override
        public int endPlayControl() throws RemoteException {

            Log.i(TAG, "[IPodService]endPlayControl enter");

            doPlaybackCommand(MessageConstant.PBC_END_PLAY);

            return 0;
        }

        /**
         * Falls back to STATUS_STOP when there is no machine.
         */
        @Override
        public int getPlaybackStatusBeforeQB() throws RemoteException {
            int pbsBeforeQB = IPodSDKAgentConstant.STATUS_STOP;

            if (null != mIPodSM) {
                pbsBeforeQB = mIPodSM.getPlaybackStatusBeforeQB();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            Log.i(TAG, "[IPodService]getPlaybackStatusBeforeQB enter: pbsBeforeQB = " + pbsBeforeQB);

            return pbsBeforeQB;
        }

        @Override
        public int endNext() throws RemoteException {

            Log.i(TAG, "[IPodService]endNext enter");

            doPlaybackCommand(MessageConstant.PBC_NEXT_END);

            return 0;
        }

        @Override
        public int endPrev() throws RemoteException {

            Log.i(TAG, "[IPodService]endPrev enter");

            doPlaybackCommand(MessageConstant.PBC_PREV_END);

            return 0;
        }


        /**
         * The speed calls go to the machine directly on the binder thread. They do not pass
         * through its message queue.
         */
        @Override
        public int fastSpeed() throws RemoteException {

            if (null != mIPodSM) {
                mIPodSM.fastSpeed();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return 0;
        }

        @Override
        public int normalSpeed() throws RemoteException {

            if (null != mIPodSM) {
                mIPodSM.normalSpeed();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return 0;
        }

        @Override
        public int slowSpeed() throws RemoteException {

            if (null != mIPodSM) {
                mIPodSM.slowSpeed();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return 0;
        }

        @Override
        public int toggleShuffle() throws RemoteException {

            doPlaybackCommand(MessageConstant.PBC_SHUFFLE);

            return 0;
        }

        @Override
        public int cycleRepeat() throws RemoteException {

            doPlaybackCommand(MessageConstant.PBC_REPEAT);

            return 0;
        }

        @Override
        public int endShuffleCtrl() throws RemoteException {

            doPlaybackCommand(MessageConstant.PBC_END_SHUFFLE);

            return 0;
        }

        @Override
        public int endCycleRepeatCtrl() throws RemoteException {

            doPlaybackCommand(MessageConstant.PBC_END_REPEAT);

            return 0;
        }

        /**
         * The volume is passed on unchanged. No range check is made here.
         */
        @Override
        public int setVolume(int volume) throws RemoteException {

            if (null != mIPodSM) {
                mIPodSM.setVolume(volume);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return 0;
        }

        @Override
        public int openAudio() throws RemoteException {

            Log.i(TAG, "[IPodService]openAudio enter");

            doPlaybackCommand(MessageConstant.PBC_OPEN_AUDIO);

            return 0;
        }

        @Override
        public int closeAudio() throws RemoteException {

            Log.i(TAG, "[IPodService]closeAudio enter");

            doPlaybackCommand(MessageConstant.PBC_CLOSE_AUDIO);

            return 0;
        }

        /**
         * Queues INITIAL_UI and always returns 0.
         */
        @Override
        public int initIPodPlaybackUI() {
            int ret = 0;

             if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.INITIAL_UI);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        /**
         * Returns -1 when there is no machine.
         */
        @Override
        public int getCurrentTrackIndexSync() throws RemoteException {
            int index = -1;

             if (null != mIPodSM) {
                 index = mIPodSM.getCurrentPlayingTrackIndex();
             } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return index;
        }

        /**
         * Always returns 0. The index itself is not part of the return value.
         */
        @Override
        public  int getCurrentTrackIndexAsync() throws RemoteException {
            int ret = 0;

            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_TRACK_INDEX);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        /**
         * Falls back to STATUS_DISCONNECT when there is no machine.
         */
        @Override
        public  int getConnectStatusSync() {
            Log.i(TAG, "[IPodService]getConnectStatus enter");

            int cs = IPodSDKAgentConstant.STATUS_DISCONNECT;

            if (null != mIPodSM) {
                cs = mIPodSM.getConnectStatus();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return cs;
        }

        /**
         * Returns -1 when there is no machine.
         */
        @Override
        public int getPlaybackStatusSync() {
            int pbs = -1;

            if (null != mIPodSM) {
                pbs = mIPodSM.getPlayStatus();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            Log.i(TAG, "[IPodService]getPlaybackStatusSync: pbs = " + pbs);
            return pbs;
        }

        @Override
        public int getRepeatModeSync() {
            Log.i(TAG, "[IPodService]getRepeatModeSync enter");
            int rm = IPodSDKAgentConstant.RepeatMode.UNKNOW_REPEAT_MODE;

            if (null != mIPodSM) {
                rm = mIPodSM.getRepeatMode();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return rm;
        }

        @Override
        public  int getRepeatModeAsync() {
            Log.i(TAG, "[IPodService]getRepeatModeAsync enter");
            int ret = 0;

            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_REPEAT_MODE);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        @Override
        public int getShuffleModeSync() {
            Log.i(TAG, "[IPodService]getShuffleModeSync enter");

            int sm = IPodSDKAgentConstant.ShuffleMode.UNKNOW_SHUFFLE_MODE;

            if (null != mIPodSM) {
                sm = mIPodSM.getShuffleMode();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return sm;
        }

        @Override
        public  int getShuffleModeAsync() {
            Log.i(TAG, "[IPodService]getShuffleModeAsync enter");
            int ret = 0;

            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_SHUFFLE_MODE);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        /**
         * The seek offset travels in arg1. Message.obtain takes a message from the shared pool,
         * and the queue recycles it once it has been handled.
         */
        @Override
        public void ipodSeek(int offset) throws RemoteException {
            Log.i(TAG, "[IPodService]ipodSeek: offset = " + offset);

            if (null != mIPodSM) {
                Message msg = Message.obtain();
                msg.what = MessageConstant.PBC_SEEK;
                msg.arg1 = offset;

                mIPodSM.sendMessage(msg);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return;
        }

        /**
         * The Sync getters for times and counts fall back to 0 when there is no machine.
         */
        @Override
        public int getTrackCurrentTimeSync() {
            int cTime = 0;

            if (null != mIPodSM) {
                cTime = mIPodSM.getTrackCurrentTime();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            Log.i(TAG, "[IPodService]getTrackCurrentTimeSync: cTime = " + cTime);
            return cTime;
        }

        @Override
        public int getTrackCurrentTimeAsync() {
            int ret = 0;
            Log.i(TAG, "[IPodService]getTrackCurrentTimeAsync enter");

            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_TRACK_CURRENT_TIME);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        @Override
        public int getTrackTotalTimeSync() {
            int tTime = 0;

            if (null != mIPodSM) {
                tTime = mIPodSM.getCurrentTrackTotalTime();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            Log.i(TAG, "[IPodService]getTrackTotalTimeSync: total time = " + tTime);

            return tTime;
        }

        @Override
        public int getTrackTotalTimeAsync() {
            int ret = 0;

            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_TRACK_TOTAL_TIME);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        @Override
        public int getTotalTrackNumsSync() {

            int n = 0;

            if (null != mIPodSM) {
                n = mIPodSM.getTrackListTotalNums();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            Log.i(TAG, "[IPodService]getTrackListTotalNumsSync: totalNums = " + n);
            return n;
        }

        @Override
        public int getTotalTrackNumsAsync() {
            int ret = 0;
            Log.i(TAG, "[IPodService]getTrackListTotalNumsAsync enter");

            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_TOTAL_NUMS);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        /**
         * Falls back to TOP_LEVEL when there is no machine.
         */
        @Override
        public int getCurrentDBCategoryTypeSync() {
            int type = IPodSDKAgentConstant.TOP_LEVEL;

            if (null != mIPodSM) {
                type = mIPodSM.getCurrentDBCategoryType();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            Log.i(TAG, "[IPodService]getCurrentDBCategoryTypeSync: type = " + type);
            return type;
        }

        @Override
        public int getCurrentDBCategoryTypeAsync() {
            int ret = 0;

            Log.i(TAG, "[IPodService]getCurrentDBCategoryTypeAsync enter");

            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_CURRENT_CATEGORY_TYPE);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        /**
         * Returns -1 when there is no machine.
         */
        @Override
        public int getCurrentTrackMediaTypeSync() throws RemoteException {
            Log.i(TAG, "[IPodService]getCurrentTrackMediaTypeSync enter");

            int mediaType = -1;
            if (null != mIPodSM) {
                mediaType = mIPodSM.getCurrentTrackMediaType();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return mediaType;
        }

        @Override
        public ID3TextInfo getTrackID3TextInfoSync() throws RemoteException {
            Log.i(TAG, "[IPodService]getTrackID3TextInfoSync enter");

            ID3TextInfo id3Text = null;

            if (null != mIPodSM) {
                 id3Text = mIPodSM.getTrackID3TextInfo();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return id3Text;
        }

        /**
         * Always returns null. The call only queues GET_ID3TEXT_INFO.
         */
        @Override
        public ID3TextInfo getTrackID3TextInfoAsync() throws RemoteException {
            Log.i(TAG, "[IPodService]getTrackID3TextInfoAsync enter");

            ID3TextInfo id3Text = null;
            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_ID3TEXT_INFO);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return id3Text;
        }

        @Override
        public void goBackSpace(){
            Log.i(TAG, "[IPodService]goBackSpace entet");

            if (null != mIPodSM) {
                mIPodSM.goBackSpace();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return;
        }

        /**
         * Runs directly on the binder thread rather than through the machine's queue.
         */
        @Override
        public void setCurrentSelectionInCateory(int audioIndex) {
            Log.i(TAG, "[IPodStateMachine]setCurrentSelectionInCateory: index = " + audioIndex);

            if (null != mIPodSM) {
                mIPodSM.setCurrentSelectionInCateory(audioIndex);
            } else {
                Log.w(TAG, "[IPodStateMachine]goBackSpace: IPodPlayer handler is null");
            }

            return;
        }

        /**
         * Packs the category type into arg1 and the index into arg2 of a single GET_TRACKLIST
         * message.
         */
        @Override
        public void setTrackListByCategoryAsync(int categoryType, int index) {
            Log.i(TAG, "[IPodService]setTrackListByCategoryAsync:categoryType = " + categoryType
                    + ", index = " + index);

            if (null != mIPodSM) {
                Message msg = Message.obtain();

                msg.arg1 = categoryType;
                msg.arg2 = index;
                msg.what = MessageConstant.GET_TRACKLIST;

                mIPodSM.sendMessage(msg);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return;
        }

        /**
         * Same request as the Async variant, but made as a direct call that returns only when the
         * machine's method returns.
         */
        @Override
        public void setTrackListByCategorySync(int categoryType, int index) {
            Log.i(TAG, "[IPodService]setTrackListByCategorySync:categoryType = " + categoryType
                    + ", index = " + index);

            if (null != mIPodSM) {
                mIPodSM.setTrackListByCategory(categoryType, index);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return;
        }

        /**
         * Queues GET_ARTWORKIMG and always returns 0.
         */
        @Override
        public int getTrackArtworkImageAsync() throws RemoteException {
            int ret = 0;

            Log.i(TAG, "[IPodService]getTrackArtworkImage enter");

            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_ARTWORKIMG);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        /**
         * Wraps the machine's records in CategoryInfo objects. For example, count = 10 with 4
         * records returned gives a 4-element array, and record i becomes CategoryInfo(i, its
         * szRecInfo).
         */
        @Override
        public CategoryInfo[] getPlaybackTrackByCategory(int categoryType, int startIndex, int count)
          throws RemoteException {
            Log.i(TAG, "[IPodService]getPlaybackTrackByCategory enter");

            IPodSDK.DB_RECITEM_T[] trackInfo = null;

            CategoryInfo[] categoryInfo = null;

            if (null != mIPodSM) {
                 trackInfo = mIPodSM.getPlaybackTrackByCategory(categoryType, startIndex, count);

                // A null record array, or count <= 0, returns null rather than an empty array.
                if (null != trackInfo && count > 0) {
                    // Taking the smaller of count and the array length keeps the loop inside the
                    // records that actually came back.
                    final int n = Math.min(count, trackInfo.length);
                    categoryInfo = new CategoryInfo[n];

                    // A null record leaves a null slot at the same position, so the array length
                    // still equals n.
                    for (int i = 0; i < n; i++) {
                        if (null == trackInfo[i]) {
                            continue;
                        }
                        // The id is the position within the returned slice and starts at 0, not at
                        // startIndex.
                        CategoryInfo ci = new CategoryInfo(i, trackInfo[i].szRecInfo);
                        categoryInfo[i] = ci;
                    }
                } else {
                    Log.w(TAG, "[IPodService]getPlaybackTrackByCategory: no track info");
                }

                Log.i(TAG, "[IPodService]getPlaybackTrackByCategory: count = " + count);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return categoryInfo;
        }

        @Override
        public int getRepeatAndShuffleModeAsync() {
            int ret = 0;

            Log.i(TAG, "[IPodService]getRepeatAndShuffleModeAsync enter");

            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_MODE);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        @Override
        public int getTrackTimeAsync() {
            int ret = 0;

            Log.i(TAG, "[IPodService]getTrackTimeAsync enter");

            if (null != mIPodSM) {
                mIPodSM.sendMessage(MessageConstant.GET_TRACK_TIME);
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return ret;
        }

        /**
         * A null callback is ignored, so only real clients are ever added to the list.
         */
        @Override
        public void registerCallback(IIPodMessageCallback msgCallback) throws RemoteException {
            Log.i(TAG, "[IPodService]registerCallback enter: msgcallback = " + msgCallback);

            // The list field is final and set when the service is built, so only a null
            // msgCallback returns early here.
            if (null == mRemoteCallbackList || null == msgCallback) {
                Log.w(TAG, "[IPodService]registerCallback: RemoteCallbackList or msgCallback is null");
                return;
            } else {
                mRemoteCallbackList.register(msgCallback);
            }

            return;
        }

        /**
         * The callback is passed to unregister unchecked, even when it is null.
         */
        @Override
        public void unRegisterCallback(IIPodMessageCallback msgCallback) throws RemoteException {
            Log.i(TAG, "[IPodService]unRegisterCallback enter, msgCallback = " + msgCallback);

            if (null == mRemoteCallbackList) {
                Log.w(TAG, "[IPodService]unRegisterCallback: RemoteCallbackList is null");
                return;
            } else {
                mRemoteCallbackList.unregister(msgCallback);
            }

            return;
        }

        /**
         * Goes through mHandler like ITsIPodBinder's key calls, so a repeat press is followed by
         * its end command. cycleRepeat, by contrast, sends only PBC_REPEAT.
         */
        @Override
        public int ipodRepeat() throws RemoteException {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(IPOD_REPEAT);
            }
            return 0;
        }

    }

    /**
     * Key codes for mHandler come in pairs: each odd start code has its end code at start + 1.
     */
    public static final int IPOD_PREV = 1;
    public static final int IPOD_PREV_END = 2;
    public static final int IPOD_NEXT = 3;
    public static final int IPOD_NEXT_END = 4;
    public static final int IPOD_PP = 5;
    public static final int IPOD_PP_END = 6;
    public static final int IPOD_REPEAT = 7;
    public static final int IPOD_REPEAT_END = 8;
    public static final int IPOD_RANDOM = 9;
    public static final int IPOD_RANDOM_END = 10;
    public static final int IPOD_PLAY = 11;
    public static final int IPOD_PLAY_END = 12;
    public static final int IPOD_PAUSE = 13;
    public static final int IPOD_PAUSE_END = 14;

    // Each key press sends the start command, then queues the matching end command.
    private Handler mHandler = new Handler() {
	// Runs on the main looper. Each start code sends its PBC command and then schedules its own
	// end code, and an end code only sends its end command.
	public void handleMessage(Message msg) {
	    Log.d("lh1", "msg = " + msg.what);
	    // Any code outside the fourteen key codes falls through without doing anything.
	    switch (msg.what) {
		case IPOD_PREV:
		    doPlaybackCommand(MessageConstant.PBC_PRE);
		    // An uptime of 10 ms has long passed once the device is running, so the end message is
		    // due at once and is handled as soon as the looper reaches it.
		    mHandler.sendEmptyMessageAtTime(IPOD_PREV_END, 10);
		    break;
		case IPOD_PREV_END:
		    doPlaybackCommand(MessageConstant.PBC_PREV_END);
		    break;
		
		case IPOD_NEXT:
		    doPlaybackCommand(MessageConstant.PBC_NEXT);
		    mHandler.sendEmptyMessageAtTime(IPOD_NEXT_END, 10);
		    break;
		case IPOD_NEXT_END:
		    doPlaybackCommand(MessageConstant.PBC_NEXT_END);
		    break;		    

		case IPOD_PP:
		    doPlaybackCommand(MessageConstant.PBC_SWITCH_PLAY_PAUSE);
		    mHandler.sendEmptyMessageAtTime(IPOD_PP_END, 10);
		    break;
		case IPOD_PP_END:
		    doPlaybackCommand(MessageConstant.PBC_END_SWITCH_PLAY_PAUSE);
		    break;
		
		case IPOD_REPEAT:
		    doPlaybackCommand(MessageConstant.PBC_REPEAT);
		    mHandler.sendEmptyMessageAtTime(IPOD_REPEAT_END, 10);
		    break;
		case IPOD_REPEAT_END:
		    doPlaybackCommand(MessageConstant.PBC_END_REPEAT);
		    break;
		
		case IPOD_RANDOM:
		    doPlaybackCommand(MessageConstant.PBC_SHUFFLE);
		    mHandler.sendEmptyMessageAtTime(IPOD_RANDOM_END, 10);
		    break;
		case IPOD_RANDOM_END:
		    doPlaybackCommand(MessageConstant.PBC_END_SHUFFLE);
		    break;
		
		case IPOD_PLAY:
		    doPlaybackCommand(MessageConstant.PBC_PLAY);
		    mHandler.sendEmptyMessageAtTime(IPOD_PLAY_END, 10);
		    break;
		case IPOD_PLAY_END:
		    doPlaybackCommand(MessageConstant.PBC_END_PLAY);
		    break;
		
		case IPOD_PAUSE:
		    doPlaybackCommand(MessageConstant.PBC_PAUSE);
		    mHandler.sendEmptyMessageAtTime(IPOD_PAUSE_END, 10);
		    break;
		case IPOD_PAUSE_END:
		    doPlaybackCommand(MessageConstant.PBC_END_PAUSE);
		    break;
	    }
	}
    };

    /**
     * The full interface. Clients reach it only through getSpecialBinder("IPod").
     */
    private IBinder mBinder = new IPodAidlBinder();
    /**
     * The interface returned from onBind to every binding client.
     */
    private IBinder mITsIPodBinder = new ITsIPodBinder();

    /**
     * A reduced interface. Key presses become mHandler start/end pairs, and the getters read the
     * machine directly on the binder thread.
     */
    public class ITsIPodBinder extends ITsIPodAidl.Stub{

	@Override
	public IBinder getSpecialBinder(String types) throws RemoteException {
	    // The match ignores case, so "ipod" also works. Any other value returns null, and a null
	    // types throws NullPointerException.
	    if (types.equalsIgnoreCase("IPod")) {
		return mBinder;
	    }
	    return null;
	}

	/**
	 * The key methods only post a code to mHandler and return. The commands are sent later on the
	 * main thread.
	 */
	@Override
	public void ipodPrev() throws RemoteException {
	    if (mHandler != null) {
		mHandler.sendEmptyMessage(IPOD_PREV);
	    }	    
	}

	@Override
	public void ipodNext() throws RemoteException {
	    if (mHandler != null) {
		mHandler.sendEmptyMessage(IPOD_NEXT);
	    }	
	}

	@Override
	public void ipodPlaypause() throws RemoteException {
	    if (mHandler != null) {
		mHandler.sendEmptyMessage(IPOD_PP);
	    }	
	}

	@Override
	public void ipodRepeat() throws RemoteException {
	    if (mHandler != null) {
		mHandler.sendEmptyMessage(IPOD_REPEAT);
	    }	
	}

	@Override
	public void ipodRandom() throws RemoteException {
	    if (mHandler != null) {
		mHandler.sendEmptyMessage(IPOD_RANDOM);
	    }	
	}

	/**
	 * Returns the empty string when there is no machine or no ID3 info. Otherwise it returns
	 * whatever getArtist gives.
	 */
	@Override
	public String getId3Artist() throws RemoteException {
	    String artist = "";

	    if (null != mIPodSM) {
		ID3TextInfo id3Text = mIPodSM.getTrackID3TextInfo();

		if (null != id3Text) {
		    artist = id3Text.getArtist();
		}
	    } else {
		Log.w(TAG, "[IPodService]IPodSM instance is null");
	    }

	    return artist;
	}

	@Override
	public String getId3Album() throws RemoteException {
	    String album = "";

           if (null != mIPodSM) {
		ID3TextInfo id3Text = mIPodSM.getTrackID3TextInfo();

		if (null != id3Text) {
		    album = id3Text.getAlbum();
		}
	     } else {
		Log.w(TAG, "[IPodService]IPodSM instance is null");
	    }

	    return album;
	}

	@Override
	public String getId3Title() throws RemoteException {
	    String title = "";

            if (null != mIPodSM) {
		ID3TextInfo id3Text = mIPodSM.getTrackID3TextInfo();

		if (null != id3Text) {
		    title = id3Text.getTitle();
		}
	    } else {
		Log.w(TAG, "[IPodService]IPodSM instance is null");
	    }

	    return title;
	}

	/**
	 * Falls back to 0 when there is no machine, like getTrackCurrentTimeSync.
	 */
	@Override
	public int getCurrentTime() throws RemoteException {
	    int cTime = 0;

            if (null != mIPodSM) {
                cTime = mIPodSM.getTrackCurrentTime();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

		Log.i(TAG, "[IPodService]getTrackCurrentTimeSync: cTime = " + cTime);
		return cTime;
	}

	@Override
	public int getTotalTime() throws RemoteException {
	    int tTime = 0;
            if (null != mIPodSM) {
                tTime = mIPodSM.getCurrentTrackTotalTime();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            Log.i(TAG, "[IPodService]getTrackTotalTimeSync: total time = " + tTime);

	    return tTime;
	}

	@Override
	public void ipodPlay() throws RemoteException {
	if (mHandler != null) {
		mHandler.sendEmptyMessage(IPOD_PLAY);
	    }	
	}

	@Override
	public void ipodPause() throws RemoteException {
	    if (mHandler != null) {
		mHandler.sendEmptyMessage(IPOD_PAUSE);
	    }	
	}

	@Override
	public void ipodSeek(int offset) throws RemoteException {
	    Log.i(TAG, "[IPodService]ipodSeek: offset = " + offset);

	    if (null != mIPodSM) {
		Message msg = Message.obtain();
		msg.what = MessageConstant.PBC_SEEK;
		msg.arg1 = offset;

		mIPodSM.sendMessage(msg);
	    } else {
		Log.w(TAG, "[IPodService]IPodSM instance is null");
	    }

	    return;
	}

	/**
	 * Reduces the status to playing or not. For example, STATUS_FF becomes 1 and STATUS_STOP
	 * becomes 0. Any other status passes through unchanged, and a missing machine gives 0.
	 */
	@Override
	public int getPlayStatu() throws RemoteException {
            int pbs = 0;

	    if (null != mIPodSM) {
		pbs = mIPodSM.getPlayStatus();
		// play, fast forward, fast rewind count as playing; pause and stop as not playing
		if (IPodSDKAgentConstant.STATUS_PLAY == pbs || IPodSDKAgentConstant.STATUS_FF == pbs
			|| IPodSDKAgentConstant.STATUS_FR == pbs) {
		    pbs = 1;
		} else if (IPodSDKAgentConstant.STATUS_PAUSE == pbs || IPodSDKAgentConstant.STATUS_STOP == pbs) {
		    pbs = 0;
		}
	    } else {
		Log.w(TAG, "[IPodService]IPodSM instance is null");
	    }

            Log.i(TAG, "[IPodService]getPlaybackStatusSync: pbs = " + pbs);
            return pbs;
	}

	/**
	 * Fetches and decodes the artwork synchronously on the binder thread. The Bitmap is null on
	 * any of getArtworkImage's failure cases.
	 */
	@Override
	public Bitmap getBitmap() throws RemoteException {
	    Bitmap b = null;

	    if (null != mIPodSM) {
		ArtworkImageInfo artworkImageInfo = mIPodSM.getTrackArtworkImage();
		b = getArtworkImage(artworkImageInfo);
	    } else {
		Log.w(TAG, "[IPodService]IPodSM instance is null");
	    }
	    return b;
	}

	/**
	 * Falls back to UNKNOW_REPEAT_MODE when there is no machine.
	 */
	@Override
	public int getRepeatMode() throws RemoteException {
	    Log.i(TAG, "[IPodService]getRepeatModeSync enter");
            int rm = IPodSDKAgentConstant.RepeatMode.UNKNOW_REPEAT_MODE;

            if (null != mIPodSM) {
                rm = mIPodSM.getRepeatMode();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return rm;
	}

	/**
	 * Reports the shuffle mode and falls back to UNKNOW_SHUFFLE_MODE when there is no machine.
	 */
	@Override
	public int getRandomMode() throws RemoteException {
            Log.i(TAG, "[IPodService]getShuffleModeSync enter");

            int sm = IPodSDKAgentConstant.ShuffleMode.UNKNOW_SHUFFLE_MODE;

            if (null != mIPodSM) {
                sm = mIPodSM.getShuffleMode();
            } else {
                Log.w(TAG, "[IPodService]IPodSM instance is null");
            }

            return sm;
	}
    }
}
