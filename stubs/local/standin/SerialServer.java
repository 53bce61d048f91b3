/*
 * Stand-in for the serial (licence) server that SerialChecker asks (a GET to
 * /mobile/ets_voca/serial_check.asp?os=a&serial_code=..). It holds no codes and refuses every
 * one: its answer's isok is always "0". Nothing makes it accept.
 */
package local.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public class SerialServer implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        String code = query.get("serial_code");
        if (!exchange.getRequestMethod().equals("GET") || code == null) {
            Http.send(exchange, 400, "");
            return;
        }
        Http.send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<serial_check os=\""
                + Http.escape(query.getOrDefault("os", "")) + "\" serial_code=\"" + Http.escape(code)
                + "\" isok=\"0\"/>\n");
    }
}
