// Stand-in for the Pip SDK, its maker's.
package com.galmelor.pipsdk.PIP;

public interface PipManagerListener {
    void onPipDiscovered();
    void onPipDiscoveryComplete(int status);
    void onPipsResumed(int status);
    void onPipManagerReady();
}
