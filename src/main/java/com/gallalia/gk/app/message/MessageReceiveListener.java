/*
 * Receives the unread, shown message count after new messages are saved.
 */
package com.gallalia.gk.app.message;

public interface MessageReceiveListener {
    void onMessageReceiveListener(int count);
}
