// Stand-in for the app's booking web service, written for the tests and the start command.
// Booking: offers (E13-E15), pending check (E16), seat map (E17), blocking seats (E18) or tickets
// (E19), the summary (E20), abort (E21), and the payment gateway pages (payment, failure, return).
package bookingserver;

import bookingserver.BookingServer.Req;
import bookingserver.BookingServer.Res;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Registers the booking endpoints and serves them from the shared Data. Offers are found by event
 * and code, and an applied code becomes an OfferUse whose id the app later sends to rollback or
 * bn. bn and ba first pass the shared checks in invalid, then build a pending Transaction sized by
 * the seat list or ticket count and capped by the maxtickets config. store gives it an id, a "TT"
 * reference and an auth code. The summary and the gateway pages read that transaction, whose paid
 * flag BookingServer.markPaid sets. Rates come from the level and the fee from the config.
 */
final class BookingApi {
    private final Data data;
    private final String base;

    BookingApi(Data data, String base) {
        this.data = data;
        this.base = base;
    }

    void register(BookingServer s) {
        s.get("offer", true, 2, this::offerAvailable);
        s.post("applyoffer", this::applyOffer);
        s.post("rollback", this::rollback);
        s.get("gpt", true, 2, this::pending);
        s.get("s", true, 3, this::seatMap);
        s.post("bn", this::blockSeats);
        s.post("ba", this::blockTickets);
        s.get("os", true, 1, this::summary);
        s.get("at", true, 3, this::abort);
        s.get("payment", false, 1, this::paymentPage);
        s.get("failurepage", false, 1, q -> Res.html(Formats.html("Payment failed",
                "The payment for booking " + q.arg(0) + " was not completed.")));
        s.get("paydone", false, 1, this::returnPage);
        s.get("terms", false, 1, this::termsPage);
    }

    private int maxTickets() {
        return Formats.toInt(data.config.getOrDefault("maxtickets", "10"), 10);
    }

    private double fee() {
        return Double.parseDouble(data.config.getOrDefault("fee", "0"));
    }

    private Data.Offer offerFor(int eventId, String code) {
        for (Data.Offer o : data.offers)
            if (o.eventId == eventId && (code == null ? data.usesLeft(o) > 0 : o.code.equalsIgnoreCase(code.trim())))
                return o;
        return null;
    }

    /** E13: {"IsOfferEnabled","OfferDesc","TCUrl"} as a plain JSON object without backslashes. */
    private Res offerAvailable(Req q) {
        Data.Event e = data.events.get(q.argInt(1));
        Data.Offer o = e == null || data.venueOf(e) != q.argInt(0) ? null : offerFor(e.id, null);
        if (o == null) return Res.json("{\"IsOfferEnabled\":\"false\",\"OfferDesc\":\"-\",\"TCUrl\":\"-\"}");
        return Res.json("{\"IsOfferEnabled\":\"true\",\"OfferDesc\":" + Formats.js(o.description)
                + ",\"TCUrl\":" + Formats.js(base + "/terms/" + e.id) + "}");
    }

    private static Res offerAnswer(String code, String data, String minTickets, boolean ok, String message) {
        return Res.json("{\"Code\":" + Formats.js(code) + ",\"Data\":" + Formats.js(data) + ",\"MinTkt\":"
                + Formats.js(minTickets) + ",\"Status\":\"" + ok + "\",\"StatusMessage\":" + Formats.js(message) + "}");
    }

    /** E14: applies a code to an event; Data is the id of the applied offer (for bn and rollback). */
    private Res applyOffer(Req q) {
        Map<String, String> m = Formats.readFlatJson(q.body);
        if (m == null) return offerAnswer("", "0", "0", false, "Invalid request");
        String code = m.get("Code") == null ? "" : m.get("Code");
        Data.Event e = data.events.get(Formats.toInt(String.valueOf(m.get("EventId")), -1));
        Data.Offer o = e == null || data.venueOf(e) != Formats.toInt(String.valueOf(m.get("VenueId")), -1)
                ? null : offerFor(e.id, code);
        if (o == null) return offerAnswer(code, "0", "0", false, "Invalid offer code");
        if (data.usesLeft(o) <= 0) return offerAnswer(code, "0", "0", false, "This offer is fully redeemed");
        Data.OfferUse use = new Data.OfferUse();
        use.id = data.nextOfferUseId++;
        use.offer = o;
        data.offerUses.put(use.id, use);
        return offerAnswer(o.code, String.valueOf(use.id), String.valueOf(o.minTickets), true,
                "Offer applied: " + o.description);
    }

