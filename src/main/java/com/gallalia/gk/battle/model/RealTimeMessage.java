/*
 * Carries one real-time message: the sender's uid and the raw message bytes, passable through a
 * Parcel.
 */
package com.gallalia.gk.battle.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class RealTimeMessage implements Parcelable {
	private byte[] messageData;
	
	private String rk_uid;
	/**
	 * @return the message data
	 */
	public byte[] getMessageData() {
		// Returns the internal array itself, not a copy.
		return messageData;
	}
	/**
	 * @return the rk_uid
	 */
	public String getRkUid() {
		return rk_uid;
	}
	public RealTimeMessage(String rkuid, byte[] messageData) {
		this.rk_uid = rkuid;
		// The caller's array is copied, so later changes to it don't reach this message;
		// messageData must be non-null here.
		this.messageData = messageData.clone();
	}
	private RealTimeMessage(Parcel parcel) {
		// Reads uid then bytes, the order writeToParcel uses.
		this(parcel.readString(), parcel.createByteArray());
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(rk_uid);
		parcel.writeByteArray(messageData);
	}
	public static final Creator<RealTimeMessage> CREATOR = new Creator<RealTimeMessage>() {

		@Override
		public RealTimeMessage createFromParcel(Parcel source) {
			return new RealTimeMessage(source);
		}

		@Override
		public RealTimeMessage[] newArray(int size) {
			return new RealTimeMessage[size];
		}
	};
}
