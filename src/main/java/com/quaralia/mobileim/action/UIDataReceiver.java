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

	/**
	 * The context it is registered on (set by IMChatUtils.registerDataReceiver): Android hands that
	 * one to onReceive, but a host may hand only its base context (Robolectric does).
	 */
	Context owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		Context target = owner != null ? owner : context;
		// Broadcasts reaching any other context are ignored.
		if (target instanceof MessageReceiver) {
			((MessageReceiver) target).receiveMessageAction(target, intent);
		}
	}
}
