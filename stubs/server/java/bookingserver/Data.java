// Stand-in for the app's booking web service, written for the tests and the start command.
// Loads the data file (booking-data.txt on the class path) and keeps the server's state:
// users, seats held by transactions, orders, applied offers, devices and favourites.
package bookingserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The server's data and state. Every handler runs while holding this object's lock. */
public final class Data {

    // ---- state visible to tests ---------------------------------------------------------------

    public static final class User {
        public int id;
        public String email, password, firstName, lastName, mobile;
        public boolean mobileAlerts, emailAlerts, loyaltyMember;
        public int points;
        public LocalDate dateOfBirth;
        /** Nationality text, "0" for none. */
        public String nationality;
        /** Card-collection venue id, "0" for none. */
        public String cardVenue;
        /** Loyalty card number, "" while no card is issued. */
        public String cardNumber;
        /** The opaque USERDETAILS token the app sends back in uv. */
        public String token;

        public String name() {
            return firstName + " " + lastName;
        }
    }

    public enum Status { PENDING, BOOKED, CANCELLED }

    public static final class Transaction {
        public int id, userId, venueId, eventId, levelId, count;
        public String reference, authCode;
        public List<String> seatIds = new ArrayList<>(), seatNames = new ArrayList<>();
        public double rate, charges, charges3d, discount;
        /** Id of the applied offer (applyoffer's Data), or 0. */
        public int offerUseId;
        public Status status = Status.PENDING;
        /** Set only by BookingServer.markPaid. */
        public boolean paid;
        /** When the seats were (re)blocked; a pending transaction holds them for seathold.minutes. */
        public long heldSince;

        public double ticketAmount() {
            return rate * count;
        }

        public double total() {
            return ticketAmount() + charges + charges3d - discount;
        }
    }

    public static final class Device {
        public String deviceId, platform, registrationId, userId, region;
        public boolean registered;
    }

    public static final class Favourite {
        public String type, value, deviceId, status;
    }

    // ---- catalogue (read from the data file) --------------------------------------------------

    static final class Venue { int id; String name; boolean cardPoint; }
    static final class Screen { int id, venueId; String name; }
    static final class Movie {
        int id, externalId; String name, language, certificate, genre, trailer, label, message;
        LocalDate release; boolean review, comingSoon;
    }
    static final class Seat { int seatId; String id, name, description; boolean passage, sold; Seat twin; }
    static final class Row { String label; List<Seat> seats = new ArrayList<>(); }
    static final class Level {
        int id, screenId, taxId, capacity; String name, message; double rate, charges3d;
        boolean advance, rateVisible, seatMap, rightToLeft; List<Row> rows = new ArrayList<>();
    }
    static final class Event { int id, screenId, movieId, showId; String showName; LocalDateTime time; boolean closed; }
    static final class Offer { int eventId, percent, minTickets, uses; String code, description; }
    static final class OfferUse { int id, transId; Offer offer; }
    static final class Advert { String kind, text; int time; boolean link; }

    final Map<String, String> config = new ConcurrentHashMap<>();
    final Map<String, Advert> adverts = new LinkedHashMap<>();
    final Map<Integer, Venue> venues = new LinkedHashMap<>();
    final Map<Integer, Screen> screens = new LinkedHashMap<>();
    final Map<Integer, Movie> movies = new LinkedHashMap<>();
    final Map<Integer, Level> levels = new LinkedHashMap<>();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    final List<Offer> offers = new ArrayList<>();
    final List<String> nationalities = new ArrayList<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Transaction> transactions = new LinkedHashMap<>();
    final Map<Integer, OfferUse> offerUses = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Favourite> favourites = new ArrayList<>();

    private Data() {
    }

    final Random random = new Random();
    int nextUserId = 1, nextTransId = 1001, nextOfferUseId = 9001, tokenSeq = 0;

    // ---- test getters -------------------------------------------------------------------------

    public synchronized List<User> users() { return new ArrayList<>(users.values()); }
    public synchronized User user(String email) { return userByEmail(email); }
    public synchronized List<Transaction> transactions() { return new ArrayList<>(transactions.values()); }
    public synchronized Transaction transaction(int id) { return transactions.get(id); }
    public synchronized List<Device> devices() { return new ArrayList<>(devices.values()); }
    public synchronized List<Favourite> favourites() { return new ArrayList<>(favourites); }
    /** Offer codes applied (applyoffer) and not rolled back or cancelled since. */
    public synchronized int offerUses() { return offerUses.size(); }

    // ---- loading ------------------------------------------------------------------------------

