/*
 * Stand-in for the app's web site and its device-token API, which cannot be had here. It serves
 * Constants.API_URL (http://localhost:8000/) with the JDK alone: `java stubs/SiteServer.java`.
 *
 * GET  /                      the page, with what the app's bridge `android` serves
 * GET  /files/horario.txt     a file sent as an attachment, for the download link
 * POST /update-device-token/  registers the JSON body's registration_id
 * POST /logout-device-token/  drops it
 * Answers are ApiModelBase's envelope: {"status":1,"msg":...}, or status 0 and why.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteServer {

    private static final String PAGE = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><title>Padel</title></head><body>\n"
            + "<h1>Padel</h1>\n"
            + "<button onclick=\"android.send_device_token('page')\">Activar avisos</button>\n"
            + "<button onclick=\"android.logout('page')\">Cerrar sesión</button>\n"
            + "<p><input type=\"file\" accept=\"image/*\"></p>\n"
            + "<p><a href=\"files/horario.txt\">Descargar horario</a></p>\n"
            + "<p><a href=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mN4liUHAAOoAW+cBgrPAAAAAElFTkSuQmCC\""
            + " download=\"punto.png\">Descargar imagen</a></p>\n"
            + "</body></html>\n";

    private static final Pattern REGISTRATION_ID = Pattern.compile("\"registration_id\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private static final Set<String> registered = new TreeSet<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path);
            if (path.equals("/")) {
                send(exchange, 200, "text/html; charset=utf-8", PAGE);
            } else if (path.equals("/files/horario.txt")) {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"horario.txt\"");
                send(exchange, 200, "text/plain; charset=utf-8", "Lunes 18:00 pista 2\n");
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found\n");
            }
        });
        server.createContext("/update-device-token/", exchange -> token(exchange, true));
        server.createContext("/logout-device-token/", exchange -> token(exchange, false));
        server.start();
        System.out.println("Site stand-in serving http://localhost:8000/");
    }

    private static void token(HttpExchange exchange, boolean register) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
        Matcher matcher = REGISTRATION_ID.matcher(body);
        if (!exchange.getRequestMethod().equals("POST") || !matcher.find() || matcher.group(1).isEmpty()) {
            send(exchange, 400, "application/json", "{\"status\":0,\"msg\":\"registration_id is missing\"}");
            return;
        }
        String id = matcher.group(1);
        synchronized (registered) {
            if (register) {
                registered.add(id);
            } else {
                registered.remove(id);
            }
            System.out.println("registered: " + registered);
        }
        send(exchange, 200, "application/json",
                "{\"status\":1,\"msg\":\"" + (register ? "device token registered" : "device token removed") + "\"}");
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
