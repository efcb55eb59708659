/*
 * Binds to the iPod service, obtains its interface from the returned binder and registers a
 * callback through which the service pushes playback, connection, category-done and track-index
 * messages. Each message is routed to a handler that updates dialogs and toasts, or calls the two
 * listener interfaces set by the playback and track-browser fragments. Play decisions combine the
 * remote connect and playback status with the audio-focus state from IPodAudioFocusManager and
 * with the first-play, quick-boot and stop flags kept here. Three Handlers delay work: showing the
 * connection tip dialog, timing out the track selection dialog, and a deferred UI initialisation
 * that a play status message cancels. mIPodService is null before onServiceConnected and after
 * onServiceDisconnected, so most helpers check it before calling the service.
 */
package com.brarobex.ipodplayer.ipodclient.ipodview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brarobex.ipodplayer.ipodaidl.ArtworkImageInfo;
import com.brarobex.ipodplayer.ipodaidl.CategoryInfo;
import com.brarobex.ipodplayer.ipodaidl.ID3TextInfo;
import com.brarobex.ipodplayer.ipodaidl.IIPodAidlInterface;
import com.brarobex.ipodplayer.ipodaidl.IIPodMessageCallback;
import com.brarobex.ipodplayer.ipodaidl.ITsIPodAidl;
import com.brarobex.ipodplayer.ipodaidl.IndexChangeInfo;
import com.brarobex.ipodplayer.ipodaidl.PlaybackMessage;
import com.brarobex.ipodplayer.ipodclient.ipodpresent.IPodAudioFocusManager;
import com.brarobex.ipodplayer.ipodclient.ipodpresent.IPodMessageConstant;
import com.brarobex.ipodplayer.ipodserver.service.IPodService;
import com.ts.ipodplayer.R;

@SuppressLint("NewApi")
public class IPodActivity extends FragmentActivity {
	/**
	 * Gates the info-level logging throughout; warnings and some info logs are written regardless.
	 */
	private final boolean DEBUG = true;
	private final boolean DEBUG_PROGRESS = false;
	private final String TAG = "lh";
	/**
	 * Bundle keys read in notifyIndexChangeInfo for the index, ID3 text and artwork parcelables.
	 */
	private final String TRACK_INFOMATION = "trackInfo";
	private final String ID3TEXT_INFOMATION = "id3TextInfo";
	private final String ID3_ARTWORKIMAGE = "id3ArtworkImage";
	/**
	 * PLAY_FAIL and STOP_TO_PLAY_TIME_OUT are arg1 values of DISMISS_SELECTION_DIALOG; they choose
	 * which toast the timeout shows.
	 */
	private final int PLAY_FAIL = 1;
	/**
	 * Milliseconds the track selection dialog may stay up before the timeout message is handled.
	 */
	private final int DELAY_PLAY_TIME_OUT = 3500;
	private final int STOP_TO_PLAY_TIME_OUT = 3;
	/**
	 * Codes passed to showDisconnectDialog to pick its text; only DISCONNECT and CONNECT_FAIL
	 * produce a message, so the others only dismiss an open alert.
	 */
	private static final int TIME_OUT = 100;
	private static final int CONNECTING = 101;
	private static final int DISCONNECT = 102;
	private static final int CONNCECTED = 103;
	private static final int CONNECT_FAIL = 104;
	/**
	 * Message.what values; SHOW_DIALOG and DISMISS_SELECTION_DIALOG go to mDialogHandler,
	 * INITIAL_UI_RESULT to mInitialUIHandler, SHOW_TOAST to mToastMessageHandler.
	 */
	private final int SHOW_DIALOG = 4096;
	private final int DISMISS_SELECTION_DIALOG = 4097;
	private final int INITIAL_UI_RESULT = 4098;
	/**
	 * Milliseconds the deferred UI initialisation waits for a play status message before running
	 * itself.
	 */
	private final int INITIAL_DELAY_TIME = 1000;
	private final int SHOW_TOAST = 4099;
	private final int FRAGMENT_CACHE_NUM = 2;

	private IPodPlaybackFragment mIPodPlaybackFragment = null;
	private IPodTrackBrowserFragment mIPodTrackBrowserFragment = null;
	private IPodAboutFragment mIPodAboutFragment = null;
	FragmentManager mFragmentManager;
	FragmentTransaction mTransaction;
	private Toast mToast = null;
	private Dialog mDialog = null;
	private AlertDialog.Builder mAlertDialog = null;
	private ProgressDialog mProgressDialog = null;
	private ProgressDialog mTrackSelectionDialog = null;
	/**
	 * Last status showTipDialog acted on; a repeat of it while a dialog is up is ignored. Pressing
	 * OK on the alert resets it to connected.
	 */
	private int mPreviousConnectState = IPodMessageConstant.STATUS_CONNECTED;
	LinearLayout mLayout;
	ImageView mIvBg;
	private int mCurrentIndex = IPODPLAYBACK_FRAGMENT_INDEX;
	private int mScreenWidth = 0;
	public static final int IPODPLAYBACK_FRAGMENT_INDEX = 0;
	public static final int IPODTRACKBROWSER_FRAGMENT_INDEX = 1;
	/**
	 * mITsIPodAidl wraps the bound binder; mIPodService is the interface fetched from it by name
	 * and is the one used for every command.
	 */
	private ITsIPodAidl mITsIPodAidl = null;
	private IIPodAidlInterface mIPodService = null;
	private IPodAudioFocusManager mIPodAudioFocusManager = null;
	/**
	 * Playback state recorded for audio-focus regain; tryResumePlay resumes if it was play,
	 * fast-forward or rewind, then sets it back to pause.
	 */
	private int mPlayStatusInAudioFocusGain = IPodMessageConstant.STATUS_PAUSE;
	/**
	 * True after a quick-boot disconnect and false after a plain disconnect; on the next connect
	 * it decides whether playback resumes from the status saved before quick boot.
	 */
	private boolean mIsFromQB = false;
	/**
	 * Set in onResume and cleared in onPause, onStop and onDestroy; dialogs are only created and
	 * the fragment stack only popped while it is true.
	 */
	private boolean mIsInForeground = false;
	/**
	 * While true, tryPlay sends play without checking previous state. Cleared by the first play
	 * status or by a quick-boot reconnect without prior playback, and set again on a plain
	 * disconnect.
	 */
	private boolean mIsFirstPlayIPodPlayer = true;
	private IPodTrackUpdateListener mIPodTrackListener = null;
	/**
	 * True until a play status message has run the UI initialisation; reset on disconnect so the
	 * next connection initialises again.
	 */
	private boolean mFirstInitialUI = true;
	/**
	 * Set when a stop status arrives; the next track index change then returns to the playback
	 * fragment, clears it and closes the selection dialog.
	 */
	private boolean mIsStopPreviousStatus = false;
	private IPodPlaybackStatusUpdateListener mIPodPlaybcakStateListener = null;

