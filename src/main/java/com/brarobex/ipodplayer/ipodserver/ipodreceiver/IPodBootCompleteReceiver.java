/*
 * Starts IPodService when the device reports that boot has finished. Any other action is ignored,
 * and because the comparison is made on the constant, an intent with a null action simply skips
 * the start instead of throwing.
 */
package com.brarobex.ipodplayer.ipodserver.ipodreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brarobex.ipodplayer.ipodserver.service.IPodService;

public class IPodBootCompleteReceiver extends BroadcastReceiver {

	private final String TAG = "[IPod_APP]";
    private final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "********** IPod BootCompletedReceiver **********");
		String action = intent.getAction();
		
		if(ACTION_BOOT_COMPLETED.equals(action)) { 
			//receive start service action
			Intent ipodIntent = new Intent(context,IPodService.class);
			context.startService(ipodIntent);

            Log.i(TAG,"[IPodBootCompleteReceiver]receive start service action");
        }
	}

}
