// Stand-in for the Pip SDK, its maker's, and the radio: the Pips in range are the adapter's bonded devices.
package com.galmelor.pipsdk.PIP;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PipManager {

    private static PipManager instance;
    private PipManagerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean discovering;
    private final LinkedHashMap<String, Pip> pips = new LinkedHashMap<>(); // by address, in pipID order
    private final ArrayList<Pip> discovered = new ArrayList<>();
    private final ArrayList<Pip> registered = new ArrayList<>();
    private final ArrayList<Pip> suspended = new ArrayList<>();

    public static PipManager getInstance() {
        if (instance == null) {
            instance = new PipManager();
        }
        return instance;
    }

    public void initialize(Context context, PipManagerListener listener) {
        this.listener = listener;
        listener.onPipManagerReady();
    }

    public boolean isBluetoothAdapterActive() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public void discoverPips() {
        discovered.clear();
        if (!isBluetoothAdapterActive()) {
            listener.onPipDiscoveryComplete(1);
            return;
        }
        discovering = true;
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            handler.post(() -> {
                discovered.add(pipFor(device));
                listener.onPipDiscovered();
            });
        }
        handler.postDelayed(this::cancelDiscovery, 3000); // the scan window
    }

    private Pip pipFor(BluetoothDevice device) {
        return pips.computeIfAbsent(device.getAddress(), address -> new Pip(pips.size(), device.getName()));
    }

    public boolean isDiscovering() { return discovering; }

    public void cancelDiscovery() {
        if (discovering) {
            discovering = false;
            handler.removeCallbacksAndMessages(null);
            listener.onPipDiscoveryComplete(0);
        }
    }

    public int getNumPipsDiscovered() { return discovered.size(); }
    public Pip getDiscoveryAtIndex(int index) { return discovered.get(index); }
    public Pip getPip(int pipID) { return new ArrayList<>(pips.values()).get(pipID); }
    public int getNumPipsRegistered() { return registered.size(); }
    public Pip getRegisteredPipInfo(int index) { return registered.get(index); }
    public void unregisterPip(int pipID) { registered.remove(getPip(pipID)); }
    public void unregisterAllPips() { registered.clear(); }
    public void registerPip(int pipID) { registered.add(getPip(pipID)); }

    public void suspend() {
        for (Pip pip : pips.values()) {
            if (pip.isConnected()) {
                suspended.add(pip);
                pip.disconnect();
            }
        }
    }

    public void resume() {
        suspended.forEach(Pip::connect);
        suspended.clear();
        listener.onPipsResumed(0);
    }

    public void resetManager() {
        cancelDiscovery();
        suspend();
        suspended.clear();
        pips.clear();
        discovered.clear();
        registered.clear();
    }
}
