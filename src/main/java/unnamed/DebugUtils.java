package unnamed;

import android.net.Uri;

/**
 * Addresses of the company servers: the HTTP API domain, the web domain and the dispatch TCP host
 * and port. They come from the stored hosts or the gateway (setServerAddresses); until then they
 * are the system properties server.http, server.web, server.tcp and server.tcp.port, if set.
 */
public class DebugUtils {
    private static String httpDomain = System.getProperty("server.http");
    private static String webDomain = System.getProperty("server.web");
    private static String tcpHost = System.getProperty("server.tcp");
    private static int tcpPort = Integer.getInteger("server.tcp.port", 0);

    public static void setServerAddresses(String httpDomain, String webDomain, String tcpHost, int tcpPort) {
        DebugUtils.httpDomain = httpDomain;
        DebugUtils.webDomain = webDomain;
        DebugUtils.tcpHost = tcpHost;
        DebugUtils.tcpPort = tcpPort;
    }

    /**
     * Points the TCP link at another dispatch server.
     */
    public static void sendToServer(ServerAddress address) {
        tcpHost = address.getHost();
        tcpPort = address.getPort();
    }

    public static String getBaseUrl() {
        return httpDomain;
    }

    public static String getAdminDomain() {
        return webDomain;
    }

    /**
     * Host and port of the web domain, whose links web views keep.
     */
    public static String getHost() {
        return webDomain == null ? null : Uri.parse(webDomain).getAuthority();
    }

    public static String getTcpHost() {
        return tcpHost;
    }

    public static int getTcpPort() {
        return tcpPort;
    }

    /**
     * Null until a TCP host is known.
     */
    public static ServerAddress getServerAddress() {
        return tcpHost == null ? null : new ServerAddress(tcpHost, tcpPort);
    }
}
