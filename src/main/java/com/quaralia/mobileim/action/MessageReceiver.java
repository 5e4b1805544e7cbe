/*
 * Lets a component handle a message-related intent with its context.
 */
package com.quaralia.mobileim.action;

import android.content.Context;
import android.content.Intent;

public interface MessageReceiver {
	/**
	 * 执行具体的收发消息Action
	 */
	void receiveMessageAction(Context context, Intent intent);
}
