package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the carrier's portal, which can't be had here: serves the files of a data folder
 * (version.plist, android_jx.xml, banner.xml, icons, banner images) on this machine, and answers
 * POST /login from the folder's accounts.txt (phone password desmobile fee gprs balance store).
 * Its sign-in is a plain stand-in. Run: java portal.PortalServer [dataFolder].
 */
public class PortalServer {
    public static final int PORT = 18765;
    private static final String BASE = "http://localhost:" + PORT;
    private final HttpServer server;
    private final File dir;

    private PortalServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PortalServer start(File dir) throws IOException {
        return new PortalServer(dir);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/portal"));
        System.out.println("portal stand-in on " + BASE);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if ("/login".equals(path)) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = login(form).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(dir, path);
            if (!path.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String login(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        for (String line : Files.readAllLines(new File(dir, "accounts.txt").toPath())) {
            String[] a = line.trim().split("\\s+");
            if (a.length < 7 || !a[0].equals(fields.get("phone"))) {
                continue;
            }
            if (!a[1].equals(fields.get("password"))) {
                return "<result><logined>false</logined><errRsn>服务密码错误，请重新输入</errRsn></result>";
            }
            return "<result><logined>true</logined><desmobile>" + a[2] + "</desmobile><fee>" + a[3]
                    + "</fee><gprs>" + a[4] + "</gprs><balance>" + a[5] + "</balance><store>" + a[6]
                    + "</store><url1>" + BASE + "/cost.html</url1><url2>" + BASE + "/flow.html</url2><url3>"
                    + BASE + "/store.html</url3></result>";
        }
        return "<result><logined>false</logined><errRsn>该号码不存在</errRsn></result>";
    }
}
