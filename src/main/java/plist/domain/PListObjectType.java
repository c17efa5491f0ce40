package plist.domain;

/**
 * The kinds of element a plist document holds.
 */
public enum PListObjectType {
	STRING, INTEGER, DATE, DICT, ARRAY, TRUE, FALSE
}
