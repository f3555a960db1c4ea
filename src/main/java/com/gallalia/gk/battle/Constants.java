/*
 * Holds one shared string constant naming the app identifier key.
 */
package com.gallalia.gk.battle;

/**
 * 常量集合
 */
public class Constants {
	
	public static final String KEY_APPID = "TYP_APPID";
}
