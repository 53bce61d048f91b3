/*
 * Stand-in for the app's three outside servers: starts and stops them on this machine, the update
 * server (UpdateServer), the serial server (SerialServer) and the media server (MediaServer), all
 * HTTPS on 127.0.0.1:443, with the key of the JDK's javax.net.ssl.keyStore.
 * The app's fixed host names reach them through the hosts file the build gives the JDK
 * (stubs/hosts); the app's URLs stay as they are.
 */
package local.standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

public final class StandIns {
    /** The running update server, for its records. */
    public static UpdateServer update;

    private static HttpsServer https;

    private StandIns() {
    }

    /** Binds port 443; the media server serves mediaFolder. */
    public static synchronized void start(File mediaFolder) throws Exception {
        stop();
        update = new UpdateServer();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https.createContext("/mobile/version/version_chk.asp", update);
        https.createContext("/mobile/ets_voca/serial_check.asp", new SerialServer());
        https.createContext("/mobile/ets_voca/mp3/", new MediaServer(mediaFolder));
        https.start();
    }

    /** Frees the port; nothing listens afterwards. */
    public static synchronized void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }
}
