/*
 * Supplies the server host used when requesting the radar configuration.
 */
package radar.config.host;

/**
 * 请求配置的服务器地址
 */
public interface RadarHostProvider {
    String getHost();
}
