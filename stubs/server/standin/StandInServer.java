/*
 * Stand-in for two outside servers the app talks to: the company's PHP server (HTTP, served with
 * com.sun.net.httpserver) and the tracking server (TCP lines + UDP datagrams on the same port
 * number). It is no part of the app. JDK classes only.
 *
 * PHP server: data sets come from <dataDir>/<licence9>/<set>.txt (one record a line, served as
 * one line joined by '|'); parameters, map markers and uploaded files the app puts are kept in
 * <storeDir> and answered from there. Device registration is a licence server: always DENIED.
 * Tracking server: each message is appended to <storeDir>/tracking.log as "TCP <msg>" or
 * "UDP <msg>".
 *
 * Run from the repo root: java stubs/server/standin/StandInServer.java <httpPort> <trackingPort> <storeDir>
 * In-process: StandInServer.start(httpPort, trackingPort, dataDir, storeDir) (0 = any free port).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** Data-set request name -> data file name (without ".txt"). */
    private static final Map<String, String> DATA_SETS = Map.of(
            "php_get_asset", "assets",
            "php_get_parameters", "parameters",
            "php_get_officers", "officers",
            "php_get_tours", "tours",
            "php_gt_get_contacts", "contacts",
            "php_get_codes", "codes",
            "php_get_database_incident_reports", "reports",
            "php_get_accounts", "accounts",
            "php_get_languageAndroid", "language");

    private final File dataDir;
    private final File storeDir;
    private final HttpServer http;
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(int httpPort, int trackingPort, File dataDir, File storeDir) throws IOException {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
        storeDir.mkdirs();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        // TCP and UDP share one port number; with port 0 the TCP port is picked first and the
        // UDP socket takes the same number (tried again if that number is taken for UDP).
        ServerSocket s = null;
        DatagramSocket d = null;
        for (int attempt = 0; d == null; attempt++) {
            s = new ServerSocket(trackingPort, 50, loopback);
            try {
                d = new DatagramSocket(new InetSocketAddress(loopback, s.getLocalPort()));
            } catch (BindException e) {
                s.close();
                if (trackingPort != 0 || attempt >= 10) throw e;
            }
        }
        tcp = s;
        udp = d;
    }

    public static StandInServer start(int httpPort, int trackingPort, File dataDir, File storeDir) throws IOException {
        StandInServer server = new StandInServer(httpPort, trackingPort, dataDir, storeDir);
        server.http.start();
        server.pool.execute(server::acceptTcp);
        server.pool.execute(server::receiveUdp);
        return server;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int trackingPort() {
        return tcp.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException e) {
            // already closed
        }
        udp.close();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java stubs/server/standin/StandInServer.java <httpPort> <trackingPort> <storeDir>");
            System.exit(2);
        }
        StandInServer s = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                new File("stubs/server/data"), new File(args[2]));
        System.out.println("stand-in ready http=" + s.httpPort() + " tracking=" + s.trackingPort());
        Thread.currentThread().join();   // runs until killed
    }

    // ---------------------------------------------------------------- PHP server (HTTP)

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Paths look like "/php_get_asset.php/" (the app puts "/?" after ".php").
            String name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (!name.endsWith(".php")) {
                reply(ex, 404, "not found");
                return;
            }
            name = name.substring(0, name.length() - 4);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String licence = q.getOrDefault("LicenseNumber", "");
            if (!licence.matches("[A-Za-z0-9]+")) licence = "";  // used as a folder name
            if (DATA_SETS.containsKey(name)) {
                reply(ex, 200, licence.isEmpty() ? "" : String.join("|", dataSet(licence, DATA_SETS.get(name))));
                return;
            }
            switch (name) {
                case "php_put_parameter":
                    putParameter(licence, q.getOrDefault("Parameter", ""), q.getOrDefault("Value", ""), false);
                    reply(ex, 200, "OK");
                    break;
                case "php_delete_parameter":
                    putParameter(licence, q.getOrDefault("Parameter", ""), q.getOrDefault("Value", ""), true);
                    reply(ex, 200, "OK");
                    break;
                case "php_get_mapit":
                    reply(ex, 200, licence.isEmpty() ? "" : String.join("|", readLines(mapitFile(licence))));
                    break;
                case "php_put_mapit":
                    putMapit(licence, q.getOrDefault("Latitude", ""), q.getOrDefault("Longitude", ""),
                            q.getOrDefault("Name", ""), "true".equalsIgnoreCase(q.get("Delete")));
                    reply(ex, 200, "OK");
                    break;
                case "php_upload_file":
                    String fileName = new File(q.getOrDefault("FileName", "")).getName();
                    if (!"POST".equals(ex.getRequestMethod()) || licence.isEmpty() || fileName.isEmpty()) {
                        reply(ex, 400, "NOT STORED");
                        break;
                    }
                    byte[] body;
                    try (InputStream in = ex.getRequestBody()) {
                        body = in.readAllBytes();
                    }
                    storeUpload(licence, fileName, body);
                    reply(ex, 200, "OK");
                    break;
                case "php_register_device":
                    reply(ex, 200, "DENIED");   // a licence server: never registers anything
                    break;
                default:
                    reply(ex, 404, "not found");
            }
        } catch (IOException | RuntimeException e) {
            reply(ex, 500, "error: " + e);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The records of a data set; parameters come from the store once they were changed. */
    private synchronized List<String> dataSet(String licence, String set) throws IOException {
        File stored = new File(storeDir, licence + "/parameters.txt");
        if (set.equals("parameters") && stored.exists()) return readLines(stored);
        return readLines(new File(dataDir, licence + "/" + set + ".txt"));
    }

    private synchronized void putParameter(String licence, String parameter, String value, boolean delete)
            throws IOException {
        if (licence.isEmpty() || parameter.isEmpty()) return;
        List<String> rows = dataSet(licence, "parameters");
        String row = parameter + "," + value;
        // the same row put again moves to the end: the app applies the last value of a name
        rows.removeIf(row::equals);
        if (!delete) rows.add(row);
        writeLines(new File(storeDir, licence + "/parameters.txt"), rows);
    }

    private File mapitFile(String licence) {
        return new File(storeDir, licence + "/mapit.txt");
    }

    /** Markers are "id,lat,lon,name"; a name is kept once, Delete removes it. */
    private synchronized void putMapit(String licence, String lat, String lon, String name, boolean delete)
            throws IOException {
        if (licence.isEmpty() || name.isEmpty()) return;
        List<String> rows = readLines(mapitFile(licence));
        int nextId = 1;
        for (String r : rows) nextId = Math.max(nextId, Integer.parseInt(r.split(",", 2)[0]) + 1);
        rows.removeIf(r -> r.split(",", 4)[3].equals(name));
        if (!delete) rows.add(nextId + "," + lat + "," + lon + "," + name);
        writeLines(mapitFile(licence), rows);
    }

    private synchronized void storeUpload(String licence, String fileName, byte[] body) throws IOException {
        File file = new File(storeDir, "uploads/" + licence + "/" + fileName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    private static List<String> readLines(File file) throws IOException {
        List<String> rows = new ArrayList<>();
        if (!file.isFile()) return rows;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) rows.add(line);
        }
        return rows;
    }

    private static void writeLines(File file, List<String> rows) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), rows, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- tracking server (TCP + UDP)

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                pool.execute(() -> readTcp(socket));
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    /** One message a line (CRLF). */
    private void readTcp(Socket socket) {
        try (Socket s = socket; BufferedReader in = new BufferedReader(
                new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty()) log("TCP " + line);
            }
        } catch (IOException e) {
            // the app dropped the connection
        }
    }

    /** One message a datagram. */
    private void receiveUdp() {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)
                        .replaceAll("[\r\n]+$", "");
                if (!msg.isEmpty()) log("UDP " + msg);
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private synchronized void log(String line) throws IOException {
        Files.writeString(new File(storeDir, "tracking.log").toPath(), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
