/*
 * Reports a client-side exception text to the server under "exception_str" with the
 * "front.front_exception" action and passes the generic GacRestObject reply to the callback.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class ExceptionModule {

    public static void uploadException(String exception,RestCallback<GacRestObject> callback){

        RequestParams params = new RequestParams();
        params.put("exception_str", exception);
        params.put("method", "front.front_exception");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }
}
