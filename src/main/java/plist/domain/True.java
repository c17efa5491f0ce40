package plist.domain;

/**
 * A plist &lt;true/&gt;. It extends False, the boolean type that callers read through getValue().
 */
public class True extends False {

	private static final long serialVersionUID = 1L;

	public True() {
		super();
		setType(PListObjectType.TRUE);
	}

	public java.lang.Boolean getValue() {
		return java.lang.Boolean.TRUE;
	}
}
