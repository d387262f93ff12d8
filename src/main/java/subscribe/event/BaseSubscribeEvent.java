/*
 * Holds the subscribe id and type fields, public and mutable, shared by the subscribe event
 * classes that extend it.
 */
package subscribe.event;

public class BaseSubscribeEvent {
    public String subscribeID;
    public String type;

    public BaseSubscribeEvent(String subscribeID, String type) {
        this.subscribeID = subscribeID;
        this.type = type;
    }
}
