package shopserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the shop server's app-version endpoint, on this machine: a POST to
 * path + "/co/coc/selectShopAppVersionInfo.do" is answered with the mandatory and the latest app
 * version it was started with. Point ServerConfig.getInstance().subUrl at url() to use it.
 */
public class VersionServer {
    private final HttpServer server;
    private final String path;

    public VersionServer(String path, String mandatoryVersion, String latestVersion) throws IOException {
        this.path = path;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] body = ("{\"mndrAppVerNo\":\"" + mandatoryVersion + "\",\"lastAppVerNo\":\"" + latestVersion + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        server.createContext(path + "/co/coc/selectShopAppVersionInfo.do", exchange -> {
            exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The base URL, for subUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
