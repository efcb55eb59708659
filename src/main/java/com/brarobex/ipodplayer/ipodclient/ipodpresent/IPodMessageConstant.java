/*
 * Integer codes shared by the player client and its service. They cover playback and connection
 * statuses, play speeds, playback commands and their END partners, message types, service query
 * commands and library category types, plus nested groups for shuffle, repeat and artwork image
 * types. Most groups sit in their own numeric band, but some values coincide: TYPE_PB and
 * STATUS_STOP are both 512, and TYPE_CONNECT is defined as STATUS_DISCONNECT.
 */
package com.brarobex.ipodplayer.ipodclient.ipodpresent;

public final class IPodMessageConstant {

    /*
     * iPod player status (Global)
     */
    public final static int STATUS_STOP = 512;
    /**
     * Playback statuses run in sequence from 512 (0x200) to 521. IPodAudioFocusManager treats
     * STATUS_PLAY, STATUS_FF and STATUS_FR as the states that need the audio path open.
     */
    public final static int STATUS_PLAY = 513;
    public final static int STATUS_PAUSE = 514;
    public final static int STATUS_FF = 515;            /* fast forward */
    public final static int STATUS_FR = 516;            /* fast rewind */
    public final static int STATUS_CANCEL_FF_OR_FR = 517;
    public final static int STATUS_STOP_FF_SEEK = 518;
    public final static int STATUS_STOP_FR_SEEK = 519;
    public final static int STATUS_START_FF_SEEK = 520;
    public final static int STATUS_START_FR_SEEK = 521;

    /**
     * iPod Audio Play Speed.
     */
    public final static int STATUS_AUDIO_SPEED_NORMAL = 640;
    /**
     * Speed codes run from 640 to 642, in the 0x280 band.
     */
    public final static int STATUS_AUDIO_SPEED_FAST = 641;
    public final static int STATUS_AUDIO_SPEED_SLOW = 642;

    /*
     * iPod connection status
     */
    public final static int STATUS_DISCONNECT = 768;        /*disconnect with iPod power source*/
    /**
     * Connection codes run from 768 (0x300) to 774, and STATUS_PLAYSTATUS_ERR sits one below at
     * 767.
     */
    public final static int STATUS_CONNECTING = 769;
    public final static int STATUS_CONNECTED = 770;
    public final static int STATUS_CONNECT_FAIL = 771;
    public final static int STATUS_BAD_STATUS = 772;
    public final static int STATUS_PLAYSTATUS_ERR = 767;
    public final static int STATUS_CONNECT_TIME_OUT = 773;
    public final static int STATUS_QUICKBOOT_DISCONNECT = 774;

    /*
     * iPod player command
     */
    public final static int PBC_STOP = 0x100;
    /**
     * Playback commands use the 0x100 band; POWER_ON and POWER_OFF share it at 0x110 and 0x111.
     */
    public final static int PBC_PLAY = 0x101;
    public final static int PBC_PAUSE = 0x102;
    public final static int PBC_PREV_END = 0x117;
    public final static int PBC_NEXT_END = 0x118;
    public final static int PBC_NEXT = 0x106;
    public final static int PBC_PRE = 0x107;
    public final static int PBC_SHUFFLE = 0x112;
    public final static int PBC_REPEAT = 0x113;
    public final static int POWER_ON = 0x110;
    public final static int POWER_OFF = 0x111;

    /**
     * Each END code (0x620 to 0x625) is sent right after its matching command. The focus manager
     * pairs PBC_PLAY with PBC_END_PLAY and PBC_PAUSE with PBC_END_PAUSE.
     */
    public final static int PBC_END_PAUSE = 0x620;
    public final static int PBC_END_PLAY = 0x621;
    public final static int PBC_SWITCH_PLAY_PAUSE = 0x622;
    public final static int PBC_END_SWITCH_PLAY_PAUSE = 0x623;
    public final static int PBC_END_SHUFFLE = 0x624;
    public final static int PBC_END_REPEAT = 0x625;

