package com.gallalia.gk.widget.quickaction;

/**
 * An entry of a QuickAction: its id, and whether choosing it leaves the popup open (sticky).
 */
public class ActionItem {
	private int actionId;
	private boolean sticky;

	public int getActionId() {
		return actionId;
	}

	public boolean isSticky() {
		return sticky;
	}
}
