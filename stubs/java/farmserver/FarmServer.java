// Stand-in for the app's farm server (update check, farms, plot groups and plots): a small HTTP
// server that keeps its data in memory and answers the form POSTs the app sends with JSON.
package farmserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FarmServer {

    static class Farm {
        String farmName, address, addressDetail, countyId, memberId, nickName, lng, lat;
        final Map<String, Group> groups = new LinkedHashMap<String, Group>();
        final Map<String, Plot> plots = new LinkedHashMap<String, Plot>();
    }

    static class Group {
        String id, name;
    }

    static class Plot {
        String id, name, groupId, area, perimeter, image;
        List<String[]> points; // {latitude, longitude}, as the client wrote the numbers
    }

    /** A refused request, answered as {"code":1,"message":...}. */
    static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    private static final List<String> PATHS = Arrays.asList("/member/version/checkUpdate",
            "/landParcelArea/list", "/landParcelArea/add", "/landParcelArea/edit", "/landParcelArea/detail",
            "/landParcelAreaGroup/list", "/landParcelAreaGroup/add", "/landParcel/create");

    private final String newestVersion;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Farm> farms = new HashMap<String, Farm>();
    private int counter;
    private HttpServer server;

    public FarmServer(String newestVersion) {
        this.newestVersion = newestVersion;
    }

    /** Binds 127.0.0.1 on the port (0 = any free port) and returns the port. */
    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        FarmServer farmServer = new FarmServer(args.length > 1 ? args[1] : "1.0.0");
        System.out.println("FarmServer listening on http://127.0.0.1:" + farmServer.start(port));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form;
            try {
                form = parseForm(readAll(exchange.getRequestBody()));
            } catch (IllegalArgumentException e) { // a broken %-escape
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod()) || !PATHS.contains(path)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Object answer;
            try {
                answer = answer(path, form, root(exchange));
            } catch (Refusal r) {
                answer = map("code", 1, "message", r.getMessage());
            }
            byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    private Object answer(String path, Map<String, String> p, String root) throws Refusal {
        if (path.equals("/member/version/checkUpdate")) {
            if (compareVersions(newestVersion, p.get("version")) <= 0) {
                return map("flag", false);
            }
            return map("flag", true, "data", map("title", "发现新版本 " + newestVersion,
                    "content", "修复了已知问题\\n优化了地块绘制", // the app turns the literal \n into a line break
                    "url", root + "/download/shangshuinwt-" + newestVersion + ".apk"));
        }
        if (get(p, "token").isEmpty()) {
            return map("code", 401, "message", "请先登录");
        }
        if (path.equals("/landParcel/create")) {
            return createFarm(p);
        }
        Farm farm = farm(get(p, "lp_id"));
        switch (path) {
            case "/landParcelArea/list": {
                List<Object> data = new ArrayList<Object>();
                for (Plot plot : farm.plots.values()) {
                    data.add(map("lpa_id", plot.id, "lpa_area_name", plot.name, "landParcelAreaPoints", points(plot)));
                }
                return map("code", 0, "data", data);
            }
            case "/landParcelArea/add": {
                Plot plot = plot(farm, p);
                plot.id = nextId();
                farm.plots.put(plot.id, plot);
                return map("code", 0, "message", "success", "data", map("lpa_id", plot.id));
            }
            case "/landParcelArea/edit": {
                String id = existing(farm, p).id;
                Plot plot = plot(farm, p);
                plot.id = id;
                farm.plots.put(plot.id, plot);
                return map("code", 0, "message", "success");
            }
            case "/landParcelArea/detail": {
                Plot plot = existing(farm, p);
                Group group = farm.groups.get(plot.groupId);
                return map("code", 0, "data", map("lpa_id", plot.id, "lpa_area_name", plot.name,
                        "lpa_lpag_id", plot.groupId, "group_name", group == null ? "" : group.name,
                        "landParcelAreaPoints", points(plot)));
            }
            case "/landParcelAreaGroup/list": {
                List<Object> data = new ArrayList<Object>();
                for (Group group : farm.groups.values()) {
                    data.add(map("lpag_id", group.id, "lpag_group_name", group.name));
                }
                return map("code", 0, "data", data);
            }
            default: { // "/landParcelAreaGroup/add"
                Group group = new Group();
                group.name = get(p, "name").trim();
                if (group.name.isEmpty()) {
                    throw new Refusal("请输入分组名称");
                }
                for (Group other : farm.groups.values()) {
                    if (other.name.equals(group.name)) {
                        throw new Refusal("分组已存在");
                    }
                }
                group.id = nextId();
                farm.groups.put(group.id, group);
                return map("code", 0, "data", map("lpag_id", group.id, "lpag_group_name", group.name));
            }
        }
    }

    private Object createFarm(Map<String, String> p) throws Refusal {
        if (get(p, "farmName").trim().isEmpty()) {
            throw new Refusal("请填写农场名称");
        }
        if (get(p, "address").trim().isEmpty()) {
            throw new Refusal("请选择农场地址");
        }
        if (!isNumber(get(p, "lng")) || !isNumber(get(p, "lat"))) {
            throw new Refusal("农场位置不正确");
        }
        String id = nextId();
        while (farms.containsKey(id)) { // a bucket a test made up may already use this id
            id = nextId();
        }
        Farm farm = farm(id);
        farm.farmName = get(p, "farmName");
        farm.address = get(p, "address");
        farm.addressDetail = get(p, "addressDetail");
        farm.countyId = get(p, "countyId");
        farm.memberId = get(p, "memberId");
        farm.nickName = get(p, "nickName");
        farm.lng = get(p, "lng").trim();
        farm.lat = get(p, "lat").trim();
        return map("code", 0, "message", "success", "data", map("lpId", id));
    }

    /** A plot built from the fields add and edit share, after checking them. */
    private static Plot plot(Farm farm, Map<String, String> p) throws Refusal {
        Plot plot = new Plot();
        plot.name = get(p, "name").trim();
        if (plot.name.isEmpty()) {
            throw new Refusal("请填写地块名称");
        }
        plot.groupId = get(p, "group_id");
        if (!farm.groups.containsKey(plot.groupId)) {
            throw new Refusal("分组不存在");
        }
        plot.points = new ArrayList<String[]>();
        try {
            for (JsonElement e : JsonParser.parseString(get(p, "points")).getAsJsonArray()) {
                JsonObject point = e.getAsJsonObject();
                String lat = point.get("latitude").getAsJsonPrimitive().getAsString();
                String lng = point.get("longitudde").getAsJsonPrimitive().getAsString();
                if (!isNumber(lat) || !isNumber(lng)) {
                    throw new Refusal("地块坐标不正确");
                }
                plot.points.add(new String[]{lat, lng});
            }
        } catch (RuntimeException e) { // not JSON, not an array, an entry without both numbers
            throw new Refusal("地块坐标不正确");
        }
        if (plot.points.size() < 3) {
            throw new Refusal("地块坐标不正确");
        }
        plot.area = get(p, "area");
        plot.perimeter = get(p, "perimeter");
        plot.image = get(p, "image");
        return plot;
    }

    private static Plot existing(Farm farm, Map<String, String> p) throws Refusal {
        Plot plot = farm.plots.get(get(p, "lpa_id"));
        if (plot == null) {
            throw new Refusal("地块不存在");
        }
        return plot;
    }

    private static List<Object> points(Plot plot) {
        List<Object> list = new ArrayList<Object>();
        for (String[] point : plot.points) {
            list.add(map("lpad_latitude", point[0], "lpad_longitudde", point[1]));
        }
        return list;
    }

    /** The farm's bucket, made on first use. */
    private Farm farm(String lpId) {
        Farm farm = farms.get(lpId);
        if (farm == null) {
            farm = new Farm();
            farms.put(lpId, farm);
        }
        return farm;
    }

    private String nextId() {
        return String.valueOf(++counter);
    }

    /** Compares dotted version numbers part by part; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? leadingNumber(pa[i]) : 0;
            long y = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    private static boolean isNumber(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return !Double.isNaN(d) && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** scheme://host:port the client used to reach this server. */
    private static String root(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
