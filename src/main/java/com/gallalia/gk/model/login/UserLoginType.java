/*
 * Named int codes 0 to 3 for four login kinds, declared as interface constants.
 */
package com.gallalia.gk.model.login;

public interface UserLoginType {
	public static final int Anonymous = 0;
	public static final int Rekoo = 1;
	public static final int QQ = 2;
	public static final int WEIBO = 3;
}
