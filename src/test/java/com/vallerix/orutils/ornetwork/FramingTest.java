package com.vallerix.orutils.ornetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vallerix.orutils.OrArrayUtils;

import java.util.Vector;

import org.junit.Test;

public class FramingTest {

	private static byte[] frame(int id, String payload) {
		byte[] data = payload.getBytes();
		byte[] msg = new OrMessageWrapper(OrMessageWrapper.MessageType.Request, (byte) 11, id, data, data.length).toByteArray();
		return OrPrefixLengthEncapsulation.encapsulate(msg, 0, msg.length);
	}

	@Test
	public void framesAndUnframesAMessage() throws Exception {
		byte[] frame = frame(123, "U");
		assertEquals("7F 36 3C A2 07 00 00 00 01 0B 7B 00 00 00 55",
				OrArrayUtils.byteArrayToHexString(frame, 0, frame.length, true));

		byte[] msg = OrPrefixLengthEncapsulation.decapsulate(frame, 0, frame.length);
		OrMessageWrapper wrapper = OrMessageWrapper.fromByteArray(msg, 0, msg.length);
		assertEquals(OrMessageWrapper.MessageType.Request, wrapper.messageType);
		assertEquals(11, wrapper.priority);
		assertEquals(123, wrapper.id);
		assertEquals("U", new String(wrapper.data, 0, wrapper.len));
	}

	@Test
	public void splitsABufferOfOneAndAHalfMessagesAndKeepsTheRest() {
		byte[] first = frame(1, "{\"cmd\":\"GETA\"}"), second = frame(2, "{\"cmd\":\"FIND\"}");
		byte[] buffer = new byte[100];
		System.arraycopy(first, 0, buffer, 0, first.length);
		int half = second.length / 2;
		System.arraycopy(second, 0, buffer, first.length, half);

		Vector<byte[]> messages = new Vector<byte[]>();
		int remaining = OrPrefixLengthEncapsulation.packetsToMessages(messages, buffer, first.length + half);
		assertEquals(1, messages.size());
		assertEquals(half, remaining);

		System.arraycopy(second, half, buffer, remaining, second.length - half);
		remaining = OrPrefixLengthEncapsulation.packetsToMessages(messages, buffer, second.length);
		assertEquals(0, remaining);
		assertEquals(2, messages.size());
		assertEquals(2, OrMessageWrapper.fromByteArray(messages.get(1), 0, messages.get(1).length).id);
	}

	@Test
	public void encapsulatesOnlyThePartAsked() throws Exception {
		byte[] data = {1, 2, 3, 4, 5};
		byte[] frame = OrPrefixLengthEncapsulation.encapsulate(data, 1, 3);
		assertArrayEquals(new byte[] {2, 3, 4}, OrPrefixLengthEncapsulation.decapsulate(frame, 0, frame.length));
		assertNull(OrPrefixLengthEncapsulation.encapsulate(data, 3, 3));
	}

	@Test(expected = Exception.class)
	public void refusesAFrameWithoutThePrefix() throws Exception {
		byte[] frame = frame(1, "x");
		frame[0] = 0;
		OrPrefixLengthEncapsulation.decapsulate(frame, 0, frame.length);
	}

	@Test
	public void skipsGarbageAndImpossibleLengths() {
		byte[] good = frame(5, "ok");
		byte[] buffer = new byte[64];
		byte[] bogus = {0x7F, 0x36, 0x3C, (byte) 0xA2, (byte) 0xFF, (byte) 0xFF, 0, 0};
		System.arraycopy(bogus, 0, buffer, 0, bogus.length);
		System.arraycopy(good, 0, buffer, bogus.length, good.length);
		Vector<byte[]> messages = new Vector<byte[]>();
		assertEquals(0, OrPrefixLengthEncapsulation.packetsToMessages(messages, buffer, bogus.length + good.length));
		assertEquals(1, messages.size());
	}
}
