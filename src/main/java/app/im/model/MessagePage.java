package app.im.model;

import java.util.List;

/**
 * Messages of one increment fetch, with the count of rows that were new to the database.
 */
public class MessagePage<T> {
    public final List<T> messages;
    public final int count;

    public MessagePage(List<T> messages, int count) {
        this.messages = messages;
        this.count = count;
    }
}