    static Data load(String resource) {
        Data d = new Data();
        try (InputStream in = Data.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("data file not on the class path: " + resource);
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String section = "", line;
            LocalDate today = LocalDate.now();
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    section = line.substring(1, line.indexOf(']'));
                    continue;
                }
                if (section.equals("config")) {
                    int eq = line.indexOf('=');
                    d.config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    continue;
                }
                String[] f = line.split("\\|", -1);
                for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
                d.row(section, f, today);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int id : d.users.keySet()) d.nextUserId = Math.max(d.nextUserId, id + 1);
        return d;
    }

    private void row(String section, String[] f, LocalDate today) {
        switch (section) {
            case "adverts": {
                Advert a = new Advert();
                a.kind = f[0]; a.text = f[1]; a.time = Integer.parseInt(f[2]); a.link = f[3].equals("1");
                adverts.put(a.kind, a);
                break;
            }
            case "venues": {
                Venue v = new Venue();
                v.id = Integer.parseInt(f[0]); v.name = f[1]; v.cardPoint = f[2].equals("1");
                venues.put(v.id, v);
                break;
            }
            case "screens": {
                Screen s = new Screen();
                s.id = Integer.parseInt(f[0]); s.venueId = Integer.parseInt(f[1]); s.name = f[2];
                screens.put(s.id, s);
                break;
            }
            case "movies": {
                Movie m = new Movie();
                m.id = Integer.parseInt(f[0]); m.externalId = Integer.parseInt(f[1]); m.name = f[2];
                m.language = f[3]; m.certificate = f[4]; m.genre = f[5];
                m.release = today.plusDays(Integer.parseInt(f[6]));
                m.trailer = f[7]; m.review = f[8].equals("1"); m.label = f[9];
                m.comingSoon = f[10].equals("soon"); m.message = f[11].equals("-") ? "" : f[11];
                movies.put(m.id, m);
                break;
            }
            case "levels": {
                Level l = new Level();
                l.id = Integer.parseInt(f[0]); l.screenId = Integer.parseInt(f[1]); l.name = f[2];
                l.rate = Double.parseDouble(f[3]); l.advance = f[4].equals("1"); l.rateVisible = f[5].equals("1");
                l.seatMap = f[6].equals("seat"); l.taxId = Integer.parseInt(f[7]);
                l.charges3d = Double.parseDouble(f[8]);
                if (l.seatMap) parseLayout(l, f[9]); else l.capacity = Integer.parseInt(f[9]);
                l.message = f[10].equals("-") ? "" : f[10];
                levels.put(l.id, l);
                break;
            }
            case "events": {
                Event e = new Event();
                e.id = Integer.parseInt(f[0]); e.screenId = Integer.parseInt(f[1]); e.movieId = Integer.parseInt(f[2]);
                e.showId = Integer.parseInt(f[3]); e.showName = f[4];
                e.time = LocalDateTime.of(today.plusDays(Integer.parseInt(f[5])), LocalTime.parse(f[6]));
                e.closed = f[7].equals("1");
                events.put(e.id, e);
                break;
            }
            case "offers": {
                Offer o = new Offer();
                o.eventId = Integer.parseInt(f[0]); o.code = f[1]; o.description = f[2];
                o.percent = Integer.parseInt(f[3]); o.minTickets = Integer.parseInt(f[4]); o.uses = Integer.parseInt(f[5]);
                offers.add(o);
                break;
            }
            case "nationalities":
                nationalities.add(f[0]);
                break;
            case "users": {
                User u = new User();
                u.id = Integer.parseInt(f[0]); u.email = f[1]; u.password = f[2]; u.firstName = f[3]; u.lastName = f[4];
                u.mobile = f[5]; u.mobileAlerts = f[6].equals("1"); u.emailAlerts = f[7].equals("1");
                u.loyaltyMember = f[8].equals("1"); u.points = Integer.parseInt(f[9]);
                u.dateOfBirth = Formats.parseDob(f[10]); u.nationality = f[11]; u.cardVenue = f[12];
                u.cardNumber = f[13].equals("-") ? "" : f[13]; u.token = f[14];
                users.put(u.id, u);
                break;
            }
            default:
                throw new IllegalStateException("unknown section [" + section + "]");
        }
    }

    /**
     * "A=1 2 _ 3 4 / B=1 2* 3+4": rows split by a slash, seats by spaces, "_" a passage, "*" sold,
     * "3+4" a twin pair; a leading "<" runs the seats right to left.
     */
    private static void parseLayout(Level l, String layout) {
        int seatId = 1;
        l.rightToLeft = layout.startsWith("<");
        for (String rowText : layout.substring(l.rightToLeft ? 1 : 0).split("/")) {
            Row row = new Row();
            row.label = rowText.substring(0, rowText.indexOf('=')).trim();
            for (String tok : rowText.substring(rowText.indexOf('=') + 1).trim().split("\\s+")) {
                Seat first = null;
                for (String part : tok.split("\\+")) {
                    Seat s = new Seat();
                    if (part.equals("_")) {
                        s.passage = true; s.id = ""; s.name = ""; s.description = "";
                    } else {
                        s.sold = part.endsWith("*");
                        String n = s.sold ? part.substring(0, part.length() - 1) : part;
                        s.seatId = seatId++; s.id = row.label + n; s.name = row.label + n; s.description = n;
                    }
                    if (first == null) first = s; else { first.twin = s; s.twin = first; }
                    row.seats.add(s);
                }
            }
            l.rows.add(row);
        }
    }

    // ---- lookups ------------------------------------------------------------------------------

    User userByEmail(String email) {
        for (User u : users.values()) if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Movie movieByExternal(int externalId) {
        for (Movie m : movies.values()) if (m.externalId == externalId) return m;
        return null;
    }

    int venueOf(Event e) {
        return screens.get(e.screenId).venueId;
    }

    List<Level> levelsOf(Event e) {
        List<Level> out = new ArrayList<>();
        for (Level l : levels.values()) if (l.screenId == e.screenId) out.add(l);
        return out;
    }

    Seat seat(Level l, String id) {
        for (Row r : l.rows) for (Seat s : r.seats) if (!s.passage && s.id.equals(id)) return s;
        return null;
    }

    String newToken(int userId) {
        return "tok" + userId + "r" + (++tokenSeq);
    }

    // ---- seats --------------------------------------------------------------------------------

    /** Booked transactions hold their seats; pending ones only for seathold.minutes. */
    boolean holds(Transaction t, long now) {
        if (t.status == Status.BOOKED) return true;
        if (t.status != Status.PENDING) return false;
        long holdMillis = Formats.toInt(config.getOrDefault("seathold.minutes", "15"), 15) * 60_000L;
        return now - t.heldSince < holdMillis;
    }

    /** Seat id -> the transaction holding it, for one event and level (except one transaction). */
    Map<String, Transaction> holders(int eventId, int levelId, Transaction except) {
        Map<String, Transaction> out = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (Transaction t : transactions.values())
            if (t != except && t.eventId == eventId && t.levelId == levelId && holds(t, now))
                for (String s : t.seatIds) out.put(s, t);
        return out;
    }

    /** Places left on a ticket-count level (or free seats on a seat map). */
    int freePlaces(Event e, Level l, Transaction except) {
        if (l.seatMap) {
            Map<String, Transaction> held = holders(e.id, l.id, except);
            int free = 0;
            for (Row r : l.rows) for (Seat s : r.seats) if (!s.passage && !s.sold && !held.containsKey(s.id)) free++;
            return free;
        }
        int used = 0;
        long now = System.currentTimeMillis();
        for (Transaction t : transactions.values())
            if (t != except && t.eventId == e.id && t.levelId == l.id && holds(t, now)) used += t.count;
        return l.capacity - used;
    }

    /** True when every seat in {@code seatIds} exists and nobody but {@code t} holds it. */
    boolean seatsFree(Event e, Level l, List<String> seatIds, Transaction t) {
        if (!l.seatMap) return freePlaces(e, l, t) >= t.count;
        Set<String> held = new HashSet<>(holders(e.id, l.id, t).keySet());
        for (String id : seatIds) {
            Seat s = seat(l, id);
            if (s == null || s.sold || held.contains(id)) return false;
        }
        return true;
    }

    /** Marks a pending transaction booked and credits loyalty points (one per whole amount). */
    void book(Transaction t) {
        t.status = Status.BOOKED;
        User u = users.get(t.userId);
        if (u != null && u.loyaltyMember) u.points += (int) t.ticketAmount();
    }

    /** Cancels a pending transaction: its seats go back and an applied offer may be used again. */
    void cancel(Transaction t) {
        t.status = Status.CANCELLED;
        if (t.offerUseId != 0) offerUses.remove(t.offerUseId);
    }

    int usesLeft(Offer o) {
        int used = 0;
        for (OfferUse u : offerUses.values()) if (u.offer == o) used++;
        return o.uses - used;
    }
}
