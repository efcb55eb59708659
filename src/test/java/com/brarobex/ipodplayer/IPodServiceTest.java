/*
 * Drives the service end to end against the device: each test boots it with a library plugged in
 * or with none, then talks through the ITsIPodAidl remote or the IIPodAidlInterface binder. Tests
 * check both synchronous answers and the type:content strings that a Recorder callback collects,
 * calling IPodHost.settle between a command and the read that checks it. Some tests wrap or swap
 * the device's event callback, or feed numeric messages straight to the service's state machine,
 * to reach connection and quick-boot states directly.
 */
package com.brarobex.ipodplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.brarobex.ipod.IPodSDK;
import com.brarobex.ipodplayer.ipodaidl.CategoryInfo;
import com.brarobex.ipodplayer.ipodaidl.ID3TextInfo;
import com.brarobex.ipodplayer.ipodaidl.IIPodAidlInterface;
import com.brarobex.ipodplayer.ipodaidl.IIPodMessageCallback;
import com.brarobex.ipodplayer.ipodaidl.ITsIPodAidl;
import com.brarobex.ipodplayer.ipodaidl.PlaybackMessage;
import com.brarobex.ipodplayer.ipodserver.ipodpresent.IPodEventCallBackImpl;
import com.brarobex.ipodplayer.ipodserver.ipodstatemachine.IPodStateMachine;
import com.brarobex.ipodplayer.ipodserver.service.IPodService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IPodServiceTest extends IPodTestBase {

    /** A client's callback that keeps what the service pushes. */
    static class Recorder extends IIPodMessageCallback.Stub {
        /**
         * Copy-on-write lists let the test read and iterate while callbacks may still add.
         */
        final List<String> messages = new CopyOnWriteArrayList<>();
        final List<Bundle> bundles = new CopyOnWriteArrayList<>();

        @Override
        public void notifyPlaybackInfo(PlaybackMessage msg) {
            // Each push is kept as type:content; a message of type 512 with content 513 becomes
            // "512:513", the form the assertions compare.
            messages.add(msg.getMsgType() + ":" + msg.getMsgContent());
        }

        @Override
        public void notifyIndexChangeInfo(Bundle bundle) {
            bundles.add(bundle);
        }
    }

    private Recorder register(IIPodAidlInterface api) throws Exception {
        // Only pushes made after registration are recorded, so whole-list assertions start from
        // this point rather than from boot.
        Recorder recorder = new Recorder();
        api.registerCallback(recorder);
        return recorder;
    }

    @Test
    public void bootCompletedStartsTheServiceAndOtherActionsDoNot() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is delivered on the main looper, which must be idled before the started
        // service can be read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent it returns, so the null below means the second
        // receiver call started nothing new.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IPodService.class.getName(), started.getComponent().getClassName());

        // The receiver is called directly, bypassing any intent filter, with an action other than
        // boot completed.
        new com.brarobex.ipodplayer.ipodserver.ipodreceiver.IPodBootCompleteReceiver()
                .onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void remoteControlThroughITsIPodAidl() throws Exception {
        boot(LIBRARY);
        ITsIPodAidl remote = remote();
        assertEquals("Morning Light", remote.getId3Title());
        assertEquals("Anna Berg", remote.getId3Artist());
        assertEquals("First Steps", remote.getId3Album());
        assertEquals(215000, remote.getTotalTime());
        assertEquals(0, remote.getPlayStatu());

        remote.ipodPlay();
        IPodHost.settle(0);
        assertEquals(1, remote.getPlayStatu());
        remote.ipodPlaypause();
        IPodHost.settle(0);
        assertEquals(0, remote.getPlayStatu());

        // Next followed by previous brings back the first title, so previous here steps one track
        // back.
        remote.ipodNext();
        IPodHost.settle(0);
        assertEquals("Open Road", remote.getId3Title());
        remote.ipodPrev();
        IPodHost.settle(0);
        assertEquals("Morning Light", remote.getId3Title());

        // The player is paused at this point, so the read-back position stays exactly 60000
        // instead of growing with elapsed time.
        remote.ipodSeek(60000);
        IPodHost.settle(0);
        assertEquals(60000, remote.getCurrentTime());

        // Random and repeat are each pressed once from off and then read back as 1.
        remote.ipodRandom();
        remote.ipodRepeat();
        IPodHost.settle(0);
        assertEquals(1, remote.getRandomMode());
        assertEquals(1, remote.getRepeatMode());

        Bitmap artwork = remote.getBitmap();
        assertEquals(160, artwork.getWidth());
        // Only the name asked for yields a binder; another name yields null.
        assertNotNull(remote.getSpecialBinder("ipod"));
        assertNull(remote.getSpecialBinder("radio"));
    }

    @Test
    public void fullApiAnswersAndPushesAsyncValuesToCallbacks() throws Exception {
        IIPodAidlInterface api = boot(LIBRARY);
        Recorder recorder = register(api);
        assertEquals(770, api.getConnectStatusSync());
        assertEquals(514, api.getPlaybackStatusSync());
        assertEquals(8, api.getTotalTrackNumsSync());
        assertEquals("Morning Light", api.getTrackID3TextInfoSync().getTitle());

        // Each command is a start and end pair, like a key press and its release.
        api.startPlayControl();
        api.endPlayControl();
        IPodHost.settle(0);
        assertEquals(513, api.getPlaybackStatusSync());
        assertTrue(recorder.messages.contains("512:513"));

        // After doNext the index is 1, the seek lands on that track, and pausing keeps the 30000
        // offset exact.
        api.doNext();
        api.endNext();
        api.ipodSeek(30000);
        api.startPauseControl();
        api.endPauseControl();
        IPodHost.settle(0);
        assertEquals(1, api.getCurrentTrackIndexSync());
        assertEquals(30000, api.getTrackCurrentTimeSync());

        // The async getters answer only through the callback; the loop expects one push for each
        // of six of them, carrying values left by the steps above: index 1 of 8 tracks and offset
        // 30000.
        api.getCurrentTrackIndexAsync();
        api.getTotalTrackNumsAsync();
        api.getRepeatModeAsync();
        api.getShuffleModeAsync();
        api.getTrackCurrentTimeAsync();
        api.getTrackTotalTimeAsync();
        api.getTrackID3TextInfoAsync();
        IPodHost.settle(0);
        for (String expected : new String[] {"2048:1", "1792:8", "4096:0", "2304:0", "1280:30000", "1536:187000"}) {
            assertTrue(expected + " in " + recorder.messages, recorder.messages.contains(expected));
        }
        // The ID3 answer arrives as the last bundle, so it carries the second track, reached by
        // the earlier doNext.
        Bundle last = recorder.bundles.get(recorder.bundles.size() - 1);
        // A Bundle read from a parcel needs a class loader that can see ID3TextInfo before
        // getParcelable can rebuild it.
        last.setClassLoader(ID3TextInfo.class.getClassLoader());
        assertEquals("Open Road", ((ID3TextInfo) last.getParcelable("id3TextInfo")).getTitle());

        // Index -1 opens a top list and leads to a 1024:4 push; index 1 then steps one level down
        // and goBackSpace steps back, as the category reads show.
        api.setTrackListByCategorySync(1043, -1);
        IPodHost.settle(0);
        assertTrue(recorder.messages.toString(), recorder.messages.contains("1024:4"));
        assertEquals(1043, api.getCurrentDBCategoryTypeSync());
        // Up to 4 record names are read from start 0 as UTF-8 bytes, and record 1 is checked by
        // name.
        CategoryInfo[] artists = api.getPlaybackTrackByCategory(1043, 0, 4);
        assertEquals("The Lanterns", new String(artists[1].getRecordInfo()));
        api.setTrackListByCategorySync(1043, 1);
        assertEquals(1044, api.getCurrentDBCategoryTypeSync());
        api.goBackSpace();
        assertEquals(1043, api.getCurrentDBCategoryTypeSync());

        api.setTrackListByCategorySync(1046, -1);
        // Selecting record 3 of this top list starts it at once, so title and status change
        // without a separate play command.
        api.setCurrentSelectionInCateory(3);
        IPodHost.settle(0);
        assertEquals("Blue Hour", api.getTrackID3TextInfoSync().getTitle());
        assertEquals(513, api.getPlaybackStatusSync());

        // After unregistering, a next that would otherwise push track changes leaves the recorded
        // count unchanged.
        api.unRegisterCallback(recorder);
        int before = recorder.messages.size();
        api.doNext();
        IPodHost.settle(0);
        assertEquals(before, recorder.messages.size());
    }

    @Test
    public void speedCallsReachTheDevice() throws Exception {
        IIPodAidlInterface api = boot(LIBRARY);
        List<IPodSDK.PLAY_ST_EX_E> reported = new CopyOnWriteArrayList<>();
        IPodEventCallBackImpl app = IPodEventCallBackImpl.getIPodEventCallBackInstance();
        // Every PB_STATUS event adds its eStatus, null included, so the exact list below also
        // requires that no other playback report arrives during the three calls.
        device.setEventCallback(info -> {
            if (IPodSDK.NOTIFY_TYPE_E.PB_STATUS == info.eNotifyType) {
                reported.add(((IPodSDK.PB_NOTIFY_STATUS_INF_T) info.rNotify).eStatus);
            }
            // Forwarding to the usual IPodEventCallBackImpl instance keeps the service receiving
            // device events while the test listens in.
            app.onEvent(info);
        });
        api.fastSpeed();
        api.slowSpeed();
        api.normalSpeed();
        // Fast, slow and normal map to increment, decrement and normal, in call order.
        assertEquals(List.of(IPodSDK.PLAY_ST_EX_E.PB_ST_EX_TRACK_INCREMENT,
                IPodSDK.PLAY_ST_EX_E.PB_ST_EX_TRACK_DECREMENT,
                IPodSDK.PLAY_ST_EX_E.PB_ST_EX_TRACK_NORMAL), reported);
    }

    @Test
    public void quickBootPausesAndTellsClientsThenResumesPlaying() throws Exception {
        IIPodAidlInterface api = boot(LIBRARY);
        Recorder recorder = register(api);
        api.startPlayControl();
        IPodHost.settle(0);
        Application app = RuntimeEnvironment.getApplication();

        // After the power-off broadcast, status reads 514 and the status from before quick boot is
        // kept as 513.
        app.sendBroadcast(new Intent("brarobex.intent.action.QB_POWEROFF"));
        IPodHost.settle(0);
        assertTrue(recorder.messages.contains("768:774"));
        assertEquals(514, api.getPlaybackStatusSync());
        assertEquals(513, api.getPlaybackStatusBeforeQB());

        app.sendBroadcast(new Intent("brarobex.intent.action.QB_POWERON"));
        IPodHost.settle(0);
        assertEquals(513, api.getPlaybackStatusSync());
        // Comparing lastIndexOf with indexOf requires a 512:513 push after the 768:774 one, not
        // just the one startPlayControl made before power-off.
        assertTrue(recorder.messages.lastIndexOf("512:513") > recorder.messages.indexOf("768:774"));
    }

    @Test
    public void aDisconnectAfterQuickBootIntoStopDeinitialisesTheDevice() throws Exception {
        IIPodAidlInterface api = boot(LIBRARY);
        // With 8 tracks, seven nexts reach index 7, the last one; the eighth finds no following
        // track and, with repeat off, the device stops, so quick boot starts from a stopped
        // player.
        for (int i = 0; i < 8; i++) {
            api.doNext();
        }
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("brarobex.intent.action.QB_POWEROFF"));
        IPodHost.settle(0);
        app.sendBroadcast(new Intent("brarobex.intent.action.QB_POWERON"));
        IPodHost.settle(0);
        assertEquals(512, api.getPlaybackStatusSync());

        // Logs are cleared so that the match below can only come from the pull-out.
        ShadowLog.clear();
        device.pullOut();
        IPodHost.settle(0);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("deInitIPod: isInit = false")));
    }

    @Test
    public void quickBootConsumesEverythingButPowerOn() throws Exception {
        IIPodAidlInterface api = boot(LIBRARY);
        IPodStateMachine sm = service.getIPodSMInstance();
        // With 273 at the front of the queue, the next three messages are swallowed: no push is
        // recorded and the track index stays 0.
        sm.sendQBMessageAtFrontOfQueue(273);
        IPodHost.settle(0);
        Recorder recorder = register(api);
        sm.sendMessage(262);
        sm.sendMessage(513);
        sm.sendMessage(768);
        IPodHost.settle(0);
        assertEquals(0, api.getCurrentTrackIndexSync());
        assertTrue(recorder.messages.toString(), recorder.messages.isEmpty());

        // Only 272 ends that state, and exactly two pushes follow it.
        sm.sendMessage(272);
        IPodHost.settle(0);
        assertEquals(List.of("768:770", "512:514"), recorder.messages);
    }

    @Test
    public void destroyingTheServiceEndsItsThreads() throws Exception {
        boot(LIBRARY);
        List<Thread> threads = new ArrayList<>();
        // Threads are found by name while the service runs, so they can be joined after it is
        // destroyed.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("IPodStateMachine".equals(thread.getName()) || "getImageAndTrackList".equals(thread.getName())) {
                threads.add(thread);
            }
        }
        assertTrue(threads.size() >= 2);
        service.onDestroy();
        // Nulling service keeps tearDown from calling onDestroy a second time.
        service = null;
        for (Thread thread : threads) {
            // Each thread gets up to two seconds to end before it is checked.
            thread.join(2000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    @Test
    public void disconnectedDefersConnectedToConnecting() throws Exception {
        IIPodAidlInterface api = boot(null);
        Recorder recorder = register(api);
        // With no callback set, the device's connecting and connected reports are dropped, so the
        // service learns of the plug-in only from the 770 message sent below.
        device.setEventCallback(null);
        device.plugIn(LIBRARY);
        device.setEventCallback(IPodEventCallBackImpl.getIPodEventCallBackInstance());

        service.getIPodSMInstance().sendMessage(770);
        IPodHost.settle(0);
        // Although only 770 is sent, clients see 769 first, then 770 and a 512:514 push.
        assertEquals(List.of("768:769", "768:770", "512:514"), recorder.messages);
    }

    @Test
    public void connectingTimesOutToDisconnected() throws Exception {
        IIPodAidlInterface api = boot(null);
        Recorder recorder = register(api);
        service.getIPodSMInstance().sendMessage(769);
        IPodHost.settle(0);
        // The timeout falls between these two settles: after 39000 only the first push has come,
        // and after 2000 more two others follow.
        IPodHost.settle(39000);
        assertEquals(List.of("768:769"), recorder.messages);
        IPodHost.settle(2000);
        assertEquals(List.of("768:769", "768:773", "768:768"), recorder.messages);
    }

    @Test
    public void connectFailAndUnplugReachClients() throws Exception {
        IIPodAidlInterface api = boot(null);
        Recorder recorder = register(api);
        // Reading a missing file fails, so the device reports connecting and then connect fail,
        // and clients get three pushes ending in 768:768.
        device.plugIn("stubs/no-such-library.txt");
        IPodHost.settle(0);
        assertEquals(List.of("768:769", "768:771", "768:768"), recorder.messages);

        // A good plug-in followed by a pull-out must end with the same 768:768 push and a connect
        // status of 768.
        device.plugIn(LIBRARY);
        IPodHost.settle(0);
        device.pullOut();
        IPodHost.settle(0);
        assertEquals("768:768", recorder.messages.get(recorder.messages.size() - 1));
        assertEquals(768, api.getConnectStatusSync());
    }
}
