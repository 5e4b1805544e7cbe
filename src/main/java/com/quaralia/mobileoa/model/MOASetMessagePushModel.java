package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * The message push settings (MOAPushSettings): whether new messages are notified, with sound,
 * with vibration, and also while the app is in the background.
 */
public class MOASetMessagePushModel implements Serializable {

	/**
	 * Every option starts as true, so a newly created model turns on every kind of notification.
	 */
	public boolean notifyEnable = true;
	public boolean soundEnable = true;
	public boolean vibaEnable = true;
	public boolean microBackEnable = true;

	public boolean isNotifyEnable() {
		return notifyEnable;
	}

	public boolean isSoundEnable() {
		return soundEnable;
	}

	public boolean isVibaEnable() {
		return vibaEnable;
	}

	public boolean isMicroBackEnable() {
		return microBackEnable;
	}
}
