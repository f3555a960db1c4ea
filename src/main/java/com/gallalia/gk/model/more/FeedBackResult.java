/*
 * Declares a feedback entry with a title, content and send time, each read and written as a string
 * through paired accessors.
 */
package com.gallalia.gk.model.more;

import com.gallalia.gk.model.GacRestObject;

public interface FeedBackResult extends GacRestObject {

    public String getMessageTitle();

    public void setMessageTitle(String messageTitle);

    public String getMessageContent();

    public void setMessageContent(String messageContent);

    public String getSendTime();

    public void setSendTime(String sendTime);
}
