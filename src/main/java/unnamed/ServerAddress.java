package unnamed;

/**
 * Host and port of the dispatch server's TCP link.
 */
public class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
