package com.nortator.patriarch.im.adbounew;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线状态事件的 config，格式 {"net_state":网络类型,"online_state":在线状态}
 */
public class OnlineStateEventConfig {

	public static String buildConfig(int netState, int onlineState) {
		return "{\"net_state\":" + netState + ",\"online_state\":" + onlineState + "}";
	}

	/**
	 * Returns null when the config is missing or not in the format above.
	 */
	public static OnlineState parseConfig(String config, int clientType) {
		if (config == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(config);
			return new OnlineState(clientType, json.getInt("net_state"), json.getInt("online_state"));
		} catch (JSONException e) {
			return null;
		}
	}
}
