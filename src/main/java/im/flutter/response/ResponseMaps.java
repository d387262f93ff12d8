/*
 * Builds the result maps handed back to Flutter. Each one carries dm_error, which is 0 on success
 * or the given code on failure, plus optional data; failure maps also carry error_msg. Every call
 * returns a new HashMap.
 */
package im.flutter.response;

import java.util.HashMap;
import java.util.Map;

public class ResponseMaps {

    public static Map<String, Object> successResponse() {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("dm_error", 0);
        return resultMap;
    }

    public static Map<String, Object> successResponseWithData(Map data) {
        Map<String, Object> resultMap = successResponse();
        resultMap.put("dm_error", 0);
        // data is put even when it is null, so the key is present with a null value, whereas the
        // error variant leaves it out.
        resultMap.put("data", data);
        return resultMap;
    }

    public static Map<String, Object> errorResponse(int errorCode, String error_msg) {
        // For example, errorResponse(5, "x") yields {dm_error=5, error_msg=x} with no data key.
        return errorResponseWithData(errorCode, error_msg, null);
    }

    public static Map<String, Object> errorResponseWithData(int errorCode, String error_msg, Map data) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("dm_error", errorCode);
        resultMap.put("error_msg", error_msg);
        if (data != null) {
            resultMap.put("data", data);
        }
        return resultMap;
    }
}
