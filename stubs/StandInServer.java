/*
 * Stand-in for the servers that the SDK names: the creative list and end-card pages
 * (ads.adserver.example, tads.example for test mode), the ad server (ads.example), the button images
 * (https://cdn.example), the error-log endpoint (adserver.example) and the core version server
 * (report.sdkhost.example), with the tracking, video and landing urls that its ad answers name.
 * It answers from the files in stubs/data: inventory.tsv (which ads a zone and channel get),
 * creative/ (the videos), button/ and card.png (placeholder images), card.html (the end-card page),
 * core.properties and core/ (the newest core). It listens on 127.0.0.1, ports 80 and 443; the TLS
 * certificate is made with keytool at each start. Every request is appended to requests.log in the
 * output folder, with its scheme and body, so that a run can read what the SDK sent.
 *
 * Run from the project root (ports below 1024 need root): java stubs/StandInServer.java target/stubs
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {
    private static final String PASSWORD = "changeit";
    private static final String HOSTS = "ads.adserver.example,tads.example,ads.example,cdn.example,adserver.example,report.sdkhost.example,localhost";

    /** One answer: status, content type and body. */
    record Reply(int status, String type, byte[] body) {
        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Path data;
    private final Writer log;
    private final ExecutorService workers = Executors.newCachedThreadPool();

    StandInServer(Path data, Path out) throws IOException {
        this.data = data;
        this.log = Files.newBufferedWriter(out.resolve("requests.log"), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args.length > 0 ? args[0] : "target/stubs");
        Files.createDirectories(out);
        StandInServer server = new StandInServer(Paths.get("stubs", "data"), out);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ServerSocket http = new ServerSocket(80, 50, loopback);
        ServerSocket https = tlsContext(out).getServerSocketFactory().createServerSocket(443, 50, loopback);
        for (ServerSocket socket : new ServerSocket[] {http, https}) {
            new Thread(() -> server.accept(socket)).start();
        }
        System.out.println("stand-in servers listening on 127.0.0.1:80 and :443, log in " + out.resolve("requests.log"));
    }

    /** A new key pair for the stand-in hosts, and a trust store holding its certificate for the SDK's JVM. */
    private static SSLContext tlsContext(Path out) throws Exception {
        File keys = out.resolve("keystore.jks").toFile();
        File trust = out.resolve("truststore.jks").toFile();
        File cert = out.resolve("standin.cer").toFile();
        keys.delete();
        trust.delete();
        StringBuilder names = new StringBuilder("SAN=");
        for (String host : HOSTS.split(",")) {
            names.append(names.length() > 4 ? "," : "").append("dns:").append(host);
        }
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=cdn.example", "-ext", names.toString(), "-keystore", keys.getPath());
        keytool("-exportcert", "-alias", "standin", "-keystore", keys.getPath(), "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore", trust.getPath());

        KeyStore store = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("keytool", "-storetype", "JKS", "-storepass", PASSWORD, "-keypass", PASSWORD));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private void accept(ServerSocket socket) {
        while (true) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> exchange(client));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One HTTP/1.1 exchange per connection. The request target is taken as sent, since the SDK
     * sends characters such as "|" unencoded, which real servers take.
     */
    private void exchange(Socket client) {
        try (client) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            // Only a Content-Length body is read. A chunked request body, which HTTP/1.1 servers
            // must accept, is taken here as empty, and its bytes are left unread.
            String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))), StandardCharsets.UTF_8);
            synchronized (log) {
                log.write((client instanceof SSLSocket ? "https://" : "http://") + headers.get("host") + " " + request[0] + " " + request[1] + (body.isEmpty() ? "" : " " + body) + "\n");
                log.flush();
            }
            Reply reply;
            try {
                reply = answer(request[1]);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain", String.valueOf(e));
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status() + (reply.status() == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type()
                    + "\r\nContent-Length: " + reply.body().length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body());
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private Reply answer(String target) throws IOException {
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        Map<String, String> query = parameters(question < 0 ? null : target.substring(question + 1));
        String[] parts = path.split("/");
        if (path.startsWith("/cgi-bin/conad.fcgi/") && parts.length == 5) {
            return new Reply(200, "application/json", creativeList(parts[3], parts[4]));
        } else if (path.startsWith("/cgi-bin/ads.fcgi/") && parts.length == 5) {
            return new Reply(200, "text/xml", adAnswer(parts[3], parts[4].split("\\$")[0], query.get("ads_no")));
        } else if (path.startsWith("/card/android/") && path.endsWith("/index.html")) {
            return file(data.resolve("card.html"), "text/html");
        } else if (path.startsWith("/creative/") || path.startsWith("/button/") || path.startsWith("/core/") || path.equals("/card.png")) {
            return file(data.resolve(path.substring(1)), path.endsWith(".png") ? "image/png" : "application/octet-stream");
        } else if (path.equals("/app/version")) {
            return new Reply(200, "application/json", versionAnswer(query.get("v")));
        } else if (path.startsWith("/track/") || path.startsWith("/landing/") || path.equals("/error/app_client_log.html")) {
            return new Reply(200, "text/plain", "ok");
        }
        return new Reply(404, "text/plain", "not found");
    }

    /** The inventory rows of a zone and channel, each as column name to value. */
    private List<Map<String, String>> ads(String zone, String channel) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve("inventory.tsv"), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> ads = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> ad = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                ad.put(columns[i], i < values.length ? values[i] : "");
            }
            if (ad.get("zone").equals(zone) && ad.get("channel").equals(channel)) {
                ads.add(ad);
            }
        }
        return ads;
    }

    private String creativeList(String zone, String channel) throws IOException {
        StringBuilder json = new StringBuilder("{\"adverts\":[");
        for (Map<String, String> ad : ads(zone, channel)) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"sources\":[{\"value\":\"")
                    .append("http://ads.adserver.example/creative/").append(ad.get("video")).append("\"}]}");
        }
        return json.append("]}").toString();
    }

    /** The ad answer in AdConfig's format (VAST 3.0 with the SDK's own fields in an Extension); "-1" when no ad matches. */
    private String adAnswer(String zone, String channel, String adNo) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\">\n");
        int count = 0;
        for (Map<String, String> ad : ads(zone, channel)) {
            if (adNo != null && !adNo.equals(ad.get("ad"))) {
                continue;
            }
            count++;
            String no = ad.get("ad");
            String track = "http://ads.example/track/" + no + "/";
            String card = "http://ads.adserver.example/card/android/" + ad.get("adtype") + "/index.html";
            xml.append("<Ad id=\"").append(no).append("\"><InLine>\n")
                    .append("<AdSystem>stand-in</AdSystem><AdTitle>").append(escape(ad.get("title"))).append("</AdTitle>\n")
                    .append("<Impression><![CDATA[").append(track).append("impression]]></Impression>\n")
                    .append("<Creatives><Creative id=\"c").append(no).append("\"><Linear>\n")
                    .append("<Duration>").append(ad.get("duration")).append("</Duration>\n<TrackingEvents>\n");
            for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "progress", "complete", "close"}) {
                xml.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(track).append(event).append("]]></Tracking>\n");
            }
            xml.append("</TrackingEvents>\n<VideoClicks><ClickThrough><![CDATA[").append(ad.get("landing"))
                    .append("]]></ClickThrough><ClickTracking><![CDATA[").append(track).append("click]]></ClickTracking></VideoClicks>\n")
                    .append("<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"160\" height=\"90\"><![CDATA[")
                    .append("http://ads.adserver.example/creative/").append(ad.get("video")).append("]]></MediaFile></MediaFiles>\n")
                    .append("</Linear></Creative></Creatives>\n");
            extension(xml, "0", frequency(ad.get("frequency")), "ad" + no, "vast",
                    "https://cdn.example/card.png^" + card + "^https://cdn.example/card.png", ad.get("adtype"),
                    ad.get("skippable"), ad.get("endcard"), track + "endcard", track + "endcard-alt");
            xml.append("</InLine></Ad>\n");
        }
        if (count == 0) {
            xml.append("<Ad><InLine>\n");
            extension(xml, "-1", "", "", "", "", "", "", "", "", "");
            xml.append("</InLine></Ad>\n");
        }
        return xml.append("</VAST>\n").toString();
    }

    /** A "d|from|to|count" rule whose inventory window is in days from today ("d|-3|3|2") gets its dates. */
    private static String frequency(String rule) {
        String[] parts = rule.split("\\|");
        if (!parts[0].equals("d")) {
            return rule;
        }
        LocalDate today = LocalDate.now();
        return "d|" + today.plusDays(Integer.parseInt(parts[1])).format(DateTimeFormatter.BASIC_ISO_DATE) + "|"
                + today.plusDays(Integer.parseInt(parts[2])).format(DateTimeFormatter.BASIC_ISO_DATE) + "|" + parts[3];
    }

    private static void extension(StringBuilder xml, String... values) {
        String[] names = {"ResultCode", "Frequency", "MediaTag", "TagType", "UrlList", "AdType", "Skippable", "ShowEndcard", "EndcardUrl", "EndcardAltUrl"};
        xml.append("<Extensions><Extension type=\"zenlero\">");
        for (int i = 0; i < names.length; i++) {
            xml.append("<").append(names[i]).append("><![CDATA[").append(values[i]).append("]]></").append(names[i]).append(">");
        }
        xml.append("</Extension></Extensions>\n");
    }

    /** 9999 with the newer core's path, version and skip flag when core.properties holds a newer version than v. */
    private String versionAnswer(String current) throws IOException {
        Properties core = new Properties();
        try (FileInputStream in = new FileInputStream(data.resolve("core.properties").toFile())) {
            core.load(in);
        }
        if (current != null && compare(core.getProperty("version"), current) > 0) {
            return "{\"result\":\"9999\",\"path\":\"" + core.getProperty("path") + "\",\"version\":\""
                    + core.getProperty("version") + "\",\"skip\":" + core.getProperty("skip") + "}";
        }
        return "{\"result\":\"0\"}";
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                parameters.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static Reply file(Path file, String type) throws IOException {
        return Files.isRegularFile(file) ? new Reply(200, type, Files.readAllBytes(file)) : new Reply(404, "text/plain", "not found");
    }
}
