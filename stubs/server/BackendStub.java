/*
 * Stand-in for the backend under ServerURL + "/i/ais/" that commands the alarm centrals. It does
 * not command any: each POST is checked for the fields the app sends, printed as one line and
 * answered 200 (400 if one is missing or the target is empty, 404 for an unknown name).
 * getvaluesgraph2.php answers one sensor's readings from the optional CSV file of the centrals'
 * reports, lines "cid,mid,unixSeconds,temp,light,hum".
 * Run: java stubs/server/BackendStub.java [port, default 8099] [readings.csv]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BackendStub {

    // Fields each command receives from the app; the first one names the target.
    private static final Map<String, List<String>> FIELDS = new HashMap<>();

    static {
        FIELDS.put("addupdatetoken", Arrays.asList("token", "oldtoken", "cid", "cid2", "cid3", "cid4", "cid5",
                "cid6", "cid7", "cid8", "cid9", "cid10", "updatetime", "os"));
        FIELDS.put("addtocentral", Arrays.asList("cid", "token", "oldtoken", "cidno", "cidmail", "updatetime", "os"));
        FIELDS.put("forceupdate", Arrays.asList("cid", "token", "oldtoken", "updatetime", "os"));
        FIELDS.put("fetchvalues", Arrays.asList("cid", "pos", "type"));
        FIELDS.put("setthresholds", Arrays.asList("cid", "pos", "type", "value1", "value2", "value3", "value4",
                "value5", "value6", "value7", "value8"));
        FIELDS.put("settimer", Arrays.asList("cid", "pos", "type", "timerenable", "starthour", "startminute",
                "endhour", "endminute"));
        FIELDS.put("setautorefresh", Arrays.asList("cid", "pos", "dur"));
        // The service and DeviceActivity both send these six.
        FIELDS.put("switchsensor", Arrays.asList("cid", "updatetime", "maintype", "type", "pos", "newstate"));
        FIELDS.put("switchtc", Arrays.asList("cid", "updatetime", "pos", "mid", "newstate"));
        FIELDS.put("switchpp", Arrays.asList("cid", "updatetime", "pos", "mid", "newstate"));
        FIELDS.put("setpresettc", Arrays.asList("cid", "updatetime", "pos", "mid", "presettime"));
        FIELDS.put("setpresetpp", Arrays.asList("cid", "updatetime", "pos", "mid", "presettime"));
    }

    private static Path readingsFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        readingsFile = args.length > 1 ? Path.of(args[1]) : null;

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/i/ais/", BackendStub::handle);
        server.start();
        System.out.println("BackendStub listening on 127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring("/i/ais/".length());
        name = name.endsWith(".php") ? name.substring(0, name.length() - 4) : "";
        String method = exchange.getRequestMethod();

        if (name.equals("getvaluesgraph2") && method.equals("GET")) {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            log(name, query);
            answerValues(exchange, query);
        } else if (FIELDS.containsKey(name) && method.equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> fields = parseForm(body);
            log(name, fields);
            List<String> required = FIELDS.get(name);
            boolean ok = fields.keySet().containsAll(required) && !fields.get(required.get(0)).isEmpty();
            send(exchange, ok ? 200 : 400, null);
        } else {
            log(name.isEmpty() ? path : name, new TreeMap<>());
            send(exchange, 404, null);
        }
    }

    private static void answerValues(HttpExchange exchange, Map<String, String> query) throws IOException {
        String cid = query.get("cid");
        String mid = query.get("mid");
        long hours;
        try {
            hours = Long.parseLong(query.getOrDefault("interval", ""));
        } catch (NumberFormatException e) {
            hours = -1;
        }
        if (cid == null || mid == null || hours < 0) {
            send(exchange, 400, null);
            return;
        }

        long from = System.currentTimeMillis() / 1000 - hours * 3600;
        List<String[]> rows = new ArrayList<>();
        if (readingsFile != null && Files.exists(readingsFile)) {
            for (String line : Files.readAllLines(readingsFile, StandardCharsets.UTF_8)) {
                String[] p = line.trim().split("\\s*,\\s*");
                if (p.length == 6 && p[0].equals(cid) && p[1].equals(mid) && Long.parseLong(p[2]) >= from) {
                    rows.add(p);
                }
            }
        }
        rows.sort(Comparator.comparingLong(p -> Long.parseLong(p[2])));

        StringBuilder json = new StringBuilder("{\"ais_sensor_values\":[");
        for (int i = 0; i < rows.size(); i++) {
            String[] p = rows.get(i);
            if (i > 0) {
                json.append(",");
            }
            json.append("{\"row\":").append(i)
                    .append(",\"ais_temp\":").append(quote(p[3]))
                    .append(",\"ais_light\":").append(quote(p[4]))
                    .append(",\"ais_hum\":").append(quote(p[5]))
                    .append(",\"time\":").append(quote(p[2])).append("}");
        }
        json.append("]}");
        send(exchange, 200, json.toString());
    }

    private static Map<String, String> parseForm(String data) {
        Map<String, String> fields = new TreeMap<>();
        if (data == null || data.isEmpty()) {
            return fields;
        }
        for (String pair : data.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void log(String name, Map<String, String> fields) {
        StringBuilder line = new StringBuilder(name);
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            line.append(" ").append(entry.getKey()).append("=").append(entry.getValue());
        }
        System.out.println(line);
        System.out.flush();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
        exchange.close();
    }
}
