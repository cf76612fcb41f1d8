/*
 * Frames payloads for a byte stream as a fixed 4-byte prefix, a 4-byte length and the payload,
 * giving 8 bytes of overhead. encapsulate builds one frame and decapsulate checks and strips one.
 * packetsToMessages splits a receive buffer into whole payloads and moves the unread tail to the
 * front of the buffer. The caller appends new bytes after that tail and calls again with the new
 * total length.
 */
package com.vallerix.orutils.ornetwork;

import com.vallerix.logger.OrConsoleLogger;
import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrArrayUtils;

import java.util.Vector;

public class OrPrefixLengthEncapsulation {
	
	public static final byte ENCAPSULATION_PREFIX[] = {0x7F, 0x36, 0x3C, (byte) 0xA2};
	public static final int PREFIX_LENGTH = ENCAPSULATION_PREFIX.length;
	public static final int ENCAPSULATION_OVERHEAD = PREFIX_LENGTH  + 4;
	
	public static byte[] encapsulate(byte[] data, int offset, int len)
	{
		if(data == null || offset < 0 || len < 0 || offset + len > data.length)
		{
			return null;
		}
		
		// A 1-byte payload gives a 9-byte frame.
		byte[] arr = new byte[ENCAPSULATION_OVERHEAD + len];
		
		System.arraycopy(ENCAPSULATION_PREFIX, 0, arr, 0, PREFIX_LENGTH);
		
		byte[] lenBytes = OrArrayUtils.intToByteArray(len);
		
		System.arraycopy(lenBytes, 0, arr, PREFIX_LENGTH, lenBytes.length);
		System.arraycopy(data, offset, arr, ENCAPSULATION_OVERHEAD, len);
		
		return arr;
	}
	
	public static byte[] decapsulate(byte[] data, int offset, int len) throws Exception
	{
		if(data == null || offset < 0 || len < ENCAPSULATION_OVERHEAD || offset + len > data.length)
		{
			// Needs at least a full 8-byte header inside the array.
			throw new Exception("decapsulate: invalid params");
		}
		
		if(!OrArrayUtils.arrayCompare(data, offset, ENCAPSULATION_PREFIX, 0, PREFIX_LENGTH))
		{
			throw new Exception("decapsulate: Incorrect message prefix");
		}
		
		int dataLen = len - ENCAPSULATION_OVERHEAD;
		int indicatedLen = OrArrayUtils.byteArrayToInt(data, offset + PREFIX_LENGTH);
		
		// The frame may hold more bytes than its length field states, but not fewer.
		if(dataLen < indicatedLen)
		{
			throw new Exception("decapsulate: Data length to short");
		}
		
		// Returns every byte after the header, which is the actual payload length and not the
		// length field.
		byte[] newArr = new byte[dataLen];
		System.arraycopy(data, offset + ENCAPSULATION_OVERHEAD, newArr, 0, dataLen);
		
		return newArr;
	}
	
	public static int packetsToMessages(Vector<byte[]> messages, byte[] buffer, int len)
	{
		if(buffer == null || messages == null || len < 0)
		{
			// -1 marks bad arguments. A len under 8 returns len unchanged because no complete
			// header can be present yet.
			return -1;
		}
		else if(len < ENCAPSULATION_OVERHEAD)
		{
			return len;
		}
		
		// The last start position where a full header still fits: a len of 13 gives 5.
		int searchLimit = len - ENCAPSULATION_OVERHEAD;
		int offset = 0;
		
		while(offset <= searchLimit)
		{
			//search for data prefix
			while(offset <= searchLimit && !OrArrayUtils.arrayCompare(buffer, offset, ENCAPSULATION_PREFIX, 0, PREFIX_LENGTH))
			{
				offset++;
			}
			
			// No prefix was found. offset is now len - 7, so the last 7 bytes are kept, because
			// they may be the start of a header that is still arriving.
			if(offset > searchLimit)
			{
				break;
			}
			
			//extract data len
			int dataLen = OrArrayUtils.byteArrayToInt(buffer, offset + PREFIX_LENGTH);
						
			//sanity check 
			if(dataLen <= 0 || dataLen > buffer.length)
			{
				// An implausible length means this prefix is taken as part of payload data, so the
				// search resumes just after it.
				offset += PREFIX_LENGTH;
				continue;
			}
			
			int dataOffset = offset + ENCAPSULATION_OVERHEAD;
			
			int endOffset = dataOffset + dataLen;
			
			// The frame is incomplete; offset stays on its prefix so that the whole frame remains
			// in the buffer for the next call.
			if(endOffset > len)
			{
				//usually happen when the packet hasn't completely arrived
				break;
			}
			
			byte[] message = new byte[dataLen];
			System.arraycopy(buffer, dataOffset, message, 0, dataLen);
			
			messages.add(message);
			
			// Goes on with the byte that follows this frame.
			offset = endOffset;
		}
		
		int remainingBytes = len - offset;
		
		if(offset != 0)
		{
			// Moves the unconsumed tail to the front of the buffer; bytes skipped while searching
			// for a prefix are dropped.
			System.arraycopy(buffer, offset, buffer, 0, remainingBytes);
		}
		
		return remainingBytes;
	}
	
	public static void main(String[] args) {

		OrLogger.SetLogger(new OrConsoleLogger());
		byte[] data = {0x55};
		byte[] arr = encapsulate(data, 0, data.length);		
		
		OrLogger.debug(OrArrayUtils.byteArrayToHexString(arr, 0, arr.length, true));
		
		try {
			byte[] decapsulatedData = decapsulate(arr, 0, arr.length);
			
			OrLogger.debug(OrArrayUtils.byteArrayToHexString(decapsulatedData, 0, decapsulatedData.length, true));
		} catch (Exception e) {
			OrLogger.exception(e);
		}
		
		// Two 9-byte frames back to back simulate a stream that holds more than one message.
		byte[] streamMultiPacketData = new byte[2 * arr.length];
		
		System.arraycopy(arr, 0, streamMultiPacketData, 0, arr.length);
		System.arraycopy(arr, 0, streamMultiPacketData, arr.length, arr.length);
		
		Vector<byte[]> messages = new Vector<byte[]>();
		// Only 13 bytes have arrived: the first frame is taken out, and the 4 bytes of the second
		// frame's prefix move to the front, so 1 message and 4 remaining.
		int remaining = packetsToMessages(messages, streamMultiPacketData, 13);
		
		OrLogger.debug("messages: " + messages.size()+ ", remained: " + remaining);
		
		//append the rest of the stream after the remaining bytes
		System.arraycopy(streamMultiPacketData, 13, streamMultiPacketData, remaining, streamMultiPacketData.length - 13);
		// The remaining 5 bytes are copied after the 4 kept ones, giving 9 bytes; the second frame
		// is now complete, so 2 messages and 0 remaining.
		int payload = packetsToMessages(messages, streamMultiPacketData, remaining + streamMultiPacketData.length - 13);
		OrLogger.debug("messages: " + messages.size()+ ", remained: " + payload);
		
		String dataHex = "7F363CA2A10600000200020000007B226D6163223A2239342D44452D38302D41432D33302D3434222C226970223A223231322E3139392E31302E34222C22706F7274223A35373530302C22435556657273696F6E223A22312E322E304F283229222C226E616D65223A224F";
		byte[] dataFrag = OrArrayUtils.hexStringToByteArray(dataHex);
		packetsToMessages(messages, dataFrag, dataFrag.length);
	}

}
