package dns.core;

/**
 * Gives the URL that the DNS config is fetched from.
 */
public interface ConfigProvider {
    String get();
}
