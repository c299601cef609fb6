// Stand-in for the Pip SDK, its maker's.
package com.galmelor.pipsdk.PIP;

public interface PipConnectionListener {
    void onPipConnected(int status, int pipID);
    void onPipDisconnected(int status, int pipID);
}