    /** E15: "true" when an applied, not yet used offer was released, else "false". */
    private Res rollback(Req q) {
        Map<String, String> m = Formats.readFlatJson(q.body);
        if (m == null) return Res.text("false");
        Data.OfferUse use = data.offerUses.get(Formats.toInt(String.valueOf(m.get("TransId")), -1));
        boolean ok = use != null && use.transId == 0
                && use.offer.eventId == Formats.toInt(String.valueOf(m.get("EventId")), -1)
                && use.offer.code.equalsIgnoreCase(String.valueOf(m.get("Code")).trim());
        if (ok) data.offerUses.remove(use.id);
        return Res.text(String.valueOf(ok));
    }

    /** E16: "1" while the user has a pending transaction, else "0". */
    private Res pending(Req q) {
        int user = q.argInt(0);
        for (Data.Transaction t : data.transactions.values())
            if (t.userId == user && t.status == Data.Status.PENDING) return Res.text("1");
        return Res.text("0");
    }

    /** E17: the seat layout of one seat-by-seat level, with the current booked/blocked seats. */
    private Res seatMap(Req q) {
        Data.Event e = data.events.get(q.argInt(1));
        Data.Level l = data.levels.get(q.argInt(2));
        if (e == null || l == null || data.venueOf(e) != q.argInt(0) || l.screenId != e.screenId || !l.seatMap)
            return Res.text("0");
        Map<String, Data.Transaction> held = data.holders(e.id, l.id, null);
        StringBuilder rows = new StringBuilder();
        boolean twins = false;
        int rowNo = 0;
        for (Data.Row r : l.rows) {
            if (rowNo > 0) rows.append(',');
            rows.append("{\"RowID\":\"").append(++rowNo).append("\",\"RowDescription\":").append(Formats.js(r.label))
                    .append(",\"Seats\":[");
            for (int i = 0; i < r.seats.size(); i++) {
                Data.Seat s = r.seats.get(i);
                Data.Transaction t = s.passage ? null : held.get(s.id);
                boolean booked = s.sold || (t != null && t.status == Data.Status.BOOKED);
                boolean blocked = !booked && t != null;
                twins |= s.twin != null;
                if (i > 0) rows.append(',');
                rows.append("{\"SeatId\":").append(s.seatId).append(",\"SeatDescription\":").append(Formats.js(s.description))
                        .append(",\"AbiSeatIds\":").append(Formats.js(s.id))
                        .append(",\"isTwinSeating\":").append(s.twin != null)
                        .append(",\"twinSeatID\":").append(s.twin == null ? 0 : s.twin.seatId)
                        .append(",\"SeatName\":").append(Formats.js(s.name))
                        .append(",\"isSeatBooked\":").append(booked).append(",\"isSeatBlocked\":").append(blocked)
                        .append(",\"isPassage\":").append(s.passage)
                        .append(",\"isSeatAvailable\":").append(!s.passage && !booked && !blocked)
                        .append(",\"AbitwinSeatID\":").append(Formats.js(s.twin == null ? "" : s.twin.id)).append('}');
            }
            rows.append("]}");
        }
        Data.Movie m = data.movies.get(e.movieId);
        return Res.json("{\"EventId\":" + e.id + ",\"Show_ID\":" + e.showId + ",\"Show_Description\":" + Formats.js(e.showName)
                + ",\"Movie_Id\":" + m.id + ",\"Movie_Description\":" + Formats.js(m.name) + ",\"TaxStructureId\":" + l.taxId
                + ",\"ScheduleShowClassDetails\":[{\"isTwinSeating\":" + twins + ",\"isLeftToRight\":" + !l.rightToLeft + ",\"LevelMessage\":"
                + Formats.js(l.message) + ",\"Rate\":" + Formats.money(l.rate) + ",\"OtherCharges\":" + Formats.money(fee())
                + ",\"Charges3D\":" + Formats.money(l.charges3d) + ",\"isFBAvailable\":false,\"LevelID\":" + l.id
                + ",\"Rows\":[" + rows + "]}]}");
    }

