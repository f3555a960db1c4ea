/*
 * Issues the client's store and reward requests. Each static method builds a new RequestParams
 * whose "method" entry names the server action, adds any arguments, and passes it to
 * GKHttpWrapper.get with the reply model class and the caller's callback. Results never come back
 * as return values; they reach that callback. No state is shared, so the calls are independent and
 * can be made in any order.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.store.BcoinExchangeIngotList;
import com.gallalia.gk.model.store.GetBcoinByOnline;
import com.gallalia.gk.model.store.IngotExchangeHistroyList;
import com.gallalia.gk.model.store.IngotExchangeList;
import com.gallalia.gk.model.store.IngotExchangeResult;
import com.gallalia.gk.model.store.LoginGetBcoinResult;
import com.gallalia.gk.model.store.RechargeInfo;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class StoreModule {

	public static void getBcoinList(
			RestCallback<LoginGetBcoinResult> cb) {
		RequestParams p = new RequestParams();
		// Only the action name is sent here, with no user argument.
		p.put("method", "activity.continue_login_bcoin");
		GKHttpWrapper.get(p, LoginGetBcoinResult.class, cb);
	}


	public static void checkPaymentResultTelecom(String requestID, RestCallback<GacRestObject> callback) {
		RequestParams p = new RequestParams();
		p.put("method", "telecom_pay.get_bcoin");
		// The caller's requestID goes out unchanged under the key "oid".
		p.put("oid", requestID);
		GKHttpWrapper.get(p, GacRestObject.class, callback);
	}

	public static void checkPaymentResultUnicom(int moneny, RestCallback<GacRestObject> callback) {
		RequestParams p = new RequestParams();
		p.put("method", "unicom_pay.get_bcoin");
		// The int amount is sent as its decimal text, so 30 becomes "30".
		p.put("money", String.valueOf(moneny));
		GKHttpWrapper.get(p, GacRestObject.class, callback);
	}

	public static void checkPaymentResultAlipay(RestCallback<GacRestObject> callback) {
		RequestParams p = new RequestParams();
		// Unlike the other two payment checks, this one sends no order id or amount.
		p.put("method", "recharge.update_bcoin");
		GKHttpWrapper.get(p, GacRestObject.class, callback);
	}
	
	public static void getBcoinInfoByOnline(RestCallback<GetBcoinByOnline> callback) {
		RequestParams p = new RequestParams();
		// Uses the same reply type as getBcoinByOnline but names a different action, so the two
		// calls are not interchangeable.
		p.put("method", "activity.online_bcoin");
		GKHttpWrapper.get(p, GetBcoinByOnline.class, callback);
	}

	/**
	 * GetBcoinByLoginStatus has no import, so it resolves within com.gallalia.gk.logic.
	 */
	public static void getBcoinByLogin(RestCallback<GetBcoinByLoginStatus> callback) {
		RequestParams p = new RequestParams();
		p.put("method", "activity.get_continue_login_bcoin");
		GKHttpWrapper.get(p, GetBcoinByLoginStatus.class, callback);
	}

	public static void getBcoinByOnline(
			RestCallback<GetBcoinByOnline> callback) {
		RequestParams p = new RequestParams();
		p.put("method", "activity.get_online_bcoin");
		GKHttpWrapper.get(p, GetBcoinByOnline.class, callback);
	}
	
	/**
	 * From here on the methods take a DefaultHttpRequestCallback rather than a RestCallback, so
	 * callers must supply the type each one declares.
	 */
	public static void getRechargeInfo(DefaultHttpRequestCallback<RechargeInfo> callback) {
		RequestParams p = new RequestParams();
		p.put("method", "recharge.get_recharge_info");
		GKHttpWrapper.get(p, RechargeInfo.class, callback);
	}
	
	public static void getIngotExhangeListInfo(DefaultHttpRequestCallback<IngotExchangeList> callback){
		RequestParams p = new RequestParams();
		p.put("method", "entity_reward.gold_exchange_reward_list");
		GKHttpWrapper.get(p, IngotExchangeList.class, callback);
	}
	
	public static void ingotExhange(String rewardId, DefaultHttpRequestCallback<IngotExchangeResult> callback){
		RequestParams p = new RequestParams();
		p.put("method", "entity_reward.gold_exchange_reward");
		// rewardId goes out unchanged under "reward_id".
		p.put("reward_id", rewardId);
		GKHttpWrapper.get(p, IngotExchangeResult.class, callback);
	}
	
	public static void getBcoinExhangeIngotList(DefaultHttpRequestCallback<BcoinExchangeIngotList> callback){
		RequestParams p = new RequestParams();
		p.put("method", "gold_exchange.show");
		GKHttpWrapper.get(p, BcoinExchangeIngotList.class, callback);
	}
	
	public static void getIngotExhangeHistoryList(DefaultHttpRequestCallback<IngotExchangeHistroyList> callback){
		RequestParams p = new RequestParams();
		p.put("method", "entity_reward.gold_exchange_reward_history");
		// The count is fixed at "20" and no page or offset key is added, so this method gives
		// callers no way to ask for other entries.
		p.put("show_num", "20");
		GKHttpWrapper.get(p, IngotExchangeHistroyList.class, callback);
	}
	
	public static void bcoinExhangeIngot(String reachBcoin, DefaultHttpRequestCallback<GacRestObject> callback){
		RequestParams p = new RequestParams();
		p.put("method", "gold_exchange.exchange");
		p.put("reach_bcoin", reachBcoin);
		// The reply is read only as the base GacRestObject, so callers see just what that type
		// declares.
		GKHttpWrapper.get(p, GacRestObject.class, callback);
	}
	
}
