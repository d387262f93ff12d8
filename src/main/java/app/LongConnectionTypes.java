package app;

/**
 * Long-connection message types that are forwarded to Dart (event onLongConnectionListener): the
 * IM pushes, which the SDK also handles itself.
 */
public class LongConnectionTypes {
    public static final String[] FORWARDED_TYPES = {
            "im.n.new_msg",
            "im.n.create_group",
            "im.n.dismiss_group",
            "im.n.join_group",
            "im.n.quit_group",
            "im.n.kickout_group",
            "im.n.msg_status"
    };
}
