/*
 * Room settings built through a Builder: seat count, room id and the two room listener types. The
 * config keeps a reference to its Builder, not a copy, so each getter reads the Builder's current
 * field and later Builder calls change an already built config.
 */
package com.gallalia.gk.battle.model;

import com.gallalia.gk.battle.listener.RoomStatusUpdateListener;
import com.gallalia.gk.battle.listener.RoomUpdateListener;

public class RoomConfig {

	private Builder builder;

	private RoomConfig(Builder builder){
        this.builder = builder;
    }

	public int getRoomSeatNum(){
        return builder.seat_num;
    }

    public String getRoomId(){
        return builder.room_id;
    }

    public RoomStatusUpdateListener getRoomStatusUpdateListener(){
        return builder.roomStatusUpdateListener;
    }

    public RoomUpdateListener getRoomUpdateListener(){
        return builder.roomUpdateListener;
    }

	public static final class Builder {
		protected int seat_num;
        protected String room_id;
		protected RoomUpdateListener roomUpdateListener;
		protected RoomStatusUpdateListener roomStatusUpdateListener;

		/**
		 * Later setter calls on this Builder still show through the returned config.
		 */
		public RoomConfig build() {
            return new RoomConfig(this);
		}

        public Builder setRoomId(String room_id){
            this.room_id = room_id;
            return this;
        }

		/**
		 * Clamps the count to 0..15: for example -3 becomes 0, 20 becomes 15, and 7 stays 7.
		 */
		public Builder setRoomSeatNum(int seat_num) {
            if(seat_num <= 0)
                seat_num = 0;
			this.seat_num = seat_num >= 16 ? 15 : seat_num;
			return this;
		}

		public Builder setRoomUpdateListener(RoomUpdateListener roomUpdateListener) {
			this.roomUpdateListener = roomUpdateListener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener roomStatusUpdateListener) {
			this.roomStatusUpdateListener = roomStatusUpdateListener;
			return this;
		}
	}
}
