/*
 * Runs the plugin once, end to end, as Unity would call it. It prints the plugin's answers and,
 * through ShadowLog.stream, every message sent to Unity, but asserts nothing.
 */
package com.galmelor.pipandroidbridge;

import android.app.Activity;

import com.galmelor.pipsdk.PIP.PipManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: plays Unity's part and prints the log. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playUnitysPart() {
        // setup() takes the activity through its lifecycle before the plugin can reach it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sends log output, including each message meant for Unity, to standard output as it
        // happens.
        ShadowLog.stream = System.out;
        PipUnityPluginTest.bluetooth(true);
        PipUnityPluginTest.pipsInRange();
        PipUnityPlugin plugin = PipUnityPlugin.instance();
        System.out.println("Bluetooth " + plugin.isBluetoothActive());
        plugin.discoverPips();
        PipUnityPluginTest.runScan();
        for (int i = 0; i < plugin.getNumDiscoveredPips(); i++) {
            System.out.println("Found " + plugin.getNameForDiscoveredPip(i) + ", pipID " + plugin.getPipIDForDiscoveredPip(i));
        }
        // Index 0 is used as a pipID from here on, which is Pip A's.
        plugin.registerPip(0);
        plugin.connectPip(0);
        plugin.requestGetName(0);
        plugin.requestVersion(0);
        plugin.requestSetName(0, "Calm");
        plugin.startStreaming(0);
        // These samples give trends 0, 1, 0, 2, one data message each.
        for (double sample : new double[] {5.0, 5.4, 5.4, 4.9}) {
            PipManager.getInstance().getPip(0).deviceSample(sample);
        }
        plugin.stopStreaming(0);
        plugin.disconnectPip(0);
    }
}
