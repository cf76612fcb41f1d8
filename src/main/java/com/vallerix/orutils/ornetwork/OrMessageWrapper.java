/*
 * Turns a message into bytes and back using a 6-byte header: 1 type byte, 1 priority byte and a
 * 4-byte id, followed by the data. toByteArray and fromByteArray use the same position constants,
 * so changing one layout requires changing both. main round-trips a one-byte sample and logs the
 * result.
 */
package com.vallerix.orutils.ornetwork;

import com.vallerix.logger.OrConsoleLogger;
import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrArrayUtils;

import java.util.Arrays;

public class OrMessageWrapper 
{
	public static enum MessageType
	{
		//the values should start from 1 and incremented by 1 for each one
		Request(0x01),
		Response(0x02),
		Notification(0x03);
		
		byte value;
		
		/**
		 * Keeps only the low 8 bits, so each value must fit in one byte.
		 */
		private MessageType(int val)
		{
			this.value = (byte) (val & 0xFF);
		}

		public int getValue()
		{
			return this.value;
		}
		
		public byte getByteValue()
		{
			return this.value;
		}
		
		/**
		 * Maps a wire byte to a constant by declaration order: 1 gives values()[0], which is
		 * Request, and 3 gives Notification. Reordering the constants changes the mapping. Zero,
		 * negative and too-large bytes give null.
		 */
		public static MessageType fromValue(byte value)
		{
			MessageType[] typeList = MessageType.values();
			
			if(value < 1 || value > typeList.length)
			{
				return null;
			}
			
			return typeList[value - 1];
		}
	}
	
	static final int OVERHEAD = 6;
	static final int TYPE_POS = 0; //@TYPE_POS of 1 byte, the message type
	static final int PRIORITY_POS = 1; //@PRIOIRTY_POS of 1 byte, the message priority
	static final int ID_POS = 2; //@ID_POS of 4 bytes, the message id
	static final int DATA_POS = 6; //till the end of message, the message data
	
	public MessageType messageType;
	public byte priority;
	public int id;
	public byte[] data;
	public int len;
	
	/**
	 * With no data or a len of zero or less, the message holds len 0 and null data. Otherwise len
	 * is capped at data.length and the caller's array is kept as is.
	 */
	public OrMessageWrapper(MessageType messageType, byte priority, int id, byte[] data, int len)
	{
		this.messageType = messageType;
		this.priority = priority;
		this.id = id;
		
		if(len <= 0 || data == null)
		{
			this.len = 0;
			this.data = null;
		}
		else
		{
		
			if(len > data.length)
			{
				len = data.length;
			}
			
			this.len = len;
			
			this.data = data;
		}
	}
	
	public byte[] toByteArray()
	{
		// For the sample in main, a 1-byte payload gives a 7-byte array, with 0x01 for Request at
		// position 0 and 0x0B for priority 11 at position 1.
		byte[] arr = new byte[OVERHEAD + this.len];
		
		arr[TYPE_POS] = this.messageType.getByteValue();
		arr[PRIORITY_POS] = this.priority;
		
		byte[] idBytes = OrArrayUtils.intToByteArray(this.id);
		
		System.arraycopy(idBytes, 0, arr, ID_POS, idBytes.length);
		if(this.data != null)
		{
			System.arraycopy(this.data, 0, arr, DATA_POS, this.len);
		}
		
		return arr;
	}
	
	public static OrMessageWrapper fromByteArray(byte[] data, int offset, int len)
	{
		// Rejects a null array, a negative offset, or a range that runs past the end of the array.
		if(data == null || offset < 0 || offset + len > data.length)
		{
			return null;
		}
		
		MessageType messageType = MessageType.fromValue(data[offset + TYPE_POS]);
		
		if(messageType == null)
		{
			// An unknown type byte rejects the whole message.
			return null;
		}
		
		byte priority = data[offset + PRIORITY_POS];
		int id = OrArrayUtils.byteArrayToInt(data, offset + ID_POS);
		// Everything after the header up to offset + len is copied out as the data; an empty tail
		// becomes null data with len 0 in the constructor.
		byte[] messageData = Arrays.copyOfRange(data, offset + DATA_POS, offset + len);
		
		return new OrMessageWrapper(messageType, priority, id, messageData, messageData.length);
	}
	
	public static void main(String[] args) {

		OrLogger.SetLogger(new OrConsoleLogger());
		byte[] data = {0x55};
		
		OrMessageWrapper message = new OrMessageWrapper(MessageType.Request, (byte)11, 123, data, data.length);	
		byte[] arr = message.toByteArray();
		
		OrLogger.debug(OrArrayUtils.byteArrayToHexString(arr, 0, arr.length, true));
		
		OrMessageWrapper decapsulatedMessage = fromByteArray(arr, 0, arr.length);
		
		OrLogger.debug("Message Type: " + decapsulatedMessage.messageType + ", priotiry: " + decapsulatedMessage.priority + ", id: "+ decapsulatedMessage.id + ", len: "+ decapsulatedMessage.len);
		OrLogger.debug(OrArrayUtils.byteArrayToHexString(decapsulatedMessage.data, 0, decapsulatedMessage.len, true));
		
	}

}
