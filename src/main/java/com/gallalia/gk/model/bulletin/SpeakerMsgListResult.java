/*
 * REST result that holds a GacObjectList of ChatMessageInfo entries, exposed through the
 * trumpetMessageCopy getter and setter.
 */
package com.gallalia.gk.model.bulletin;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface SpeakerMsgListResult extends GacRestObject {
    public GacObjectList<ChatMessageInfo> getTrumpetMessageCopy();

    public void setTrumpetMessageCopy(GacObjectList<ChatMessageInfo> msgList);
}
