/*
 * Marks the start of an unsubscribe, carrying only the id and type; toString prints the type
 * before the id, under the label StartUnSubscribeEvent.
 */
package subscribe.event;

public class UnsubscribeStartEvent extends BaseSubscribeEvent {

    public UnsubscribeStartEvent(String subscribeID, String type) {
        super(subscribeID, type);
    }

    @Override
    public String toString() {
        return "StartUnSubscribeEvent{" +
                "type='" + type + '\'' +
                ", subscribeID='" + subscribeID + '\'' +
                '}';
    }
}
