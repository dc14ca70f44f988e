/*
 * An exception carrying a message plus a details string, which toString appends only when the
 * details are non-empty and differ from the message.
 */
package com.ixsavio.lib.util;

public class GeneralException extends Exception {

	private final String details;

	public GeneralException(String msg) {
		// Details default to the message, so toString adds nothing extra.
		this(msg, msg);
	}

	public GeneralException(String msg, String details) {
		super(msg);
		this.details = details;
	}

	/**
	 * A more specific message description.
	 */
	public String getDetails() {
		return details;
	}

	/**
	 * Falls back to e.toString() when the cause's message is null or only whitespace; the cause
	 * itself is not chained.
	 */
	public GeneralException(Exception e) {
		this((e.getMessage() == null || (e.getMessage() != null
				&& e.getMessage().trim().length() == 0)) ? e.toString() : e.getMessage());
	}

	@Override
	public String toString() {
		if (details != null && !details.equals(getMessage()) && details.length() > 0) {
			return super.toString() + "\nDetails: " + details;
		}
		return super.toString();
	}
}
