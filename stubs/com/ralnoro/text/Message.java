// Stand-in for the host's message formatter, which no registry serves.
package com.ralnoro.text;

import java.text.MessageFormat;

public final class Message {
	private Message() {
	}

	/** Formats like MessageFormat. */
	public static String format(String pattern, Object... arguments) {
		return MessageFormat.format(pattern, arguments);
	}
}
