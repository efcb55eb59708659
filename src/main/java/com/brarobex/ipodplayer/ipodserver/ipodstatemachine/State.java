package com.brarobex.ipodplayer.ipodserver.ipodstatemachine;

/**
 * The platform's State, joined to the project's IState. getName() is the simple class name, such
 * as "PlayState", which IPodStateMachine and IPodService compare with.
 */
public class State extends com.android.internal.util.State implements IState {
}
