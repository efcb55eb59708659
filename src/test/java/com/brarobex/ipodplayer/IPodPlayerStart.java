/*
 * Renders the player as the head unit would show it: boots the service, launches the activity and
 * lets it run 1000 ms. It then draws the whole window to a PNG and prints the visible texts, plus
 * those of any dialog still showing.
 */
package com.brarobex.ipodplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brarobex.ipodplayer.ipodclient.ipodview.IPodActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: boots the head unit, launches the player with the iPod of -Dipod.library plugged in,
 * prints the texts on the screen and writes a screenshot to target/ipod-player.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h545dp-land-mdpi")
public class IPodPlayerStart {

    @Test
    public void start() throws Exception {
        IPodHost.boot();
        IPodActivity activity = IPodHost.launch().get();
        IPodHost.settle(1000);

        View root = activity.getWindow().getDecorView();
        // With the w1024dp-h545dp mdpi qualifier one dp is one pixel, so the bitmap takes the
        // decor view's laid-out size in pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/ipod-player.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + IPodHost.texts(root));
        // getLatestDialog can return a dialog that was already dismissed, so its texts are printed
        // only while it shows.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("Dialog: " + IPodHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        }
        System.out.println("Screenshot: target/ipod-player.png");
    }
}
