/*
 * Holds the text, titles, image Uri and app references used to build one share request; its fields
 * are public and set directly.
 */
package com.gallalia.gk.app.award;

import android.net.Uri;
import android.os.Parcelable;

public class ShareContext {
	public String composeTitle; // 交流时的标题，对方看到
	public String composeTitleForGmail; // 交流时的标题, 对方看到
	public String composeMessage; // 交流时的内容, 对方看到
	public String wxMessage; //微信分享内容

	public Uri iamgeUri;
	public Parcelable[] appReferences;
	public String invitationTitle; // 列表标题
}