    /** The checks bn and ba share; null when the request names a valid event, level and user. */
    private String invalid(String[] d, boolean seatMap) {
        if (d.length < 25) return "bad";
        Data.Event e = data.events.get(Formats.toInt(d[1], -1));
        Data.Level l = data.levels.get(Formats.toInt(d[5], -1));
        Data.User u = data.users.get(Formats.toInt(d[3], -1));
        if (e == null || l == null || u == null || l.screenId != e.screenId || l.seatMap != seatMap
                || !u.email.equalsIgnoreCase(d[4].trim()) || data.venueOf(e) != Formats.toInt(d[11], -1)) return "bad";
        return e.closed ? "closed" : null;
    }

    private Data.Transaction newTransaction(String[] d, int count) {
        Data.Transaction t = new Data.Transaction();
        Data.Level l = data.levels.get(Formats.toInt(d[5], -1));
        t.userId = Formats.toInt(d[3], -1);
        t.eventId = Formats.toInt(d[1], -1);
        t.levelId = l.id;
        t.venueId = Formats.toInt(d[11], -1);
        t.count = count;
        t.rate = l.rate;
        t.charges = fee() * count;
        t.charges3d = l.charges3d * count;
        t.heldSince = System.currentTimeMillis();
        return t;
    }

    private String store(Data.Transaction t) {
        t.id = data.nextTransId++;
        t.reference = "TT" + t.id;
        t.authCode = "AC" + (100000 + data.random.nextInt(900000));
        data.transactions.put(t.id, t);
        return t.id + "|" + t.reference;
    }

    /** E18: blocks the chosen seats; "transId|reference", "0|0" taken, "-1|-1" bad, "-2"/"-3" refused. */
    private Res blockSeats(Req q) {
        String[] d = q.d();
        String bad = invalid(d, true);
        if (bad != null) return Res.text(bad.equals("closed") ? "-2" : "-1|-1");
        List<String> ids = new ArrayList<>();
        for (String s : d[6].split(",")) if (!s.isBlank()) ids.add(s.trim());
        Data.Event e = data.events.get(Formats.toInt(d[1], -1));
        Data.Level l = data.levels.get(Formats.toInt(d[5], -1));
        if (ids.isEmpty() || new HashSet<>(ids).size() != ids.size()) return Res.text("-1|-1");
        if (ids.size() > maxTickets()) return Res.text("-3");
        for (String id : ids) if (data.seat(l, id) == null) return Res.text("-1|-1");
        Data.Transaction t = newTransaction(d, ids.size());
        t.seatIds = ids;
        for (String id : ids) t.seatNames.add(data.seat(l, id).name);
        if (!data.seatsFree(e, l, ids, t)) return Res.text("0|0");
        Data.OfferUse use = null;
        if (d.length >= 27) {
            use = data.offerUses.get(Formats.toInt(d[25], -1));
            if (use == null || use.transId != 0 || use.offer.eventId != e.id
                    || !use.offer.code.equalsIgnoreCase(d[26].trim()) || t.count < use.offer.minTickets)
                return Res.text("-1|-1");
            t.discount = Math.round(t.ticketAmount() * use.offer.percent) / 100.0;
        }
        String answer = store(t);
        if (use != null) {
            use.transId = t.id;
            t.offerUseId = use.id;
        }
        return Res.text(answer);
    }

