/*
 * Base for per-slot handlers that pass Dart method calls to a subclass and push results back as
 * events. Each send method builds a map tagged with the slot number, the subclass's current state
 * and a success flag, then invokes the named method on the subclass's event channel. Log events
 * always use the name "log". setSlotNo should run before any event is sent, since slotNo otherwise
 * stays 0.
 */
package slot.events;

import com.dooboolab.TauEngine.Flauto;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public abstract class SlotEventHandler {
    public int slotNo;

    public abstract int getState();
    public abstract SlotEventChannel getEventChannel();

    public abstract void handleMethodCall( MethodCall call, MethodChannel.Result result );

    public void sendStringEvent( String eventKey, boolean success, String arg ) {
        Map<String, Object> argsMap = new HashMap<String, Object>();
        argsMap.put("slotNo",slotNo);
        argsMap.put("state", getState());
        argsMap.put("arg",arg);
        argsMap.put("success",success);
        getEventChannel().invokeMethod(eventKey,argsMap);
    }
    public void setSlotNo(int no) {
        slotNo = no;
    }

    public void sendIntEvent(String eventKey, boolean success, int arg ) {
        Map<String, Object> argsMap = new HashMap<String, Object>();
        argsMap.put("slotNo", slotNo);
        argsMap.put("state", getState());
        argsMap.put("arg",arg);
        argsMap.put("success",success);
        getEventChannel().invokeMethod(eventKey, argsMap);
    }

    public void sendBoolEvent(String eventKey, boolean success, boolean arg ) {
        Map<String, Object> argsMap = new HashMap<String, Object>();
        argsMap.put("slotNo", slotNo);
        argsMap.put("state", getState());
        argsMap.put("arg",arg);
        argsMap.put("success",success);
        getEventChannel().invokeMethod(eventKey, argsMap);
    }

    /**
     * Writes the slot, state and success keys into the caller's own map, overwriting any entries
     * with those names, so the map must be mutable.
     */
    public void sendMapEvent(String eventKey, boolean success, Map<String, Object> result ) {
        result.put("slotNo", slotNo);
        result.put("state", getState());
        result.put("success",success);
        getEventChannel().invokeMethod(eventKey, result);
    }

    public void sendLogEvent(Flauto.t_LOG_LEVEL level, String msg) {
        Map<String, Object> argsMap = new HashMap<String, Object>();
        argsMap.put("slotNo", slotNo);
        argsMap.put("state", getState());
        // The level is sent as its enum ordinal, so reordering the enum constants changes the
        // numbers Dart receives.
        argsMap.put("level",level.ordinal());
        argsMap.put("msg",msg);
        argsMap.put("success",true);
        getEventChannel().invokeMethod("log", argsMap);
    }
}
