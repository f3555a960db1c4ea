package com.gallalia.gk.model.bulletin;

/**
 * One speaker (trumpet) line for the bulletin window: sender nickname and text.
 */
public class ChatMessage {
    private String nikeName;
    private String chatContent;

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }
}