	public void setIPodTrackUpdateListener(IPodTrackUpdateListener tuListener) {
		mIPodTrackListener = tuListener;
	}

	public interface IPodTrackUpdateListener {
		public void resetTrackBrowserUI();

		public void refreshListItems(CategoryInfo[] results);

		public void refreshListTitle(String id3Title);

		public void cancelSelectItem();

	}

	public void setIPodPlaybackStatusListener(
			IPodPlaybackStatusUpdateListener pbListener) {
		mIPodPlaybcakStateListener = pbListener;
	}

	public interface IPodPlaybackStatusUpdateListener {
		public void resetIPodPlaybackUI();

		public void refreshPlaybackStatus(int msgType, int msgContent);

		public void refreshIPodPlaybackUI(ID3TextInfo id3TextInfo,
				ArtworkImageInfo artworkImage, IndexChangeInfo indexChageInfo);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			Log.i(TAG, "(life)onCreate enter...: " + this);
		}
		setContentView(R.layout.activity_ipod);

		mFragmentManager = getSupportFragmentManager();
		mIPodAudioFocusManager = new IPodAudioFocusManager(getApplicationContext(), this);

		connectIPodService();
		addFragments();
		// On a fresh start the playback fragment is added. On restore the saved fragment state is
		// kept, the restored playback fragment is used and one back-stack entry is popped, so the
		// browser entry is removed.
		if (savedInstanceState == null) {
			mFragmentManager
					.beginTransaction()
					.add(R.id.container, mIPodPlaybackFragment, "playback")
					.commit();
		} else {
			mIPodPlaybackFragment = (IPodPlaybackFragment) mFragmentManager.findFragmentByTag("playback");
			if (mFragmentManager.getBackStackEntryCount() > 0) {
				// Removing the browser entry here means the restored activity always shows the
				// playback fragment.
				mFragmentManager.popBackStack();
			}
		}

	}

	@Override
	protected void onStart() {
		if (DEBUG) {
			Log.i(TAG, "(life)onStart enter:" + this);
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (DEBUG) {
			Log.i(TAG, "(life)onResume enter: " + this);
		}
		// The flag is set first because the delayed tip dialog and the audio request in tryPlay
		// both check it.
		setForegroundFlag(true);
		Message msg = Message.obtain();
		msg.what = SHOW_DIALOG;
		// The tip dialog is shown 500 ms later from mDialogHandler, after the current connect
		// status is read again.
		mDialogHandler.sendMessageDelayed(msg, 500);
		if (mIPodService != null) {
			// If tryPlay sent a play command, UI setup is deferred so the play status message can
			// do it; otherwise the UI is initialised now. On the first resume the service is
			// usually still unbound and onServiceConnected does this work.
			if (tryPlay()) {
				sendDelayInitialUIMessage();
			} else {
				int connectState = getIPodConnectStatus();
				initPlaybackUI(connectState, true);
			}

		} else {
			Log.w(TAG, "[IPodActivity]onResume: IPodService is null");
		}
		super.onResume();
		if (DEBUG) {
			Log.i(TAG, "(life)[IPodActivity]onResume leave");
		}
	}

	/**
	 * Queues INITIAL_UI_RESULT so that, if no play status arrives within INITIAL_DELAY_TIME (1000
	 * ms), mInitialUIHandler initialises the UI itself.
	 */
	private void sendDelayInitialUIMessage() {
		Log.i(TAG, "[IPodActivity]sendDelayInitialUIMessage enter");
		if (null != mInitialUIHandler) {
			Message msg = Message.obtain();
			msg.what = INITIAL_UI_RESULT;
			mInitialUIHandler.sendMessageDelayed(msg, INITIAL_DELAY_TIME);
		}
	}

	/**
	 * Only looks up the two views and creates the fragment instances; onCreate and switchFragment
	 * add them to the container.
	 */
	private void addFragments() {
		mLayout = findViewById(R.id.ipod_main_layout);
		mIvBg = findViewById(R.id.ipod_iv_bg);

		mIPodPlaybackFragment = new IPodPlaybackFragment();
		mIPodTrackBrowserFragment = new IPodTrackBrowserFragment();
	}

	private void connectIPodService() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), IPodService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the returned result is only
		// logged.
		boolean is = bindService(intent, mConnection, BIND_AUTO_CREATE);
		if (DEBUG) {
			Log.i(TAG, "bind IPod Service = " + is);
		}
	}

	private void disconnectIPodService() {
		Log.i(TAG, "[IPodActivity]stop IPod Service");
		unbindService(mConnection);
	}

	/**
	 * connectStatus and changeFragment are only logged. The service is asked to push the initial
	 * playback UI unless a deferred INITIAL_UI_RESULT is pending, in which case that message will
	 * do it, so the UI is not initialised twice.
	 */
	private void initPlaybackUI(int connectStatus, boolean changeFragment) {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]initPlaybackUI enter, connectStatus = "
					+ connectStatus + ", changeFragment = " + changeFragment);
		}

		if (null != mInitialUIHandler
				&& mInitialUIHandler.hasMessages(INITIAL_UI_RESULT)) {
			if (DEBUG) {
				Log.i(TAG,
						"[IPodActivity]initPlaybackUI: has INITIAL_UI_RESULT msg");
			}

		} else {
			if (mIPodService != null) {
				try {
					mIPodService.initIPodPlaybackUI();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				Log.w(TAG, "[IPodActivity]initPlaybackUI:IPodService is null");
			}
		}
	}

	/**
	 * Reads the current connect status and runs the private overload without a fragment change.
	 */
	public void initPlaybackUI() {
		int connectStatus = getIPodConnectStatus();
		if (DEBUG) {
			Log.i(TAG,
					"[IPodActivity]initPlaybackFragmentUI enter, connectStatus = "
							+ connectStatus);
		}
		initPlaybackUI(connectStatus, false);

	}

	/**
	 * Progress, shuffle and repeat messages are all forwarded unchanged to the playback listener;
	 * only progress is left out of the log.
	 */
	private void handleTrackInfo(int msgType, int msgContent) {
		if (DEBUG) {
			if (IPodMessageConstant.TYPE_PB_PROGRESS != msgType) {
				Log.i(TAG, "[IPodActivity]handleTrackInfo:msgType = " + msgType
						+ ", msgContent = " + msgContent);
			}
		}

		if (mIPodPlaybcakStateListener != null) {
			mIPodPlaybcakStateListener.refreshPlaybackStatus(msgType,
					msgContent);
		}
	}

	/**
	 * Reads the current category type, then fetches its items with 0 and msgContent as the second
	 * and third arguments and hands the array to the browser listener; a remote failure leaves the
	 * list unchanged.
	 */
	private void handleCategoryDoneMessage(int msgContent) {
		if (DEBUG) {
			Log.i(TAG,
					"[IPodActivity]handleCategoryDoneMessage enter, msgConstent = "
							+ msgContent);
		}

		if (mIPodService != null) {
			try {
				int type = mIPodService.getCurrentDBCategoryTypeSync();
				// TAG + 1 concatenates to a separate log tag ending in 1.
				Log.d(TAG + 1, "type = " + type);
				CategoryInfo cInfo[] = mIPodService
						.getPlaybackTrackByCategory(type, 0, msgContent);
				if (mIPodTrackListener != null) {
					mIPodTrackListener.refreshListItems(cInfo);
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void handlePlaybackMessage(int msgContent) {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]handlePlaybackMessage, ...content = "
					+ msgContent);
		}

		// Play, fast-forward and rewind all count as playing.
		if (IPodMessageConstant.STATUS_PLAY == msgContent
				|| IPodMessageConstant.STATUS_FF == msgContent
				|| IPodMessageConstant.STATUS_FR == msgContent) {
			mIsFirstPlayIPodPlayer = false;
			// Focus is only requested when canPlay allows, so a background activity does not take
			// focus from another playing source.
			if (mIPodAudioFocusManager != null && canPlay()) {
				mIPodAudioFocusManager.requestAudio(isInForeground());
			}
			setPlaybackState(msgContent);
			// A real play status makes the deferred initialisation unnecessary, and
			// mFirstInitialUI limits the direct initialisation to the first play after a connect.
			mInitialUIHandler.removeMessages(INITIAL_UI_RESULT);
			if (mFirstInitialUI) {
				int connectState = getIPodConnectStatus();
				initPlaybackUI(connectState, true);
				mFirstInitialUI = false;
			}
		} else if (IPodMessageConstant.STATUS_PAUSE == msgContent) {
			setPlaybackState(msgContent);
		} else if (IPodMessageConstant.STATUS_STOP == msgContent) {
			setPlaybackState(msgContent);
			mIPodPlaybcakStateListener.resetIPodPlaybackUI();

			setStopState(true);
			try {
				int categoryType = mIPodService.getCurrentDBCategoryTypeSync();
				if (DEBUG) {
					Log.i(TAG, "categoryType = " + categoryType);
				}
				switch (categoryType) {
				case IPodMessageConstant.TRACK:
				case IPodMessageConstant.AUDIOBOOK:
				case IPodMessageConstant.MUSICRADIO:
					mIPodService.setCurrentSelectionInCateory(0);
					break;
				default:
					mIPodService.setTrackListByCategorySync(categoryType, 0);
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		} else {
			Log.i(TAG, "[IPodActivity]handlePlaybackMessage: do nothing...");
		}
	}

	public boolean isStopPreviousStatus() {
		Log.i(TAG, "[IPodActivity]is StopPreviousStatus = "
				+ mIsStopPreviousStatus);
		return mIsStopPreviousStatus;
	}

	public void setStopState(boolean isStop) {
		Log.i(TAG, "[IPodActivity]setStopState: isStop = " + isStop);

		mIsStopPreviousStatus = isStop;
	}

	/**
	 * Any existing dialog is dismissed first, so a call with false just closes it. A new one is
	 * only created in the foreground; it can be cancelled with back but not by touching outside.
	 */
	public void showTrackSelectionDialog(boolean show) {
		if (DEBUG) {
			Log.i(TAG,
					"[IPodActivity]showTrackSelectionDialog enter: show = "
							+ show);
		}
		if (mTrackSelectionDialog != null) {
			mTrackSelectionDialog.dismiss();
			mTrackSelectionDialog = null;
		}
		if (show && isInForeground()) {
			mTrackSelectionDialog = ProgressDialog.show(this, null, null, true,
					false);
			mTrackSelectionDialog.setContentView(R.layout.activity_loading);
			mTrackSelectionDialog.setCancelable(true);
			mTrackSelectionDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Created on the activity's thread, so its messages and the dialogs they open run there.
	 */
	private Handler mDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (DEBUG) {
				Log.i(TAG, "[IPodActivity]DialogHandler handle: msg = "
						+ msg.what);
			}
			switch (msg.what) {
			case SHOW_DIALOG:
				int connectStatus = getIPodConnectStatus();
				showTipDialog(connectStatus);
				break;
			case DISMISS_SELECTION_DIALOG:
				// The selection dialog is closed before the outcome is checked, whatever toast
				// follows.
				showTrackSelectionDialog(false);
				if (DEBUG) {
					Log.i(TAG,
							"[IPodPlaybackFragment]DialogHandler handle: msg arg1 = "
									+ msg.arg1);
				}

				// The check runs after the 3500 ms timeout. If playback is at 513, the playback
				// fragment is shown when in the foreground; if the timeout came from a stop (arg1 3),
				// the selection is cancelled; otherwise the play_fail toast is shown.
				if (IPodMessageConstant.STATUS_PLAY == getPlaybackState()) {
					switchFragment(IPODPLAYBACK_FRAGMENT_INDEX);
				} else if (msg.arg1 == STOP_TO_PLAY_TIME_OUT) {
					if (mIPodTrackListener != null) {
						mIPodTrackListener.cancelSelectItem();
					}
					showToast(R.string.play_in_phone);
				} else {
					showToast(R.string.play_fail);
				}
				break;
			default:
				if (DEBUG) {
					Log.i(TAG,
							"[IPodActivity]DialogHandler:do nothing");
				}
				break;
			}
		}
	};

	/**
	 * Runs the deferred initialisation only if no play status has done it since the message was
	 * queued.
	 */
	private Handler mInitialUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (DEBUG) {
				Log.i(TAG, "[IPodActivity]Initial UI handle: msg = " + msg.what
						+ ", IPodService = " + mIPodService
						+ ", mFirstInitialUI = " + mFirstInitialUI);
			}
			switch (msg.what) {
			case INITIAL_UI_RESULT:
				if (mFirstInitialUI) {
					int connectState = getIPodConnectStatus();
					initPlaybackUI(connectState, true);
				}
				break;
			default:
				if (DEBUG) {
					Log.i(TAG,
							"[IPodActivity]InitialUIHandler:do nothing");
				}
				break;
			}
		}
	};

	/**
	 * Queues a timeout DELAY_PLAY_TIME_OUT (3500 ms) ahead; arg1 records whether the selection
	 * started from stop. Earlier messages are not removed, so each call queues another timeout;
	 * removeTrackSelectionTimeoutMessage drops all of them.
	 */
	public void setTrackSelectionDialogTimeout(boolean isStop) {
		if (mDialogHandler != null) {
			Message msg = Message.obtain();
			msg.what = DISMISS_SELECTION_DIALOG;
			if (isStop) {
				msg.arg1 = STOP_TO_PLAY_TIME_OUT;
			} else {
				msg.arg1 = PLAY_FAIL;
			}
			mDialogHandler.sendMessageDelayed(msg, DELAY_PLAY_TIME_OUT);
		} else {
			Log.w(TAG, "[IPodActivity]cancelTrackSelectionDialog: DialogHandle is null");
		}
	}

	public void removeTrackSelectionTimeoutMessage() {
		if (mDialogHandler != null
				&& mDialogHandler.hasMessages(DISMISS_SELECTION_DIALOG)) {
			Log.i(TAG,
					"[IPodActivity]removeTrackSelectionTimeoutMessage");
			mDialogHandler.removeMessages(DISMISS_SELECTION_DIALOG);
		}
	}

	/**
	 * True only when the alert dialog exists and is showing.
	 */
	private boolean tipDialogShowing() {
		boolean isShowing = false;
		if (mDialog != null && mDialog.isShowing()) {
			isShowing = true;
		}
		if (DEBUG) {
			Log.i(TAG, "tipDialogShowing " + isShowing);
		}
		return isShowing;
	}

	private boolean progressDialogShowing() {
		boolean isShowing = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			isShowing = true;
		}
		return isShowing;
	}

	/**
	 * Acts when the status differs from the last one handled or when neither dialog is showing.
	 * For example, after connected a connecting status differs, so the progress dialog opens and
	 * any alert closes; a second connecting while that dialog is up is skipped.
	 */
	private void showTipDialog(int connectStatus) {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]showTipDialog, connect status = "
					+ connectStatus + ", Previous Connect = "
					+ mPreviousConnectState);
		}
		// Unknown states are treated as disconnected
		switch (connectStatus) {
		case IPodMessageConstant.STATUS_DISCONNECT:
		case IPodMessageConstant.STATUS_CONNECTING:
		case IPodMessageConstant.STATUS_CONNECTED:
		case IPodMessageConstant.STATUS_CONNECT_FAIL:
		case IPodMessageConstant.STATUS_CONNECT_TIME_OUT:
			break;
		default:
			connectStatus = IPodMessageConstant.STATUS_DISCONNECT;
			break;
		}
		if (connectStatus != mPreviousConnectState
				|| (!tipDialogShowing() && !progressDialogShowing())) {
			switch (connectStatus) {
			case IPodMessageConstant.STATUS_CONNECTING:
				showConnectingDialog(true);
				showDisconnectDialog(false, CONNECTING);
				break;
			case IPodMessageConstant.STATUS_CONNECTED:
				isRefreshMode = true;

				showConnectingDialog(false);
				showDisconnectDialog(false, CONNCECTED);
				break;
			case IPodMessageConstant.STATUS_DISCONNECT:
				showConnectingDialog(false);
				showDisconnectDialog(true, DISCONNECT);
				break;
			case IPodMessageConstant.STATUS_CONNECT_FAIL:
				showConnectingDialog(false);
				showDisconnectDialog(true, CONNECT_FAIL);
				break;
			// A timeout only shows a toast and leaves any open dialog as it is, while still being
			// recorded as the previous state.
			case IPodMessageConstant.STATUS_CONNECT_TIME_OUT:
				showToast(R.string.time_out);
				break;
			default:
				showConnectingDialog(false);
				showDisconnectDialog(true, DISCONNECT);
				break;
			}
			mPreviousConnectState = connectStatus;
		}
	}

	/**
	 * Always dismisses the current progress dialog first; with show true in the foreground it
	 * makes the main layout visible and opens a non-cancelable progress dialog whose cancel
	 * listener finishes the activity.
	 */
	private void showConnectingDialog(boolean show) {
		if (DEBUG) {
			Log.i(TAG,
					"[IPodActivity]showConnectingDialog enter: show = " + show);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (show && isInForeground()) {
			mLayout.setVisibility(View.VISIBLE);
			mProgressDialog = ProgressDialog.show(this, null, null, true, false);
			mProgressDialog.setContentView(R.layout.activity_loading);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialogInterface) {
							finish();
						}
					});
		}
	}

	/**
	 * The text is chosen only in the foreground, so in the background the call just dismisses an
	 * existing alert. The alert cannot be cancelled; OK resets the previous state to connected and
	 * finishes the activity.
	 */
	private void showDisconnectDialog(boolean show, int msg) {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]showDisconnectDialog enter: show = "
					+ show + ", msg = " + msg);
		}
		String messageStr = null;
		if (isInForeground()) {
			switch (msg) {
			case DISCONNECT:
				messageStr = getString(R.string.attention_ipod);
				break;
			case CONNECT_FAIL:
				messageStr = getString(R.string.connect_fail);
				break;
			case CONNCECTED:
				break;
			case CONNECTING:
				break;
			case TIME_OUT:
				break;
			}
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
			// Closing an alert always restores the main layout, even when no new alert follows.
			mLayout.setVisibility(View.VISIBLE);
		}
		if (show && isInForeground() && messageStr != null) {
			// The main layout is hidden while the alert is up; dismissing the alert makes it
			// visible again.
			mLayout.setVisibility(View.GONE);
			mAlertDialog = new AlertDialog.Builder(this);
			mAlertDialog.setTitle(android.R.string.dialog_alert_title);
			if (DEBUG) {
				Log.i(TAG,
						"[IPodActivity]showDisconnectDialog: tip dialog, msg string = "
								+ messageStr);
			}
			mAlertDialog.setMessage(messageStr);
			mAlertDialog.setCancelable(false);
			mAlertDialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Log.d(TAG + 1, "finish");
							mPreviousConnectState = IPodMessageConstant.STATUS_CONNECTED;
							finish();
						}
					});
			mDialog = mAlertDialog.create();
			mDialog.show();
		}
	}

	/**
	 * The tip dialog is updated first, then the status drives playback. On connect after quick
	 * boot playback resumes only if it was playing before; otherwise the UI is initialised and
	 * first-play cleared, so later tryPlay calls do not force play.
	 */
	private void handleConnectMessage(int msgContent) {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]handleConnectMessage, msgContent = "
					+ msgContent);
		}
		showTipDialog(msgContent);

		switch (msgContent) {
		case IPodMessageConstant.STATUS_CONNECTING:
			break;
		case IPodMessageConstant.STATUS_CONNECTED:
			if (mIsFromQB) {
				if (isPlayBeforeQB()) {
					if (tryPlay()) {
						sendDelayInitialUIMessage();
					} else {
						initPlaybackUI(msgContent, true);
					}
				} else {
					initPlaybackUI(msgContent, true);
					mIsFirstPlayIPodPlayer = false;
				}
			} else {
				if (tryPlay()) {
					sendDelayInitialUIMessage();
				} else {
					initPlaybackUI(msgContent, true);
				}
			}
			break;
		case IPodMessageConstant.STATUS_DISCONNECT:
		case IPodMessageConstant.STATUS_QUICKBOOT_DISCONNECT:
			// Both disconnect kinds pause and reset the two fragments' UIs; audio focus is kept
			// across a quick-boot disconnect.
			resetIPodPlayer();
			if (mIPodAudioFocusManager != null
					&& IPodMessageConstant.STATUS_QUICKBOOT_DISCONNECT != msgContent) {
				mIPodAudioFocusManager.abandonAudio();
			}
			if (IPodMessageConstant.STATUS_DISCONNECT == msgContent) {
				mIsFirstPlayIPodPlayer = true;
				mIsFromQB = false;
			} else {
				mIsFromQB = true;
			}
			mFirstInitialUI = true;
			// Pending deferred initialisation is dropped so it cannot run against a disconnected
			// device.
			mInitialUIHandler.removeMessages(INITIAL_UI_RESULT);
			showTrackSelectionDialog(false);
			break;
		case IPodMessageConstant.STATUS_CONNECT_FAIL:
		case IPodMessageConstant.STATUS_CONNECT_TIME_OUT:
			break;
		default:
			Log.i(TAG, "[IPodActivity]handleConnectMessage: do nothing");
			break;
		}
	}

	/**
	 * show is only logged. The switch runs only when connected and not stopped; otherwise a toast
	 * explains why.
	 */
	public void switchFragment(int i, boolean show) {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]switchFragment enter, i = " + i
					+ ", show = " + show);
		}
		int connectStatus = getIPodConnectStatus();
		if (IPodMessageConstant.STATUS_CONNECTED != connectStatus) {
			showToast(R.string.tip_disconnect);
		} else if (IPodMessageConstant.STATUS_STOP == getPlaybackState()) {
			showToast(R.string.tip_stop);
		} else {
			switchFragment(i);
		}
	}

	public void switchFragment(int i) {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]switchFragment enter, i = " + i);
		}

		// Index 0 pops one back-stack entry and does nothing when the stack is empty or the
		// activity is not in the foreground, where its state may be saved. Any other index adds the
		// same browser instance, so it must not be called again while that instance is still on the
		// stack.
		if (i == IPODPLAYBACK_FRAGMENT_INDEX) {
			if (mFragmentManager.getBackStackEntryCount() > 0 && isInForeground()) {
				mFragmentManager.popBackStack();
			}

		} else {
			Log.d(TAG + 1, "add list");
			mFragmentManager
					.beginTransaction()
					.add(R.id.container, mIPodTrackBrowserFragment, "playlist")
					.hide(mIPodPlaybackFragment).addToBackStack(null).commit();
		}
	}

	/**
	 * Registration is what makes notifyPlaybackInfo and notifyIndexChangeInfo arrive; a remote
	 * failure is only logged.
	 */
	private void setServerMessageCallback() {
		Log.i(TAG, "[IPodActivity]setServerMessageCallback enter");
		if (mIPodService != null) {
			try {
				mIPodService.registerCallback(mMsgCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "IPodService not find");
			}
		} else {
			Log.w(TAG,
					"[IPodActivity]setServerMessageCallback, IPodSerivce is null");
		}

	}

	/**
	 * Called from onDestroy before unbinding, while mIPodService is still set.
	 */
	private void unRegisterMessageCallback() {
		if (DEBUG) {
			Log.i(TAG,
					"[IPodActivity]unRegisterMessageCallback enter");
		}
		try {
			if (mIPodService != null) {
				mIPodService.unRegisterCallback(mMsgCallback);
			} else {
				Log.w(TAG,
						"[IPodActivity]setServerMessageCallback, IPodSerivce is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles binding: the service interface is fetched by the name "IPod" from the wrapper
	 * binder; if that call throws, mIPodService stays null and later calls only log.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (DEBUG) {
				Log.i(TAG,
						"[IPodActivity]onServiceConnected enter");
			}
			mITsIPodAidl = ITsIPodAidl.Stub.asInterface(service);

			try {
				mIPodService = (IIPodAidlInterface) mITsIPodAidl
						.getSpecialBinder("IPod");

			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// The callback is registered before the first status read and play attempt, so
			// messages caused by that attempt are received.
			setServerMessageCallback();
			int connectState = getIPodConnectStatus();
			showTipDialog(connectState);
			if (tryPlay()) {
				sendDelayInitialUIMessage();
			} else {
				initPlaybackUI(connectState, true);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (DEBUG) {
				Log.i(TAG,
						"[IPodActivity]onServiceDisconnected enter");
			}

			// Both references are cleared so later calls log instead of reaching a dead binder;
			// the callback is not registered again here.
			mIPodService = null;
			mITsIPodAidl = null;
		}

		@Override
		public void onBindingDied(ComponentName name) {

		}

	};
	boolean isRefreshMode = false;
	public String mTitle = "";
	/**
	 * Dispatches each service message by type; a null message is ignored.
	 */
	private IIPodMessageCallback mMsgCallback = new IIPodMessageCallback.Stub() {

		@Override
		public void notifyPlaybackInfo(PlaybackMessage msg)
				throws RemoteException {
			if (null != msg) {
				int msgType = msg.getMsgType();
				int msgContent = msg.getMsgContent();
				switch (msgType) {
				case IPodMessageConstant.TYPE_PB:
					handlePlaybackMessage(msgContent);
					break;
				case IPodMessageConstant.TYPE_CONNECT:
					handleConnectMessage(msgContent);
					break;
				case IPodMessageConstant.TYPE_DB_INFO_DONE:
					handleCategoryDoneMessage(msgContent);
					break;
				case IPodMessageConstant.TYPE_PB_PROGRESS:
				case IPodMessageConstant.TYPE_SHUFFLE_MODE:
				case IPodMessageConstant.TYPE_REPEAT_MODE:
					handleTrackInfo(msgType, msgContent);
					break;
				default:
					Log.i(TAG, "[IPodActivity]notifyPlaybackInfo: do nothing...");
					break;

				}
			}
		}

		@Override
		public void notifyIndexChangeInfo(Bundle bundle) {
			if (DEBUG) {
				Log.i(TAG,
						"[IPodActivity]notifyIndexChangeInfo enter");
			}
			ID3TextInfo tInfo = bundle.getParcelable(ID3TEXT_INFOMATION);
			IndexChangeInfo indexInfo = bundle.getParcelable(TRACK_INFOMATION);
			ArtworkImageInfo imageInfo = bundle
					.getParcelable(ID3_ARTWORKIMAGE);

			if (mIPodPlaybcakStateListener != null) {
				mIPodPlaybcakStateListener.refreshIPodPlaybackUI(tInfo,
						imageInfo, indexInfo);
			}
			if (tInfo != null) {
				mTitle = tInfo.getTitle();
			}
			if (mIPodTrackListener != null) {
				mIPodTrackListener.refreshListTitle(mTitle);
			} else {
				Log.w(TAG,
						"[IPodActivity]notifyIndexChangeInfo: IPodTrackListener = "
								+ mIPodTrackListener);
			}

			if (indexInfo != null) {
				if (DEBUG) {
					Log.i(TAG,
							"[IPodActivity]notifyIndexChangeInfo...:isStopPreviousStatus = "
									+ mIsStopPreviousStatus);
				}

				// The first index change after a stop returns to the playback fragment and closes
				// the selection dialog.
				if (isStopPreviousStatus()) {
					switchFragment(IPODPLAYBACK_FRAGMENT_INDEX);
					setStopState(false);
					showTrackSelectionDialog(false);
				}

			}
		}

	};

	/**
	 * SHOW_TOAST re-enables toasts. showToast posts it with zero delay, so only further showToast
	 * calls made before the handler runs are blocked from showing.
	 */
	private Handler mToastMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (DEBUG) {
				Log.i(TAG, "[IPodActivity]ToastMessageHandler handle msg = "
						+ msg.what);
			}
			switch (msg.what) {
			case SHOW_TOAST:
				mShowToast = true;
				break;

			default:
				Log.i(TAG,
						"[IPodActivity]mToastMessageHandler:do nothing");
				break;
			}
		}
	};
	/**
	 * Cleared by showToast after showing and set again by mToastMessageHandler.
	 */
	private boolean mShowToast = true;

	private boolean isInForeground() {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]isInForeground = " + mIsInForeground);
		}
		return mIsInForeground;
	}

	private void setForegroundFlag(boolean foreground) {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]setForegroundFlag, foreground = "
					+ foreground);
		}
		mIsInForeground = foreground;
	}

	/**
	 * Pushes a playback status to the playback listener as a TYPE_PB message.
	 */
	private void setPlaybackState(int pbState) {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]setPlaybackState: pbState = " + pbState);
		}
		if (mIPodPlaybcakStateListener != null) {
			mIPodPlaybcakStateListener.refreshPlaybackStatus(
					IPodMessageConstant.TYPE_PB, pbState);
		}
	}

	/**
	 * Records the current remote playback state so a later focus regain can resume it.
	 */
	public void setPlayStateInAudioFocusGain() {
		int pbs = getPlaybackState();
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]setPlayStateInAudioFocusGain = " + pbs);
		}
		mPlayStatusInAudioFocusGain = pbs;
	}

	public void setPlayStateInAudioFocusGain(int pbs) {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]setPlayStateInAudioFocusGain.. = " + pbs);
		}
		mPlayStatusInAudioFocusGain = pbs;
	}

	/**
	 * True when the recorded state is play, fast-forward or rewind.
	 */
	public boolean isPlayInAudioFocusGain() {
		boolean isPlay = false;
		int playStateInAudioFocusGain = getPlayStateInAudioFocusGain();
		if (IPodMessageConstant.STATUS_PLAY == playStateInAudioFocusGain
				|| IPodMessageConstant.STATUS_FF == playStateInAudioFocusGain
				|| IPodMessageConstant.STATUS_FR == playStateInAudioFocusGain) {
			isPlay = true;
		}
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]isPlayInAudioFocusGain: pbs = "
					+ playStateInAudioFocusGain + ", isPlay = " + isPlay);
		}
		return isPlay;
	}

	/**
	 * Asks the service for the status saved before quick boot; false when unbound or when the
	 * remote call fails.
	 */
	private boolean isPlayBeforeQB() {
		boolean isPlay = false;
		int pbsBeforeQB;
		if (mIPodService == null) {
			Log.w(TAG, "[IPodActivity]isPlayBeforeQB: IPodService is null");
		} else {
			try {
				pbsBeforeQB = mIPodService.getPlaybackStatusBeforeQB();
				if (IPodMessageConstant.STATUS_PLAY == pbsBeforeQB
						|| IPodMessageConstant.STATUS_FF == pbsBeforeQB
						|| IPodMessageConstant.STATUS_FR == pbsBeforeQB) {
					isPlay = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (DEBUG) {
				Log.i(TAG, "[IPodActivity]isPlayBeforeQB: isPlay = " + isPlay);
			}
		}
		return isPlay;
	}

	private int getPlayStateInAudioFocusGain() {
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]getPlayStateInAudioFocusGain, pbs = "
					+ mPlayStatusInAudioFocusGain);
		}
		return mPlayStatusInAudioFocusGain;
	}

	public int getPlaybackState() {
		// Falls back to STATUS_PLAYSTATUS_ERR when unbound or when the remote call fails.
		int pbState = IPodMessageConstant.STATUS_PLAYSTATUS_ERR;
		if (mIPodService != null) {
			try {
				pbState = mIPodService.getPlaybackStatusSync();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "[IPodActivity]getPlaybackState: IPodService is null");
		}
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]getPlaybackState = " + pbState);
		}
		return pbState;
	}

	public int getIPodConnectStatus() {
		// Falls back to STATUS_BAD_STATUS when unbound or on failure, which showTipDialog treats
		// as disconnected.
		int cs = IPodMessageConstant.STATUS_BAD_STATUS;
		if (mIPodService != null) {
			try {
				cs = mIPodService.getConnectStatusSync();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "[IPodActivity]getPlaybackState: IPodService is null");
		}
		return cs;
	}


	public IIPodAidlInterface getIPodService() {
		if (mIPodService == null) {
			Log.w(TAG, "[IPodActivity]get IPodService = " + mIPodService);
		}
		return mIPodService;
	}

	public IPodAudioFocusManager getIPodAudioFocusManager() {
		if (mIPodAudioFocusManager == null) {
			Log.w(TAG, "[IPodActivity]get IPodAudioFocusManager = "
					+ mIPodAudioFocusManager);
		}
		return mIPodAudioFocusManager;
	}

	/**
	 * Defaults to true; false only when in the background, focus is not gained and another source
	 * is playing. For example background with focus lost and nothing else playing gives true, and
	 * the same with another source playing gives false.
	 */
	public boolean canPlay() {
		boolean ok = true;
		if (isInForeground()) {
			ok = true;
		} else if (mIPodAudioFocusManager != null
				&& AudioManager.AUDIOFOCUS_GAIN == mIPodAudioFocusManager
						.getAudioFocusState()) {
			ok = true;
		} else if (mIPodAudioFocusManager != null
				&& mIPodAudioFocusManager.isExistOtherSourcePlaying()) {
			ok = false;
		}
		if (DEBUG) {
			Log.i(TAG, "[IPodActivity]canPlay: ok = " + ok);
		}
		return ok;
	}

	/**
	 * Returns true only when it sent a first-play command; callers then defer UI setup. A focus
	 * request or a resume through tryResumePlay returns false, so the UI is initialised at once.
	 */
	private boolean tryPlay() {
		boolean isPlay = false;
		if (IPodMessageConstant.STATUS_CONNECTED != getIPodConnectStatus()) {
			Log.i(TAG,
					"[IPodActivity]tryPlay enter, IPod not connect");
		} else if (null == mIPodAudioFocusManager) {
			Log.i(TAG,
					"[IPodActivity]tryPlay enter, IPodAudioFocusManager = "
							+ mIPodAudioFocusManager);
		} else {
			// Without focus, and while an emergency broadcast or HFP is active, a pause pair is
			// sent before the play decision.
			if (AudioManager.AUDIOFOCUS_GAIN != mIPodAudioFocusManager
					.getAudioFocusState()
					&& (mIPodAudioFocusManager
							.isExistEmergencyBroadcast() || mIPodAudioFocusManager
							.isHFP())) {
				Log.i(TAG,
						"tryPlay, rds or hfp");
				doPlaybackCommand(IPodMessageConstant.PBC_PAUSE);
				doPlaybackCommand(IPodMessageConstant.PBC_END_PAUSE);
			}
			if (!canPlay()) {
				Log.w(TAG,
						"[IPodActivity]tryPlay: can not play");
			} else {
				int playStatus = getPlaybackState();
				if (mIsFirstPlayIPodPlayer) {
					doPlaybackCommand(IPodMessageConstant.PBC_PLAY);
					doPlaybackCommand(IPodMessageConstant.PBC_END_PLAY);
					isPlay = true;
				} else if (IPodMessageConstant.STATUS_PLAY == playStatus
						&& AudioManager.AUDIOFOCUS_LOSS == mIPodAudioFocusManager
								.getAudioFocusState()) {
					mIPodAudioFocusManager.requestAudio(isInForeground());
				} else {
					tryResumePlay();
				}
				Log.i(TAG,
						"[IPodActivity]tryPlay enter, is First Play IPodPlayer = "
								+ mIsFirstPlayIPodPlayer + ",do play cmd = "
								+ isPlay);
			}
		}
		return isPlay;
	}

	/**
	 * Resumes if playback was active before quick boot or when focus was recorded. Resetting the
	 * recorded state to pause stops a second call from resuming again.
	 */
	private void tryResumePlay() {
		Log.i(TAG,
				"[IPodActivity]tryResumePlay enter");
		if (isPlayBeforeQB() || isPlayInAudioFocusGain()) {
			doPlaybackCommand(IPodMessageConstant.PBC_PLAY);
			doPlaybackCommand(IPodMessageConstant.PBC_END_PLAY);
			setPlayStateInAudioFocusGain(IPodMessageConstant.STATUS_PAUSE);
		} else {
			Log.i(TAG,
					"[IPodActivity]tryResumePlay: do nothing");
		}
	}


	@Override
	protected void onPause() {
		if (DEBUG) {
			Log.i(TAG, "(life)onPause enter: " + this);
		}
		setForegroundFlag(false);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (DEBUG) {
			Log.i(TAG, "(life)onStop enter: " + this);
		}
		setForegroundFlag(false);
		super.onStop();
	}

	/**
	 * Broadcasts the exit action; sent from onDestroy.
	 */
	void sendExitIpodBroadcast() {
		Intent intent = new Intent("com.ts.ipodplayer.EXIT_IPOD_WORKMODE");
		sendBroadcast(intent);
	}

	/**
	 * Focus is abandoned and a pause pair sent before the callback is unregistered and the service
	 * unbound, because doPlaybackCommand needs mIPodService.
	 */
	@Override
	protected void onDestroy() {
		if (DEBUG) {
			Log.i(TAG, "(life)onDestroy enter...: " + this);
		}
		setForegroundFlag(false);
		sendExitIpodBroadcast();
		if (mIPodAudioFocusManager != null) {
			mIPodAudioFocusManager.abandonAudio();
		}
		doPlaybackCommand(IPodMessageConstant.PBC_PAUSE);
		doPlaybackCommand(IPodMessageConstant.PBC_END_PAUSE);
		unRegisterMessageCallback();
		disconnectIPodService();
		super.onDestroy();
	}

	/**
	 * Pauses the device and resets both fragments' UIs through their listeners.
	 */
	private void resetIPodPlayer() {
		if (DEBUG) {
			Log.i(TAG,
					"[IPodActivity]resetIPodPlayer enter");
		}

		doPlaybackCommand(IPodMessageConstant.PBC_PAUSE);
		doPlaybackCommand(IPodMessageConstant.PBC_END_PAUSE);
		if (mIPodPlaybcakStateListener != null) {
			mIPodPlaybcakStateListener.resetIPodPlaybackUI();
		}

		if (mIPodTrackListener != null) {
			mIPodTrackListener.resetTrackBrowserUI();
		}
	}

	/**
	 * Reuses one Toast and only changes its text after the first call.
	 */
	public void showToast(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), resId,
					Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		if (mShowToast) {
			mToast.show();
			if (null != mToastMessageHandler) {
				Message msg = Message.obtain();
				msg.what = SHOW_TOAST;
				mToastMessageHandler.sendMessageDelayed(msg, 0);
			}
			mShowToast = false;
		}
	}

	/**
	 * Maps each command code to one service call; most actions come as a start and end pair, such
	 * as PBC_PLAY then PBC_END_PLAY. Unknown codes are logged, and nothing is sent while unbound.
	 */
	public void doPlaybackCommand(int cmd) {
		if (mIPodService != null) {
			if (DEBUG) {
				Log.i(TAG, "[IPodActivity]doPlaybackCommand: cmd = " + cmd);
			}
			try {
				switch (cmd) {

				case IPodMessageConstant.PBC_PAUSE:
					mIPodService.startPauseControl();
					break;
				case IPodMessageConstant.PBC_PLAY:
					// Playback is blocked while an emergency broadcast or call holds the audio
					if (AudioManager.AUDIOFOCUS_GAIN == mIPodAudioFocusManager
							.getAudioFocusState()
							|| (!mIPodAudioFocusManager
									.isExistEmergencyBroadcast() && !mIPodAudioFocusManager
									.isHFP())) {
						mIPodService.startPlayControl();
					}
					break;
				case IPodMessageConstant.PBC_PRE:
					mIPodService.doPrev();
					break;
				case IPodMessageConstant.PBC_NEXT:
					mIPodService.doNext();
					break;
				case IPodMessageConstant.PBC_END_PAUSE:
					mIPodService.endPauseControl();
					break;
				case IPodMessageConstant.PBC_END_PLAY:
					mIPodService.endPlayControl();
					break;

				case IPodMessageConstant.PBC_PREV_END:
					mIPodService.endPrev();
					break;
				case IPodMessageConstant.PBC_NEXT_END:
					mIPodService.endNext();
					break;
				case IPodMessageConstant.PBC_SHUFFLE:
					mIPodService.toggleShuffle();
					break;
				case IPodMessageConstant.PBC_REPEAT:
					mIPodService.cycleRepeat();
					break;
				// Toggling play/pause uses the same audio gate as PBC_PLAY.
				case IPodMessageConstant.PBC_SWITCH_PLAY_PAUSE:

					if (AudioManager.AUDIOFOCUS_GAIN == mIPodAudioFocusManager
							.getAudioFocusState()
							|| (!mIPodAudioFocusManager
									.isExistEmergencyBroadcast() && !mIPodAudioFocusManager
									.isHFP())) {
						mIPodService.startSwitchPlayPauseCtrl();
					}
					break;
				case IPodMessageConstant.PBC_END_SWITCH_PLAY_PAUSE:
					mIPodService.endSwitchPlayPauseCtrl();
					break;
				case IPodMessageConstant.PBC_END_SHUFFLE:
					mIPodService.endShuffleCtrl();
					break;
				case IPodMessageConstant.PBC_END_REPEAT:
					mIPodService.endCycleRepeatCtrl();
					break;
				default:
					Log.i(TAG, "[IPodActivity]doPlaybackCommand: do nothing...");
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "[IPodActivity]doPlaybackCommand: IPodService is null");
		}
	}


	/**
	 * Forwards the volume to the service; ignored while unbound, remote failures only logged.
	 */
	public void setVolume(int volume) {
		if (mIPodService != null) {
			try {
				mIPodService.setVolume(volume);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * openAudio and closeAudio are plain pass-throughs to the service, ignored while unbound.
	 */
	public void openAudio() {
		if (mIPodService != null) {
			try {
				mIPodService.openAudio();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}


	public void closeAudio() {
		if (mIPodService != null) {
			try {
				mIPodService.closeAudio();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Target size in pixels for the background bitmap before it is blurred.
	 */
	int mWidth = 1024, mHeight = 545;

	/**
	 * A bitmap of another size is scaled to exactly mWidth by mHeight; a 512x512 image gets
	 * factors 2.0 and about 1.064. The result is passed through StackBlur.rsBlur with 25; a null
	 * bitmap uses the default large background drawable instead.
	 */
	public void refreshBg(Bitmap mBitmap) {
		if (mBitmap != null) {
			int w = mBitmap.getWidth();
			int h = mBitmap.getHeight();
			if (!(w == mWidth && h == mHeight)) {
				Matrix matrix = new Matrix();
				float scaleWidht = ((float) mWidth / (float) w);
				float scaleHeight = ((float) mHeight / (float) h);
				matrix.postScale(scaleWidht, scaleHeight);
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
						mBitmap.getHeight(), matrix, true);
			}
			mIvBg.setBackground(new BitmapDrawable(StackBlur.rsBlur(this, mBitmap, 25)));
		} else {
			mIvBg.setBackground(new BitmapDrawable(StackBlur.rsBlur(this,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.ipod_music_big_bg), 25)));
		}
	}


	/**
	 * Pushes the last known title to the browser, skipped when it is empty.
	 */
	public void refreshTitle() {
		if (mIPodTrackListener != null) {
			if (!TextUtils.isEmpty(mTitle)) {
				mIPodTrackListener.refreshListTitle(mTitle);
			}
		}
	}


	/**
	 * Calls the service's ipodRepeat, separate from the cycleRepeat call behind PBC_REPEAT.
	 */
	public void repeat() {
		if (mIPodService != null) {
			try {
				mIPodService.ipodRepeat();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}
}
