/*
 * Wraps four game endpoints of the server as static calls. Each one builds loopj RequestParams
 * naming the remote method, adds a game_id where one is needed, and hands them to
 * GKHttpWrapper.get with the model class the reply is parsed into. Results reach only the caller's
 * RestCallback. No state is kept between calls, so they can run in any order.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.game.GameIntroduce;
import com.gallalia.gk.model.game.GamesResult;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class GameModule {
    /** 
     * 获取大家玩列表
     *
     */
    public static void getGames(RestCallback<GamesResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "game.get_more_games");
        GKHttpWrapper.get(params, GamesResult.class, callback);
    }
    
    /** 
     * 获取我的游戏列表
     *
     */
    public static void getMyGames(RestCallback<GamesResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "game.get_my_games");
        GKHttpWrapper.get(params, GamesResult.class, callback);
    }
    
    /** 
     * 获取游戏介绍
     *
     * @param appId 游戏id
     */
    public static void getGameIntroduce(String appId, RestCallback<GameIntroduce> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "game.game_introduce");
        // The appId argument is sent under the game_id key; submitGameDownload uses the same key.
        params.put("game_id", appId);
        GKHttpWrapper.get(params, GameIntroduce.class, callback);
    }
    
    /** 
     * 反馈下载行为
     * 
     * @param appId 游戏id
     *
     */
    public static void submitGameDownload(String appId, RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "game.add_download_num");
        params.put("game_id", appId);
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }
}
