/*
 * Holds a player's nickname, avatar and rk_uid together with a seat id, and carries them across a
 * Parcel. writeToParcel writes the superclass fields first and then seat_id, and CREATOR reads
 * them back in that same order, so a new field must be added to both in step.
 */
package com.gallalia.gk.battle.model;

import android.net.Uri;
import android.os.Parcel;

/**
 * A player seated in a battle room. Parcel fields are Player's (nickname, avatar, rk_uid), then
 * seat_id.
 */
public class Participant extends Player {

	protected String seat_id;			/*座位号*/

	public Participant() {
	}

	/**
	 * Copies the player's fields and takes the given seat.
	 */
	public Participant(Player player, String seat_id) {
		this.nickname = player.getNickname();
		this.avatar = player.getAvatar();
		this.rk_uid = player.getRkUid();
		this.seat_id = seat_id;
	}

	public String getSeat_id() {
		return seat_id;
	}

	public void setSeat_id(String seat_id) {
		this.seat_id = seat_id;
	}

	public static final Creator<Participant> CREATOR = new Creator<Participant>() {

		@Override
		public Participant createFromParcel(Parcel source) {
			Participant participant = new Participant();
			participant.nickname = source.readString();
			String avatar_str = source.readString();
			// A null avatar string leaves avatar null instead of going through Uri.parse.
			if (avatar_str != null)
				participant.avatar = Uri.parse(avatar_str);
			participant.rk_uid = source.readString();
			participant.seat_id = source.readString();
			return participant;
		}

		@Override
		public Participant[] newArray(int size) {
			return new Participant[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(seat_id);
	}

	@Override
	public Participant clone() {
		return (Participant) super.clone();
	}
}
