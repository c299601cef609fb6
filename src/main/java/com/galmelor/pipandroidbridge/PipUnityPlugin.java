/*
 * Bridges a Unity game to the Pip SDK. Unity calls the package-private methods on the singleton,
 * which delegate to the shared PipManager or to the Pip looked up by ID. The same object is the
 * manager's listener and, once a Pip is connected, that Pip's analyzer, connection and control
 * listener. SDK callbacks therefore return here and are forwarded to the Unity object "PipManager"
 * as colon-separated strings. Each string starts with "pip_plugin:", then a category, an event or
 * status, and usually a pipID. instance() must run after UnityPlayer.currentActivity is set,
 * because construction initializes the manager with that activity.
 */
package com.galmelor.pipandroidbridge;

import android.util.Log;

import com.galmelor.pipsdk.PIP.Pip;
import com.galmelor.pipsdk.PIP.PipAnalyzerListener;
import com.galmelor.pipsdk.PIP.PipAnalyzerOutput;
import com.galmelor.pipsdk.PIP.PipConnectionListener;
import com.galmelor.pipsdk.PIP.PipControlListener;
import com.galmelor.pipsdk.PIP.PipManager;
import com.galmelor.pipsdk.PIP.PipManagerListener;
import com.galmelor.pipsdk.PIP.PipStandardAnalyzer;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class PipUnityPlugin implements PipManagerListener, PipAnalyzerListener, PipConnectionListener, PipControlListener {

    /**
     * Created on the first instance() call and reused afterwards, so the manager is initialized
     * only once per plugin object.
     */
    private static PipUnityPlugin m_instance;
    private PipManager m_pipManager;

    /**
     * Private so instances come only from instance(); passing this as the listener routes
     * readiness and discovery callbacks such as onPipManagerReady back to this object.
     */
    private PipUnityPlugin() {

        Log.d("PipUnityPlugin", "Initializing...");

        m_pipManager = PipManager.getInstance();
        m_pipManager.initialize(UnityPlayer.currentActivity, this);

        Log.d("PipUnityPlugin", "Plugin initialized");
    }

    /**
     * Returns the existing plugin if one exists; otherwise it constructs one, which also
     * initializes the SDK.
     */
    public static PipUnityPlugin instance () {

        if (m_instance == null) {
            m_instance = new PipUnityPlugin();

            return m_instance;
        }else{
            return m_instance;
        }
    }

    /**
     * Returns an int instead of a boolean for the Unity side, e.g. an active adapter gives 1 and
     * an inactive one gives 0.
     */
    int isBluetoothActive() {
        return (m_pipManager.isBluetoothAdapterActive()) ? 1:0;
    }

    void discoverPips() {

        Log.d("PipUnityPlugin", "Discovering Pips...");

        m_pipManager.discoverPips();
    }

    boolean IsDiscovering(){
        return m_pipManager.isDiscovering();
    }

    void suspendPips() {
        m_pipManager.suspend();
    }

    void resumePips() {
        m_pipManager.resume();
    }

    int getNumDiscoveredPips() {
        return m_pipManager.getNumPipsDiscovered();
    }

    /**
     * No bounds check here, so discoveredIndex must be from 0 to getNumDiscoveredPips() - 1.
     */
    String getNameForDiscoveredPip(int discoveredIndex){
        return m_pipManager.getDiscoveryAtIndex(discoveredIndex).name;
    }

    int getPipIDForDiscoveredPip(int discoveredIndex){
        return m_pipManager.getDiscoveryAtIndex(discoveredIndex).pipID;
    }

    int getNumRegisteredPips() {
       return m_pipManager.getNumPipsRegistered();
    }

    String getNameForRegisteredPip(int registeredIndex){
        return m_pipManager.getRegisteredPipInfo(registeredIndex).name;
    }

    /**
     * Unlike the name lookup, an index at or beyond the registered count returns -1, e.g. with 2
     * registered, index 2 gives -1; negative indices are not checked.
     */
    int getPipIDForRegisteredPip(int registeredIndex){
        if(m_pipManager.getNumPipsRegistered() <= registeredIndex){
            return -1;
        }
        return m_pipManager.getRegisteredPipInfo(registeredIndex).pipID;
    }

    void registerPip(int pipID) {
        m_pipManager.registerPip(pipID);
    }

    void unregisterPip(int pipID) {
        m_pipManager.unregisterPip(pipID);
    }

    void unregisterAllPips () {
        m_pipManager.unregisterAllPips();
    }

    /**
     * All three listeners are set before connect() so that connection, data and control events for
     * this Pip reach this object; the outcome arrives later through onPipConnected.
     */
    void connectPip(int pipID) {

        Pip pip = m_pipManager.getPip(pipID);

        pip.setPipAnalyzerListener(this);
        pip.setPipConnectionListener(this);
        pip.setPipControlListener(this);
        pip.connect();

    }

    void disconnectPip(int pipID) {
        m_pipManager.getPip(pipID).disconnect();
    }

    boolean isPipConnected(int pipID) {
        return m_pipManager.getPip(pipID).isConnected();
    }

    void requestSetName(int pipID, String name) {
        m_pipManager.getPip(pipID).requestSetName(name);
    }

    void requestVersion(int pipID) {
        m_pipManager.getPip(pipID).requestVersion();
    }

    void requestGetName(int pipID) {
        m_pipManager.getPip(pipID).requestGetName();
    }

    /**
     * Unity passes an int flag: any nonzero value requests an LED flash, and 0 does not.
     */
    void requestPing(int pipID, int flashLED) {
        boolean flash = flashLED != 0;
        m_pipManager.getPip(pipID).requestPing(flash);
    }

    boolean getIsActive(int pipID) {
        return m_pipManager.getPip(pipID).isActive();
    }


    int getBatteryLevel(int pipID) {
        return m_pipManager.getPip(pipID).getBatteryLevel();
    }

    int getBatteryEvent(int pipID) {
        return m_pipManager.getPip(pipID).getBatteryEvent();
    }

    String getAllowedPipNameChars() {
        return Pip.getAllowedNameChars();
    }

    String getName(int pipID) {
        return m_pipManager.getPip(pipID).getName();
    }

    String getVersion(int pipID) {
        return m_pipManager.getPip(pipID).getVersion();
    }

    void startStreaming(int pipID) {
        m_pipManager.getPip(pipID).startStreaming();
    }

    void stopStreaming(int pipID) {
        m_pipManager.getPip(pipID).stopStreaming();
    }

    boolean isStreaming(int pipID) {
        return m_pipManager.getPip(pipID).isStreaming();
    }

    void requestReset(int pipID) {
        m_pipManager.getPip(pipID).requestReset();
    }

    void requestPowerOff(int pipID) {
        m_pipManager.getPip(pipID).requestPowerOff();
    }

    /**
     * Resets the SDK manager as a whole, unlike unregisterAllPips, which only clears
     * registrations.
     */
    void resetAll() {
        m_pipManager.resetManager();
    }

    void cancelDiscovery() {
        m_pipManager.cancelDiscovery();
    }

    // Pip Connection Listener methods

    public void onPipConnected(int status, int pipID) {
        // E.g. status 0 for pipID 3 sends "pip_plugin:connection:connected:0:3"; status comes
        // before pipID in the string.
        String sendString = "pip_plugin:connection:connected:" + status + ":" + pipID;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveConnectionMessage", sendString);
    }

    public void onPipDisconnected(int status, int pipID) {
        String sendString = "pip_plugin:connection:disconnected:" + status + ":" + pipID;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveConnectionMessage", sendString);
    }

    // Pip Analyser Listener methods

    public void onAnalyzerOutputEvent(int pipID, int status) {

        // Picks the CURRENT_TREND_EVENT entry by its enum ordinal, so the output list's order must
        // match that enum.
        ArrayList<PipAnalyzerOutput> analyzerOutput = m_pipManager.getPip(pipID).getAnalyzerOutput();
        // The cast to int keeps only the integer part of outputValue before it is sent.
        int value = (int) analyzerOutput.get(PipStandardAnalyzer.CURRENT_TREND_EVENT.ordinal()).outputValue;

        // E.g. status 1, pipID 2 and value 5 give "pip_plugin:data:1:2:5".
        String sendString = "pip_plugin:data:" + status + ":" + pipID + ":" + value;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveDataMessage", sendString);

    }

    // Pip Manager Listener methods

    public void onPipDiscovered() {
        Log.d("PipUnityPlugin", "Pip discovered");
        // The SDK supplies no status for this event, so 0 is sent to keep the same field count as
        // the other discovery messages.
        int status = 0;
        String sendString = "pip_plugin:discovery:devicefound:" + status;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveDiscoveryMessage", sendString);
    }

    public void onPipDiscoveryComplete(int status) {
        Log.d("PipUnityPlugin", "Pip discovery complete");
        String sendString = "pip_plugin:discovery:complete:" + status;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveDiscoveryMessage", sendString);
    }

    public void onPipsResumed(int status) {
        String sendString = "pip_plugin:discovery:resumed:" + status;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveDiscoveryMessage", sendString);
    }

    public void onPipManagerReady() {
        // As with device discovery, a fixed 0 fills the status field so Unity can parse every
        // discovery message the same way.
        int status = 0;
        String sendString = "pip_plugin:discovery:initialized:" + status;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveDiscoveryMessage", sendString);
    }

    // Pip Control Listener

    public void onPipBatteryEvent(int pipID, int status) {
        // The callback receives pipID first, but the string puts status first, e.g.
        // "pip_plugin:update:batteryevent:1:4" for pipID 4.
        String sendString = "pip_plugin:update:batteryevent:" + status + ":" + pipID;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveUpdateMessage", sendString);
    }

    public void onPipBatteryLevel(int pipID, int status) {
        // Only the status and ID are sent; the level itself is read through
        // getBatteryLevel(pipID).
        String sendString = "pip_plugin:update:batterylevel:" + status + ":" + pipID;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveUpdateMessage", sendString);
    }

    public void onPipGetName(int pipID, int status) {
        // The name is not in the message; getName(pipID) returns it from the Pip.
        String sendString = "pip_plugin:update:getname:" + status + ":" + pipID;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveUpdateMessage", sendString);
    }

    public void onPipLinkStatus(int pipID, int status) {

    }

    public void onPipPing(int pipID, int status) {
        String sendString = "pip_plugin:update:ping:" + status + ":" + pipID;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveUpdateMessage", sendString);
    }

    public void onPipSetName(int pipID, int status) {
        String sendString = "pip_plugin:update:setname:" + status + ":" + pipID;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveUpdateMessage", sendString);
    }

    public void onPipSetPin(int pipID, int status) {

    }

    public void onPipVersion(int pipID, int status) {
        // The version text is not in the message; getVersion(pipID) returns it from the Pip.
        String sendString = "pip_plugin:update:version:" + status + ":" + pipID;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveUpdateMessage", sendString);

    }

    public void onPipActivationChanged(int pipID, int status) {
        // Activation state can then be read with getIsActive(pipID); this message only carries
        // status and ID.
        String sendString = "pip_plugin:update:activation:" + status + ":" + pipID;
        UnityPlayer.UnitySendMessage("PipManager", "ReceiveUpdateMessage", sendString);
    }

}
