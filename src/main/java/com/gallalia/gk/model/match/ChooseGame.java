/*
 * Models a game-choice response with a boolean flag for whether games are shown and two separate
 * GameInfo lists, one for games played and one for games not played.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.game.GameInfo;

public interface ChooseGame extends GacRestObject {
    public boolean getShowGames();
    public void setShowGames(boolean isShow);

    public GacObjectList<GameInfo> getGameListPlayed();
    public void setGameListPlayed(GacObjectList<GameInfo> games);

    public GacObjectList<GameInfo> getGameListNotPlay();
    public void setGameListNotPlay(GacObjectList<GameInfo> games);
}
