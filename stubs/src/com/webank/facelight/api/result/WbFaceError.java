// Stand-in for the Webank / Tencent Cloud face SDK (com.webank.facelight): why a login or a face check failed.
package com.webank.facelight.api.result;

public class WbFaceError {
    /** The SDK's input was wrong. */
    public static final String WBFaceErrorDomainParams = "WBFaceErrorDomainParams";
    /** The face was taken but did not pass the comparison. */
    public static final String WBFaceErrorDomainCompareServer = "WBFaceErrorDomainCompareServer";

    private final String domain;
    private final String code;
    private final String desc;
    private final String reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String getDomain() {
        return domain;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getReason() {
        return reason;
    }
}
