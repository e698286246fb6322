// Stand-in for the game's highscore server (the real one cannot be had): a small server on the
// JDK's own HTTP server that answers the game's requests from what it received and stored, in
// memory. Start: java -cp target/classes highscores.HighscoreServer PORT
// A request: byte kind, string device id (16-bit length, UTF-8), then by kind
//   3 ask for the device's code: 4 and the code when it has one, else 0
//   2 register the code in the rest of the body: 5 when it is not 3-14 letters or digits, 3 and
//     a free code when another device holds it, else 0
//   0 scores: byte list (1 all time, 3 today), the game's statistics (long time played, int seed,
//     int games, int other), byte protocol (5), string device, string version, int score,
//     int seed: 1 for another protocol, 2 for a device with no code, 6 and an error number for a
//     request it cannot read, else 0 and the list: byte count, int the player's rank, per entry
//     int rank, string code, 3 bytes initials, long score, int games played
package highscores;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HighscoreServer {
    static final int LIST_SIZE = 10;
    static final long DAY = 24L * 3600 * 1000;

    final Map<String, String> codes = new HashMap<>();
    final Map<String, long[]> stats = new HashMap<>();
    final List<Object[]> scores = new ArrayList<>();
    HttpServer server;

    public static void main(String[] args) throws IOException {
        new HighscoreServer().start(Integer.parseInt(args[0]));
        System.out.println("Highscore server on http://localhost:" + args[0] + "/pinball");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(answer);
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        try {
            int kind = in.readUnsignedByte();
            String device = in.readUTF();
            if (kind == 3) {
                String code = codes.get(device);
                out.writeByte(code == null ? 0 : 4);
                if (code != null) out.writeUTF(code);
            } else if (kind == 2) {
                ByteArrayOutputStream code = new ByteArrayOutputStream();
                for (int b = in.read(); b >= 0; b = in.read()) code.write(b);
                register(device, code.toString("UTF-8").toUpperCase(), out);
            } else if (kind == 0) {
                scores(device, in, out);
            } else {
                out.writeByte(6);
                out.writeByte(1);
            }
        } catch (IOException e) {
            answer.reset();
            out.writeByte(6);
            out.writeByte(2);
        }
        exchange.sendResponseHeaders(200, answer.size());
        OutputStream body = exchange.getResponseBody();
        body.write(answer.toByteArray());
        body.close();
    }

    void register(String device, String code, DataOutputStream out) throws IOException {
        if (!code.matches("[A-Z0-9]{3,14}")) {
            out.writeByte(5);
            return;
        }
        String holder = holderOf(code);
        if (holder != null && !holder.equals(device)) {
            String free = code.length() > 12 ? code.substring(0, 12) : code;
            int number = 2;
            while (holderOf(free + number) != null) number++;
            out.writeByte(3);
            out.writeUTF(free + number);
            return;
        }
        codes.put(device, code);
        out.writeByte(0);
    }

    String holderOf(String code) {
        for (Map.Entry<String, String> entry : codes.entrySet()) {
            if (entry.getValue().equals(code)) return entry.getKey();
        }
        return null;
    }

    void scores(String device, DataInputStream in, DataOutputStream out) throws IOException {
        int list = in.readUnsignedByte();
        long[] played = stats.computeIfAbsent(device, d -> new long[4]);
        played[0] += in.readLong();
        played[1] = in.readInt();
        played[2] += in.readInt();
        played[3] += in.readInt();
        if (in.readUnsignedByte() != 5) {
            out.writeByte(1);
            return;
        }
        in.readUTF();
        in.readUTF();
        int score = in.readInt();
        in.readInt();
        String code = codes.get(device);
        if (code == null) {
            out.writeByte(2);
            return;
        }
        if (list != 1 && list != 3) {
            out.writeByte(6);
            out.writeByte(3);
            return;
        }
        long now = System.currentTimeMillis();
        if (score > 0) scores.add(new Object[]{device, (long) score, now});
        // Each device's best, all time or of the last day, highest first
        Map<String, Long> best = new HashMap<>();
        for (Object[] entry : scores) {
            if (list == 1 || now - (Long) entry[2] < DAY) best.merge((String) entry[0], (Long) entry[1], Math::max);
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(best.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        int rank = 0;
        for (int index = 0; index < ranked.size(); index++) {
            if (ranked.get(index).getKey().equals(device)) rank = index + 1;
        }
        List<Integer> shown = new ArrayList<>();
        for (int index = 0; index < ranked.size() && shown.size() < LIST_SIZE; index++) shown.add(index);
        if (rank > LIST_SIZE) shown.set(LIST_SIZE - 1, rank - 1);
        out.writeByte(0);
        out.writeByte(shown.size());
        out.writeInt(rank);
        for (int index : shown) {
            String holder = ranked.get(index).getKey();
            String name = codes.getOrDefault(holder, "?");
            out.writeInt(index + 1);
            out.writeUTF(name);
            out.write((name + "   ").substring(0, 3).getBytes("UTF-8"));
            out.writeLong(ranked.get(index).getValue());
            out.writeInt((int) stats.getOrDefault(holder, new long[4])[2]);
        }
    }
}
