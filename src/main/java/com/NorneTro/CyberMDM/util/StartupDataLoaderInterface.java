/*
 * Hook sequence for startup loading: begin, do, then finish.
 */
package com.NorneTro.CyberMDM.util;

interface StartupDataLoaderInterface {

    public void beginLoading();

    public void doLoading();

    public void finishLoading();
}
