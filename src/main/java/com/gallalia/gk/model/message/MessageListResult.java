/*
 * Declares a result type that exposes a list of message results through one getter and setter
 * pair.
 */
package com.gallalia.gk.model.message;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface MessageListResult extends GacRestObject {

    public GacObjectList<MessageResult> getMessageList();

    public void setMessageList(GacObjectList<MessageResult> list);
}
