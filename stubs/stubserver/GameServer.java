/*
 * Stand-in for the app's game server (Config.API_HOST, the /v1 REST API) and for the Facebook Graph
 * calls the app makes (under /graph): no real server can be had here. In memory, on 127.0.0.1 only.
 *
 * A plain socket server rather than com.sun.net.httpserver: the app sends its Graph query unencoded
 * (fields=friends{...}), and that server answers 400 to a request line with '{' before any handler
 * runs.
 *
 * Graph token contract (shared with the Facebook SDK stand-in): access_token = "stub." +
 * Base64-URL-no-padding(UTF-8 JSON {"id","name","email"}).
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class GameServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String JSON = "application/json;charset=UTF-8";

    private final int port;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Game game = new Game(mapper);
    /** Graph accounts seen in access tokens, by id; each one's Facebook friends are the others. */
    private final Map<String, Map<String, Object>> graphAccounts = new LinkedHashMap<String, Map<String, Object>>();
    private final List<Map<String, Object>> graphPhotos = new ArrayList<Map<String, Object>>();
    private final byte[] png = png(16, 16, 0xF5C842);
    private ServerSocket serverSocket;
    private ExecutorService workers;
    private Thread acceptor;

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** @param port 0 picks any free port */
    public GameServer(int port) {
        this.port = port;
    }

    public synchronized void start() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            throw new IllegalStateException("GameServer cannot listen on 127.0.0.1:" + port, e);
        }
        final ServerSocket listening = serverSocket;
        workers = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver-worker");
                t.setDaemon(true);
                return t;
            }
        });
        final ExecutorService pool = workers;
        acceptor = new Thread(new Runnable() {
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        pool.execute(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (Exception e) {
                        // closed by stop()
                    }
                }
            }
        }, "stubserver-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        if (workers != null) workers.shutdownNow();
        try {
            if (acceptor != null) acceptor.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return serverSocket == null ? port : serverSocket.getLocalPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println(server.getBaseUrl());
        server.acceptor.join();
    }

    // ---- HTTP -------------------------------------------------------------------------------

    /** One request per connection (answered with Connection: close). */
    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.length() == 0) return;
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            OutputStream out = socket.getOutputStream();
            byte[] body = readBody(in, headers);
            Reply reply;
            try {
                reply = parts.length < 2 ? error(400, "Bad request line.") : route(parts[0], parts[1], headers, body);
            } catch (Game.ApiError e) {
                reply = error(e.status, e.getMessage());
            } catch (Exception e) {
                // Never 500: the app shuts itself down on 500.
                reply = error(400, String.valueOf(e));
            }
            System.out.println("[stubserver] " + (parts.length > 1 ? parts[0] + " " + parts[1] : requestLine) + " -> " + reply.status);
            String head = "HTTP/1.1 " + reply.status + " " + reason(reply.status) + "\r\n"
                    + "Content-Type: " + reply.type + "\r\n"
                    + "Content-Length: " + reply.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(LATIN1));
            out.write(reply.body);
            out.flush();
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Reply route(String method, String target, Map<String, String> headers, byte[] body) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new HashMap<String, String>();
        if (q >= 0) parseForm(target.substring(q + 1), params);
        if (path.startsWith("/v1/")) {
            List<String> seg = new ArrayList<String>();
            for (String s : path.substring(1).split("/")) seg.add(decode(s.replace("+", "%2B")));
            return json(200, game.handle(method, seg, requestJson(body)));
        }
        if (path.equals("/graph") || path.startsWith("/graph/")) {
            String contentType = headers.get("content-type") == null ? "" : headers.get("content-type");
            if (contentType.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, LATIN1), params);
            Map<String, Object> files = new HashMap<String, Object>();
            if (contentType.startsWith("multipart/form-data")) parseMultipart(contentType, body, params, files);
            return graph(method, path.replaceFirst("^/graph(/v\\d+\\.\\d+)?", ""), params, files);
        }
        if (method.equals("GET") && path.startsWith("/img/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", png);
        }
        return error(404, "No such path: " + method + " " + path);
    }

    private Map<String, Object> requestJson(byte[] body) throws IOException {
        String text = new String(body, UTF8).trim();
        if (text.length() == 0) return new HashMap<String, Object>();
        Object parsed = mapper.readValue(text, Object.class);
        if (!(parsed instanceof Map)) throw new Game.ApiError(400, "The body must be a JSON object.");
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) parsed;
        return map;
    }

    // ---- Graph ------------------------------------------------------------------------------

    private Reply graph(String method, String path, Map<String, String> params, Map<String, Object> files) throws IOException {
        // Any well-formed "stub." token is accepted and the account it names is taken as given,
        // unlike the Graph API, which checks each token with Facebook and rejects unknown or
        // expired ones.
        Map<String, Object> me = decodeToken(params.get("access_token"));
        if (me == null) return graphError(400, "Invalid OAuth access token.");
        String id = String.valueOf(me.get("id"));
        synchronized (graphAccounts) {
            graphAccounts.put(id, me);
            if (method.equals("GET") && path.equals("/me")) {
                String fields = params.get("fields") == null ? "" : params.get("fields");
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("id", id);
                // Every other account that has sent a token here counts as a friend, unlike the
                // Graph API, which lists only the user's own friends who have also authorized the
                // app.
                if (fields.contains("friends")) {
                    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> other : graphAccounts.values()) {
                        if (!id.equals(String.valueOf(other.get("id")))) data.add(graphProfile(other));
                    }
                    Map<String, Object> friends = new LinkedHashMap<String, Object>();
                    friends.put("data", data);
                    r.put("friends", friends);
                } else {
                    // The requested fields are ignored apart from the "friends" check, so id,
                    // name, email and picture always come back, unlike the Graph API, which
                    // returns only the fields asked for.
                    r.putAll(graphProfile(me));
                }
                return json(200, r);
            }
            if (method.equals("POST") && path.equals("/me/photos")) {
                // Photo ids count up from 1000001 in upload order, and no route ever reads
                // `graphPhotos`, so a GET of a returned id answers 404 here, unlike the Graph API,
                // where an uploaded photo can be fetched by its id.
                String photoId = String.valueOf(1000000 + graphPhotos.size() + 1);
                Map<String, Object> photo = new LinkedHashMap<String, Object>();
                photo.put("id", photoId);
                photo.put("from", id);
                photo.put("message", params.get("message") != null ? params.get("message") : params.get("caption"));
                photo.put("bytes", files.isEmpty() ? 0 : ((byte[]) files.values().iterator().next()).length);
                graphPhotos.add(photo);
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("id", photoId);
                return json(200, r);
            }
        }
        return graphError(404, "Unknown path: " + method + " " + path);
    }

    private Map<String, Object> graphProfile(Map<String, Object> account) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("url", getBaseUrl() + "/img/" + account.get("id") + ".png");
        Map<String, Object> picture = new LinkedHashMap<String, Object>();
        picture.put("data", data);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("id", String.valueOf(account.get("id")));
        r.put("name", account.get("name"));
        r.put("email", account.get("email"));
        r.put("picture", picture);
        return r;
    }

    private Map<String, Object> decodeToken(String token) {
        if (token == null || !token.startsWith("stub.")) return null;
        try {
            String text = new String(Base64.getUrlDecoder().decode(token.substring(5)), UTF8);
            Object parsed = mapper.readValue(text, Object.class);
            if (!(parsed instanceof Map) || ((Map<?, ?>) parsed).get("id") == null) return null;
            @SuppressWarnings("unchecked")
            Map<String, Object> account = (Map<String, Object>) parsed;
            return account;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The error object carries only a message, unlike the Graph API, whose errors also include a
     * type and a numeric code.
     */
    private Reply graphError(int status, String message) throws IOException {
        Map<String, Object> inner = new LinkedHashMap<String, Object>();
        inner.put("message", message);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("error", inner);
        return json(status, r);
    }

    // ---- small helpers ----------------------------------------------------------------------

    private Reply json(int status, Object value) throws IOException {
        return new Reply(status, JSON, mapper.writeValueAsBytes(value));
    }

    private Reply error(int status, String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("message", message);
        try {
            return json(status, r);
        } catch (IOException e) {
            return new Reply(status, JSON, "{\"message\":\"error\"}".getBytes(UTF8));
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 413: return "Request Entity Too Large";
            case 423: return "Locked";
            case 507: return "Insufficient Storage";
            default: return "Status";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), LATIN1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (headers.get("content-length") != null) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) break;
            out.write(buf, 0, r);
            n -= r;
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Text parts go to params; parts with a filename go to files (name -> bytes). */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> params, Map<String, Object> files) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return;
        String boundary = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, LATIN1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(LATIN1);
            if (head.contains("filename=")) files.put(name.group(1), bytes);
            else params.put(name.group(1), new String(bytes, UTF8));
        }
    }

    /** A solid-colour RGB PNG, built here so image loading has something valid to decode. */
    private static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        byte[] ihdr = {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(LATIN1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] len = {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length};
        long c = crc.getValue();
        byte[] sum = {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c};
        out.write(len, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(sum, 0, 4);
    }
}
