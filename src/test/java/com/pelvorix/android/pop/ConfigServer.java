/*
 * Answers HTTP GETs on loopback with config JSON stored by name, so tests can serve remote configs
 * and an icon without a network. put may be called at any time, also while the server runs, since
 * the names live in a concurrent map; stop ends it at once.
 */
package com.pelvorix.android.pop;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * A config server on loopback: GET /name answers the config put under that name, /icon.png a
 * small picture, anything else 404.
 */
final class ConfigServer {
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final HttpServer server;

    ConfigServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The leading slash is dropped, so a config put under "cfg" answers GET /cfg.
            String name = exchange.getRequestURI().getPath().substring(1);
            String body = configs.get(name);
            byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            // The icon is drawn anew on each request as a blank 8 by 8 PNG and wins over any
            // config put under that name.
            if (name.equals("icon.png")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
                bytes = png.toByteArray();
            }
            // A length of -1 sends no body, which is what the 404 needs.
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (bytes != null) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void put(String name, String json) {
        configs.put(name, json);
    }

    void stop() {
        server.stop(0);
    }
}
