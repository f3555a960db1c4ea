/*
 * Accessor contract for a REST chat message that pairs a sender nickname with its text.
 */
package com.gallalia.gk.model.bulletin;

import com.gallalia.gk.model.GacRestObject;

public interface ChatMessageInfo extends GacRestObject {
    public String getNickname();

    public void setNickname(String nickname);

    @Override
    public String getMsg();

    @Override
    public void setMsg(String msg);
}
