package com.brarobex.ipodplayer.ipodclient.ipodbeans;

/**
 * One row of the track browser: its number ("1", "2", ...) and the record's name.
 */
public class PlayListItem {
	private String mNumber;
	private String mName;

	public PlayListItem(String number, String name) {
		mNumber = number;
		mName = name;
	}

	public String getNumber() {
		return mNumber;
	}

	public String getName() {
		return mName;
	}
}
