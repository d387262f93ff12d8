// TEMPORARY stand-in for app.serviceinfo.ServiceInfoManager2 (src/main/java/app/serviceinfo, the service-info area,
// still excluded from this branch's build), so that RequestConfig compiles here. It behaves as the real one before
// service info has loaded: no URL for any key, so requests use their @Request backupUrl. DELETE this file when
// app/serviceinfo is brought into the build (the duplicate class then stops the compile).
package app.serviceinfo;

public class ServiceInfoManager2 {
    private static final ServiceInfoManager2 INSTANCE = new ServiceInfoManager2();

    public static ServiceInfoManager2 getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }
}
