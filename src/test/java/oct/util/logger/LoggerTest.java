/*
 * Checks Logger, FileHandler, LogFormatter and Filter. A logger passes a message key and its
 * arguments to each handler, and filters on the logger or the handler decide whether the message
 * is written. The formatter writes a time stamp, the key and the bundle text with the arguments
 * filled in. Filter compares the value given by addFilterArg with its fixed value through a
 * comparator and an operator: with fixed value 3 and GT, 5 passes and 2 fails.
 */
package oct.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;

import oct.util.general.IntComparator;

public class LoggerTest
{
	@Test
	public void aMessageReachesTheFileStampedWhenLoggedAndAFailingFilterKeepsItOut() throws Exception
	{
		TimeZone saved = TimeZone.getDefault();
		try {
			// a zone where it is now afternoon, so a 12-hour clock would show
			int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// Shifting the zone by 15 minus the UTC hour puts local time at 15:00, so a 12-hour
			// stamp would fail the HH pattern; for example, UTC hour 9 gives GMT+6.
			int offset = 15 - hour;
			TimeZone.setDefault(TimeZone.getTimeZone(offset >= 0 ? "GMT+" + offset : "GMT" + offset));
			File file = File.createTempFile("pmp", ".log");
			file.deleteOnExit();
			FileHandler handler = new FileHandler(file.getPath());
			handler.setFormatter(new LogFormatter());
			handler.addFilter(new Filter(Integer.valueOf(3), Filter.GT, new IntComparator()));
			handler.addFilterArg(Integer.valueOf(5));
			Logger log = new Logger();
			log.addHandler(handler);
			Vector args = new Vector(List.of("hello", "world"));
			Thread.sleep(1100);
			// before is cut down to a whole second because the stamp carries only seconds.
			long before = System.currentTimeMillis() / 1000 * 1000;
			assertTrue(log.message("PMP-test", args));
			long after = System.currentTimeMillis();

			List<String> lines = Files.readAllLines(file.toPath());
			assertEquals(1, lines.size());
			// The line splits at its first space into the stamp and the rest of the message.
			String[] parts = lines.get(0).split(" ", 2);
			assertEquals("PMP-test Test message with hello and world", parts[1]);
			Date stamp = new SimpleDateFormat("yyyy/MM/dd@HH:mm:ss").parse(parts[0]);
			assertTrue(parts[0], stamp.getTime() >= before && stamp.getTime() <= after);

			Logger filtered = new Logger();
			filtered.addHandler(handler);
			// This logger's own filter gets argument 2, and 2 > 3 fails, so message returns false
			// and the file keeps one line.
			filtered.addFilter(new Filter(Integer.valueOf(3), Filter.GT, new IntComparator()));
			filtered.addFilterArg(Integer.valueOf(2));
			assertFalse(filtered.message("PMP-test", args));
			assertEquals(1, Files.readAllLines(file.toPath()).size());
			// Setting rbFile takes the message text from another bundle, whose PMP-punct pattern
			// must print its commas, period and percent sign as they stand.
			log.rbFile = "loggertest";
			assertTrue(log.message("PMP-punct", args));
			assertEquals("PMP-punct Sent hello, then world. 100 %", Files.readAllLines(file.toPath()).get(1).split(" ", 2)[1]);
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void filtersGoByTheSignOfTheComparison()
	{
		// Each filter compares its argument with m ignoring case: z is above m, a is below m, and
		// M equals m, so LT fails and EQ holds.
		assertTrue(new Filter("m", Filter.GT, String.CASE_INSENSITIVE_ORDER).isLoggable("z"));
		assertFalse(new Filter("m", Filter.GT, String.CASE_INSENSITIVE_ORDER).isLoggable("a"));
		assertTrue(new Filter("m", Filter.LTE, String.CASE_INSENSITIVE_ORDER).isLoggable("a"));
		assertTrue(new Filter("m", Filter.NE, String.CASE_INSENSITIVE_ORDER).isLoggable("z"));
		assertTrue(new Filter("m", Filter.EQ, String.CASE_INSENSITIVE_ORDER).isLoggable("M"));
		assertFalse(new Filter("m", Filter.LT, String.CASE_INSENSITIVE_ORDER).isLoggable("M"));
	}
}
