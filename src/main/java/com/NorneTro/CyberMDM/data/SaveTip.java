/*
 * Serializable holder for one isTip string, null until set.
 */
package com.NorneTro.CyberMDM.data;

import java.io.Serializable;

public class SaveTip  implements Serializable {
	public String isTip = null;
}
