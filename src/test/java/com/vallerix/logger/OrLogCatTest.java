package com.vallerix.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.norrizo.OrLogCat;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrLogCatTest {

	@After
	public void reset() {
		OrLogger.SetLogger(null);
	}

	@Test
	public void logsToLogcatAtTheMatchingPriority() {
		OrLogger.SetLogger(new OrLogCat());
		OrLogger.error("disk full");
		OrLogger.exception(new IllegalStateException("boom"));

		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(OrLogCat.TAG);
		assertEquals(3, items.size());
		assertEquals(Log.ERROR, items.get(0).type);
		assertTrue(items.get(0).msg.endsWith("ERROR - disk full"));
		assertEquals("boom", items.get(2).throwable.getMessage());
	}
}
