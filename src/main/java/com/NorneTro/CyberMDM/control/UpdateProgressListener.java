/*
 * Callback reporting a download's progress for a URL, or its failure.
 */
package com.NorneTro.CyberMDM.control;

public interface UpdateProgressListener {
	void updateProgress(String url, int total, int currentProgress);
	void failDownLoad();
}
