/*
 * Plist value holding a typed value, set directly or parsed from text.
 */
package plist.domain;

public interface IPListSimpleObject<E> {
	
	public E getValue();
	public void setValue(E val);
	public void setValue(java.lang.String val);
}
