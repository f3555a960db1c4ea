/*
 * Requests the cheat-tool list from the server: a GET with method plug.get_plug_list, handed to
 * GKHttpWrapper with the callback and PlugList as reply type.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.plug.PlugList;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class PlugModule {
    /**
     * 获取外挂列表
     */
    public static void getPlugList(RestCallback<PlugList> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "plug.get_plug_list");
        GKHttpWrapper.get(params, PlugList.class, callback);
    }
}
