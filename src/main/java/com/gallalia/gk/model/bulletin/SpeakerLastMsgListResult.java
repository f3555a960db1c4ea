/*
 * REST result that wraps a GacObjectList of ChatMessageInfo entries under the lastMessage getter
 * and setter.
 */
package com.gallalia.gk.model.bulletin;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface SpeakerLastMsgListResult extends GacRestObject {
    public GacObjectList<ChatMessageInfo> getLastMessage();

    public void setLastMessage(GacObjectList<ChatMessageInfo> msgList);
}
