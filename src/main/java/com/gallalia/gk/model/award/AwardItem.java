package com.gallalia.gk.model.award;

import com.gallalia.gk.model.GacRestObject;

/**
 * One award row. award_type 1 is B coins and 2 is ingots; button_state 1 claims, 2 shows details,
 * 3 invites and 4 shares.
 */
public interface AwardItem extends GacRestObject {
    public String getAwardId();

    public String getAwardIcon();

    public void setAwardIcon(String awardIcon);

    public int getAwardType();

    public String getAwardTitle();

    public void setAwardTitle(String awardTitle);

    public String getAwardDesc();

    public void setAwardDesc(String awardDesc);

    public int getButtonState();

    public void setButtonState(int buttonState);

    public String getInviteText();

    public String getShareText();
}
