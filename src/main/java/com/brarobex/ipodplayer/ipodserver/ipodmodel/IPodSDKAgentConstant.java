/*
 * Integer codes for media and track types, playback and connection statuses, browse categories and
 * command results, with nested classes for USB audio, repeat, shuffle and artwork image modes.
 */
package com.brarobex.ipodplayer.ipodserver.ipodmodel;

public final class IPodSDKAgentConstant {
    /**
     * This is the same -1 as ArtworkImageType.TYPE_UNKNOW, RESULT_FAIL and CMD_FAIL.
     */
    public static final int UNKNOW = -1;

    /**
     * The media type codes and TRACK_TYPE_MUSIC together fill 0x420 to 0x423 with no gaps.
     */
    public static final int MEDIA_TYPE_AUDIOBOOK = 0x422;
    public static final int MEDIA_TYPE_PODCAST = 0x421;
    public static final int MEDIA_TYPE_ITUNESU = 0x423;

    public static final int TRACK_TYPE_MUSIC = 0x420;

    /**
     * The playback status values equal the ACK_ codes in IPodEventConstant; for example,
     * STATUS_PLAY and ACK_PLAY are both 0x201.
     */
    public static final int STATUS_STOP = 0x200;
    public static final int STATUS_PLAY = 0x201;
    public static final int STATUS_PAUSE = 0x202;
    public static final int STATUS_FF = 0x203;
    public static final int STATUS_FR = 0x204;

    public static final int STATUS_CANCEL_FF_OR_FR = 0x205;

    public static final int STATUS_START_FF_SEEK = 0x208;
    public static final int STATUS_START_FR_SEEK = 0x209;

    /**
     * The stop-seek codes come before the start-seek codes in number: stop is 0x206 and 0x207,
     * start is 0x208 and 0x209.
     */
    public static final int STATUS_STOP_FF_SEEK = 0x206;
    public static final int STATUS_STOP_FR_SEEK = 0x207;

    public static final int STATUS_AUDIO_SPEED_NORMAL = 0x280;
    public static final int STATUS_AUDIO_SPEED_FAST = 0x281;
    public static final int STATUS_AUDIO_SPEED_SLOW = 0x282;

    /** Quick boot */
    public static final int STATUS_QB = 0x612;
    /**
     * This falls in the 0x300 connection range, right after STATUS_CONNECT_TIME_OUT (0x305).
     */
    public static final int STATUS_QUICKBOOT_DISCONNECT = 0x0306;

    /**
     * From 0x300 to 0x303 these match ACK_DISCONNECT through ACK_CONNECT_FAIL; BAD_STATUS (0x304)
     * has no ACK code of its own, and IPodEventCallBackImpl reports it as ACK_CONNECT_FAIL.
     */
    public static final int STATUS_DISCONNECT = 0x300;
    public static final int STATUS_CONNECTING = 0x301;
    public static final int STATUS_CONNECTED = 0x302;
    public static final int STATUS_CONNECT_FAIL = 0x303;
    public static final int STATUS_BAD_STATUS = 0x304;

    /** Category_id*/
    public static final int TOP_LEVEL = 0x411;
    /**
     * The category ids run in order from TOP_LEVEL (0x411) to PODCAST (0x419); MUSICRADIO (0x424)
     * sits just past the media type codes.
     */
    public static final int PLAYLIST = 0x412;
    public static final int ARTIST = 0x413;
    public static final int ALBUM = 0x414;
    public static final int GENRE = 0x415;
    public static final int TRACK = 0x416;
    public static final int COMPOSER = 0x417;
    public static final int AUDIOBOOK = 0x418;
    public static final int PODCAST = 0x419;
    public static final int MUSICRADIO = 0x424;

    public static final int STATUS_PLAYSTATUS_ERR = 0x2FF;
    public static final int STATUS_CONNECT_TIME_OUT = 0x305;

    /**
     * The result codes and command codes share the same two values, so 0 means success and -1
     * means failure in both.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = -1;

    public static final int CMD_FAIL = -1;
    public static final int CMD_OK = 0;

    public static class IPodUsbAudioMode {
        public static final int UNKNOW_USB_MODE = 0; //current not set audio mode
        public static final int USB_AUDIO_MODE = 1; //current is usb audio mode
        public static final int NOT_USB_AUDIO_MODE = 2; //current is not usb audio mode
    }
    
    public static class RepeatMode {
    	/**
    	 * The unknown repeat and shuffle modes use 0xFF, not the top-level UNKNOW of -1.
    	 */
    	public static final int UNKNOW_REPEAT_MODE = 0xFF;
		public static final int REPEAT_OFF = 0;
		public static final int REPEAT_ONETRACK = 1;
		public static final int REPEAT_ALLTRACKS = 2;
    }
    
    public static class ShuffleMode {
    	public static final int UNKNOW_SHUFFLE_MODE = 0xFF;
		public static final int SHUFFLE_OFF = 0;
		public static final int SHUFFLE_TRACK = 1;
		public static final int SHUFFLE_ALBUM = 2;
    }
    
    /**
     * TYPE_UNKNOW is the value ArtworkImage keeps when its record is null.
     */
    public static class ArtworkImageType {
    	public static final int TYPE_UNKNOW = -1;
		public static final int TYPE_BITMAP = 0;
		public static final int TYPE_JPEG = 1;
    }
}
