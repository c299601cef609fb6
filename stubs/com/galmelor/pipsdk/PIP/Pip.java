// Stand-in for the Pip SDK, its maker's, and the device, whose reports come from the device*() entries.
package com.galmelor.pipsdk.PIP;

import java.util.ArrayList;

public class Pip {

    public final int pipID;
    public String name;
    private String version;
    private boolean connected, streaming, active;
    private int batteryLevel, batteryEvent;
    private double lastSample;
    private final ArrayList<PipAnalyzerOutput> analyzerOutput = new ArrayList<>();
    private PipAnalyzerListener analyzerListener;
    private PipConnectionListener connectionListener;
    private PipControlListener controlListener;

    Pip(int pipID, String name) {
        this.pipID = pipID;
        this.name = name;
        for (PipStandardAnalyzer output : PipStandardAnalyzer.values()) {
            analyzerOutput.add(new PipAnalyzerOutput());
        }
    }

    public static String getAllowedNameChars() { return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 -_"; }
    public void setPipAnalyzerListener(PipAnalyzerListener listener) { analyzerListener = listener; }
    public void setPipConnectionListener(PipConnectionListener listener) { connectionListener = listener; }
    public void setPipControlListener(PipControlListener listener) { controlListener = listener; }
    public boolean isConnected() { return connected; }
    public boolean isStreaming() { return streaming; }
    public boolean isActive() { return active; }
    public String getName() { return name; }
    public String getVersion() { return version; }
    public int getBatteryLevel() { return batteryLevel; }
    public int getBatteryEvent() { return batteryEvent; }
    public ArrayList<PipAnalyzerOutput> getAnalyzerOutput() { return analyzerOutput; }

    public void connect() {
        connected = true;
        connectionListener.onPipConnected(0, pipID);
    }

    public void disconnect() {
        connected = streaming = false;
        connectionListener.onPipDisconnected(0, pipID);
    }

    public void requestReset() { disconnect(); }
    public void requestPowerOff() { disconnect(); }

    public void startStreaming() {
        streaming = true;
        lastSample = Double.NaN;
    }

    public void stopStreaming() { streaming = false; }

    public void requestSetName(String newName) {
        boolean allowed = newName.chars().allMatch(c -> getAllowedNameChars().indexOf(c) >= 0);
        if (allowed) {
            name = newName;
        }
        controlListener.onPipSetName(pipID, allowed ? 0 : 1);
    }

    public void requestGetName() { controlListener.onPipGetName(pipID, 0); }
    public void requestPing(boolean flash) { controlListener.onPipPing(pipID, 0); }

    public void requestVersion() {
        version = "1.0";
        controlListener.onPipVersion(pipID, 0);
    }

    /** The device's side. A sample's trend, while streaming: 0 steady or first, 1 rising, 2 falling. */
    public void deviceSample(double conductance) {
        if (streaming) {
            analyzerOutput.get(PipStandardAnalyzer.CURRENT_TREND_EVENT.ordinal()).outputValue =
                    conductance > lastSample ? 1 : conductance < lastSample ? 2 : 0;
            lastSample = conductance;
            analyzerListener.onAnalyzerOutputEvent(pipID, 0);
        }
    }

    public void deviceBatteryLevel(int level) {
        batteryLevel = level;
        controlListener.onPipBatteryLevel(pipID, 0);
    }

    public void deviceBatteryEvent(int event) {
        batteryEvent = event;
        controlListener.onPipBatteryEvent(pipID, 0);
    }

    public void deviceActivation(boolean isActive) {
        active = isActive;
        controlListener.onPipActivationChanged(pipID, 0);
    }
}
