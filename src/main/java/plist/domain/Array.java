/*
 * An ordered list of plist values, appended as the parser reads them and read by index or
 * iterator.
 */
package plist.domain;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A plist &lt;array&gt;: its elements in document order.
 */
public class Array extends PListObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so an empty array element gives size 0.
	 */
	private ArrayList<PListObject> list = new ArrayList<PListObject>();

	public Array() {
		super();
		setType(PListObjectType.ARRAY);
	}

	public int size() {
		return list.size();
	}

	public PListObject get(int index) {
		return list.get(index);
	}

	public Iterator<PListObject> iterator() {
		return list.iterator();
	}

	public void add(PListObject object) {
		list.add(object);
	}
}
