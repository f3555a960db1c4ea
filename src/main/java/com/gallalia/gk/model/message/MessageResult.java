/*
 * Declares a single message as paired getters and setters covering its id, title, body and type,
 * the sender's avatar and nickname, message, APK and image URLs, and two timing values.
 */
package com.gallalia.gk.model.message;

import com.gallalia.gk.model.GacRestObject;

public interface MessageResult extends GacRestObject {

    public String getMessageId();

    public void setMessageId(String messageId);

    public String getMessageTitle();

    public void setMessageTitle(String messageTitle);

    public String getMessageContent();

    public void setMessageContent(String messageContent);

    public String getMessageType();

    public void setMessageType(String messageType);

    public long getSendTime();

    public void setSendTime(long sendTime);

    public String getSenderAvatar();

    public void setSenderAvatar(String avatar);

    public String getSenderNickname();

    public void setSenderNickname(String nickName);

    public String getMessageUrl();

    public void setMessageUrl(String messageUrl);

    public String getApkUrl();

    public void setApkUrl(String apkUrl);

    public String getImageUrl();

    public void setImageUrl(String imageUrl);

    /**
     * Both the send time and this delay are long values, and nothing in this interface fixes their
     * unit.
     */
    public long getMessageDelay();

    public void setMessageDelay(long delay);
}
