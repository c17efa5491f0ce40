/*
 * Callbacks marking the start, progress and end of a load.
 */
package com.NorneTro.CyberMDM.control;

public interface AsyncLoadDataInterface {	
	void beginLoadData(boolean isColumn,int id);
	void finishLoadData(boolean isColumn,int id);
	void doingLoadData(boolean isColumn,int id);

}