    /** E19: books a number of tickets; "transId|reference|terms" (terms "null" when none), "0|0|-" sold out, "-2" refused. */
    private Res blockTickets(Req q) {
        String[] d = q.d();
        String bad = invalid(d, false);
        if (bad != null) return Res.text(bad.equals("closed") ? "-2" : "-1|-1|-");
        int count = Formats.toInt(d[8], 0);
        if (count < 1) return Res.text("-1|-1|-");
        if (count > maxTickets()) return Res.text("-2");
        Data.Event e = data.events.get(Formats.toInt(d[1], -1));
        if (data.freePlaces(e, data.levels.get(Formats.toInt(d[5], -1)), null) < count) return Res.text("0|0|-");
        String terms = data.config.getOrDefault("terms", "Tickets are not refundable.");
        terms = terms.isBlank() ? "null" : Formats.clean(terms, "|");
        return Res.text(store(newTransaction(d, count)) + "|" + terms);
    }

    /** E20: 39 '~' fields; 37 = payment page, 38 = return marker. */
    private Res summary(Req q) {
        Data.Transaction t = data.transactions.get(q.argInt(0));
        if (t == null) return Res.text("0");
        Data.Event e = data.events.get(t.eventId);
        Data.Level l = data.levels.get(t.levelId);
        String[] f = new String[39];
        java.util.Arrays.fill(f, "0");
        f[0] = String.valueOf(t.id);
        f[3] = data.venues.get(t.venueId).name;
        f[11] = String.join(",", t.seatNames);
        f[14] = String.valueOf(t.count);
        f[16] = Formats.money(t.total());
        f[17] = Formats.money(t.charges);
        f[19] = t.discount > 0 ? Formats.money(t.discount) : "0";
        f[21] = Formats.money(t.charges3d);
        f[22] = Formats.money(t.rate);
        f[23] = data.movies.get(e.movieId).name;
        f[24] = l.name;
        f[27] = data.screens.get(e.screenId).name;
        f[28] = Formats.DATE_SHOWN.format(e.time);
        f[29] = Formats.TIME_SHOWN.format(e.time);
        f[34] = l.seatMap ? "1" : "0";
        f[35] = "1";
        f[37] = base + "/payment/" + t.id;
        f[38] = "/paydone/" + t.id;
        for (int i = 0; i < f.length; i++) if (i != 11) f[i] = Formats.clean(f[i], "~");
        return Res.text(String.join("~", f));
    }

    /** E21: cancels a pending transaction of that venue; "1" done, "0" nothing to cancel. */
    private Res abort(Req q) {
        Data.Transaction t = data.transactions.get(q.argInt(1));
        if (t == null || t.venueId != q.argInt(0) || t.status != Data.Status.PENDING) return Res.text("0");
        data.cancel(t);
        return Res.text("1");
    }

    /** The gateway: unpaid leads to its failure page, paid (BookingServer.markPaid) to the return page. */
    private Res paymentPage(Req q) {
        Data.Transaction t = data.transactions.get(q.argInt(0));
        if (t == null || !t.paid) return Res.redirect(base + "/failurepage/" + q.arg(0));
        return Res.redirect(base + "/paydone/" + t.id);
    }

    private Res returnPage(Req q) {
        Data.Transaction t = data.transactions.get(q.argInt(0));
        if (t == null || !t.paid) return Res.redirect(base + "/failurepage/" + q.arg(0));
        return Res.html(Formats.html("Payment successful", "Booking " + t.reference + " is "
                + (t.status == Data.Status.BOOKED ? "confirmed." : "paid and waiting for confirmation.")));
    }

    private Res termsPage(Req q) {
        List<String> lines = new ArrayList<>();
        for (Data.Offer o : data.offers) if (o.eventId == q.argInt(0)) lines.add(o.description);
        if (lines.isEmpty()) return Res.status(404, "Not found");
        lines.add("One code per booking, at least the stated number of tickets. "
                + data.config.getOrDefault("terms", ""));
        return Res.html(Formats.html("Offer terms", lines.toArray(new String[0])));
    }
}
