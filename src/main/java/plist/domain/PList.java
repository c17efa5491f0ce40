package plist.domain;

/**
 * A parsed plist document and its one root element.
 */
public class PList {

	private PListObject rootElement;

	public PListObject getRootElement() {
		return rootElement;
	}

	public void setRootElement(PListObject rootElement) {
		this.rootElement = rootElement;
	}
}
