// TEMPORARY stand-in for im.sdk.facade.IMManager (src/main/java/im/sdk/facade/IMManager.java, still excluded from
// this branch's build because it needs ChatRepository, ConversationManager and the long connection), so that the IM
// store and its table entities compile here. It holds the current user the way the real one does (public user and
// userId fields). DELETE this file when im/sdk/facade/IMManager.java is brought into the build (the duplicate class
// then stops the compile).
package im.sdk.facade;

public class IMManager {
    private static final IMManager INSTANCE = new IMManager();

    public Object user;
    public long userId;

    public static IMManager getInstance() {
        return INSTANCE;
    }

    public <T> T getUser() {
        return (T) this.user;
    }

    public long getUserId() {
        return userId;
    }
}
