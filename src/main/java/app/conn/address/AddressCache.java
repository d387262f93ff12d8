/*
 * Declares a lookup of socket addresses by seed string plus an emptiness check.
 */
package app.conn.address;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import java.util.List;

public interface AddressCache {

    List<ConnSocketAddress> get(String seed);

    boolean isEmpty();
}
