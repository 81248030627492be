/*
 * Holds one file path, set once, for the sharing service to publish.
 */
package app.analysis;

/**
 * A local file to serve on the network.
 */
public class ServiceItem {
    public final String path;

    public ServiceItem(String path) {
        this.path = path;
    }
}
