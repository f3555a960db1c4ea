/*
 * Declares one match entry as getter and setter pairs for its ids, type, player counts, level,
 * start time, reward, status, icon and button text. It extends GacRestObject, and MatchListResult
 * holds these entries in a GacObjectList.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

public interface Match extends GacRestObject{
    /**
     * Four type codes, 0 to 3. getMatchType takes and returns a plain int, so these values are a
     * convention and the type system does not enforce them.
     */
    public static final int MATCH_TYPE_IMMEDIATE = 0;
    public static final int MATCH_TYPE_FIXEDTIME = 1;
    public final static int MATCH_TYPE_FREE = 2;
    public final static int MATCH_TYPE_COMPLIANCE = 3;

    String getMatchId();

    void setMatchId(String m);

    String getCompetitionSystemId();

    void setCompetitionSystemId(String m);

    //是否活动比赛
    boolean getIsActivityMatch();
    void setIsActivityMatch(boolean isActivityMatch);

    /**
     * 获取比赛类型
     */
    int getMatchType();

    /**
     * 设置比赛类型
     *
     * @param matchType
     */
    void setMatchType(int matchType);

    /**
     * 获取比赛关联的玩家人数
     */
    int getMatchRelatedPlayerNum();

    void setMatchRelatedPlayerNum(int matchRelatedPlayerNum);

    /**
     * 获取比赛名称
     *
     * @return
     */
    String getMatchName();

    void setMatchName(String matchName);

    /**
     * Limit and demand are kept as free text, unlike the minimum and maximum player counts, which
     * are ints.
     */
    String getMatchLimit();


    void setMatchLimit(String limit);

    String getMatchDemand();


    void setMatchDemand(String demand);

    /**
     * 获取比赛奖励
     *
     * @return
     */
    MatchReward getMatchReward();

    /**
     * The reward here is a single MatchReward object, while ActivityMatchInfo keeps its rewards in
     * a GacObjectList.
     */
    void setMatchReward(MatchReward matchReward);

    /**
     * 获得游戏级别
     *
     * @return
     */
    int getMatchLevel();

    /**
     * 设置比赛级别
     *
     * @param matchLevel
     */
    void setMatchLevel(int matchLevel);

    /**
     * 获取比赛最小开赛人数
     */
    int getMatchMinPlayerNum();

    void setMatchMinPlayerNum(int matchMinPlayerNum);

    /**
     * 获取比赛最大开赛人数
     */
    int getMatchMaxPlayerNum();

    void setMatchMaxPlayerNum(int matchMaxPlayerNum);

    /**
     * 获取是否直接进入的比赛服
     */
    boolean getPrimary();

    void setPrimary(boolean primary);

    /**
     * 获取比赛开始时间
     */
    long getMatchTime();

    void setMatchTime(long matchTime);

    /**
     * 获取比赛图标
     */
    String getMatchIcon();

    void setMatchIcon(String matchIcon);

    /**
     * 获取比赛状态
     */
    int getMatchStatus();

    void setMatchStatus(int matchStatus);

    /**
     * 获取按钮上的文字
     */
    String getBtn();

    void setBtn(String btn);

    String getDivisionId();
    void setDivisionId(String id);
}
