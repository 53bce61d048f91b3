/*
 * Stand-in for the update server that VersionChecker asks (HttpRequester's POST to
 * /mobile/version/version_chk.asp?appid=..&store=..&platform=..). It answers with the XML document
 * VersionChecker parses, built from the record it keeps for the app id: osver_min, appver, one
 * notice (noticeid, message) a notice, source_db (version, url) and banner (bannerid). It starts
 * with no records; an app id without one gets a document with nothing to tell.
 */
package local.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer implements HttpHandler {

    /** What the server knows of one app; empty texts are sent as empty elements. */
    public static class Record {
        public String osverMin = "";
        public String appver = "";
        /** noticeid to message, in the order sent. */
        public final Map<String, String> notices = new LinkedHashMap<>();
        public String dbVersion = "";
        public String dbUrl = "";
        public String bannerId = "";
    }

    private final Map<String, Record> records = new ConcurrentHashMap<>();

    public void put(String appId, Record record) {
        records.put(appId, record);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            Http.send(exchange, 405, "");
            return;
        }
        Record record = records.get(Http.query(exchange).get("appid"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<version_chk>");
        if (record != null) {
            xml.append(element("osver_min", record.osverMin)).append(element("appver", record.appver));
            for (Map.Entry<String, String> notice : record.notices.entrySet()) {
                xml.append("<notice>").append(element("noticeid", notice.getKey()))
                        .append(element("message", notice.getValue())).append("</notice>");
            }
            xml.append("<source_db>").append(element("version", record.dbVersion))
                    .append(element("url", record.dbUrl)).append("</source_db>");
            xml.append("<banner>").append(element("bannerid", record.bannerId)).append("</banner>");
        }
        Http.send(exchange, 200, xml.append("</version_chk>\n").toString());
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + Http.escape(text) + "</" + name + ">";
    }
}
