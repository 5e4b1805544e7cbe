package com.quaralia.mobileim.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the IM broadcasts (new messages, send states, group notices, MQTT state) and hands each
 * one to the context it was registered on when that context is a {@link MessageReceiver}.
 */
public class UIDataReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.quaralia.mobileim.action.UIDataReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context instanceof MessageReceiver) {
			((MessageReceiver) context).receiveMessageAction(context, intent);
		}
	}
}
