// Stand-in for the Pip SDK, its maker's.
package com.galmelor.pipsdk.PIP;

public enum PipStandardAnalyzer {
    CURRENT_TREND_EVENT
}
