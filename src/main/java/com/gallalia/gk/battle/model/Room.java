/*
 * Describes a game room: its participants, seat count, creation time, creator id and room id. It
 * can be passed through a Parcel, where the write and read methods must keep the same field order,
 * and cloned into a copy with its own participant list. getParticipantBySeatID finds a participant
 * by seat id.
 */
package com.gallalia.gk.battle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Room for the game */
public class Room implements Parcelable, Cloneable{
    private ArrayList<Participant> participants;/*房间的参与者列表*/
    private int seat_num;/*房间的座位数量 （max seats） 支持15个座位*/
    private long creationTimestamp;  /*房间创建时间戳*/
    private String creatorId;/*创建者的id*/
    private String roomId; //房间id

    /**
     * The participant list stays null until set or read from a Parcel.
     */
    public Room(){

    }

	public ArrayList<Participant> getParticipants() {
		return participants;
	}
	public void setParticipants(ArrayList<Participant> participants) {
		this.participants = participants;
	}
	public int getSeat_num() {
		return seat_num;
	}
	public void setSeat_num(int seat_num) {
		this.seat_num = seat_num;
	}
	public long getCreationTimestamp() {
		return creationTimestamp;
	}
	public void setCreationTimestamp(long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
	public String getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Returns the first participant whose seat id equals seat_id, or null when none match or the
     * list is null.
     */
    public Participant getParticipantBySeatID(String seat_id){
        if(participants != null) {
            for (Participant participant : participants) {
                if (participant.getSeat_id().equals(seat_id))
                    return participant;
            }
        }
        return null;
    }

	public static final Creator<Room> CREATOR = new Creator<Room>() {

		@Override
		public Room createFromParcel(Parcel source) {
			Room mRoom = new Room();
			// The list is always allocated before reading, so a room built from a Parcel never has
			// a null participant list.
			mRoom.participants = new ArrayList<Participant>();
			// The class loader lets readList rebuild Participant objects.
			source.readList(mRoom.participants, Participant.class.getClassLoader());
			mRoom.seat_num = source.readInt();
			mRoom.creationTimestamp = source.readLong();
			mRoom.creatorId = source.readString();
            mRoom.roomId = source.readString();
			return mRoom;
		}
		
		@Override
		public Room[] newArray(int size) {
			return new Room[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here is participants, seat count, timestamp, creator id, room id, matching
		// createFromParcel.
		dest.writeList(participants);
		dest.writeInt(seat_num);
		dest.writeLong(creationTimestamp);
		dest.writeString(creatorId);
        dest.writeString(roomId);
	}

    @Override
    public Room clone() {
        Room room = null;
        try {
            room =  (Room) super.clone();
            // participants is dereferenced here, so clone a room only after its list has been set.
            room.participants = (ArrayList<Participant>) participants.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return room;
    }
}
