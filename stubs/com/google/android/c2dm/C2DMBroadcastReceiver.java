// Stand-in for Google's C2DM client library (com.google.android.c2dm): the broadcast receiver that hands C2DM intents to the app's C2DMBaseReceiver service.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
	/** Starts the app's own service that declares the intent's action (RECEIVE or REGISTRATION). */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// No wake lock is taken here, unlike the C2DM library's receiver.
		context.startService(new Intent(intent.getAction()).setPackage(context.getPackageName()).putExtras(intent));
	}
}
