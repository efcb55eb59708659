/*
 * Holds the integer codes that identify messages. MSG_TYPE_ values label kinds of reported data,
 * GET_ values name requests for information, POWER_ values switch power, and PBC_ values name
 * playback commands. The class is final and has only static constants, so it acts as one shared
 * numbering table. Every value in it is distinct, so a switch over these codes cannot meet two
 * equal case labels, and a new code must take a value that is not yet used here.
 */
package com.brarobex.ipodplayer.ipodserver.service;

public final class MessageConstant {
    public static final int MSG_TYPE_CONNECT = 0x300;

    public static final int MSG_TYPE_PB              = 0x200;
    public static final int MSG_TYPE_REPEAT_MODE	 = 0x1000;
    public static final int MSG_TYPE_SHUFFLE_MODE	 = 0x900;
    
    public static final int MSG_TYPE_TOTAL_TIME		 = 0x600;
	public static final int MSG_TYPE_TIME			 = 0x1003;
	
    public static final int MSG_TYPE_PB_PROGRESS     = 0x500;
    public static final int MSG_TYPE_DB_INFO_DONE	 = 0x400;
    public static final int MSG_TYPE_TOTAL_NUMS		 = 0x700;
    public static final int MSG_TYPE_CURRENT_INDEX   = 0x800;
    public static final int MSG_TYPE_INDEX_CHANGE    = 0x801;
    
    public static final int MSG_TYPE_ID3TEXT_INFOMATION 		= 0x1001;
    public static final int MSG_TYPE_ID3ARTWORKIMAGE_INFOMATION = 0x1002;

	public static final int MSG_TYPE_MODE			= 0x1004;

    /**
     * Minus one lies below every other code here, since all the others are positive, so it cannot
     * be mistaken for a real message type.
     */
    public static final int INVALID_CONTENT = -1;
    
	public static final int POWER_ON = 0x110;    
	public static final int POWER_OFF = 0x111;

	public static final int GET_REPEAT_MODE = 0x2004;
	public static final int GET_SHUFFLE_MODE= 0x2005;    
    public static final int GET_TRACK_TOTAL_TIME = 0x2007;
    public static final int GET_TRACK_CURRENT_TIME = 0x2006;

    public static final int GET_TRACK_INDEX = 0x2002;
    public static final int GET_TOTAL_NUMS	= 0x2003;

    /**
     * In hexadecimal, 0x2010 is 8208. It comes directly after 0x200F, not after 0x2009, which is
     * 8201, so the values 0x200A to 0x200F stay unused.
     */
    public static final int GET_TRACK_TIME	= 0x2010;

    public static final int PBC_STOP         = 0x100;
    public static final int PBC_PLAY	     = 0x101;
    
   public static final int PBC_PAUSE         = 0x102; 
	public static final int PBC_SWITCH_PLAY_PAUSE      = 0x622;
    public static final int PBC_FF		  = 0x103;
    public static final int PBC_FR	      = 0x104;	
    public static final int PBC_NORMAL_PLAY			     = 0x105;

    public static final int PBC_NEXT			 = 0x106;
    public static final int PBC_PRE				 = 0x107;
	
    public static final int PBC_OPEN_AUDIO       = 0x114;
    public static final int PBC_CLOSE_AUDIO      = 0x115;
	
	public static final int PBC_REPEAT			= 0x113;
    public static final int PBC_SHUFFLE			= 0x112;
    
    public static final int PBC_NEXT_END		= 0x118;               
    public static final int PBC_PREV_END    	= 0x117;
    
    public static final int PBC_SEEK			 = 0x401;
    
	/**
	 * The PBC_END_ codes from 0x620 to 0x625 share one block with PBC_SWITCH_PLAY_PAUSE at 0x622,
	 * well clear of the 0x100 range used by the basic playback commands.
	 */
	public static final int PBC_END_SHUFFLE      = 0x624;
	public static final int PBC_END_REPEAT       = 0x625;

	public static final int PBC_END_SWITCH_PLAY_PAUSE      = 0x623;
	
	
	public static final int PBC_END_PAUSE      = 0x620;
		
	public static final int PBC_END_PLAY       = 0x621;
		

	
/***************************************************************************/
/*  The message type of getting extra information                                                    */
/***************************************************************************/
   public static final int  GET_ARTWORKIMG	= 0x2001;
   public static final int  GET_ARTWORKIMG_FROM_PHONE	= 0x2013;
   public static final int  GET_CURRENT_CATEGORY_TYPE	= 0x2008;
   public static final int  GET_ID3TEXT_INFO			= 0x2009;
   public static final int  GET_TRACKLIST			= 0x2012;

   public static final int  GET_MODE			= 0x2011;
   
	public static final int  MSG_GETTRACKLIST			= 0x2014;
	
	
	/**
	 * The value 0x2017 leaves 0x2015 and 0x2016 unused between it and MSG_GETTRACKLIST.
	 */
	public static final int  INITIAL_UI			= 0x2017;
	
 
	
	


}
