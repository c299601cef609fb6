// Stand-in for the Pip SDK, its maker's.
package com.galmelor.pipsdk.PIP;

public interface PipAnalyzerListener {
    void onAnalyzerOutputEvent(int pipID, int status);
}
