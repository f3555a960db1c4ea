/*
 * Process-wide facade for the battle socket; every operation is forwarded to one static
 * BattleHelper. init must run before any other method, because the helper is null until then.
 * Listener and game-activity registration write straight into helper fields, one slot each, so a
 * later registration replaces an earlier one. Because the helper is static, an instance obtained
 * before a later init call forwards to the new helper.
 */
package com.gallalia.gk.battle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.gallalia.gk.battle.listener.MessageReceivedListener;
import com.gallalia.gk.battle.listener.OnConnectListener;
import com.gallalia.gk.battle.listener.OnLoginListener;
import com.gallalia.gk.battle.model.Player;
import com.gallalia.gk.battle.model.RoomConfig;

import java.util.List;

public class BattleClient{
    private static BattleHelper battleHelper;
    /**
     * Created eagerly so getInstance never returns null; init replaces it with a fresh instance.
     */
    private static BattleClient battleClient = new BattleClient();
    public static final String FLAG_BATTLE_LEVEL = "rkgk_flag_battle_level";
    public static final String FLAG_BACK = "rkgk_flag_back";
    public static final String FLAG_START_GAME = "rkgk_flag_start_game";
    public static final String FLAG_START_GAME_PARAM = "rkgk_flag_start_game_param";

    private BattleClient(){

    }

    public static BattleClient getInstance(){
        return battleClient;
    }

    /**
     * Calling init again creates a new helper; registrations made on the old helper are not copied
     * over.
     */
    public static void init(Context mApplicationContext){
        battleClient = new BattleClient();
        battleHelper = new BattleHelper();
        battleHelper.context = mApplicationContext;
    }

    public void connect(String socke_ip, int socket_port,String match_id){
        battleHelper.connect(socke_ip,socket_port,match_id);
    }

    /**
     * Equivalent to the three-argument connect with an empty match id.
     */
    public void connect(String socke_ip, int socket_port){
        battleHelper.connect(socke_ip,socket_port,"");
    }

    public void disConnect(){
        battleHelper.disConnect();
    }

    public void startBattle(RoomConfig roomConfig){
        battleHelper.startBattle(roomConfig);
    }

    public void startGame(Bundle bundle){
        battleHelper.startGame(bundle);
    }



    /**
     * @Description: 发送消息
     * @param msgData
     * @param roomId
     * @param destnation
     */
    public void sendMessage(byte[] msgData, String roomId,List<String> destnation) {

        // The helper's fourth argument is fixed to 1 for every message sent through this method.
        battleHelper.sendMessage(msgData, roomId, destnation,1);
    }

    /**
     * @Description:注册游戏的Activity
     * @param gameActivity
     */
    public void registerGameActivity(Class<? extends Activity> gameActivity){
        // Only one game activity class is kept; registering another overwrites it.
        battleHelper.gameActivity = gameActivity;
    }

    public Class<? extends Activity> getGameActivity(){
        return battleHelper.gameActivity;
    }

    /**
     * @return the player
     */
    public Player getPlayer() {
        return battleHelper.player_myself;
    }



    /**
     * @Description:注册接收消息接口
     * @param messageReceivedListener
     */
    public void registerMessageReceivedListener(MessageReceivedListener messageReceivedListener){
        // A single listener slot; a new registration replaces the previous listener.
        battleHelper.messageReceivedListener = messageReceivedListener;
    }

    /**
     * @Description: 注册Socket的监听接口。
     * @param onConnectChangedListener
     */
    public void registerOnConnectChangedListener(OnConnectListener onConnectChangedListener){
        battleHelper.onConnectChangedListener = onConnectChangedListener;
    }

    public void registerOnLoginListener(OnLoginListener onLoginListener){
        battleHelper.onLoginListener = onLoginListener;
    }

    public void getReady(){
        battleHelper.getReady();
    }

    /**
     * @Description: 拦住对战里面的Socket消息
     */
    public void blockCommunication(boolean block){
        // The flag is stored on the helper and stays in effect until this is called again.
        battleHelper.block = block;
    }



}
