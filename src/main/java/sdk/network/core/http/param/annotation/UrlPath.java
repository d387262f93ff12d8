package sdk.network.core.http.param.annotation;

import com.obronix.common.network.api.NvwaURLBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Where a ParamEntity goes: the service-info URL of urlKey, with the common parameters of builder on its query.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UrlPath {
    Class<? extends NvwaURLBuilder> builder();

    String urlKey();
}
