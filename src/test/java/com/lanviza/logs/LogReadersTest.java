package com.lanviza.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanviza.core.SdkCore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogReadersTest {

	@Test
	public void logLinesOfThisProcessBecomeEvents() {
		SdkCore core = new SdkCore(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", "");
		LogReader.Entry line = new LogcatReader(core).parseLine("05-06 07:08:09.123 W/NorriZo( 4321): Connected Internal", "4321");
		assertNull(new LogcatReader(core).parseLine("05-06 07:08:09.123 W/NorriZo( 99): Connected Internal", "4321"));

		// a log device entry: payload length, padding, pid, tid, seconds, nanoseconds; then priority, tag and message
		ByteBuffer entry = ByteBuffer.allocate(33).order(ByteOrder.LITTLE_ENDIAN);
		entry.putShort((short) 13).putShort((short) 0).putInt(4321).putInt(1).putInt(1000).putInt(5000000);
		entry.put((byte) 6).put("Cu\0Lost CU\0".getBytes());
		LogReader.Entry record = new LogfileReader(core).parseEntry(entry.array(), 33, 4321);
		assertEquals("E Cu Lost CU 1000005", record.level + " " + record.tag + " " + record.message + " " + record.timestamp);

		core.onEntry(line.timestamp, line.level, line.tag, line.message);
		core.onEntry(record.timestamp, record.level, record.tag, record.message);
		core.onEntry(0, "D", "dalvikvm", "GC freed");
		String events = core.getEventQueue().getPendingEvents().toString();
		assertEquals(2, core.getEventQueue().getPendingEvents().size());
		assertTrue(events.contains("tag=NorriZo") && events.contains("message=Connected Internal") && events.contains("level=W"));
	}
}
