/*
 * Groups a user's game-related values: game experience, the experience of the level ceiling and a
 * level title, plus int counters for gold, feedback, Bcoin, game IQ and master score. Every value
 * has a matching getter and setter, and all of them except the level title are ints.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

public interface UserGameProperty extends GacRestObject {
    public int getGameExp();
    public void setGameExp(int exp);

    public String getGameLevelTitle();
    public void setGameLevelTitle(String title);

    public int getGold();
    public void setGold(int gold);

    public int getFeedback();
    public void setFeedback(int feedback);

    public int getBcoin();
    public void setBcoin(int bcoin);

    public int getGameCeilLevelExp();
    public void setGameCeilLevelExp(int exp);

    public int getGameIQ();
    public void setGameIQ(int iq);

    public int getMasterScore();
    public void setMasterScore(int score);
}
