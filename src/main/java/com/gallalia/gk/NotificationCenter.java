package com.gallalia.gk;

import java.util.Observable;

/**
 * Hands each posted NotificationItem to every registered Observer, on the poster's thread.
 */
public class NotificationCenter extends Observable {

	private static final NotificationCenter defaultCenter = new NotificationCenter();

	public static NotificationCenter defaultCenter() {
		return defaultCenter;
	}

	public void postNotification(NotificationItem item) {
		setChanged();
		notifyObservers(item);
	}
}
