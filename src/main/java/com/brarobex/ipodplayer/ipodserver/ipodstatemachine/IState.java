/*
 * Defines one state: enter and exit hooks, a name, and processMessage, which returns HANDLED or
 * NOT_HANDLED.
 */
package com.brarobex.ipodplayer.ipodserver.ipodstatemachine;

import android.os.Message;

public interface IState {
	public static final boolean HANDLED = true;
    public static final boolean NOT_HANDLED = false;

    public void enter();

    public void exit();

    public boolean processMessage(Message msg);

    String getName();
}
