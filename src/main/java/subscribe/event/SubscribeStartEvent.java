/*
 * Marks the start of a subscribe, carrying only the id and type; toString labels it
 * StartSubscribeEvent.
 */
package subscribe.event;

public class SubscribeStartEvent extends BaseSubscribeEvent {

    public SubscribeStartEvent(String subscribeID, String type) {
        super(subscribeID, type);
    }

    @Override
    public String toString() {
        return "StartSubscribeEvent{" +
                "subscribeID='" + subscribeID + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