    /**
     * Lies in the same 0x20xx band as the GET_ commands without matching any of them.
     */
    public final static int INITIAL_UI = 0x2017;

    /*
     * iPod player message type
     */
    public final static int MAX_VOLUME = 100;
    public final static int TYPE_PB = 0x200;
    public final static int TYPE_DB_INFO_DONE = 0x400;
    public final static int TYPE_TOTAL_TIME = 0x600;
    public final static int TYPE_PB_PROGRESS = 0x500;
    public final static int TYPE_TOTAL_NUMS = 0x700;
    public final static int TYPE_ID3_INFOMATION = 0x1001;
    public final static int TYPE_SHUFFLE_MODE = 0x900;
    public final static int TYPE_REPEAT_MODE = 0x1000;
    public final static int TYPE_CURRENT_INDEX = 0x800;
    public final static int TYPE_INDEX_CHANGE = 0x801;
    public final static int TYPE_TIME = 0x1003;
    public final static int TYPE_MODE = 0x1004;
    /**
     * Same value as STATUS_DISCONNECT, 768.
     */
    public final static int TYPE_CONNECT = STATUS_DISCONNECT;

    /**
     * Media types 0x421 to 0x423 fall between TRACK_TYPE_MUSIC (0x420) and MUSICRADIO (0x424)
     * without repeating a category value.
     */
    public final static int MEDIA_TYPE_PODCAST = 0x421;
    public final static int MEDIA_TYPE_AUDIOBOOK = 0x422;
    public final static int MEDIA_TYPE_ITUNESU = 0x423;

    /*
     * iPod player message command
     */
    //  command for service
    public final static int GET_ARTWORKIMG = 0x2001;
    /**
     * The GET_ codes count upward in hex digits that read like decimal, so GET_TRACK_TIME is
     * 0x2010 right after 0x2009, skipping 0x200A to 0x200F.
     */
    public final static int GET_TRACK_INDEX = 0x2002;
    public final static int GET_TOTAL_NUMS = 0x2003;
    public final static int GET_REPEAT_MODE = 0x2004;
    public final static int GET_SHUFFLE_MODE = 0x2005;
    public final static int GET_TRACK_CURRENT_TIME = 0x2006;
    public final static int GET_TRACK_TOTAL_TIME = 0x2007;
    public final static int GET_CURRENT_CATEGORY_TYPE = 0x2008;
    public final static int GET_ID3TEXT_INFO = 0x2009;
    public final static int GET_TRACK_TIME = 0x2010;
    public final static int GET_MODE = 0x2011;
    

    //Category type. what db the track belongs to
    public final static int MUSICRADIO = 0x424;
    public final static int TOP_LEVEL = 0x411;
    public final static int PLAYLIST = 0x412;
    public final static int ARTIST = 0x413;
    public final static int ALBUM = 0x414;
    public final static int GENRE = 0x415;
    public final static int TRACK = 0x416;
    public final static int COMPOSER = 0x417;
    public final static int AUDIOBOOK = 0x418;
    public final static int PODCAST = 0x419;
    public final static int TRACK_TYPE_MUSIC = 0x420;

    public static class ShuffleMode {
        /**
         * 0xFF marks an unknown mode in both the shuffle and repeat groups; known modes run from 0
         * to 2.
         */
        public final static int UNKNOW_SHUFFLE_MODE = 0xFF;
        public final static int SHUFFLE_OFF = 0x00;
        public final static int SHUFFLE_TRACK = 0x01;
        public final static int SHUFFLE_ALBUM = 0x02;
    }

    public static class RepeatMode {
        public final static int UNKNOW_REPEAT_MODE = 0xFF;
        public final static int REPEAT_OFF = 0x00;
        public final static int REPEAT_ONETRACK = 0x01;
        public final static int REPEAT_ALLTRACKS = 0x02;
    }

    public static class ArtworkImageType {
        /**
         * -1 marks an unknown image format; bitmap and JPEG use 0 and 1.
         */
        public final static int TYPE_UNKNOW = -1;
        public final static int TYPE_BITMAP = 0;
        public final static int TYPE_JPEG = 1;
    }

 }
