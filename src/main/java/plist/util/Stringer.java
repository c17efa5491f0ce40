package plist.util;

import java.io.Serializable;

/**
 * Holds the text of a plist String in a builder.
 */
public class Stringer implements Serializable {

	private static final long serialVersionUID = 1L;

	private StringBuilder builder = new StringBuilder();

	public StringBuilder getBuilder() {
		return builder;
	}

	/** Drops the old text and returns the empty builder that replaces it. */
	public StringBuilder newBuilder() {
		builder = new StringBuilder();
		return builder;
	}
}
