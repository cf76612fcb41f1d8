package com.vallerix.logger;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import com.norrizo.OrLogCat;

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

		ShadowLog.LogItem error = null, exception = null; // threads of other tests may still log
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(OrLogCat.TAG)) {
			if (item.msg.endsWith("ERROR - disk full")) error = item;
			if (item.throwable != null && "boom".equals(item.throwable.getMessage())) exception = item;
		}
		assertEquals(Log.ERROR, error.type);
		assertEquals(Log.ERROR, exception.type);
	}
}
