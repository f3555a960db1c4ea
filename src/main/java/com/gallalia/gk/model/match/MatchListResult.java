/*
 * Wraps a match list reply: a GacObjectList of Match entries plus two pay strings, readable as a
 * GacRestObject result.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

/**
 * 比赛列表
 */
public interface MatchListResult extends GacRestObject {
    /**
     * 获取比赛列表结果
     *
     * @return
     */
    GacObjectList<Match> getMatchList();

    void setMatchList(GacObjectList<Match> matchList);

    String getPayCode();

    void setPayCode(String str);

    String getPayKey();

    void setPayKey(String str);
}
