package stubs.ftp;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

/**
 * STAND-IN for the log server the settings screen uploads to ("send error report"), for local runs
 * and tests only: Apache FtpServer on 127.0.0.1 with one user that may write, whose home folder
 * receives the uploads. The app finds it through the settings server.ftp and server.ftp.port.
 * Run: LogFtpStandIn PORT FOLDER USER PASSWORD (with the class path of the build).
 */
public class LogFtpStandIn {
    private final FtpServer server;
    private final int port;

    public LogFtpStandIn(int port, File home, String userName, String password) throws IOException, FtpException {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = free.getLocalPort();
            }
        }
        this.port = port;
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(userName);
        user.setPassword(password);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        File home = new File(args[1]);
        home.mkdirs();
        LogFtpStandIn standIn = new LogFtpStandIn(Integer.parseInt(args[0]), home, args[2], args[3]);
        System.out.println("log FTP stand-in on 127.0.0.1:" + standIn.getPort() + ", uploads in " + home);
    }
}
