// Stand-in for the app's booking web service, written for the tests and the start command.
// Orders: the user's order list (E22), confirming a paid pending order (E23), confirming it with
// newly chosen seats (E24), and the ticket page the order list links to.
package bookingserver;

import bookingserver.BookingServer.Req;
import bookingserver.BookingServer.Res;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

final class OrderApi {
    /** What cp and cpn answer for a transaction that the payment gateway has not marked paid. */
    private static final String UNPAID = "3^This booking has not been paid.";

    private final Data data;
    private final String base;

    OrderApi(Data data, String base) {
        this.data = data;
        this.base = base;
    }

    void register(BookingServer s) {
        s.get("od", true, 1, this::orders);
        s.post("cp", this::confirm);
        s.post("cpn", this::confirmNewSeats);
        s.get("ticket", false, 1, this::ticketPage);
    }

    /** E22: 21 '^' fields per order, '||' between orders, newest first; Status_Type 5 pending, 2 booked. */
    private Res orders(Req q) {
        List<String> out = new ArrayList<>();
        List<Data.Transaction> list = new ArrayList<>(data.transactions.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Data.Transaction t = list.get(i);
            if (t.userId != q.argInt(0) || t.status == Data.Status.CANCELLED) continue;
            Data.Event e = data.events.get(t.eventId);
            String when = Formats.shownDateTime(e.time);
            String[] f = {String.valueOf(t.id), String.valueOf(t.venueId), when, "0", "0",
                    data.movies.get(e.movieId).name, String.valueOf(t.id), String.valueOf(t.count),
                    t.seatNames.isEmpty() ? "-" : String.join(",", t.seatNames), data.venues.get(t.venueId).name,
                    "0", t.paid ? "1" : "0", t.authCode, Formats.money(t.ticketAmount()), Formats.money(t.total()),
                    String.valueOf(t.eventId), String.valueOf(t.levelId), Formats.money(t.charges + t.charges3d),
                    t.status == Data.Status.BOOKED ? "2" : "5", when, base + "/ticket/" + t.id};
            for (int k = 0; k < f.length; k++) f[k] = Formats.clean(f[k], "^|");
            out.add(String.join("^", f));
        }
        return Res.text(out.isEmpty() ? "0" : String.join("||", out));
    }

    /** The pending transaction that d (version|transId|userId|email|authCode...) names, or null. */
    private Data.Transaction pendingOf(String[] d) {
        if (d.length < 5) return null;
        Data.Transaction t = data.transactions.get(Formats.toInt(d[1], -1));
        Data.User u = data.users.get(Formats.toInt(d[2], -1));
        if (t == null || u == null || t.userId != u.id || !u.email.equalsIgnoreCase(d[3].trim())
                || !t.authCode.equals(d[4].trim()) || t.status != Data.Status.PENDING) return null;
        return t;
    }

    /** E23: "1^.." booked (seats still free), "2^.." choose new seats (taken), "3^.." refused (or unpaid). */
    private Res confirm(Req q) {
        Data.Transaction t = pendingOf(q.d());
        if (t == null) return Res.text("3^This booking cannot be confirmed.");
        if (!t.paid) return Res.text(UNPAID);
        Data.Event e = data.events.get(t.eventId);
        Data.Level l = data.levels.get(t.levelId);
        if (e.closed) return Res.text("3^This show is closed for booking. Please ask for a refund.");
        if (data.seatsFree(e, l, t.seatIds, t)) {
            t.heldSince = System.currentTimeMillis();
            data.book(t);
            return Res.text("1^Booking confirmed");
        }
        if (!l.seatMap) return Res.text("3^No tickets are left for this show. Please ask for a refund.");
        return Res.text("2^The seats of this booking are no longer available. Please choose new seats.");
    }

    /** E24: books the newly chosen seats: "1^.." done, "2^.." taken, "3^.." refused, "4^.." wrong choice. */
    private Res confirmNewSeats(Req q) {
        String[] d = q.d();
        Data.Transaction t = d.length < 7 ? null : pendingOf(d);
        if (t == null) return Res.text("3^This booking cannot be confirmed.");
        if (!t.paid) return Res.text(UNPAID);
        Data.Event e = data.events.get(t.eventId);
        Data.Level l = data.levels.get(t.levelId);
        if (e.closed || !l.seatMap) return Res.text("3^Seats cannot be changed for this booking.");
        List<String> ids = new ArrayList<>();
        for (String s : d[5].split(",")) if (!s.isBlank()) ids.add(s.trim());
        if (ids.size() != t.count) return Res.text("4^Please select " + t.count + " seats.");
        for (String id : ids)
            if (data.seat(l, id) == null) return Res.text("4^The selected seats are not valid.");
        if (new HashSet<>(ids).size() != ids.size()) return Res.text("4^The selected seats are not valid.");
        if (!data.seatsFree(e, l, ids, t)) return Res.text("2^The selected seats are no longer available.");
        t.seatIds = ids;
        t.seatNames = new ArrayList<>();
        for (String id : ids) t.seatNames.add(data.seat(l, id).name);
        t.heldSince = System.currentTimeMillis();
        data.book(t);
        return Res.text("1^Seats changed and booking confirmed");
    }

    private Res ticketPage(Req q) {
        Data.Transaction t = data.transactions.get(q.argInt(0));
        if (t == null || t.status == Data.Status.CANCELLED) return Res.status(404, "Not found");
        Data.Event e = data.events.get(t.eventId);
        return Res.html(Formats.html("E-ticket " + t.reference,
                data.movies.get(e.movieId).name,
                data.venues.get(t.venueId).name + ", " + data.screens.get(e.screenId).name,
                Formats.shownDateTime(e.time),
                data.levels.get(t.levelId).name + ": " + t.count + " ticket(s)"
                        + (t.seatNames.isEmpty() ? "" : ", seats " + String.join(", ", t.seatNames)),
                "Total " + Formats.money(t.total()) + ", booking code " + t.authCode,
                t.status == Data.Status.BOOKED ? "Status: booked" : "Status: pending confirmation"));
    }
}
