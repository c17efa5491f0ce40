/*
 * Plist integer node; the text setter trims then parses, so " 42 " stores 42.
 */
package plist.domain;

public class Integer extends PListObject implements IPListSimpleObject<java.lang.Integer> {

	private static final long serialVersionUID = -5952071046933925529L;
	
	protected java.lang.Integer intgr;
	
	public Integer() {
		super();
		setType(PListObjectType.INTEGER);
	}
	
	public java.lang.Integer getValue() {
		return intgr;
	}
	/**
	 * Throws NumberFormatException on non-numeric text and NullPointerException on null.
	 */
	public void setValue(java.lang.String val) {
		intgr = new java.lang.Integer(java.lang.Integer.parseInt(val.trim()));
	}
	public void setValue(java.lang.Integer val) {
		intgr = val;
	}
	

}
