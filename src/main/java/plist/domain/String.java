/*
 * Plist string node; setValue appends to the builder from str.newBuilder(), and getValue reads
 * str.getBuilder() back as text.
 */
package plist.domain;

import plist.util.Stringer;

public class String extends PListObject implements IPListSimpleObject<java.lang.String> {

	private static final long serialVersionUID = -8134261357175236382L;
	
	protected Stringer str;
	
	public String() {
		super();
		setType(PListObjectType.STRING);
		str = new Stringer();
	}
	
	public java.lang.String getValue() {
		return str.getBuilder().toString();
	}

	public void setValue(java.lang.String val) {
		str.newBuilder().append(val);
	}

}
