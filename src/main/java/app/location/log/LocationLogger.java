/*
 * A one-method logging hook whose nested default implementation drops null messages and sends all
 * others to LocationLog.info.
 */
package app.location.log;

public interface LocationLogger {
    void log(String tips);

    class DefaultLocationLogger implements LocationLogger {

        @Override
        public void log(String tips) {
            if (null != tips){
                LocationLog.info(tips);
            }
        }
    }
}
