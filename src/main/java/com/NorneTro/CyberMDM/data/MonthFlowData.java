/*
 * One month's traffic byte totals, keyed yyyy-MM, serialized in FlowDataDetector's list.
 */
package com.NorneTro.CyberMDM.data;

import java.io.Serializable;

public class MonthFlowData implements Serializable {

	private static final long serialVersionUID = 5425010714890075877L;
	
	public String key;
	public long wifiSent;
	public long wifiReceived;
	public long wwanSent;
	public long wwanReceived;
}
