/*
 * Callback reporting the index of a tab the user selected.
 */
package com.NorneTro.CyberMDM.control;

public abstract interface OnSelectTabListener {
	public abstract void onSelectTab(int index);
}
