// Stand-in for the Pip SDK, its maker's.
package com.galmelor.pipsdk.PIP;

public class PipAnalyzerOutput {
    public double outputValue;
}
