/*
 * Stand-ins for what this project talks to but cannot have here: the Wi-Fi device and the IoT
 * server. Plain programs on this machine's loopback, JDK only, run as single source files:
 *
 *   java stubs/StandIns.java device <uid> <password> [jsonPort] [nolan]
 *     The Wi-Fi device. UDP 988 (any address, as the app sends to the .255 address of its
 *     network): answers "HLK" with its uid. TCP 8080: echoes the bytes it gets.
 *     UDP 3479: answers a query with {"uid","url","port","type"}. TCP jsonPort (default 8081):
 *     the JSON calls; login checks tcn1 = MD5(uid+password+RN) and answers a cid or an error,
 *     logout/command answer from their input, uart answers the data it got. "nolan" leaves out
 *     UDP 988 and TCP 8080, so that a second device can run beside the first.
 *   java stubs/StandIns.java server <port> <password>
 *     The IoT server over HTTP. /iotAPI/setDevice/{uid}: the same JSON calls, and a good login is
 *     answered with the address of the device's TCP 8080; /iotAPI/getStatus/{uid}/uart: the last
 *     uart data it got for that uid; /iotAPI/getServer/{uid}: its own address.
 *
 * Each prints "ready" once it listens, and a line for each thing it gets.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandIns {
    static final String HOST = "127.0.0.1";
    static String password;
    static final Set<String> cids = ConcurrentHashMap.newKeySet();
    static final Map<String, String> lastUart = new ConcurrentHashMap<>();
    static final AtomicInteger nextCid = new AtomicInteger(1000);

    public static void main(String[] args) throws Exception {
        if (args.length >= 3 && args[0].equals("device")) {
            password = args[2];
            device(args[1], args.length > 3 ? Integer.parseInt(args[3]) : 8081, !Arrays.asList(args).contains("nolan"));
        } else if (args.length >= 3 && args[0].equals("server")) {
            password = args[2];
            server(Integer.parseInt(args[1]));
        } else {
            System.err.println("usage: device <uid> <password> [jsonPort] [nolan] | server <port> <password>");
            System.exit(2);
        }
        System.out.println("ready");
    }

    static void device(String uid, int jsonPort, boolean lan) throws Exception {
        InetAddress host = InetAddress.getByName(HOST);
        if (lan) {
            DatagramSocket search = new DatagramSocket(988);
            udp(search, req -> req.equals("HLK") ? uid : null);
            ServerSocket echo = new ServerSocket(8080, 50, host);
            tcp(echo, (in, out) -> {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    System.out.println("tcp 8080 got " + hex(Arrays.copyOf(buf, n)));
                    out.write(buf, 0, n);
                }
            });
        }
        DatagramSocket query = new DatagramSocket(null);
        query.setReuseAddress(true);
        query.bind(new InetSocketAddress(3479));
        udp(query, req -> "query".equals(field(req, "cmd"))
                ? String.format("{\"uid\":\"%s\",\"url\":\"%s\",\"port\":%d,\"type\":\"stub\"}", uid, HOST, jsonPort) : null);
        tcp(new ServerSocket(jsonPort, 50, host), (in, out) -> {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(answer(uid, new String(buf, 0, n, StandardCharsets.UTF_8), "").getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static void server(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        http.createContext("/iotAPI/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("http " + exchange.getRequestURI() + " " + body);
            String reply;
            if (path.length == 4 && path[2].equals("setDevice")) {
                reply = answer(path[3], body, String.format(",\"url\":\"%s\",\"port\":8080", HOST));
            } else if (path.length == 5 && path[2].equals("getStatus") && path[4].equals("uart")) {
                reply = String.format("{\"uid\":\"%s\",\"data\":\"%s\"}", path[3], lastUart.getOrDefault(path[3], ""));
            } else if (path.length == 4 && path[2].equals("getServer")) {
                reply = String.format("{\"uid\":\"%s\",\"url\":\"%s\",\"port\":%d}", path[3], HOST, port);
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
    }

    /** The JSON calls of one device: login, logout, uart and any other command. */
    static String answer(String uid, String req, String loginExtra) {
        System.out.println("json " + uid + " " + req);
        String cmd = field(req, "cmd");
        String seq = field(req, "seq");
        if ("login".equals(cmd)) {
            if (!uid.equals(field(req, "uid")) || !md5(uid + password + field(req, "RN")).equals(field(req, "tcn1"))) {
                return String.format("{\"seq\":%s,\"error\":\"wrong uid or password\"}", seq);
            }
            String cid = String.valueOf(nextCid.getAndIncrement());
            cids.add(cid);
            return String.format("{\"seq\":%s,\"cid\":%s%s}", seq, cid, loginExtra);
        }
        String cid = field(req, "cid");
        if (!cids.contains(cid)) {
            return String.format("{\"seq\":%s,\"error\":\"not logged in\"}", seq);
        }
        if ("logout".equals(cmd)) {
            cids.remove(cid);
            return String.format("{\"seq\":%s,\"cid\":%s,\"result\":\"ok\"}", seq, cid);
        }
        if ("uart".equals(cmd)) {
            lastUart.put(uid, field(req, "data"));
            return String.format("{\"seq\":%s,\"cid\":%s,\"data\":\"%s\"}", seq, cid, field(req, "data"));
        }
        return String.format("{\"seq\":%s,\"cid\":%s,\"cmd\":\"%s\",\"param\":\"%s\"}", seq, cid, cmd, field(req, "param"));
    }

    /** A string or number field of a flat JSON text, or null. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9]+))").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1).replace("\\/", "/").replace("\\n", "") : m.group(2);
    }

    interface Reply { String to(String request); }
    interface Conversation { void run(InputStream in, OutputStream out) throws Exception; }

    static void udp(DatagramSocket socket, Reply reply) {
        new Thread(() -> {
            byte[] buf = new byte[1024];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    String req = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                    System.out.println("udp " + socket.getLocalPort() + " got " + req);
                    String answer = reply.to(req);
                    if (answer != null) {
                        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static void tcp(ServerSocket server, Conversation conversation) {
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    System.out.println("tcp " + server.getLocalPort() + " open");
                    new Thread(() -> {
                        try (socket) {
                            conversation.run(socket.getInputStream(), socket.getOutputStream());
                        } catch (Exception e) {
                            System.out.println("tcp " + server.getLocalPort() + " " + e);
                        }
                        System.out.println("tcp " + server.getLocalPort() + " closed");
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }
}
