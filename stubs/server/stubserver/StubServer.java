/*
 * Stand-in for the app's server, which can't be had here: a small working HTTP server on
 * loopback that answers the calls the app makes, from its own data files in stubs/server/data.
 * It is not part of the app: the tests start it, and README says how to start it by hand.
 *
 *   POST /ECP-OPEN/userInit/getApplication_conf.json         the app info (application_conf.json)
 *   POST /ECP-OPEN/scm/product/qryOpByBarcode.json           a barcode or serial number looked up
 *                                                            in products.json, with the depot's stock
 *   GET  /erp/sharesetting/qryShareMiniSunCodeWithOutToken   a QR code of scene and page, base64 PNG
 *   GET  /download/zhijianjxc.apk                            the update package's bytes
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** How many requests reached this path since the server started. */
    public int calls(String path) {
        AtomicInteger n = calls.get(path);
        return n == null ? 0 : n.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        try {
            if (path.equals("/ECP-OPEN/userInit/getApplication_conf.json")) {
                send(exchange, 200, "application/json", read("application_conf.json"));
            } else if (path.equals("/ECP-OPEN/scm/product/qryOpByBarcode.json")) {
                Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 200, "application/json", gson.toJson(lookUp(form.get("barcode"), form.get("depot_id"))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/erp/sharesetting/qryShareMiniSunCodeWithOutToken")) {
                Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                JsonObject reply = new JsonObject();
                reply.addProperty("return_code", 0);
                reply.addProperty("return_msg", "");
                reply.addProperty("data", Base64.getEncoder().encodeToString(
                        qrPng(query.get("page") + "?" + query.get("scene"), Integer.parseInt(query.getOrDefault("width", "300")))));
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/download/zhijianjxc.apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", read("zhijianjxc.apk"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | WriterException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The product whose barcode, or one of whose serial numbers, is the code, with the depot's
     * stock as amount; a serial number found is returned as productSn. An unknown code is refused.
     */
    private JsonObject lookUp(String code, String depotId) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray products = gson.fromJson(new String(read("products.json"), StandardCharsets.UTF_8), JsonArray.class);
        for (JsonElement element : products) {
            JsonObject product = element.getAsJsonObject();
            String serial = null;
            if (product.has("sns")) {
                for (JsonElement sn : product.getAsJsonArray("sns")) {
                    if (sn.getAsString().equals(code)) {
                        serial = code;
                    }
                }
            }
            if (!product.get("barcode").getAsString().equals(code) && serial == null) {
                continue;
            }
            JsonObject data = product.deepCopy();
            data.remove("sns");
            data.remove("stock");
            JsonObject stock = product.getAsJsonObject("stock");
            data.addProperty("amount", stock.has(depotId) ? stock.get(depotId).getAsFloat() : 0f);
            if (serial != null) {
                data.addProperty("productSn", serial);
                data.addProperty("stockStatus", 1);
            }
            reply.addProperty("status", 200);
            reply.addProperty("msg", "");
            reply.add("data", data);
            return reply;
        }
        reply.addProperty("status", 500);
        reply.addProperty("msg", "条码" + code + "未找到对应商品");
        return reply;
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A black-on-white PNG of the QR code, width pixels square. */
    static byte[] qrPng(String text, int width) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(matrix, "PNG", png);
        return png.toByteArray();
    }

    /**
     * Starts the server on the port that the system property stub.server.port names (default
     * 8080), with the data files under stubs/server/data.
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("stub.server.port", "8080"));
        StubServer server = new StubServer(port, new File("stubs/server/data"));
        System.out.println("server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
