/*
 * Parses OBEX-style compact timestamps. A string ending in Z goes to a UTC-zoned pattern after its
 * Z is replaced with "UTC", and any other string goes to a local-time pattern. Null or blank input
 * gives null. A ParseException is rethrown unchecked through sneakyThrow, so parse need not
 * declare it.
 */
package com.pelvorix.bluetooth.parser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class OBEXDateFormatter extends SimpleDateFormat {

	private static final long serialVersionUID = 3078108458939975850L;

	private DateFormat isoFormatter;

	private DateFormat utcFormatter;

	public OBEXDateFormatter() {
		isoFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		utcFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");
		utcFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public Date parse(String s) {
		try {
			if (s != null && !"".equals(s.trim())) {
				DateFormat formatter = null;
				if (s.endsWith("Z")) {
					formatter = utcFormatter;
					// replaceAll changes every Z. The trailing "UTC" is then read by the pattern's
					// Z letter, which also accepts general time-zone names when parsing.
					s = s.replaceAll("Z", "UTC");
				} else {
					formatter = isoFormatter;
				}
				return (Date) formatter.parseObject(s);
			}
			return null;
		} catch (ParseException e) {
			// sneakyThrow never returns, and the throw keyword only means no return statement is
			// needed after it.
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and has no effect at run time, so the checked exception
		// propagates without being wrapped.
		throw (T) thrown;
	}
}
