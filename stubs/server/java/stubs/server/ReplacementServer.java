// Stand-in replacement of the mall's servers, for tests and the start command: one loopback HTTP
// server (JDK com.sun.net.httpserver) that answers every host the app names, computed from the data
// files in stubs/server/data. The app rewrites scheme://host[:port]/path?query to
// ${server.base}/host/path?query, so the first path segment picks the service.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private final Data data;
    private MallApi mall;

    private ReplacementServer(HttpServer http, Data data) {
        this.http = http;
        this.data = data;
        this.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static ReplacementServer start(int port) {
        try {
            Data data = new Data(Data.resolveDir());
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ReplacementServer s = new ReplacementServer(http, data);
            MallApi mall = new MallApi(data);
            s.mall = mall;
            WebPages pages = new WebPages(data, mall);
            s.register("mall.example", ex -> {
                List<String> seg = Http.segments(ex);
                if (seg.size() > 1 && seg.get(1).equals("api")) mall.handle(ex);
                else pages.handle(ex);
            });
            s.register("api.blutech.io", new ToiletApi(data));
            s.register("appgw.rewards.example", new SPlusApi(data));
            s.register("bts.bramerel.example", new PositioningServer(data));
            s.register("img", s::serveImage);
            s.register(MapServer.HOST, new MapServer(data));
            http.createContext("/", s::dispatch);
            http.setExecutor(s.pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("replacement server failed to start: " + e, e);
        }
    }

    /** The mall API, for looking at what devices sent it. */
    public MallApi mall() {
        return mall;
    }

    /** e.g. "http://127.0.0.1:41234" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Adds a service for the requests whose first path segment is hostPrefix (the original host
     * name, e.g. "map.example"). The handler sees the whole path; {@link Http#segments} gives the
     * non-empty segments, index 0 being the host.
     */
    public void register(String hostPrefix, HttpHandler h) {
        hosts.put(hostPrefix, h);
    }

    /** The data folder in use (stubs/server/data, or the stubs.data system property). */
    public Path dataDir() {
        return data.dir;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            List<String> seg = Http.segments(ex);
            HttpHandler h = seg.isEmpty() ? null : hosts.get(seg.get(0));
            if (h == null) {
                Http.sendText(ex, 404, "no service for " + ex.getRequestURI().getPath());
                return;
            }
            h.handle(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Http.sendText(ex, 500, "server error: " + e);
            } catch (Exception ignored) {
                // the answer may already be under way
            }
        } finally {
            ex.close();
        }
    }

    /** GET /img/{file} from stubs/server/data/img. */
    private void serveImage(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex);
        if (seg.size() != 2 || seg.get(1).contains("..")) {
            Http.sendText(ex, 404, "no such image");
            return;
        }
        Path f = data.dir.resolve("img").resolve(seg.get(1));
        if (!Files.isRegularFile(f)) {
            Http.sendText(ex, 404, "no such image: " + seg.get(1));
            return;
        }
        String name = seg.get(1).toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        Http.send(ex, 200, type, Files.readAllBytes(f));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ReplacementServer s = start(port);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }
}
