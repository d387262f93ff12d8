/*
 * Declares picking a list of socket addresses for a seed and an expected count.
 */
package app.conn.address;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import java.util.List;

public interface AddressSelector {

    List<ConnSocketAddress> select(String seed, int expect);
}
