package plist.domain;

/**
 * A plist &lt;true/&gt;.
 */
public class True extends PListObject {

	private static final long serialVersionUID = 1L;

	public True() {
		super();
		setType(PListObjectType.TRUE);
	}

	public java.lang.Boolean getValue() {
		return java.lang.Boolean.TRUE;
	}
}
