package com.brarobex.ipodplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarobex.ipodplayer.ipodclient.ipodview.IPodActivity;
import com.brarobex.ipodplayer.ipodserver.service.IPodService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Does the host's part that Android does on a head unit, and nothing more. */
public final class IPodHost {

    private IPodHost() {
    }

    /** Delivers BOOT_COMPLETED, creates the service the receiver starts and serves its binder. */
    public static IPodService boot() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        IPodService service = Robolectric.buildService(IPodService.class, started)
                .create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, IPodService.class), new ComponentName(app, IPodService.class),
                service.onBind(started));
        return service;
    }

    public static ActivityController<IPodActivity> launch() {
        ActivityController<IPodActivity> controller = Robolectric.buildActivity(IPodActivity.class).setup();
        settle(2000);
        return controller;
    }

    /** Lets the loopers of all threads run while the clock moves on by the given time. */
    public static void settle(long millis) {
        for (int i = 0; i <= 20; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (i < 20) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 20));
            }
        }
    }

    /** The texts of the shown text views and buttons below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
