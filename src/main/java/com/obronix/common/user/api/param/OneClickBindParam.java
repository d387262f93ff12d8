/*
 * Builds a one-click bind request holding a platform string plus ShanyanInfo and JiGuangInfo
 * objects, assembled only through Builder.
 */
package com.obronix.common.user.api.param;

import androidx.annotation.Keep;

import com.obronix.common.user.entities.JiGuangInfo;
import com.obronix.common.user.entities.ShanyanInfo;

@Keep
public class OneClickBindParam {
    public String platform;

    public ShanyanInfo shanyanInfo;

    public JiGuangInfo jiGuangInfo;

    /**
     * Private, so instances come only from Builder.build.
     */
    private OneClickBindParam() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public String platform;

        public String appId;

        public String accessToken;

        public String token;

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder shanyanInfo(String appId, String accessToken) {
            this.appId = appId;
            this.accessToken = accessToken;
            return this;
        }

        public Builder jiguangInfo(String token) {
            this.token = token;
            return this;
        }

        /**
         * Always creates both info objects, so neither field is null even if its setter was never
         * called. For example, calling only jiguangInfo("t") yields a ShanyanInfo whose app_id and
         * access_token are null, next to a JiGuangInfo whose token is "t".
         */
        public OneClickBindParam build() {
            OneClickBindParam oneClickBindParam = new OneClickBindParam();
            oneClickBindParam.platform = platform;
            ShanyanInfo shanyanInfo = new ShanyanInfo();
            shanyanInfo.app_id = appId;
            shanyanInfo.access_token = accessToken;
            JiGuangInfo jiguangInfo = new JiGuangInfo();
            jiguangInfo.token = token;
            oneClickBindParam.shanyanInfo = shanyanInfo;
            oneClickBindParam.jiGuangInfo = jiguangInfo;
            return oneClickBindParam;

        }
    }
}
