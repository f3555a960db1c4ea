/*
 * Holds a battle player's nickname, avatar and uid, and can be passed through a Parcel or copied
 * with clone. The Parcel form stores the avatar as its string, and the reader rebuilds the Uri
 * only when that string is non-null.
 */
package com.gallalia.gk.battle.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloneable is needed so that super.clone in clone succeeds.
 */
public class Player implements Parcelable, Cloneable{

	protected String nickname;			/*对战玩家昵称*/
	protected Uri avatar;				/*对战玩家的头像url*/
	protected String rk_uid;			/*对战玩家的uid*/
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Uri getAvatar() {
		return avatar;
	}

	public void setAvatar(Uri avatar) {
		this.avatar = avatar;
	}
	
	public String getRkUid() {
		return rk_uid;
	}

	public void setRkUid(String rk_uid) {
		this.rk_uid = rk_uid;
	}

	public static final Creator<Player> CREATOR = new Creator<Player>() {

		@Override
		public Player createFromParcel(Parcel source) {
			// Fields are read in the order writeToParcel writes them: nickname, avatar string,
			// uid.
			Player mPlayer = new Player();
			mPlayer.nickname = source.readString();
			String avatar_str = source.readString();
            if(avatar_str != null)
                mPlayer.avatar = Uri.parse(avatar_str);
			mPlayer.rk_uid = source.readString();
			return mPlayer;
		}
		
		@Override
		public Player[] newArray(int size) {
			return new Player[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickname);
		// A null avatar is written as a null string, so it reads back as null.
		dest.writeString(avatar == null ? null : avatar.toString());
		dest.writeString(rk_uid);
	}

	@Override
	public Player clone() {
		Player player = null;
		try {
			player = (Player) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return player;
	}

}
