// Stand-in for the app's booking web service, written for the tests and the start command.
// Small text helpers shared by the handlers: money, dates, separator-safe values, HTML pages,
// JSON writing, a reader for flat JSON objects and a generated PNG image.
package bookingserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Formats {
    private Formats() {
    }

    static final DateTimeFormatter DATE_KEY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    static final DateTimeFormatter DATE_LABEL = DateTimeFormatter.ofPattern("EEE dd MMM", Locale.ENGLISH);
    static final DateTimeFormatter DATE_SHOWN = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter DATE_TIME_KEY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    static final DateTimeFormatter TIME_SHOWN = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter DOB_SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String dateKey(LocalDate d) {
        return DATE_KEY.format(d);
    }

    static String shownDateTime(LocalDateTime t) {
        return DATE_SHOWN.format(t) + " " + TIME_SHOWN.format(t);
    }

    /** Replaces every character of {@code seps} by a space; a blank result becomes "-". */
    static String clean(String s, String seps) {
        if (s == null) return "-";
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) b.append(seps.indexOf(c) >= 0 || c == '\n' || c == '\r' ? ' ' : c);
        String r = b.toString().trim();
        return r.isEmpty() ? "-" : r;
    }

    /** Parses "yyyy-MM-dd" or the app's unpadded "yyyy-M-d"; null when not a date. */
    static LocalDate parseDob(String s) {
        try {
            String[] p = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---- JSON ---------------------------------------------------------------------------------

    /** A JSON string literal; the E13/E17 values come from the data file and hold no escapes. */
    static String js(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(' ');
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Reads one flat JSON object ({"k":"v","n":1,...}) into key -> value text; null if malformed. */
    static Map<String, String> readFlatJson(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        int[] pos = {0};
        try {
            skipWs(text, pos);
            expect(text, pos, '{');
            skipWs(text, pos);
            if (text.charAt(pos[0]) == '}') return out;
            while (true) {
                skipWs(text, pos);
                String key = readString(text, pos);
                skipWs(text, pos);
                expect(text, pos, ':');
                skipWs(text, pos);
                String value;
                if (text.charAt(pos[0]) == '"') {
                    value = readString(text, pos);
                } else {
                    int start = pos[0];
                    while (pos[0] < text.length() && ",} \t\r\n".indexOf(text.charAt(pos[0])) < 0) pos[0]++;
                    value = text.substring(start, pos[0]);
                    if (value.isEmpty()) return null;
                    if (value.equals("null")) value = null;
                }
                out.put(key, value);
                skipWs(text, pos);
                char c = text.charAt(pos[0]++);
                if (c == '}') return out;
                if (c != ',') return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void skipWs(String t, int[] p) {
        while (p[0] < t.length() && Character.isWhitespace(t.charAt(p[0]))) p[0]++;
    }

    private static void expect(String t, int[] p, char c) {
        if (t.charAt(p[0]++) != c) throw new IllegalArgumentException("expected " + c);
    }

    private static String readString(String t, int[] p) {
        expect(t, p, '"');
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = t.charAt(p[0]++);
            if (c == '"') return b.toString();
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char e = t.charAt(p[0]++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u':
                    b.append((char) Integer.parseInt(t.substring(p[0], p[0] + 4), 16));
                    p[0] += 4;
                    break;
                default: b.append(e); // \" \\ \/
            }
        }
    }

    // ---- HTML and images ----------------------------------------------------------------------

    static String html(String title, String... paragraphs) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        for (String p : paragraphs) b.append("<p>").append(esc(p)).append("</p>");
        return b.append("</body></html>").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small solid-colour 16x16 PNG; the colour is derived from the name. */
    static byte[] png(String name) {
        int w = 16, h = 16, rgb = name.hashCode() & 0xFFFFFF;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0}; // 8-bit RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
