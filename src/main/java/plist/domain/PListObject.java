package plist.domain;

import java.io.Serializable;

/**
 * Base class for every object of the domain 
 *
 */
public class PListObject implements Cloneable, Serializable {

	private static final long serialVersionUID = -5258056855425643835L;
	
	/**
	 * null until a subclass constructor calls setType.
	 */
	private PListObjectType type;	

	public PListObjectType getType() {
		return type;
	}

	public void setType(PListObjectType type) {
		this.type = type;
	}

}
