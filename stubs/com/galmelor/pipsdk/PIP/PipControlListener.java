// Stand-in for the Pip SDK, its maker's.
package com.galmelor.pipsdk.PIP;

public interface PipControlListener {
    void onPipBatteryEvent(int pipID, int status);
    void onPipBatteryLevel(int pipID, int status);
    void onPipGetName(int pipID, int status);
    void onPipLinkStatus(int pipID, int status);
    void onPipPing(int pipID, int status);
    void onPipSetName(int pipID, int status);
    void onPipSetPin(int pipID, int status);
    void onPipVersion(int pipID, int status);
    void onPipActivationChanged(int pipID, int status);
}
