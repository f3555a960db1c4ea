/*
 * Builds and parses the binary frame of real-time battle messages. generateByteBuffer writes a
 * 19-byte header through ByteUtils, then the payload, and returns the buffer flipped for reading.
 * createFromByteBuffer reads the same fields back from fixed absolute offsets into a new instance
 * through its setters. The header is length (4 bytes), appID (2), version (1), type (1), room (2),
 * destination (2), sender (2) and 5 signature bytes that parsing skips.
 */
package com.gallalia.gk.battle.model;

import com.gallalia.gk.battle.tools.ByteUtils;
import com.gallalia.gk.battle.tools.XLog;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;

public class ProtocolObject {

	/**
	 * Values for msg_type; toString shows 0 as system and any other value as user.
	 */
	public static final int MSG_SYS = 0;
	public static final int MSG_USER = 1;
	private int msg_length;
	private String appID;
	private byte[] data;
	private String destination;
	private String sender;
	private String roomID;
	private int msg_type;

	private static final String TAG = "typ";
	
	/**
	 * Written into every outgoing frame; parsing reads this byte but discards it.
	 */
	private static int PROTOCOL_VERSION = 3;
	
	private ProtocolObject() {
		
	}
	
	
	public static ByteBuffer generateByteBuffer(byte[] messageData,String roomId,List<String> destnation,int type,String sender,String appID,byte[] sigData){
		
	     // The 14 fixed header bytes plus sigData must total 19, so sigData is expected to be 5
	     // bytes; a longer array overflows this capacity.
	     ByteBuffer buffer  = ByteBuffer.allocate(messageData.length + 19);
	     
	     byte[] dest = new byte[2];
	     
	     // Destination ids are ORed into one mask, e.g. "1", "2" and "4" give 7; null writes 0xff
	     // 0xff instead.
	     if(destnation!=null){
	    	 int dest_int = 0;
	    	for(String id:destnation){
	    		dest_int |= Integer.parseInt(id);
	    	} 	     
	      dest = ByteUtils.shortToByte(dest_int);
	     }else{
	      dest[0] = (byte)0xff;
	      dest[1] = (byte)0xff;
	     }
	     
	     // The length field counts the whole frame, e.g. a 10-byte payload gives 29.
	     byte[] length = ByteUtils.int2ByteArray(messageData.length + 19); 
	     
	     byte[] appid = ByteUtils.shortToByte(Integer.parseInt(appID));
	     
	     // Without a sender the frame carries 1 as the sender id.
	     int from = 1;
	     if(sender!=null){
	       from = Integer.parseInt(sender);
	     }
	     
		     ((Buffer) buffer).clear();	  
		     // The field order here must match the offsets read in createFromByteBuffer.
		     buffer.put(length).put(appid).put((byte)PROTOCOL_VERSION).put((byte)type).put(ByteUtils.shortToByte(Integer.parseInt(roomId))).put(dest).put(ByteUtils.shortToByte(from)).put(sigData)
		     .put(messageData);
		     ((Buffer) buffer).flip();
		 

		return buffer;
	}
	
	
	/**
	 * Reads by absolute offsets, so the buffer's starting position does not matter and the
	 * position is left after the payload. A length field under 19, or a frame shorter than its
	 * length field, throws BufferUnderflowException.
	 */
	public static ProtocolObject createFromByteBuffer(ByteBuffer msg) {
		
		ProtocolObject protocolObject = new ProtocolObject();
		
		XLog.i(TAG, "=============================================开始消息解析!");
		//读取消息长度
		byte[] length = readByteFromBuffer(msg, 4,0);
		protocolObject.setMsg_length(ByteUtils.byteArray2int(length));
		//读取appid
		byte[] appID = readByteFromBuffer(msg, 2,4);
		protocolObject.setAppID(""+ByteUtils.byteToShort(appID));
		//读取版本号
		readByteFromBuffer(msg, 1,6);
		//读取消息类型
		byte[] type = readByteFromBuffer(msg, 1,7);
		// The signed type byte is widened as is, so values above 127 become negative.
		protocolObject.setMsg_type((int) type[0]);
		//读取房间号
		byte[] roomid_inbyte = readByteFromBuffer(msg, 2,8);
		
		protocolObject.setRoomID(""+ByteUtils.byteToShort(roomid_inbyte));
		
		//消息接收者
		byte[] dest = readByteFromBuffer(msg, 2,10);
		protocolObject.setDestination(""+ByteUtils.byteToShort(dest));
		//消息发送者
		byte[] sender = readByteFromBuffer(msg, 2, 12);
		protocolObject.setSender(""+ByteUtils.byteToShort(sender));
		
		//跳过sig
		
		//读取详细消息数据
		byte[] data = readByteFromBuffer(msg, protocolObject.getMsg_length()-19, 19);
		// The payload starts at offset 19, past the signature bytes at 14 to 18, and runs for
		// msg_length minus 19 bytes.
		protocolObject.setData(data);
		XLog.i(TAG, "=============================================消息解析完毕!");
		XLog.i(TAG, protocolObject.toString());
		return protocolObject;
	}
	private static byte[] readByteFromBuffer(ByteBuffer msg,int byteSize,int startPostion)  
	{  
	    // Rejects a negative size or offset and any range past the limit; e.g. with limit 25, 6
	    // bytes at offset 19 pass but 7 throw.
	    if (byteSize < 0 || startPostion < 0 || startPostion > ((Buffer) msg).limit() - byteSize) {
	        throw new BufferUnderflowException();
	    }
	    byte[] readByte = new byte[byteSize];
	    ((Buffer) msg).position(startPostion);
	    msg.get(readByte);
	    return readByte;  
	}  
	@Override
	public String toString() {
		return "消息长度:"+msg_length+"\r\n"+
				"appID:"+appID+"\r\n"+
			    "version:"+PROTOCOL_VERSION+"\r\n"+
				"消息类型:"+(msg_type==0?"系统":"用户")+"\r\n"+
				"roomID:"+roomID+"\r\n"+
				"发送人:"+sender+"\r\n"+
				"消息:"+new String(data);
	}
	
	
	
	public int getMsg_length() {
		return msg_length;
	}
	public void setMsg_length(int msg_length) {
		this.msg_length = msg_length;
	}
	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public int getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}
	public String getRoomID() {
		return roomID;
	}
	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
}
