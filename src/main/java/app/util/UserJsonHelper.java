/*
 * Holds a shared Gson-backed helper reached through a lazily created singleton, used to parse JSON
 * with a type token and to turn any object into a Map. toMapAsync serializes the object to JSON
 * and parses it back as a HashMap on the computation scheduler. It then delivers the map to the
 * callback on the Android main thread.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observable;
import rx.functions.Action1;

public class UserJsonHelper {

    public static Singleton<UserJsonHelper> instance = new Singleton<UserJsonHelper>() {
        @Override
        public UserJsonHelper create() {
            return new UserJsonHelper();
        }
    };

    public Gson gson;

    public UserJsonHelper() {
        gson = NwGson.get();
    }

    public static UserJsonHelper getInstance() {
        return instance.get();
    }

    /**
     * The TypeToken keeps the generic type, so a List<Foo> parses into Foo elements rather than
     * raw maps.
     */
    public <T> T fromJson(String json, TypeToken<T> token) {
        return gson.fromJson(json, token.getType());
    }

    /**
     * 将对象转为Map后回调
     */
    public void toMapAsync(Object obj, final Action1<Map> callback) {
        Observable.just(obj).map(new Func1<Object, Map>() {
            @Override
            public HashMap call(Object o) {
                // The JSON round trip turns fields into map entries, and numbers come back as
                // Double because Gson parses untyped numbers that way.
                String json = gson.toJson(o);
                return gson.fromJson(json, HashMap.class);
            }
        }).onErrorReturn(new Func1<Throwable, Map>() {
            // A failed conversion answers null; an error thrown by the callback itself is only logged below.
            @Override
            public Map call(Throwable throwable) {
                IKLog.e("NvwaImPlugin", "%s", throwable);
                return null;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                IKLog.e("NvwaImPlugin", "%s", throwable);
            }
        });
    }
}
