package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.game.playw.pinball.PMIDlet;

// One request to the highscore server, run on its own thread. It posts its kind (0 scores,
// 2 register a code, 3 ask for this phone's code), the device id and its output; result is the
// answer's first byte (0 ok, 1-6 as the server says, -1 no answer) and input the rest.
public final class HttpRequest implements Runnable {
    private static final String STATS = "stats";
    private static boolean statsLoaded;
    private static long timePlayed;
    private static int lastSeed;
    private static int gamesStarted;
    private static int otherCount;

    public int kind;
    public ByteArrayOutputStream output;
    public int result = -1;
    public DataInputStream input;
    public HttpConnection connection;

    public HttpRequest(int kind, ByteArrayOutputStream output) {
        this.kind = kind;
        this.output = output;
    }

    public void run() {
        try {
            connection = (HttpConnection) Connector.open(PMIDlet.midlet.getAppProperty("Highscore-URL"));
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.openOutputStream();
            out.write(kind);
            out.write(PMIDlet.encode(PMIDlet.deviceId));
            out.write(output.toByteArray());
            out.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return;
            }
            input = connection.openDataInputStream();
            result = input.read();
        } catch (Exception e) {
            result = -1;
        }
    }

    // Loads the play statistics kept since the last request that carried them
    public static void init() {
        if (statsLoaded) {
            return;
        }
        statsLoaded = true;
        DataInputStream in = PMIDlet.openRecord(STATS);
        if (in == null) {
            return;
        }
        try {
            timePlayed = in.readLong();
            lastSeed = in.readInt();
            gamesStarted = in.readInt();
            otherCount = in.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Adds time played (ms), games started and the other count; a seed other than 0 replaces the last
    public static void report(long time, int seed, int games, int other) {
        init();
        timePlayed += time;
        if (seed != 0) {
            lastSeed = seed;
        }
        gamesStarted += games;
        otherCount += other;
        saveStats();
    }

    // Hands the statistics to the request, which carries them to the server
    public static void writeHeader(DataOutputStream out) throws IOException {
        writeStats(out);
        timePlayed = 0L;
        gamesStarted = 0;
        otherCount = 0;
        saveStats();
    }

    private static void writeStats(DataOutputStream out) throws IOException {
        out.writeLong(timePlayed);
        out.writeInt(lastSeed);
        out.writeInt(gamesStarted);
        out.writeInt(otherCount);
    }

    private static void saveStats() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeStats(new DataOutputStream(bytes));
            PMIDlet.saveRecord(STATS, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
