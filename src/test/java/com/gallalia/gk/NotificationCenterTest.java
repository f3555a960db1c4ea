/*
 * Checks that NotificationCenter passes a posted item to an added Observer, and that the observer
 * stops receiving items once it is deleted.
 */
package com.gallalia.gk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

public class NotificationCenterTest {

	@Test
	public void postReachesObserversUntilDeleted() {
		final List<Object> seen = new ArrayList<Object>();
		Observer observer = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				seen.add(data);
			}
		};
		NotificationItem item = new NotificationItem(NotificationItem.TYPE_BCOIN, 5);
		NotificationCenter.defaultCenter().addObserver(observer);
		NotificationCenter.defaultCenter().postNotification(item);
		// After removal, the second post must not reach the observer, so seen holds exactly one
		// entry.
		NotificationCenter.defaultCenter().deleteObserver(observer);
		NotificationCenter.defaultCenter().postNotification(item);
		assertEquals(1, seen.size());
		// The very item posted arrives as update's data argument.
		assertEquals(item, seen.get(0));
	}
}
