/*
 * Round-robin time value that SharedPreferenceRoundRobin persists; defaults to 300.
 */
package com.NorneTro.CyberMDM.data;

import java.io.Serializable;

public class SaveRoundRobinTime  implements Serializable {
	public int roundRobinTime = 300;
}
