/*
 * A plist false value and the base of True, which overrides getValue.
 */
package plist.domain;

/**
 * A plist &lt;false/&gt;.
 */
public class False extends PListObject {

	private static final long serialVersionUID = 1L;

	public False() {
		super();
		setType(PListObjectType.FALSE);
	}

	public java.lang.Boolean getValue() {
		return java.lang.Boolean.FALSE;
	}
}
