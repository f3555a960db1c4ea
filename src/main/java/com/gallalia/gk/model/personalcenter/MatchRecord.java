/*
 * Declares a player's match statistics as integer getters with matching setters: experience rank,
 * total and champion match counts, today's counts, champion and non-champion tallies, and a game
 * IQ value.
 */
package com.gallalia.gk.model.personalcenter;

import com.gallalia.gk.model.GacRestObject;

public interface MatchRecord extends GacRestObject {
    public int getExpRank();

    public void setExpRank(int expRank);

    public int getMatchNum();

    public void setMatchNum(int matchNum);

    public int getMatchChampionNum();

    public void setMatchChampionNum(int matchChampionNum);

    /**
     * Today's champion and non-champion counts are kept apart from the overall champion and
     * non-champion counts declared below.
     */
    public int getChampionNumToday();

    public void setChampionNumToday(int championNumToday);

    public int getNonChampionNumToday();

    public void setNonChampionNumToday(int nonChampionNumToday);

    public int getChampionNum();

    public void setChampionNum(int championNum);

    public int getNonChampionNum();

    public void setNonChampionNum(int nonChampionNum);

    public int getGameIq();

    public void setGameIq(int gameIq);

    public int getTodayMatchNum();

    public void setTodayMatchNum(String games);

    public int getTodayMatchChampionNum();

    public void setTodayMatchChampionNum(int todayMatchChampionNum);
}
