/*
 * Base for system-message handlers, each tied to one action string and given the BattleHelper for
 * subclasses. Subclasses parse the JSON message in handleMessage.
 */
package com.gallalia.gk.battle.model;

import com.gallalia.gk.battle.BattleHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SysMessageHandler {

    private String action;
    protected BattleHelper battleHelper;

    public SysMessageHandler(String action, BattleHelper battleHelper){

        this.action = action;
        this.battleHelper = battleHelper;
    }

    public String getAction(){
        return action;
    }

    public abstract void handleMessage(JSONObject sys_msg) throws JSONException;
}
