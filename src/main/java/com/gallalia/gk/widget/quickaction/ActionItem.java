package com.gallalia.gk.widget.quickaction;

/**
 * An entry of a QuickAction: its id, and whether choosing it leaves the popup open (sticky).
 */
public class ActionItem {
	private int actionId;
	private boolean sticky;

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public int getActionId() {
		return actionId;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}
}
