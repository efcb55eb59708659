/*
 * Codes that IPodEventCallBackImpl puts in Message.what when it forwards SDK events to the state
 * machine.
 */
package com.brarobex.ipodplayer.ipodserver.ipodpresent;

public final class IPodEventConstant {
    /**About Manage device_connect_status*/
    public static final int ACK_DISCONNECT = 0x300;
    /**
     * The connection and playback codes reuse the matching STATUS_ numbers in
     * IPodSDKAgentConstant.
     */
    public static final int ACK_CONNECTING = 0x301;
    public static final int ACK_CONNECTED  = 0x302;
    public static final int ACK_CONNECT_FAIL  = 0x303;

    /**About manage Playback*/
    public static final int ACK_PLAY  = 0x201;
    public static final int ACK_PAUSE = 0x202;
    public static final int ACK_STOP  = 0x200;

    public static final int ACK_FF = 0x203;
    public static final int ACK_FR = 0x204;
    public static final int ACK_CANCEL_FF_OR_FR = 0x205;

    /**
     * ACK_DB_INFO_DONE carries a count in arg1, and ACK_ARTWORK_DONE carries a byte length in
     * arg1.
     */
    public static final int ACK_DB_INFO_DONE = 0x400;
    public static final int ACK_ARTWORK_DONE = 0x1100;

    /**
     * ACK_INDEX_CHANGE, MODE_SHUFFLE and MODE_REPEAT carry their new value in arg1; PROGRESS
     * carries seconds in arg1 and milliseconds in arg2.
     */
    public static final int ACK_INDEX_CHANGE = 0x220;

    public static final int MODE_SHUFFLE = 0x212;
    public static final int MODE_REPEAT = 0x213;
    public static final int PROGRESS = 0x221;


}
