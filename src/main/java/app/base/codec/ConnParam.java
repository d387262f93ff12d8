package app.base.codec;

/**
 * What a connection is started with: the user's id.
 */
public class ConnParam {
    public final long uid;

    public ConnParam(long uid) {
        this.uid = uid;
    }

    public static ConnParam ofUid(long uid) {
        return new ConnParam(uid);
    }

    @Override
    public String toString() {
        return "ConnParam{uid=" + uid + '}';
    }
}
