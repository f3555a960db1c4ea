/*
 * Callbacks reporting a login result, with an error string on failure.
 */
package com.gallalia.gk.battle.listener;

public interface OnLoginListener {
	public void onLoginSuccess();
	public void onLoginFailed(String err);
}
