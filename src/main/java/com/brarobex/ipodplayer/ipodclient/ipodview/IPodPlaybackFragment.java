/*
 * Drives the iPod playback screen: it turns status callbacks from IPodActivity into UI updates and
 * turns button presses and seek-bar drags back into commands on the activity or the AIDL service.
 * Text, track index, time and mode refreshes run directly on the calling thread. Artwork is
 * decoded off the UI thread: refreshArtworkImage posts the raw info to a private HandlerThread,
 * getArtworkImage builds a Bitmap there, and mMainHandler hands it back to showArtworkImage for
 * display. The background thread is created in onCreate before the fragment registers as the
 * activity's listener and is quit in onDestroy, together with the last shown bitmap.
 */
package com.brarobex.ipodplayer.ipodclient.ipodview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarobex.ipodplayer.ipodaidl.ArtworkImageInfo;
import com.brarobex.ipodplayer.ipodaidl.ID3TextInfo;
import com.brarobex.ipodplayer.ipodaidl.IIPodAidlInterface;
import com.brarobex.ipodplayer.ipodaidl.IndexChangeInfo;
import com.brarobex.ipodplayer.ipodclient.ipodpresent.IPodMessageConstant;
import com.ts.ipodplayer.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class IPodPlaybackFragment extends Fragment
		implements View.OnClickListener,
		View.OnTouchListener, IPodActivity.IPodPlaybackStatusUpdateListener {
	private final boolean DEBUG = true;
	private final String TAG = "lh_play";
	private final String HANDLERTHREAD_NAME = "ShowArtworkImage";
	/**
	 * Message code handled only by the background artwork handler; its obj is an ArtworkImageInfo
	 * to decode.
	 */
	private final int DRAW_ARTWORKIMG        = 0x0100;
	/**
	 * Message code handled only by mMainHandler; its obj is the decoded Bitmap, or null when
	 * decoding produced nothing.
	 */
	private final int GET_BITMAP_DONE        = 0x0200;

	private Button mPlaybackButton = null;
	private Button mNextButton     = null;
	private Button mPreviousButton = null;

	private Button mShuffleButton  = null;
	private Button mRepeatButton   = null;
	private Button mListButton     = null;

	private TextView mTrackIndexTextView = null;
	private TextView mCurrentTimeTextView = null;
	private TextView mTotalTimeTextView = null;
    private int mCurrentTime = 0;
    private int mTotalTime = 0;

	private SeekBar  mPbSeekbar = null;

	private TextView mTitleTextView  = null;
	private TextView mAlbumTextView  = null;
	private TextView mArtistTextView = null;
	private ImageView mArtImageView  = null;
    /**
     * Bitmap currently shown in mArtImageView, kept so it can be recycled when the next one
     * replaces it or when the fragment is destroyed.
     */
    private Bitmap mOldArtworkImg    = null;
	private HandlerThread  mArtworkImageHandlerThread = null;
	private Handler mArtworkImageHandler = null;
	/**
	 * Created during field initialisation with the no-argument Handler constructor, so it is bound
	 * to the Looper of the thread constructing the fragment; this is where decoded bitmaps return
	 * to touch views.
	 */
	private Handler mMainHandler         = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "[IPodPlaybackFragment]Main handle: msg = " + msg.what);
			switch (msg.what) {
				case GET_BITMAP_DONE:
					showArtworkImage((Bitmap) msg.obj);
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Fixed target size in pixels for the artwork; showArtworkImage rescales every bitmap whose
	 * size differs to exactly these dimensions.
	 */
	int mWidth = 278;
	int mHeight= 189;

	@Override
	public void onAttach(Activity context) {
		Log.i(TAG, "(life)[IPodPlaybackFragment]onAttach enter");
		super.onAttach(context);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Log.i(TAG, "(life)[IPodPlaybackFragment]onCreate enter");
		super.onCreate(savedInstanceState);
		// The artwork thread must exist before the listener is registered, because a playback
		// callback reaches refreshArtworkImage, which sends to mArtworkImageHandler.
		startShowArtworkImageThread();
		// Registers this fragment as the activity's playback listener; this relies on
		// getActivity() returning the attached activity in onCreate.
		setIPodPlaybackListener();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		Log.i(TAG, "(life)[IPodPlaybackFragment]onCreateView enter");
		View view = inflater.inflate(R.layout.fragment_ipod_player, container, false);
		// Widgets are bound and listeners attached before the activity is asked to initialise the
		// playback UI, so refreshes it triggers find the views in place.
		initWidget(view);
		setClickListener();

		IPodActivity ipodActivity = (IPodActivity) getActivity();
		if (ipodActivity != null) {
			ipodActivity.initPlaybackUI();
		} else {
			Log.w(TAG, "[IPodPlaybackFragment]onCreateView: ipodactivity is null");
		}

		return view;
	}

	private void initWidget(View view) {
		mPlaybackButton = view.findViewById(R.id.btn_ipod_music_pp);
		mNextButton = view.findViewById(R.id.btn_ipod_music_next);
		mPreviousButton = view.findViewById(R.id.btn_ipod_music_prev);

		mShuffleButton = view.findViewById(R.id.btn_ipod_random);
		mRepeatButton = view.findViewById(R.id.btn_ipod_repeat);
		mListButton = view.findViewById(R.id.btn_ipod_music_list);

		mPbSeekbar = view.findViewById(R.id.seekbar_ipod_progress);

		mCurrentTimeTextView = view.findViewById(R.id.tv_ipod_current_time);
		mTotalTimeTextView = view.findViewById(R.id.tv_ipod_toltal_time);
		mTrackIndexTextView = view.findViewById(R.id.tv_ipod_count);

		mTitleTextView = view.findViewById(R.id.tv_music_title);
		mAlbumTextView = view.findViewById(R.id.tv_music_icon_album);
		mArtistTextView = view.findViewById(R.id.tv_music_icon_artist);

		mArtImageView = view.findViewById(R.id.iv_ipod_music_album);
	}

	/**
	 * Shows newInfo, except that an exact empty string is replaced by defaultInfo; the view must
	 * be a TextView, since it is cast without a check.
	 */
	private void resetID3TextInfo(View view, String defaultInfo, String newInfo) {
		Log.i(TAG, "[IPodPlaybackFragment]resetID3TextInfo, default info = " + defaultInfo + ", new Info = " + newInfo);
		if (view != null) {
			if ("".equals(newInfo)) {
				((TextView)view).setText(defaultInfo);
			} else {
				((TextView)view).setText(newInfo);
			}
		}
	}

	private void showID3TextInfo(ID3TextInfo id3TextInfo) {
		Log.i(TAG, "[IPodPlaybackFragment]show ID3TextInfo enter");
		if (id3TextInfo != null) {
			// Text is only updated while the fragment is attached to an activity.
			if (getActivity() != null) {
				resetID3TextInfo(mTitleTextView, "null", id3TextInfo.getTitle());
				resetID3TextInfo(mAlbumTextView, "null", id3TextInfo.getAlbum());
				resetID3TextInfo(mArtistTextView, "null", id3TextInfo.getArtist());
			}
		} else {
			Log.i(TAG, "[IPodPlaybackFragment]showID3TextInfo: ID3TextInfo is null");
		}
	}

	/**
	 * Runs on the main thread via GET_BITMAP_DONE. A non-null bitmap is shown only while the
	 * activity reports a connected iPod; otherwise the default album drawable is shown and the
	 * activity background is refreshed with null.
	 */
	private void showArtworkImage(Bitmap artworkImg) {

		Log.i(TAG, "[IPodPlaybackFragment]showArtworkImage enter");
		IPodActivity ipodActivity = (IPodActivity) getActivity();
		if (ipodActivity == null) {
			Log.i(TAG, "[IPodPlaybackFragment]showArtworkImage: IPodActivity is null");
			return;
		}
		// 770: iPod connected
		if (artworkImg != null && IPodMessageConstant.STATUS_CONNECTED == ipodActivity.getIPodConnectStatus()) {
			int w = artworkImg.getWidth();
			int h = artworkImg.getHeight();
			// scale the artwork to the fixed view size
			if(w != mWidth || h != mHeight){
				Matrix matrix = new Matrix();
				// Non-uniform scale, so aspect ratio is not kept: a 500x500 image gets factors
				// 278/500 = 0.556 and 189/500 = 0.378, giving 278x189.
				matrix.postScale(((float)mWidth/w), ((float)mHeight/h));
				artworkImg = Bitmap.createBitmap(artworkImg, 0, 0, artworkImg.getWidth(), artworkImg.getHeight(), matrix, true);
			}
			mArtImageView.setImageBitmap(artworkImg);
			// The new bitmap is set on the view first and only then the previous one is recycled,
			// so the view never points at a recycled bitmap.
			recycleArtworkImage(artworkImg);
			ipodActivity.refreshBg(artworkImg);
		} else {
		mArtImageView.setImageResource(R.drawable.ipod_music_default_album02);
			ipodActivity.refreshBg(null);
			Log.i(TAG, "[IPodPlaybackFragment]show ArtworkImage: ArtworkImage is null or disconnect");
		}
	}

	private void setClickListener() {
		// Each transport button gets both listeners: onTouch sends press and release commands,
		// while onClick only reacts to the list button.
		mPlaybackButton.setOnClickListener(this);
		mPlaybackButton.setOnTouchListener(this);
		mNextButton.setOnClickListener(this);
		mNextButton.setOnTouchListener(this);
		mPreviousButton.setOnClickListener(this);
		mPreviousButton.setOnTouchListener(this);
		mShuffleButton.setOnClickListener(this);
		mShuffleButton.setOnTouchListener(this);
		mRepeatButton.setOnClickListener(this);
		mRepeatButton.setOnTouchListener(this);
        setProgressBarListener(mPbSeekbar);

		mShuffleButton.setOnClickListener(this);
		mShuffleButton.setOnTouchListener(this);
		mRepeatButton.setOnClickListener(this);
		mRepeatButton.setOnTouchListener(this);
		// The list button only gets a click listener, so it never produces press or release
		// playback commands.
		mListButton.setOnClickListener(this);
		setProgressBarListener(mPbSeekbar);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN starts a command and ACTION_UP sends its matching end command, letting the
		// iPod side see how long a button is held; any other action is ignored.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			handleTouchActionUp(v);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			handleTouchActionDown(v);
		}
		// Returning false leaves the event unconsumed, so the button still runs its normal press
		// handling and onClick.
		return false;
	}

	/**
	 * Maps each button's release to the end variant of the command sent on press; unknown ids are
	 * only logged.
	 */
	private void handleTouchActionUp(View v) {
		Log.i(TAG, "handleTouchActionUp enter...");
		IPodActivity ipodActivity = (IPodActivity)getActivity();
		if (ipodActivity != null) {
			switch (v.getId()) {
				case R.id.btn_ipod_repeat:
					Log.i(TAG, "repeat button action up");
					ipodActivity.doPlaybackCommand(IPodMessageConstant.PBC_END_REPEAT);
					break;

				case R.id.btn_ipod_random:
					Log.i(TAG, "shuffle button action up");
					ipodActivity.doPlaybackCommand(IPodMessageConstant.PBC_END_SHUFFLE);
					break;

				case R.id.btn_ipod_music_prev:
					Log.i(TAG, "prve button action up");
					ipodActivity.doPlaybackCommand(IPodMessageConstant.PBC_PREV_END);
					break;

				case R.id.btn_ipod_music_pp:
					Log.i(TAG, "playback button action up");
					ipodActivity.doPlaybackCommand(IPodMessageConstant.PBC_END_SWITCH_PLAY_PAUSE);
					break;

				case R.id.btn_ipod_music_next:
					Log.i(TAG, "next button action up");
					ipodActivity.doPlaybackCommand(IPodMessageConstant.PBC_NEXT_END);
					break;

				default:
					Log.i(TAG, "onTouch , do nothing...");
					break;
			}
		} else {
			Log.i(TAG, "[IPodPlaybackFragment]handleTouchActionUp: IPodActivity is null");
		}
	}

	/**
	 * Maps each button's press to its start command; play/pause goes through switchPausePlay
	 * rather than a direct command.
	 */
	private void handleTouchActionDown(View v) {
		Log.i(TAG, "handleTouchActionDown enter...");
		IPodActivity ipodActivity = (IPodActivity)getActivity();
		if (ipodActivity != null) {
			switch (v.getId()) {
				case R.id.btn_ipod_repeat:
					ipodActivity.doPlaybackCommand(IPodMessageConstant.PBC_REPEAT);
					break;

				case R.id.btn_ipod_random:
					ipodActivity.doPlaybackCommand(IPodMessageConstant.PBC_SHUFFLE);
					break;

				case R.id.btn_ipod_music_prev:
					ipodActivity.doPlaybackCommand(IPodMessageConstant.PBC_PRE);
					break;

				case R.id.btn_ipod_music_pp:
					switchPausePlay();
					break;

				case R.id.btn_ipod_music_next:
					ipodActivity.doPlaybackCommand(IPodMessageConstant.PBC_NEXT);
					break;

				default:
					Log.i(TAG, "[IPodPlaybackFragment]handleTouchActionDown do nothing");
					break;
			}
		} else {
			Log.i(TAG, "[IPodPlaybackFragment]handleTouchActionDown: IPodActivity is null");
		}
    }

	@Override
	public void onClick(View v) {
		IPodActivity ipodActivity = (IPodActivity) getActivity();
		if (ipodActivity != null) {
			// Only the list button is handled here; it swaps to the track browser fragment.
			switch (v.getId()) {
				case R.id.btn_ipod_music_list:
					ipodActivity.switchFragment(IPodActivity.IPODTRACKBROWSER_FRAGMENT_INDEX);
					break;

				default:
					break;
			}
		}
	}

    private void setProgressBarListener(SeekBar seekbar) {
        if (seekbar != null) {
            // Dragging only rewrites the current-time label; the service is told the position
            // once, when the user lifts the finger.
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // seek to the selected position
                    int pro = seekBar.getProgress();
						// The progress is in the same units as the max set by refreshTotalTime, so
						// it is passed straight to ipodSeek; a RemoteException is printed and the
						// seek is dropped.
						IIPodAidlInterface ipodService = ((IPodActivity)getActivity()).getIPodService();
						if (ipodService != null) {
							try {
								ipodService.ipodSeek(pro);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Programmatic progress updates from refreshProgress are ignored here, since
                    // refreshProgress already updates the label itself.
                    if (fromUser) {
						int pro = seekBar.getProgress();
						String progressStr = converTimeToTimeString(pro);
						if (mCurrentTimeTextView != null) {
							mCurrentTimeTextView.setText(progressStr);
						}
                    }
                }
            });
        }
	}

	private void setIPodPlaybackListener() {
       ((IPodActivity)getActivity()).setIPodPlaybackStatusListener(this);
    }

	/**
	 * Picks the repeat button's background and selected state from the mode: off shows the order
	 * icon and unselects, one-track and all-tracks show their icons and select. An unknown mode
	 * applies the repeat-all drawable and leaves the selected state as it was.
	 */
	private void refreshRepeatMode(int repeatMode) {
		Log.i(TAG, "[IPodPlaybackFragment]refreshRepeatMode: repeatMode = " + repeatMode);
		String rm = "Off";
        int resId = R.drawable.ipod_music_status_repeat_all;
		if (mRepeatButton != null) {
            switch (repeatMode) {
				case IPodMessageConstant.RepeatMode.REPEAT_OFF:
					resId = R.drawable.ipod_music_status_repeat_order;
					mRepeatButton.setSelected(false);
                    break;

				case IPodMessageConstant.RepeatMode.REPEAT_ONETRACK:
					resId = R.drawable.ipod_music_status_repeat_one;
					mRepeatButton.setSelected(true);
                    break;

				case IPodMessageConstant.RepeatMode.REPEAT_ALLTRACKS:
					resId = R.drawable.ipod_music_status_repeat_all;
					mRepeatButton.setSelected(true);
                    break;

                default:
                    break;
            }

			Log.i(TAG, "[IPodPlaybackFragment]refreshRepeatMode:repeatmode = " + rm);
            mRepeatButton.setBackgroundResource(resId);
		} else {
			Log.i(TAG, "[IPodPlaybackFragment]refreshRepeatMode:repeatTextview is null");
		}
	}

	/**
	 * Same scheme as refreshRepeatMode: off shows the plain random icon unselected, track shuffle
	 * shows the "on" icon selected, and an unknown mode applies the "on" drawable without touching
	 * the selected state.
	 */
	private void refreshShuffleMode(int shuffleMode) {
		Log.i(TAG, "[IPodPlaybackFragment]refreshShuffleMode: mode = " + shuffleMode);
		String sm = "Off";
        int resId = R.drawable.ipod_music_status_random_on;
		if (mShuffleButton != null) {
            switch (shuffleMode) {
                case IPodMessageConstant.ShuffleMode.SHUFFLE_OFF:
					resId = R.drawable.ipod_music_random;
					mShuffleButton.setSelected(false);
                    break;

                case IPodMessageConstant.ShuffleMode.SHUFFLE_TRACK:
					resId = R.drawable.ipod_music_status_random_on;
					mShuffleButton.setSelected(true);
                    break;

                default:
                    break;
            }

			Log.i(TAG, "[IPodPlaybackFragment]refreshShuffleMode:shufflemode = " + sm);
            mShuffleButton.setBackgroundResource(resId);
		} else {
			Log.i(TAG, "[IPodPlaybackFragment]refreshShuffleMode:ShuffleTextView is null");
		}
	}

	/**
	 * Shows the track position as "index/total", for example "3/12"; when total is 0 the index is
	 * forced to 0 so the label reads "0/0" whatever index was given.
	 */
	private void refreshTrackIndex(int index, int totalNum) {
		Log.i(TAG, "[IPodPlaybackFragment]refreshTrackIndex:index = " + index + ", TotalNums = " + totalNum);
		if (totalNum == 0) {
			index = 0;
		}

		if (mTrackIndexTextView != null) {
			String currentIndex = index + "/" + totalNum;
			mTrackIndexTextView.setText(currentIndex);
		}
	}

	/**
	 * The remainder keeps the seek-bar value below its max: with a total of 200000 and a current
	 * time of 205000, progress becomes 5000; a zero total always yields progress 0. The label
	 * still shows the unreduced currentTime.
	 */
	private void refreshProgress(int currentTime) {
        mCurrentTime = currentTime;
		int ps = 0;
		if (mTotalTime != 0) {
		    ps = mCurrentTime%mTotalTime;
        }

		if (mPbSeekbar != null) {
		    // Any progress update re-enables the seek bar in case it was disabled.
		    if (!mPbSeekbar.isEnabled()) {
		        mPbSeekbar.setEnabled(true);
            }
			mPbSeekbar.setProgress(ps);
		}

		if (mCurrentTimeTextView != null) {
			String  currentTimeStr = converTimeToTimeString(currentTime);
			mCurrentTimeTextView.setText(currentTimeStr);
		}
	}

	/**
	 * Must run before progress updates for a track, since refreshProgress reduces the current time
	 * modulo mTotalTime and the seek bar's max comes from here.
	 */
	private void refreshTotalTime(int totalTime) {
		Log.i(TAG, "[IPodPlaybackFragment]refreshTotalTime total time = " + totalTime);
        mTotalTime = totalTime;
		if (mPbSeekbar != null) {
			mPbSeekbar.setMax(mTotalTime);
		}

		if (mTotalTimeTextView != null) {
			String  totalTimeStr = converTimeToTimeString(totalTime);
			mTotalTimeTextView.setText(totalTimeStr);
		}
	}

	// Formats a duration in milliseconds as HH:mm:ss, offsetting the default time zone
	private String converTimeToTimeString(int time) {
		SimpleDateFormat formatter = null;
		// The formatter renders in the default time zone, so subtracting its raw offset cancels
		// that shift and the number is shown as elapsed time: 65000 becomes 00:01:05. Values of 24
		// hours or more wrap around.
		int currentTime = time - TimeZone.getDefault().getRawOffset();
		formatter = new SimpleDateFormat("HH:mm:ss");
		String currentTimeStr = formatter.format(currentTime);

		return currentTimeStr;
	}

	/**
	 * Reads the activity's cached playback state and applies the matching play/pause icon.
	 */
	private void initPlayStatusUI() {
		IPodActivity ipodActivity = (IPodActivity)getActivity();
		if (ipodActivity == null) {
			Log.i(TAG, "[IPodPlaybackFragment]initPlayStatusUI: IPodActivity is null");
		} else {
			int pbState = ipodActivity.getPlaybackState();
			refreshIPodPlayStatusUI(pbState);
		}
	}

	/**
	 * Play, fast-forward and rewind show the pause icon; pause and stop show the play icon; any
	 * other state leaves the button background unchanged.
	 */
	private void refreshIPodPlayStatusUI(int pbs) {
		Log.i(TAG, "[IPodPlaybackFragment]refreshPlayStatusUI: pbState = " + pbs);
		if (mPlaybackButton != null) {
			if (IPodMessageConstant.STATUS_PLAY == pbs ||
					IPodMessageConstant.STATUS_FF == pbs||
					IPodMessageConstant.STATUS_FR == pbs) {
				mPlaybackButton.setBackgroundResource(R.drawable.ipod_music_pause);
			} else if (IPodMessageConstant.STATUS_PAUSE == pbs ||
					IPodMessageConstant.STATUS_STOP == pbs) {
				mPlaybackButton.setBackgroundResource(R.drawable.ipod_music_play);
			}
		}
	}

	/**
	 * When the activity reports an active state (play, FF or FR), PAUSE is recorded as the state
	 * to use on audio focus gain before the toggle is sent, so regaining focus does not resume
	 * what the user paused.
	 */
	private void switchPausePlay() {
		IPodActivity ipodActivity = (IPodActivity)getActivity();
		if (ipodActivity == null) {
			Log.i(TAG, "[IPodPlaybackFragment]switchPausePlay: IPodActivity is null");
		} else {
			int pbState = ipodActivity.getPlaybackState();
			Log.i(TAG, "[IPodPlaybackFragment]switchPausePlay: pbState = " + pbState);
			if (IPodMessageConstant.STATUS_PLAY == pbState ||
					IPodMessageConstant.STATUS_FF == pbState ||
					IPodMessageConstant.STATUS_FR == pbState) {
				ipodActivity.setPlayStateInAudioFocusGain(IPodMessageConstant.STATUS_PAUSE);
			}
			ipodActivity.doPlaybackCommand(IPodMessageConstant.PBC_SWITCH_PLAY_PAUSE);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "(life)[IPodPlaybackFragment]onActivityCreated enter");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "(life)[IPodPlaybackFragment]onStart enter");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "(life)[IPodPlaybackFragment]onResume enter");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.i(TAG, "[IPodPlaybackFragment]setUserVisibleHint: " + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
		IPodActivity ipodActivity = (IPodActivity)getActivity();
		if (ipodActivity == null) {
			Log.i(TAG, "[IPodPlaybackFragment]switchPausePlay: IPodActivity is null");
		} else {
			ipodActivity.removeTrackSelectionTimeoutMessage();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.i(TAG, "[IPodPlaybackFragment]onHiddenChanged: " + hidden);
		super.onHiddenChanged(hidden);

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "(life)[IPodPlaybackFragment]onPause enter");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "(life)[IPodPlaybackFragment]onDestroy enter");
        // Recycles the last displayed bitmap so its pixel memory is released with the fragment.
        if (mOldArtworkImg != null) {
            Log.i(TAG, "[IPodPlaybackFragment]onDestroy..recycle artwork image");
            mOldArtworkImg.recycle();
            mOldArtworkImg = null;
        }
		// Stops the artwork thread's looper; messages still queued for it are not processed.
		mArtworkImageHandlerThread.quit();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "(life)[IPodPlaybackFragment]onDetach enter");
	}

	@Override
	public void resetIPodPlaybackUI() {
		Log.i(TAG, "[IPodPlaybackFragment]resetIPodPlaybackUI enter...");
		mPbSeekbar.setProgress(0);
		mCurrentTimeTextView.setText(R.string.current_time);
		mTotalTimeTextView.setText(R.string.total_time);
		mTrackIndexTextView.setText(R.string.index_count);
		mTitleTextView.setText(R.string.unknown_title_name);
		mAlbumTextView.setText(R.string.unknown_album_name);
		mArtistTextView.setText(R.string.unknown_artist_name);
		mArtImageView.setImageResource(R.drawable.ipod_music_default_album02);
	}

	@Override
	public void refreshPlaybackStatus(int msgType, int msgContent) {
		switch (msgType) {
			case IPodMessageConstant.TYPE_PB:
				refreshIPodPlayStatusUI(msgContent);
				break;

			case IPodMessageConstant.TYPE_PB_PROGRESS:
				refreshProgress(msgContent);
				break;

			case IPodMessageConstant.TYPE_SHUFFLE_MODE:
				refreshShuffleMode(msgContent);
				break;

			case IPodMessageConstant.TYPE_REPEAT_MODE:
				refreshRepeatMode(msgContent);
				break;

			default:
				break;
		}

	}

	@Override
	public void refreshIPodPlaybackUI(ID3TextInfo id3Info, ArtworkImageInfo artworkImg, IndexChangeInfo indexChangeInfo) {
		Log.i(TAG, "[IPodPlaybackFragment]refreshPlaybackUI enter");
		showID3TextInfo(id3Info);
		if (indexChangeInfo != null) {
            refreshTrackIndex(indexChangeInfo.getCurrentPlayingTrackIndex(), indexChangeInfo.getTrackTotalNums());
			refreshTotalTime(indexChangeInfo.getCurrentTrackTotalTime());
			refreshRepeatMode(indexChangeInfo.getRepeatMode());
			refreshShuffleMode(indexChangeInfo.getShuffleMode());
		}
		refreshArtworkImage(artworkImg);
	}

	/**
	 * Creates and starts the HandlerThread, then builds mArtworkImageHandler on its Looper, so
	 * decoding in handleMessage runs off the UI thread.
	 */
	private void startShowArtworkImageThread() {
		Log.i(TAG, "[IPodPlaybackFragment]start show artworkImage thread");
		mArtworkImageHandlerThread = new HandlerThread(HANDLERTHREAD_NAME);
		mArtworkImageHandlerThread.start();
		mArtworkImageHandler = new Handler(mArtworkImageHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "[IPodPlaybackFragment]handleArtworkMessage: msg = " + msg.what);
				switch (msg.what) {
					case DRAW_ARTWORKIMG:
						Bitmap artworkImg = getArtworkImage((ArtworkImageInfo)msg.obj);
						// The result is always forwarded, even when null, so a failed decode still
						// makes showArtworkImage fall back to the default artwork.
						Message artworkMsg = Message.obtain();
						artworkMsg.what = GET_BITMAP_DONE;
						artworkMsg.obj = artworkImg;
						mMainHandler.sendMessage(artworkMsg);

						break;

					default:
						Log.i(TAG, "artworkImageHandler thread do nothing...");
						break;
				}
			}
		};
	}

    /**
     * Recycles the previously stored bitmap unless it is already recycled, then keeps
     * newArtworkImg as the one to recycle next time.
     */
    private void recycleArtworkImage(Bitmap newArtworkImg) {
        if (mOldArtworkImg != null && !mOldArtworkImg.isRecycled()) {
            Log.i(TAG, "[IPodPlaybackFragment]recycle Artwork Image");
            mOldArtworkImg.recycle();
            mOldArtworkImg = null;
        }

        mOldArtworkImg = newArtworkImg;
    }

	/**
	 * A null info is only logged and the current artwork stays as it is; a non-null one is queued
	 * for decoding on the artwork thread.
	 */
	private void refreshArtworkImage(ArtworkImageInfo artworkImg) {
		if (artworkImg != null) {
			Message artworkMsg = Message.obtain();
			artworkMsg.what = DRAW_ARTWORKIMG;
			artworkMsg.obj = artworkImg;
			mArtworkImageHandler.sendMessage(artworkMsg);
		} else {
			Log.i(TAG, "[IPodPlaybackFragment]refreshArtworkImage: artworkImage is null");
		}
	}

	/**
	 * Returns null for a null info, an empty buffer or a failed decode. JPEG data is decoded with
	 * BitmapFactory; raw data is copied as RGB_565 pixels into a bitmap of the reported width and
	 * height. Any other artwork type also yields null.
	 */
	private Bitmap getArtworkImage(ArtworkImageInfo artworkImg) {
		Bitmap bitmap = null;

		if (artworkImg == null) {
			Log.i(TAG, "[IPodPlaybackFragment]getArtworkImage: artworkimageinfo is null");
			return bitmap;
		}
		byte[] imgData = artworkImg.getDataBuffer();
		int artworkType = artworkImg.getArtworkType();
		int width = artworkImg.getImageWidth();
		int height = artworkImg.getImageHeight();
		int imageBufferSize = artworkImg.getDataBufferSize();
		Log.i(TAG, "[IPodPlaybackFragment]getArtworkImage enter, artwork type = " + artworkType +
				", imagebuffer size = " + imageBufferSize);
		if (imageBufferSize == 0 || imgData == null) {
			return bitmap;
		}

		// 1: JPEG, 0: raw RGB_565 bitmap
		if (IPodMessageConstant.ArtworkImageType.TYPE_JPEG == artworkType) {
			Log.i(TAG, "[IPodPlaybackFragment]getArtworkImage: type is JPEG, imageBufferSize = " + imageBufferSize);
			// Buffers larger than 2*1024*1024 = 2097152 bytes are decoded with inSampleSize 8,
			// which cuts each dimension to an eighth and the pixel count to a sixty-fourth,
			// keeping large artwork within memory.
			if (imageBufferSize > 2*1024*1024) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
				bitmap = BitmapFactory.decodeByteArray(imgData, 0, imageBufferSize, options);
			} else {
				bitmap = BitmapFactory.decodeByteArray(imgData, 0, imageBufferSize);
			}

		} else if (artworkType == IPodMessageConstant.ArtworkImageType.TYPE_BITMAP) {

			Log.i(TAG, "[IPodPlaybackFragment]getArtworkImage: type is BITMAP+++, imagedata length = " + imgData.length);
			// RGB_565 uses 2 bytes per pixel, so a 100x100 image needs 20000 bytes.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			if (bitmap == null) {
				Log.e(TAG, "[IPodPlaybackFragment]getArtworkImage: createBitmap fail");
				return null;
			}
			// Data longer than the bitmap's byte count is rejected so the copy cannot run past the
			// bitmap. Shorter data is accepted, and the unfilled tail of the zero-initialised
			// buffer becomes black pixels.
			if (bitmap.getByteCount()<imgData.length) {
				Log.e(TAG, "[IPodPlaybackFragment]getArtworkImage: type is BITMAP+++, image is error");
				return null;
			}
			ByteBuffer byteBuff = ByteBuffer.allocate(bitmap.getByteCount());
			byteBuff.put(imgData);
			((Buffer) byteBuff).position(0);
			Log.i(TAG, "[IPodPlaybackFragment]getArtworkImage: type is BITMAP+++, imagedata length = " +
					byteBuff.remaining() + ", bitmap size = " + bitmap.getByteCount());
			bitmap.copyPixelsFromBuffer(byteBuff);
		}
		return bitmap;
	}
}
