/*
 * Holds the six fields of a third-party bind request, copied one-to-one from a Builder whose
 * setters each return the builder for chaining.
 */
package com.obronix.common.user.api.param;

import androidx.annotation.Keep;

@Keep
public class ThirdPartBindParam {

    public String platform;

    public String appId;

    public String openId;

    public String code;

    public String accessToken;

    public String externalId;

    /**
     * Private, so instances come only from Builder.build.
     */
    private ThirdPartBindParam() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public String platform;

        public String appId;

        public String openId;

        public String code;

        public String accessToken;

        public String externalId;

        /**
         * Private, so newBuilder is the only way outside this class to obtain a Builder.
         */
        private Builder() {
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder openId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder externalId(String externalId) {
            this.externalId = externalId;
            return this;
        }

        /**
         * Copies each field exactly as set. Unset fields stay null and nothing is checked, so
         * build works even with no setter called. Each call returns a new object, so one builder
         * can produce several params that share its current values.
         */
        public ThirdPartBindParam build() {

            ThirdPartBindParam param = new ThirdPartBindParam();
            param.platform = platform;
            param.appId = appId;
            param.openId = openId;
            param.code = code;
            param.accessToken = accessToken;
            param.externalId = externalId;

            return param;

        }
    }


}
