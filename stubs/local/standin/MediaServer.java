/*
 * Stand-in for the media server that DownloadActivity downloads from (GETs of
 * /mobile/ets_voca/mp3/<file>): serves the files of the folder it is given with their
 * Content-Length, and 404 for a file the folder lacks.
 */
package local.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class MediaServer implements HttpHandler {
    private final File folder;

    public MediaServer(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(exchange.getHttpContext().getPath().length());
        File file = new File(folder, name);
        if (!exchange.getRequestMethod().equals("GET") || name.contains("/") || !file.isFile()) {
            Http.send(exchange, 404, "Not Found: " + Http.escape(name) + "\n");
            return;
        }
        Http.log(exchange, 200);
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        // A length of 0 would make the server send chunks; -1 means no body.
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
