/*
 * Gives each test a booted IPodService on the shared IPodSDK device, with the cable set before
 * boot so that the service starts against that state, and undoes all of it in tearDown. Tests call
 * boot or launch, then reach the service through remote() or the binder that boot returns.
 */
package com.brarobex.ipodplayer;

import com.brarobex.ipod.IPodSDK;
import com.brarobex.ipodplayer.ipodaidl.IIPodAidlInterface;
import com.brarobex.ipodplayer.ipodaidl.ITsIPodAidl;
import com.brarobex.ipodplayer.ipodclient.ipodview.IPodActivity;
import com.brarobex.ipodplayer.ipodserver.service.IPodService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Boots the service with the sample iPod plugged in (or none) and tears both down after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class IPodTestBase {
    protected static final String LIBRARY = "stubs/library.txt";

    /**
     * getInstance hands out one shared device, so state left by one test would reach the next;
     * tearDown pulls it out to prevent that.
     */
    protected final IPodSDK device = IPodSDK.getInstance();
    protected IPodService service;
    protected ActivityController<IPodActivity> controller;

    /** Boots with the iPod of this library plugged in, or none for null. */
    protected IIPodAidlInterface boot(String library) throws Exception {
        if (null == library) {
            device.pullOut();
        } else {
            device.plugIn(library);
        }
        IPodHost.settle(0);
        service = IPodHost.boot();
        IPodHost.settle(0);
        return (IIPodAidlInterface) remote().getSpecialBinder("IPod");
    }

    protected ITsIPodAidl remote() {
        return ITsIPodAidl.Stub.asInterface(service.onBind(null));
    }

    protected IPodActivity launch(String library) throws Exception {
        boot(library);
        controller = IPodHost.launch();
        return controller.get();
    }

    @After
    public void tearDown() {
        if (null != controller) {
            // The activity goes through pause, stop and destroy before the service is destroyed.
            controller.pause().stop().destroy();
        }
        if (null != service) {
            service.onDestroy();
        }
        device.pullOut();
        IPodHost.settle(0);
    }
}
