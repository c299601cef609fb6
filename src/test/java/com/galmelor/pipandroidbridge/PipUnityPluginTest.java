/*
 * Robolectric tests drive PipUnityPlugin the way the Unity side would, checking both its return
 * values and the messages it sends to Unity, which UnityPlayer.UnitySendMessage writes to the log
 * under tag Unity. Before each test, resetAll gives UnityPlayer an activity, resets the shared
 * plugin, turns Bluetooth on and clears the log, so unity() and last() only see that test's
 * messages. Bonded Bluetooth devices act as the Pips in range. runScan drains the main looper, so
 * the posted discovery callbacks and the delayed end of the scan run before the assertions.
 * connectedPip chains these steps into a discovery plus a connection to pipID 1, the setup most
 * tests share.
 */
package com.galmelor.pipandroidbridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.galmelor.pipsdk.PIP.Pip;
import com.galmelor.pipsdk.PIP.PipManager;
import com.unity3d.player.UnityPlayer;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PipUnityPluginTest {

    /**
     * Each expected message starts with the game object and method, then pip_plugin and the
     * category; after that come the event, a status and, for connection and update, the pipID, as
     * in CONNECTION + "connected:0:1".
     */
    static final String DISCOVERY = "PipManager.ReceiveDiscoveryMessage: pip_plugin:discovery:";
    static final String CONNECTION = "PipManager.ReceiveConnectionMessage: pip_plugin:connection:";
    static final String UPDATE = "PipManager.ReceiveUpdateMessage: pip_plugin:update:";

    PipUnityPlugin plugin;

    @Before
    public void resetAll() {
        // Set before instance() is called, since that call may create the singleton here.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();
        plugin = PipUnityPlugin.instance();
        // The plugin instance is kept across tests, so its discovered and registered Pips are
        // cleared here; the last test checks that both counts drop to zero.
        plugin.resetAll();
        bluetooth(true);
        // Cleared last, so messages sent during the reset never reach a test's assertions.
        ShadowLog.clear();
    }

    static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    static void pipsInRange() {
        Set<BluetoothDevice> devices = new LinkedHashSet<>();
        for (String name : List.of("Pip A", "Pip B")) {
            // Each address ends in the set's current size, 0 and then 1, so the two devices
            // differ; LinkedHashSet keeps Pip A first, which makes Pip B discovered index 1 and
            // pipID 1.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:5" + devices.size());
            shadowOf(device).setName(name);
            devices.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices);
    }

    static void runScan() {
        // Runs every queued main-looper task, including delayed ones, so the whole scan window
        // ends before this returns.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    static List<String> unity() {
        // The messages Unity would have received, oldest first, kept until ShadowLog.clear().
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList();
    }

    static String last() {
        // Throws if nothing has been logged yet, since the index would be -1.
        return unity().get(unity().size() - 1);
    }

    Pip connectedPip() {
        pipsInRange();
        plugin.discoverPips();
        runScan();
        // pipID 1 is Pip B. getPip hands back that same Pip so a test can play the device's side.
        plugin.connectPip(1);
        return PipManager.getInstance().getPip(1);
    }

    @Test
    public void start() throws Exception {
        // Nulls the singleton by reflection so that the next instance() call builds a new plugin,
        // which is expected to send exactly one message, initialized with status 0.
        var instance = PipUnityPlugin.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertSame(PipUnityPlugin.instance(), PipUnityPlugin.instance());
        assertEquals(List.of(DISCOVERY + "initialized:0"), unity());
    }

    @Test
    public void discovery() {
        pipsInRange();
        // Bluetooth state comes back as 1 or 0, not a boolean.
        assertEquals(1, plugin.isBluetoothActive());
        plugin.discoverPips();
        // Still true here because the finds and the scan's end are only queued until runScan.
        assertTrue(plugin.IsDiscovering());
        runScan();
        assertFalse(plugin.IsDiscovering());
        String found = DISCOVERY + "devicefound:0";
        // One devicefound per Pip in range, then complete with status 0 once the scan window
        // closes.
        assertEquals(List.of(found, found, DISCOVERY + "complete:0"), unity());
        assertEquals("Pip B", plugin.getNameForDiscoveredPip(1));
        assertEquals(1, plugin.getPipIDForDiscoveredPip(1));

        plugin.discoverPips();
        // Cancelling before runScan drops the queued finds, so this second scan leaves no Pips
        // discovered.
        plugin.cancelDiscovery();
        assertFalse(plugin.IsDiscovering());
        runScan();
        assertEquals(0, plugin.getNumDiscoveredPips());

        bluetooth(false);
        assertEquals(0, plugin.isBluetoothActive());
        // With Bluetooth off, discovery ends at once with status 1 and the discovered list stays
        // empty.
        plugin.discoverPips();
        assertEquals(DISCOVERY + "complete:1", last());
        assertEquals(0, plugin.getNumDiscoveredPips());
    }

    @Test
    public void registration() {
        connectedPip();
        plugin.registerPip(0);
        plugin.registerPip(1);
        // Registered index 2 is past the end of the two registrations, and the answer there is -1.
        assertEquals(-1, plugin.getPipIDForRegisteredPip(2));
        // unregisterPip takes a pipID, not an index: removing pipID 0 moves Pip B to registered
        // index 0.
        plugin.unregisterPip(0);
        assertEquals("Pip B", plugin.getNameForRegisteredPip(0));
        assertEquals(1, plugin.getPipIDForRegisteredPip(0));
        plugin.unregisterAllPips();
        assertEquals(0, plugin.getNumRegisteredPips());
    }

    @Test
    public void connectionSuspendResetAndPowerOff() {
        connectedPip();
        assertEquals(CONNECTION + "connected:0:1", last());
        assertTrue(plugin.isPipConnected(1));
        plugin.disconnectPip(1);
        assertEquals(CONNECTION + "disconnected:0:1", last());

        plugin.connectPip(1);
        // Suspending disconnects every connected Pip and remembers it; resuming reconnects those
        // and reports each one before the single resumed message.
        plugin.suspendPips();
        assertFalse(plugin.isPipConnected(1));
        ShadowLog.clear();
        plugin.resumePips();
        assertEquals(List.of(CONNECTION + "connected:0:1", DISCOVERY + "resumed:0"), unity());

        // Reset and power-off both end the connection, so each one is reported as a disconnection.
        plugin.requestReset(1);
        assertEquals(CONNECTION + "disconnected:0:1", last());
        plugin.connectPip(1);
        plugin.requestPowerOff(1);
        assertEquals(CONNECTION + "disconnected:0:1", last());
        plugin.registerPip(1);
        plugin.resetAll();
        assertEquals(0, plugin.getNumDiscoveredPips() + plugin.getNumRegisteredPips());
    }

    @Test
    public void nameVersionAndPing() {
        connectedPip();
        // The space and digit are allowed name characters, so the rename succeeds with status 0.
        plugin.requestSetName(1, "Calm 2");
        assertEquals(UPDATE + "setname:0:1", last());
        // "!" is not allowed, so the status differs from 0 and the name stays Calm 2, as getName
        // confirms below.
        plugin.requestSetName(1, "Calm!");
        assertNotEquals(UPDATE + "setname:0:1", last());
        plugin.requestGetName(1);
        assertEquals(UPDATE + "getname:0:1", last());
        assertEquals("Calm 2", plugin.getName(1));
        plugin.requestVersion(1);
        assertEquals(UPDATE + "version:0:1", last());
        plugin.requestPing(1, 1);
        assertEquals(UPDATE + "ping:0:1", last());
    }

    @Test
    public void batteryAndActivation() {
        Pip pip = connectedPip();
        // These calls play the device reporting to the plugin; each report reaches Unity as an
        // update with status 0 and pipID 1.
        pip.deviceBatteryLevel(80);
        assertEquals(UPDATE + "batterylevel:0:1", last());
        pip.deviceBatteryEvent(2);
        assertEquals(UPDATE + "batteryevent:0:1", last());
        pip.deviceActivation(true);
        assertEquals(UPDATE + "activation:0:1", last());
    }

    @Test
    public void streamingTrends() {
        Pip pip = connectedPip();
        plugin.startStreaming(1);
        assertTrue(plugin.isStreaming(1));
        ShadowLog.clear();
        // Trends traced: 5 has no previous sample, so 0; 6 rises, 1; 6 again is steady, 0; 4
        // falls, 2.
        for (double sample : new double[] {5, 6, 6, 4}) {
            pip.deviceSample(sample);
        }
        plugin.stopStreaming(1);
        // After stopStreaming a sample sends nothing, so the list ends with the four trends.
        pip.deviceSample(9);
        assertFalse(plugin.isStreaming(1));
        String data = "PipManager.ReceiveDataMessage: pip_plugin:data:0:1:";
        // Data messages end with the trend value, not the sample.
        assertEquals(List.of(data + 0, data + 1, data + 0, data + 2), unity());
    }
}
