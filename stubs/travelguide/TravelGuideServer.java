/*
 * Stand-in for the travel guide server that MobiTravel's ServerCaller calls (ServerCaller.BASE_URL,
 * a host that does not exist). It serves the six calls ServerCaller makes from data.txt beside
 * this file. The app reaches it as an HTTP proxy (-Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=PORT), so a request line holds the full URL; only its path and query are read.
 * Plain sockets, one request a connection, in the order they come.
 * Start: java stubs/travelguide/TravelGuideServer.java 8080 (from the project's top folder).
 */
package travelguide;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class TravelGuideServer {
    static final String DATA = "stubs/travelguide/data.txt";

    // Rows of data.txt split at '|', the kind (place, tour, game) first.
    final List<String[]> places = new ArrayList<>();
    final List<String[]> tours = new ArrayList<>();
    final List<String[]> games = new ArrayList<>();
    final Map<Integer, String> captions = new HashMap<>();   // photo id -> name of its record
    final Random random = new Random();

    public static void main(String[] args) throws IOException {
        System.out.println("Travel guide server stand-in on port " + start(Integer.parseInt(args[0])));
    }

    /** Starts the server on the given port (0: a free one) and returns the port it listens on. */
    public static int start(int port) throws IOException {
        TravelGuideServer guide = new TravelGuideServer();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            String[] row = line.split("\\|");
            if (line.startsWith("#") || row.length < 4)
                continue;
            List<String[]> rows = row[0].equals("place") ? guide.places : row[0].equals("tour") ? guide.tours : guide.games;
            rows.add(row);
            int photo = row[0].equals("place") ? 3 : 2;   // a game row: game|category|photo id|title
            if (!row[0].equals("tour") && !row[photo].equals("-1"))
                guide.captions.putIfAbsent(Integer.valueOf(row[photo]), row[photo + 1]);
        }
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try (Socket client = listener.accept()) {
                    guide.answer(client);
                } catch (IOException | RuntimeException e) {
                    System.err.println("Travel guide server stand-in: " + e);
                }
            }
        }).start();
        return listener.getLocalPort();
    }

    // One request a connection, its request line read as UTF-8.
    void answer(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        String requestLine = readLine(in);
        while (!readLine(in).isEmpty())   // the headers are not used
            ;
        String target = requestLine.split(" ")[1];   // a full URL, the app reaching us as a proxy
        target = target.startsWith("http://") ? target.substring(target.indexOf('/', 7)) : target;
        int mark = target.indexOf('?');
        Map<String, String> query = new HashMap<>();
        for (String pair : mark < 0 ? new String[0] : target.substring(mark + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)   // ServerCaller sends spaces as '_'
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8").replace('_', ' ').trim());
        }
        String type = "text/plain; charset=utf-8", status = "200 OK";
        byte[] body = null;
        try {
            switch (mark < 0 ? target : target.substring(0, mark)) {
                case "/J2MEService/search_place": {
                    List<String[]> found = new ArrayList<>();
                    for (String[] p : places)
                        if (p[2].equals(query.get("place_type")) && contains(p[4], query.get("search")))
                            found.add(new String[] {p[1], p[3], p[4]});
                    body = page(found, query);
                    break;
                }
                case "/J2MEService/search_tour": {
                    List<String[]> found = new ArrayList<>();
                    for (String[] t : tours)
                        if (visitsAll(t[3], query.get("visit_place")) && contains(t[2], query.get("start_place"))
                                && inBucket(Integer.parseInt(t[4]), query.get("num_day"), 3, 5)
                                && inBucket(Integer.parseInt(t[5]), query.get("price"), 100, 200, 500, 1000, 2000))
                            found.add(new String[] {t[1], "-1", t[6]});
                    body = page(found, query);
                    break;
                }
                case "/J2MEService/get_place":
                    body = text(find(places, query.get("id")), 5);
                    break;
                case "/J2MEService/get_tour":
                    body = text(find(tours, query.get("id")), 7);
                    break;
                case "/J2MEService/get_game":
                    body = game(Integer.parseInt(query.get("num_question")), query.get("place_type"));
                    break;
                case "/Download":
                    String caption = captions.get(Integer.valueOf(query.get("id")));
                    if (caption != null && "photo".equals(query.get("mode"))) {
                        body = photo(Integer.parseInt(query.get("id")), Integer.parseInt(query.get("size")), caption);
                        type = "image/png";
                    }
                    break;
            }
        } catch (RuntimeException e) {   // a missing or malformed parameter
            status = "400 Bad Request";
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            status = "404 Not Found";
            body = status.getBytes(StandardCharsets.UTF_8);
        }
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                throw new IOException("request cut off");
            if (c != '\r')
                line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    static boolean contains(String name, String part) {
        return part == null || name.toLowerCase().contains(part.toLowerCase());
    }

    // Every place named in the comma separated list is one the tour visits.
    static boolean visitsAll(String visits, String named) {
        for (String place : named == null ? new String[0] : named.split(",")) {
            boolean visited = place.trim().isEmpty();
            for (String visit : visits.split(";"))
                visited |= contains(visit, place.trim());
            if (!visited)
                return false;
        }
        return true;
    }

    // Bucket -1 takes any value; bucket b takes the values from limits[b-1] up to below limits[b].
    static boolean inBucket(int value, String bucket, int... limits) {
        int b = 0;
        while (b < limits.length && value >= limits[b])
            b++;
        return Integer.parseInt(bucket) < 0 || Integer.parseInt(bucket) == b;
    }

    // Rows from start on, at most num of them, each "id,photo_id,name," on a line.
    static byte[] page(List<String[]> found, Map<String, String> query) {
        int start = Integer.parseInt(query.get("start"));
        int end = Math.min(found.size(), start + Integer.parseInt(query.get("num")));
        StringBuilder out = new StringBuilder();
        for (int i = start; i < end; i++)
            out.append(found.get(i)[0]).append(',').append(found.get(i)[1]).append(',').append(found.get(i)[2]).append(",\n");
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    static String[] find(List<String[]> rows, String id) {
        for (String[] row : rows)
            if (row[1].equals(id))
                return row;
        return null;
    }

    static byte[] text(String[] row, int column) {
        return row == null ? null : row[column].getBytes(StandardCharsets.UTF_8);
    }

    // Each line: the true answer k (0 to 3), then photo id and title of four different items.
    byte[] game(int numQuestion, String category) {
        List<String[]> items = new ArrayList<>();
        for (String[] g : games)
            if (g[1].equals(category))
                items.add(g);
        if (items.size() < 4)
            return null;
        StringBuilder out = new StringBuilder();
        for (int q = 0; q < numQuestion; q++) {
            Collections.shuffle(items, random);
            out.append(random.nextInt(4)).append(',');
            for (int i = 0; i < 4; i++)
                out.append(items.get(i)[2]).append(',').append(items.get(i)[3]).append(',');
            out.append('\n');
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    // A size x size PNG in a colour taken from the id, with the caption drawn on it.
    static byte[] photo(int id, int size, String caption) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.618f) % 1, 0.5f, 0.8f));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, size / 8)));
        g.drawString(caption, 2, size / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
