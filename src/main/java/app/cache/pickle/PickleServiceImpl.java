/*
 * Implements PickleService by forwarding each file path string unchanged to PickleUtils.
 */
package app.cache.pickle;

import com.obronix.common.pickle.api.PickleService;

public class PickleServiceImpl implements PickleService {
    @Override
    public void clear(String s) {
        PickleUtils.removeObject(s);
    }

    @Override
    public <T> T deserialize(String s, Class<T> aClass) {
        // Class.cast passes a null load through as null but throws ClassCastException when the
        // loaded object is another type.
        return aClass.cast(PickleUtils.readObject(s, aClass));
    }

    @Override
    public void serialize(String s, Object o) {
        PickleUtils.writeObject(s, o);
    }
}
