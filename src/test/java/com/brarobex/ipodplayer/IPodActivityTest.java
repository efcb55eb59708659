/*
 * Drives the player activity end to end under Robolectric. Each test launches it with a library,
 * or with null for no device, then touches buttons, picks browser rows or feeds in focus changes,
 * broadcasts and device events. It then checks texts, images, dialogs, toasts and the playback
 * status reported through the service binder. IPodHost.settle runs the loopers and moves the clock
 * after each step, so queued work has reached the screen before the assertions run.
 */
package com.brarobex.ipodplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarobex.ipodplayer.ipodaidl.ArtworkImageInfo;
import com.brarobex.ipodplayer.ipodaidl.IIPodAidlInterface;
import com.brarobex.ipodplayer.ipodaidl.IIPodMessageCallback;
import com.brarobex.ipodplayer.ipodaidl.PlaybackMessage;
import com.brarobex.ipodplayer.ipodclient.ipodbeans.PlayListItem;
import com.brarobex.ipodplayer.ipodclient.ipodview.IPodActivity;
import com.brarobex.ipodplayer.ipodclient.ipodview.IPodPlaybackFragment;
import com.brarobex.ipodplayer.ipodserver.service.IPodService;
import com.ts.ipodplayer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class IPodActivityTest extends IPodTestBase {

    /**
     * Set by start and replaced after recreate; every helper reads views through it, so it must
     * point at the live instance.
     */
    private IPodActivity activity;

    /**
     * Tests that pass null start without a connected device and plug one in later through device.
     */
    private IPodActivity start(String library) throws Exception {
        activity = launch(library);
        return activity;
    }

    /**
     * The binder held by the activity; its Sync getters let assertions compare the device state
     * with what the screen shows.
     */
    private IIPodAidlInterface api() {
        return activity.getIPodService();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /**
     * Sends a down event, then an up event 10 ms later, rather than calling performClick; the
     * transport buttons are driven this way throughout.
     */
    private void touch(int id) {
        View view = activity.findViewById(id);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs queued work without moving the clock, so the service's reply reaches the screen
        // before the caller asserts.
        IPodHost.settle(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        IPodHost.settle(0);
    }

    /**
     * Returns the resource id the background was created from, so tests compare R.drawable ids
     * instead of bitmaps.
     */
    private int backgroundOf(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int imageOf(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Collects names through the adapter rather than the visible rows, so rows scrolled off the
     * screen count too.
     */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.list_track);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((PlayListItem) list.getAdapter().getItem(i)).getName());
        }
        return rows;
    }

    /**
     * Passes no view, so the listener sees only position and id. There is no settle here, which
     * lets a test see the progress dialog before the pick completes.
     */
    private void pickRow(int position) {
        ListView list = activity.findViewById(R.id.list_track);
        list.performItemClick(null, position, position);
    }

    /** Picks the first audiobook, then the same one again, which arms the selection time-out. */
    private void pickTheFirstAudiobookTwice() {
        click(R.id.btn_ipod_music_list);
        click(R.id.btn_category_audiobook);
        pickRow(0);
        // Lets the first pick finish before the browser is reopened, so the second pick of the
        // same row does not overlap it.
        IPodHost.settle(0);
        click(R.id.btn_ipod_music_list);
        click(R.id.btn_category_audiobook);
        // Left without settling, so the time-out stays pending for the caller to run out.
        pickRow(0);
    }

    private boolean browserShown() {
        View list = activity.findViewById(R.id.list_track);
        // Null when the browser's views are not attached; isShown also needs every ancestor to be
        // visible.
        return null != list && list.isShown();
    }

    private AudioManager audioManager() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    private AudioManager.OnAudioFocusChangeListener focusListener() {
        // Reads the most recent focus request, so it must be called after the activity has asked
        // for focus.
        ShadowAudioManager.AudioFocusRequest request = shadowOf(audioManager()).getLastAudioFocusRequest();
        return request.listener;
    }

    /** Another app's playbacks of these content types are active; none for no argument. */
    private void otherSourcePlays(int... contentTypes) {
        List<AudioAttributes> playbacks = new ArrayList<>();
        for (int contentType : contentTypes) {
            playbacks.add(new AudioAttributes.Builder().setContentType(contentType).build());
        }
        // Each call replaces the whole set, so calling with no argument clears what earlier calls
        // set.
        shadowOf(audioManager()).setActivePlaybackConfigurationsFor(playbacks);
    }

    private String latestAlertMessage() {
        CharSequence message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
        return null == message ? null : message.toString();
    }

    @Test
    public void launchPlaysAndShowsTheTrackArtworkAndBlurredBackground() throws Exception {
        start(LIBRARY);
        // 513 is the playing status; launching with a library starts playback without any touch.
        assertEquals(513, activity.getPlaybackState());
        assertEquals("Morning Light", text(R.id.tv_music_title));
        assertEquals("Anna Berg", text(R.id.tv_music_icon_artist));
        assertEquals("First Steps", text(R.id.tv_music_icon_album));
        assertEquals("1/8", text(R.id.tv_ipod_count));
        // 00:03:35 is 215 s, the same 215000 ms the seek bar takes as its maximum in the progress
        // test.
        assertEquals("00:03:35", text(R.id.tv_ipod_toltal_time));

        Bitmap art = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_ipod_music_album)).getDrawable()).getBitmap();
        // The art is checked after scaling to 278 pixels wide; x = 139 is its horizontal middle.
        assertEquals(278, art.getWidth());
        assertTrue(Color.red(art.getPixel(139, 94)) > 150);
        Bitmap bg = ((BitmapDrawable) activity.findViewById(R.id.ipod_iv_bg).getBackground()).getBitmap();
        assertEquals(1024, bg.getWidth());
        // The message calls this pixel the blurred edge; its red channel must lie strictly between
        // 60 and 170.
        int edge = Color.red(bg.getPixel(832, 272));
        assertTrue("blurred edge " + edge, edge > 60 && edge < 170);
    }

    @Test
    public void connectionStatesShowTheirDialogsAndToasts() throws Exception {
        start(null);
        // With no device, launching alone already shows the attention alert.
        assertEquals(string(R.string.attention_ipod), latestAlertMessage());

        // A library path that does not exist makes the connection fail. The loop checks every
        // dialog shown, because the progress dialog and the failure alert must both have appeared,
        // not just the latest one.
        device.plugIn("stubs/no-such-library.txt");
        IPodHost.settle(0);
        boolean progressShown = false;
        boolean failShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressShown |= dialog instanceof ProgressDialog;
            // ProgressDialog extends AlertDialog, so it is excluded before its message is read.
            failShown |= dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                    && string(R.string.connect_fail).equals(shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        assertTrue(progressShown);
        assertTrue(failShown);

        // Sends 769 straight to the service's state machine; the test then expects a progress
        // dialog.
        service.getIPodSMInstance().sendMessage(769);
        IPodHost.settle(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Moves the clock 41 s so the pending wait runs out and shows the time-out toast.
        IPodHost.settle(41000);
        assertEquals(string(R.string.time_out), ShadowToast.getTextOfLatestToast());

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.attention_ipod), shadowOf(alert).getMessage().toString());
        // Confirming the attention alert finishes the activity.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        IPodHost.settle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disconnectWhilePlayingResetsTheScreenAndGivesUpFocus() throws Exception {
        start(LIBRARY);
        AudioManager.OnAudioFocusChangeListener listener = focusListener();
        // Pulling the device out while playing must reset title and count to their placeholder
        // strings and abandon focus with the same listener that requested it.
        device.pullOut();
        IPodHost.settle(0);
        assertEquals(string(R.string.unknown_title_name), text(R.id.tv_music_title));
        assertEquals(string(R.string.index_count), text(R.id.tv_ipod_count));
        assertEquals(listener, shadowOf(audioManager()).getLastAbandonedAudioFocusListener());
        // -1 is the state the focus manager holds after giving focus up, as later tests also
        // assert.
        assertEquals(-1, activity.getIPodAudioFocusManager().getAudioFocusState());
        assertEquals(string(R.string.attention_ipod), latestAlertMessage());
    }

    @Test
    public void closingAfterTheServiceDiedStillUnbinds() throws Exception {
        start(LIBRARY);
        Application app = RuntimeEnvironment.getApplication();
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        // Simulates the service dying without an unbind; the same connection must still show up
        // among the unbound ones after destroy.
        connection.onServiceDisconnected(new ComponentName(app, IPodService.class));
        controller.pause().stop().destroy();
        // Nulled because this controller has already taken the activity through destroy.
        controller = null;
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void playPauseButtonTogglesTheDeviceAndItsImage() throws Exception {
        start(LIBRARY);
        // While playing, the button shows the pause image; each touch flips both the status (513
        // and 514) and the image.
        assertEquals(R.drawable.ipod_music_pause, backgroundOf(R.id.btn_ipod_music_pp));
        touch(R.id.btn_ipod_music_pp);
        assertEquals(514, api().getPlaybackStatusSync());
        assertEquals(R.drawable.ipod_music_play, backgroundOf(R.id.btn_ipod_music_pp));
        touch(R.id.btn_ipod_music_pp);
        assertEquals(513, api().getPlaybackStatusSync());
        assertEquals(R.drawable.ipod_music_pause, backgroundOf(R.id.btn_ipod_music_pp));
    }

    @Test
    public void nextAndPreviousShowTheNewTrack() throws Exception {
        start(LIBRARY);
        touch(R.id.btn_ipod_music_next);
        assertEquals("Open Road", text(R.id.tv_music_title));
        assertEquals("2/8", text(R.id.tv_ipod_count));
        assertEquals("00:03:07", text(R.id.tv_ipod_toltal_time));
        touch(R.id.btn_ipod_music_prev);
        assertEquals("Morning Light", text(R.id.tv_music_title));
        assertEquals("1/8", text(R.id.tv_ipod_count));
    }

    @Test
    public void shuffleAndRepeatButtonsChangeAndShowTheModes() throws Exception {
        start(LIBRARY);
        touch(R.id.btn_ipod_random);
        assertEquals(1, api().getShuffleModeSync());
        assertEquals(R.drawable.ipod_music_status_random_on, backgroundOf(R.id.btn_ipod_random));
        touch(R.id.btn_ipod_random);
        assertEquals(0, api().getShuffleModeSync());
        assertEquals(R.drawable.ipod_music_random, backgroundOf(R.id.btn_ipod_random));

        // Images in the order the repeat button steps through them, starting after mode 0.
        int[] images = {R.drawable.ipod_music_status_repeat_one, R.drawable.ipod_music_status_repeat_all,
                R.drawable.ipod_music_status_repeat_order};
        for (int mode = 1; mode <= 3; mode++) {
            touch(R.id.btn_ipod_repeat);
            // Modes go 1, 2, then back to 0: the third touch gives 3 % 3 = 0, with the last image
            // and the button not selected.
            assertEquals(mode % 3, api().getRepeatModeSync());
            assertEquals(images[mode - 1], backgroundOf(R.id.btn_ipod_repeat));
            assertEquals(mode % 3 != 0, activity.findViewById(R.id.btn_ipod_repeat).isSelected());
        }
    }

    @Test
    public void progressFollowsTheDeviceAndDraggingSeeks() throws Exception {
        start(LIBRARY);
        SeekBar bar = activity.findViewById(R.id.seekbar_ipod_progress);
        int before = bar.getProgress();
        // Three seconds of clock with playback running must move the bar by at least 2000 ms,
        // leaving room for update timing.
        IPodHost.settle(3000);
        assertEquals(215000, bar.getMax());
        assertTrue(bar.getProgress() >= before + 2000);
        // Bar and device time may differ by up to 1.5 s.
        assertTrue(Math.abs(api().getTrackCurrentTimeSync() - bar.getProgress()) <= 1500);

        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setProgress(100000);
        // Calls the listener by hand with fromUser true, as a drag would. The current-time label
        // follows at once (100000 ms is 00:01:40), and the device time is checked only after
        // onStopTrackingTouch.
        listener.onProgressChanged(bar, 100000, true);
        assertEquals("00:01:40", text(R.id.tv_ipod_current_time));
        listener.onStopTrackingTouch(bar);
        IPodHost.settle(0);
        // Compared in whole seconds, since playback may have moved on a few milliseconds after the
        // seek.
        assertEquals(100, api().getTrackCurrentTimeSync() / 1000);
    }

    @Test
    public void browseCategoriesDrillDownAndGoBack() throws Exception {
        start(LIBRARY);
        click(R.id.btn_ipod_music_list);
        assertTrue(browserShown());
        // The browser opens on playlists, with that category button selected.
        assertEquals(List.of("Drive", "Favourites"), rows());
        assertEquals("Playlists", text(R.id.ipod_tv_category));
        assertTrue(activity.findViewById(R.id.btn_category_playlist).isSelected());

        click(R.id.btn_category_artist);
        assertEquals(List.of("Anna Berg", "The Lanterns", "Travel Talk", "Eva Sand"), rows());
        assertTrue(activity.findViewById(R.id.btn_category_artist).isSelected());
        // Picking an artist drills into that artist's albums and selects the back button; back
        // returns to the four artists.
        pickRow(0);
        IPodHost.settle(0);
        assertEquals(List.of("First Steps", "Second Wind"), rows());
        assertTrue(activity.findViewById(R.id.btn_back).isSelected());
        click(R.id.btn_back);
        assertEquals(4, rows().size());
        assertFalse(activity.findViewById(R.id.btn_back).isSelected());

        click(R.id.btn_category_genre);
        assertEquals(List.of("Pop", "Rock", "Jazz", "Podcast", "Audiobook"), rows());
        click(R.id.btn_category_composer);
        // Composer and music radio are checked through the category type the service reports, not
        // through rows.
        assertEquals(1047, api().getCurrentDBCategoryTypeSync());
        click(R.id.btn_category_podcast);
        assertEquals(List.of("Travel Talk"), rows());
        click(R.id.btn_category_music_radio);
        assertEquals(1060, api().getCurrentDBCategoryTypeSync());

        click(R.id.btn_return);
        assertFalse(browserShown());
        assertTrue(activity.findViewById(R.id.tv_music_title).isShown());
        click(R.id.btn_ipod_music_list);
        assertTrue(browserShown());
        // The system back key closes the browser as the return button does.
        activity.onBackPressed();
        IPodHost.settle(0);
        assertFalse(browserShown());

        // Recreating replaces the instance, so the field is reassigned; the browser must still
        // open and hide the playback views.
        activity = controller.recreate().get();
        IPodHost.settle(0);
        click(R.id.btn_ipod_music_list);
        assertTrue(browserShown());
        assertFalse(activity.findViewById(R.id.tv_music_title).isShown());
    }

    @Test
    public void pickingASongPlaysItAndReturnsToPlayback() throws Exception {
        start(LIBRARY);
        click(R.id.btn_ipod_music_list);
        click(R.id.btn_category_track);
        pickRow(2);
        // Before settling, the pick shows a progress dialog. Once the new track plays, the dialog
        // closes and the browser gives way to playback.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        IPodHost.settle(0);
        assertEquals("Harbour Lights", text(R.id.tv_music_title));
        assertEquals(513, api().getPlaybackStatusSync());
        assertFalse(browserShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectionTimeOutsShowTheirToasts() throws Exception {
        start(LIBRARY);
        pickTheFirstAudiobookTwice();
        // Pauses from the device side while the repeated pick is pending; four seconds later the
        // play-fail toast is expected.
        device.playControl(com.brarobex.ipod.IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_PAUSE);
        IPodHost.settle(4000);
        assertEquals(string(R.string.play_fail), ShadowToast.getTextOfLatestToast());

        click(R.id.btn_ipod_music_list);
        click(R.id.btn_category_track);
        // With the stop state set, the same kind of time-out ends with the play-in-phone toast
        // instead.
        activity.setStopState(true);
        pickRow(1);
        device.playControl(com.brarobex.ipod.IPodSDK.PLAY_CONTROL_CODE_E.PLAY_CTRL_PAUSE);
        IPodHost.settle(4000);
        assertEquals(string(R.string.play_in_phone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileASelectionIsPendingKeepsTheBrowser() throws Exception {
        start(LIBRARY);
        pickTheFirstAudiobookTwice();
        // Stopping the activity while the time-out is pending must not close the browser; after
        // resuming, playback runs and the browser is still open.
        controller.pause().stop();
        IPodHost.settle(4000);
        controller.start().resume();
        IPodHost.settle(0);
        assertEquals(513, api().getPlaybackStatusSync());
        assertTrue(browserShown());
    }

    @Test
    public void aStoppedDeviceResetsTheScreenAndTheCurrentList() throws Exception {
        start(LIBRARY);
        click(R.id.btn_ipod_music_list);
        click(R.id.btn_return);
        // Seven nexts from track 1 reach 8/8; one more goes past the end and the status becomes
        // 512.
        for (int i = 0; i < 7; i++) {
            touch(R.id.btn_ipod_music_next);
        }
        assertEquals("8/8", text(R.id.tv_ipod_count));
        touch(R.id.btn_ipod_music_next);
        assertEquals(512, api().getPlaybackStatusSync());
        assertEquals(string(R.string.unknown_title_name), text(R.id.tv_music_title));
        assertEquals(string(R.string.total_time), text(R.id.tv_ipod_toltal_time));
        assertEquals(R.drawable.ipod_music_play, backgroundOf(R.id.btn_ipod_music_pp));
        // The current list goes back to category type 1046, and the activity records the stop.
        assertEquals(1046, api().getCurrentDBCategoryTypeSync());
        assertTrue(activity.isStopPreviousStatus());
    }

    @Test
    public void audioFocusChangesAndBroadcastsDrivePlayback() throws Exception {
        start(LIBRARY);
        AudioManager.OnAudioFocusChangeListener listener = focusListener();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, activity.getIPodAudioFocusManager().getAudioFocusState());

        // Ducking keeps playback at 513 but records the state; a transient loss pauses (514), and
        // regaining focus resumes.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        IPodHost.settle(0);
        assertEquals(513, api().getPlaybackStatusSync());
        assertEquals(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
                activity.getIPodAudioFocusManager().getAudioFocusState());

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        IPodHost.settle(0);
        assertEquals(514, api().getPlaybackStatusSync());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        IPodHost.settle(0);
        assertEquals(513, api().getPlaybackStatusSync());

        // Cleared so the log check below sees only what the broadcast causes.
        ShadowLog.clear();
        activity.sendBroadcast(new Intent("brarobex.intent.action.RDS_OFF"));
        IPodHost.settle(0);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("openAudio: isOK = true")));

        // A pause command broadcast pauses, sets the state to -1 and abandons focus with the same
        // listener.
        activity.sendBroadcast(new Intent("com.android.music.musicservicecommand").putExtra("command", "pause"));
        IPodHost.settle(0);
        assertEquals(514, api().getPlaybackStatusSync());
        assertEquals(-1, activity.getIPodAudioFocusManager().getAudioFocusState());
        assertEquals(listener, shadowOf(audioManager()).getLastAbandonedAudioFocusListener());

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        IPodHost.settle(0);
        // A permanent loss after regaining focus also pauses and leaves -1, yet a fresh request
        // still succeeds.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        IPodHost.settle(0);
        assertEquals(514, api().getPlaybackStatusSync());
        assertEquals(-1, activity.getIPodAudioFocusManager().getAudioFocusState());
        assertTrue(activity.getIPodAudioFocusManager().requestAudio(true));
    }

    @Test
    public void aCallOrTrafficAnnouncementBlocksPlayWithAToast() throws Exception {
        start(LIBRARY);
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        IPodHost.settle(0);
        // In-call mode blocks play with a toast and leaves the status at 514.
        audioManager().setMode(AudioManager.MODE_IN_CALL);
        touch(R.id.btn_ipod_music_pp);
        assertEquals(514, api().getPlaybackStatusSync());
        assertEquals(string(R.string.bt_ipod), ShadowToast.getTextOfLatestToast());

        audioManager().setMode(AudioManager.MODE_NORMAL);
        // The overridden property blocks play with a different toast; it is reset before the last
        // touch so that play can succeed.
        ShadowSystemProperties.override("atc.rdsproperty", "true");
        touch(R.id.btn_ipod_music_pp);
        assertEquals(514, api().getPlaybackStatusSync());
        assertEquals(string(R.string.rds_continue), ShadowToast.getTextOfLatestToast());
        ShadowSystemProperties.override("atc.rdsproperty", "false");

        touch(R.id.btn_ipod_music_pp);
        assertEquals(513, api().getPlaybackStatusSync());
    }

    @Test
    public void canPlayOnlyStopsABackgroundPlayerWithoutFocusWhileAnotherSourcePlays() throws Exception {
        start(LIBRARY);
        // canPlay turns false only in the background with focus at -1 while another source plays
        // music or movie content; sonification or no playback lets it play.
        assertTrue(activity.canPlay());
        controller.pause();
        assertTrue(activity.canPlay());
        otherSourcePlays(AudioAttributes.CONTENT_TYPE_MUSIC);
        assertTrue(activity.canPlay());
        activity.getIPodAudioFocusManager().setAudioFocusState(-1);
        assertFalse(activity.canPlay());
        otherSourcePlays(AudioAttributes.CONTENT_TYPE_MOVIE);
        assertFalse(activity.canPlay());
        otherSourcePlays(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        assertTrue(activity.canPlay());
        otherSourcePlays();
        assertTrue(activity.canPlay());
        // Resumes the paused activity before the test ends.
        controller.resume();
    }

    @Test
    public void tryPlayWaitsForConnectionAndStaysQuietInTheBackgroundWhileAnotherSourcePlays() throws Exception {
        start(null);
        // The status is -1 before any device connects.
        assertEquals(-1, api().getPlaybackStatusSync());
        controller.pause();
        otherSourcePlays(AudioAttributes.CONTENT_TYPE_MUSIC);
        // Plugging in while in the background, with other music playing, leaves the device paused
        // at 514.
        device.plugIn(LIBRARY);
        IPodHost.settle(2000);
        assertEquals(514, api().getPlaybackStatusSync());

        otherSourcePlays();
        // Once the other source stops and the activity resumes, playback starts and the main
        // layout shows.
        controller.resume();
        IPodHost.settle(2000);
        assertEquals(513, api().getPlaybackStatusSync());
        assertEquals("Morning Light", text(R.id.tv_music_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ipod_main_layout).getVisibility());
    }

    @Test
    public void anUnknownConnectStatusIsShownAsDisconnected() throws Exception {
        start(LIBRARY);
        // The callback field is private, so reflection reaches it to inject a connection message
        // with content 772; the test expects the disconnected alert.
        Field field = IPodActivity.class.getDeclaredField("mMsgCallback");
        field.setAccessible(true);
        ((IIPodMessageCallback) field.get(activity)).notifyPlaybackInfo(new PlaybackMessage(768, 772));
        IPodHost.settle(0);
        assertEquals(string(R.string.attention_ipod), latestAlertMessage());
    }

    @Test
    public void artworkDecodesJpegAndRgb565AndRejectsBadData() throws Exception {
        start(LIBRARY);
        IPodPlaybackFragment fragment = (IPodPlaybackFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("playback");
        ImageView art = activity.findViewById(R.id.iv_ipod_music_album);

        // Eight bytes fill exactly 2 x 2 pixels at two bytes each; the assertion below expects the
        // shown bitmap to be pure red.
        byte[] red = new byte[2 * 2 * 2];
        for (int i = 0; i < red.length; i += 2) {
            red[i + 1] = (byte) 0xF8;
        }
        fragment.refreshIPodPlaybackUI(null, artwork(0, 2, 2, red), null);
        IPodHost.settle(0);
        Bitmap shown = ((BitmapDrawable) art.getDrawable()).getBitmap();
        // getPixel(100, 100) works only on a bitmap larger than the 2 x 2 source, so the shown
        // image has been scaled up.
        assertEquals(Color.RED, shown.getPixel(100, 100));

        // A 10-byte buffer for a 2 x 2 image, which needs 8, falls back to the default artwork.
        fragment.refreshIPodPlaybackUI(null, artwork(0, 2, 2, new byte[10]), null);
        IPodHost.settle(0);
        assertEquals(R.drawable.ipod_music_default_album02, imageOf(R.id.iv_ipod_music_album));

        byte[] jpeg = Files.readAllBytes(Paths.get("stubs/artwork.jpg"));
        // Type 1 with zero width and height carries an encoded image; three bytes that are not a
        // JPEG fall back to the default.
        fragment.refreshIPodPlaybackUI(null, artwork(1, 0, 0, jpeg), null);
        IPodHost.settle(0);
        shown = ((BitmapDrawable) art.getDrawable()).getBitmap();
        assertTrue(Color.red(shown.getPixel(139, 94)) > 150);

        fragment.refreshIPodPlaybackUI(null, artwork(1, 0, 0, new byte[] {1, 2, 3}), null);
        IPodHost.settle(0);
        assertEquals(R.drawable.ipod_music_default_album02, imageOf(R.id.iv_ipod_music_album));

        // An unknown type, -1, still leaves a drawable on the view, the default one.
        fragment.refreshIPodPlaybackUI(null, artwork(-1, 2, 2, red), null);
        IPodHost.settle(0);
        assertNotEquals(null, art.getDrawable());
        assertEquals(R.drawable.ipod_music_default_album02, imageOf(R.id.iv_ipod_music_album));
    }

    /**
     * The buffer size is always taken from the array length, so bad data is tested through width,
     * height or content instead.
     */
    private static ArtworkImageInfo artwork(int type, int width, int height, byte[] data) {
        ArtworkImageInfo info = new ArtworkImageInfo();
        info.setArtworkType(type);
        info.setImageWidth(width);
        info.setImageHeight(height);
        info.setDataBuffer(data);
        info.setDataBufferSize(data.length);
        return info;
    }
}
