/*
 * Defines the integer type codes and the message holder passed as one notification. Codes fall
 * into groups: account data at 1 and 100–113, app-level events at 3–6 and 2001–5001, and game
 * visibility, room and socket events at 1000–1009. No two constants share a value, so a code maps
 * to exactly one kind of notification.
 */
package com.gallalia.gk;

public class NotificationItem
{
	/**
	 * Account-level codes: 1 marks an expired token, and 100–113 each name one user or
	 * current-game field whose new value is carried in the message.
	 */
	public static final int TYPE_TOKEN_EXPIRED = 1;

	public static final int TYPE_NICKNAME = 100;

	public static final int TYPE_AVATAR = 101;

	public static final int TYPE_BCOIN = 102;

	public static final int TYPE_USER_LEVEL_TITLE = 103;

	public static final int TYPE_USER_EXP = 104;

	public static final int TYPE_USER_CEIL_LEVEL_EXP = 105;

	public static final int TYPE_CURR_GAME_LEVLE_TITLE = 106;

	public static final int TYPE_CURR_GAME_EXP = 107;

	public static final int TYPE_CURR_GAME_CEIL_LEVLE_EXP = 108;

	public static final int TYPE_CURR_GAME_MASTER_SCORE = 109;

	public static final int TYPE_FEEDBACK = 110;

	public static final int TYPE_GAME_IQ = 111;

	public static final int TYPE_INGOT = 112;

	public static final int TYPE_SPEAKER_NUM = 113;

	/*
	 * 应用层通知
	 */
	public static final int TYPE_REFRESH_SCORE = 3;

	/**
	 * App-level event codes sit apart from the account range, so a receiver can branch on the code
	 * alone.
	 */
	public static final int TYPE_REPLACE_SCORE = 4;

	public static final int TYPE_LOGIN_FINISH = 5;

	public static final int TYPE_INSTALLAPP_FINISH = 6;

	public static final int TYPE_GOTO_STORE_TAB = 3001;

	public static final int TYPE_THRED_PART_ACCOUT_LOGIN = 2001;

	public static final int TYPE_CHANGE_TAB = 4001;

	public static final int TYPE_APPLICAITON_UPGREAD = 5001;

	/*
	 * 游戏内 Activity
	 * 
	 */
	// 进去游戏依然可以被resume
	public static final int TYPE_GAME_APP_VISIBILITY_CHANGED = 1000;

	// 进去游戏后就不可见了
	public static final int TYPE_GAME_ACTIVITY_VISIBILITY_CHANGED = 1001;


	/*
	 * 消息
	 */

	public static final int TYPE_ROOM_ONLEFTROOM = 1002;
	/**
	 * Room and socket event codes continue the 1000-series directly after the two visibility
	 * codes.
	 */
	public static final int TYPE_ROOM_ONROOMFULL = 1003;
	public static final int TYPE_ROOM_ONROOMCREATE = 1004;
	public static final int TYPE_ROOM_ONROOMCREATEFAILED = 1005;
	public static final int TYPE_ROOM_ONPEERJOINED = 1006;
	public static final int TYPE_ROOM_ONPEERLEFT = 1007;
	public static final int TYPE_SOCKET_DISCONNECT = 1008;
	public static final int TYPE_APP_VISIBILITY_CHANGED = 1009;
	

	/**
	 * Holds one of the TYPE_ constants; a bare constructor leaves it at 0, which matches none of
	 * them.
	 */
	private int type;// notification type
	/**
	 * Payload with no fixed type, so the receiver must know which class to cast to for each type
	 * code.
	 */
	private Object message;// to store message data

	public NotificationItem()
	{
		super();
	}

	/**
	 * Sets both fields at once, which is the usual way to build a ready-to-send notification.
	 */
	public NotificationItem(int type, Object message)
	{
		super();
		this.type = type;
		this.message = message;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public Object getMessage()
	{
		return message;
	}

	public void setMessage(Object message)
	{
		this.message = message;
	}

}
