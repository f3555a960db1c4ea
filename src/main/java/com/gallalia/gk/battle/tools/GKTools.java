package com.gallalia.gk.battle.tools;

import android.content.Context;

import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;

public class GKTools {

	/**
	 * Escapes control characters, which JSON does not allow raw inside strings, so a message
	 * built by concatenation stays valid JSON. Other characters are kept.
	 */
	public static String stringEscape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The app id from this app's manifest meta-data TYP_APPID.
	 */
	public static String getAppid(Context context) {
		return AppUtils.getAppid(context);
	}

	/**
	 * The battle version the current game declares (meta-data TYP_BATTLE_VERSION, stored when
	 * the game opened the platform), "-1" if none was stored.
	 */
	public static String getGameBattleVersion(Context context) {
		return String.valueOf(DataCenter.getDataCenter().getGameBattleVersion());
	}
}
