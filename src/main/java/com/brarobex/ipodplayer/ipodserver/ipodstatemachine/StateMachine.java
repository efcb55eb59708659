package com.brarobex.ipodplayer.ipodserver.ipodstatemachine;

/**
 * The platform's hierarchical state machine, under the name IPodStateMachine extends. It runs on
 * its own HandlerThread, named after the machine.
 */
public class StateMachine extends com.android.internal.util.StateMachine {

    protected StateMachine(String name) {
        super(name);
    }
}
