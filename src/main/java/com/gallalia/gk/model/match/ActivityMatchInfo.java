/*
 * Declares the data for an activity match as getter and setter pairs: its name, the player's rank,
 * a status, the remaining time, reward and result lists, extra reward strings and several text
 * fields. Because it is a GacRestObject, it can serve as the result type that GKHttpWrapper builds
 * from a JSON reply.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface ActivityMatchInfo extends GacRestObject{

    /**
     * Three status codes, 1 to 3, named before, in progress and after. getMatchStatus returns a
     * plain int, so nothing here limits it to these values.
     */
    int MATCH_BEFORE = 1;
    int MATCH_INPROGRESS = 2;
    int MATCH_AFTER = 3;

    //比赛名称
    String getMatchName();
    void setMatchName(String name);

    //当前名次
    int getMyRank();
    void setMyRank(int myRank);

    //比赛状态
    int getMatchStatus();
    void setMatchStatus(int status);

    //距离比赛开始或结束的时间
    long getLeftTime();
    void setLeftTime(long leftTime);

    GacObjectList<ActivityMatchReward> getActivityMatchReward();
    void setMatchReward(GacObjectList<ActivityMatchReward> matchReward);

    GacObjectList<ActivityMatchResult> getActivityMatchResult();
    void setActivityMatchResult(GacObjectList<ActivityMatchResult> matchResult);

    GacObjectList<String> getMoreMatchReward();
    void setMoreMatchReward(GacObjectList<String> moreMatchReward);

    //排名规则说明
    String getRewardInfo();
    void setRewardInfo(String rewardInfo);

    String getRewardTips();
    void setRewardTips(String rewardTips);

    String getMatchTip();
    void setMatchTip(String matchTip);
}
