/*
 * Callback interface that receives a version string once one is reported.
 */
package com.misadex.core;

public interface VersionListener {
   
    public void onVersionReceived(String version);
    
}
