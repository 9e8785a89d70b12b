// Stand-in for the game's version and score servers (a game's server, not rebuilt here).
// Run from the project root after a build, on this machine's loopback:
//   java -cp target/classes stubs/StubServer.java PORT LATEST_VERSION [INFO_LINK]
// checkversion.jsp answers N when the game's vg is LATEST_VERSION or newer; otherwise
// A@<download link>@<INFO_LINK> when started with an info link, else Y@<download link>.
// submit_en.jsp decodes en (signed bytes joined by ':', KeyedCipher with TopLabels' key), keeps
// the best score per name and answers the top ten, best first, joined by '@'.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {
    static final Map<String, Integer> best = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String latest = args[1];
        String info = args.length > 2 ? args[2] : null;
        String download = "http://127.0.0.1:" + port + "/download?v=" + latest;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/checkversion.jsp", ex -> {
            String vg = param(ex, "vg");
            if (vg != null && compare(vg, latest) >= 0) answer(ex, "N");
            else answer(ex, info != null ? "A@" + download + "@" + info : "Y@" + download);
        });
        server.createContext("/submit_en.jsp", ex -> {
            String[] bytes = param(ex, "en").split(":");
            byte[] data = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) data[i] = Byte.parseByte(bytes[i]);
            // gameId:protocol:name:score:...
            String[] p = new String(new unnamed.KeyedCipher("ENCRYPTION_KEY_PLACEHOLDER".getBytes()).decrypt(data)).split(":");
            StringBuilder top = new StringBuilder();
            synchronized (best) {
                try {
                    best.merge(p[2], Integer.parseInt(p[3]), Math::max);
                } catch (NumberFormatException e) {
                    // no score yet: the list is answered all the same
                }
                best.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10)
                    .forEach(e -> top.append(top.length() > 0 ? "@" : "").append(e.getKey()).append(" - ").append(e.getValue()));
            }
            answer(ex, top.toString());
        });
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static String param(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            if (kv.startsWith(name + "=")) return URLDecoder.decode(kv.substring(name.length() + 1), java.nio.charset.StandardCharsets.UTF_8);
        }
        return null;
    }

    static void answer(HttpExchange ex, String text) throws java.io.IOException {
        byte[] b = text.getBytes();
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
