/*
 * Carries the string values of a third-party login. Instances come only from newBuilder and
 * Builder.build. The builder fills a private scratch instance through chained setters, and build
 * copies every field into a new instance, so setter calls made later never change a param that was
 * already built.
 */
package com.obronix.common.user.api.param;

import androidx.annotation.Keep;

@Keep
public class ThirdPartLoginParam {

    public String platform;

    public String appType;

    public String appId;

    public String idToken;

    public String code;

    public String openId;

    public String externalId;

    public String nickName;

    public String portrait;

    public String accessToken;

    /**
     * Instances come only from Builder.build.
     */
    private ThirdPartLoginParam() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Scratch instance that the setters write into; it is never handed out, since build
         * returns a copy.
         */
        private final ThirdPartLoginParam values = new ThirdPartLoginParam();

        /**
         * Private, so builders come only from newBuilder.
         */
        private Builder() {
        }

        /**
         * Each setter overwrites its value and returns this builder for chaining; when the same
         * setter is called twice, the last call wins.
         */
        public Builder platform(String platform) {
            values.platform = platform;
            return this;
        }

        public Builder appType(String appType) {
            values.appType = appType;
            return this;
        }

        public Builder appId(String appId) {
            values.appId = appId;
            return this;
        }

        public Builder idToken(String idToken) {
            values.idToken = idToken;
            return this;
        }

        public Builder code(String code) {
            values.code = code;
            return this;
        }

        public Builder openId(String openId) {
            values.openId = openId;
            return this;
        }

        public Builder externalId(String externalId) {
            values.externalId = externalId;
            return this;
        }

        public Builder nickName(String nickName) {
            values.nickName = nickName;
            return this;
        }

        public Builder portrait(String portrait) {
            values.portrait = portrait;
            return this;
        }

        public Builder accessToken(String accessToken) {
            values.accessToken = accessToken;
            return this;
        }

        /** A new param with the values set so far; fields never set stay null. */
        public ThirdPartLoginParam build() {
            // Copies each field, so the builder can be reused or changed after build without
            // touching the returned param.
            ThirdPartLoginParam param = new ThirdPartLoginParam();
            param.platform = values.platform;
            param.appType = values.appType;
            param.appId = values.appId;
            param.idToken = values.idToken;
            param.code = values.code;
            param.openId = values.openId;
            param.externalId = values.externalId;
            param.nickName = values.nickName;
            param.portrait = values.portrait;
            param.accessToken = values.accessToken;
            return param;
        }
    }
}
