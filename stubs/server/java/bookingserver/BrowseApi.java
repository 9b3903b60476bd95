// Stand-in for the app's booking web service, written for the tests and the start command.
// Browsing: theatres (E4), dates (E5, E9), movies (E6, E7, E8), venues of a movie (E10),
// show times (E11), seat classes (E12) and the movie review page.
package bookingserver;

import bookingserver.BookingServer.Req;
import bookingserver.BookingServer.Res;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

final class BrowseApi {
    private final Data data;
    private final String base;

    BrowseApi(Data data, String base) {
        this.data = data;
        this.base = base;
    }

    void register(BookingServer s) {
        s.get("v", true, 0, q -> Res.text(venues()));
        s.get("d", true, 1, q -> Res.text(dates(e -> data.venueOf(e) == q.argInt(0))));
        s.get("m", true, 2, this::moviesAtVenue);
        s.get("nm", true, 0, q -> Res.text(movieList(false)));
        s.get("allcm", true, 0, q -> Res.text(movieList(true)));
        s.get("sd", true, 1, this::datesOfMovie);
        s.get("sv", true, 2, this::venuesOfMovie);
        s.get("vt", true, 3, this::showTimes);
        s.get("r", true, 2, this::levels);
        s.get("review", false, 1, this::reviewPage);
    }

    private static String c(String s) {
        return Formats.clean(s, "|^:~%$,");
    }

    /** Events matching a filter, by screen then time. */
    private List<Data.Event> events(Predicate<Data.Event> filter) {
        List<Data.Event> out = new ArrayList<>();
        for (Data.Event e : data.events.values()) if (filter.test(e)) out.add(e);
        out.sort(Comparator.comparingInt((Data.Event e) -> e.screenId).thenComparing(e -> e.time));
        return out;
    }

    private static boolean on(Data.Event e, String dateKey) {
        return Formats.dateKey(e.time.toLocalDate()).equals(dateKey);
    }

    /** The optional alert text; empty means no alert. */
    private static String message(Data.Movie m) {
        return m.message.isEmpty() ? "" : c(m.message);
    }

    private String poster(Data.Movie m) {
        return base + "/img/" + m.externalId + ".png";
    }

    /** E4: id:name|... */
    private String venues() {
        List<String> out = new ArrayList<>();
        for (Data.Venue v : data.venues.values()) out.add(v.id + ":" + c(v.name));
        return String.join("|", out);
    }

    /** E5/E9: date key:label:shown date|... for the days that have matching events. */
    private String dates(Predicate<Data.Event> filter) {
        Set<LocalDate> days = new TreeSet<>();
        for (Data.Event e : events(filter)) days.add(e.time.toLocalDate());
        List<String> out = new ArrayList<>();
        for (LocalDate d : days)
            out.add(Formats.dateKey(d) + ":" + Formats.DATE_LABEL.format(d) + ":" + Formats.DATE_SHOWN.format(d));
        return String.join("|", out);
    }

    private Res datesOfMovie(Req q) {
        Data.Movie m = data.movieByExternal(q.argInt(0));
        return Res.text(m == null ? "" : dates(e -> e.movieId == m.id));
    }

    /** E6: ext^id^name^language^certificate^-^-^times^class^message^poster||... */
    private Res moviesAtVenue(Req q) {
        int venue = q.argInt(0);
        String day = q.arg(1);
        List<String> out = new ArrayList<>();
        for (Data.Movie m : data.movies.values()) {
            Set<LocalTime> times = new TreeSet<>();
            for (Data.Event e : data.events.values())
                if (e.movieId == m.id && data.venueOf(e) == venue && on(e, day)) times.add(e.time.toLocalTime());
            if (times.isEmpty()) continue;
            List<String> shown = new ArrayList<>();
            for (LocalTime t : times) shown.add(Formats.TIME_SHOWN.format(t));
            out.add(String.join("^", String.valueOf(m.externalId), String.valueOf(m.id), c(m.name), c(m.language),
                    c(m.certificate), "-", "-", String.join(",", shown), c(m.label), message(m), poster(m)));
        }
        return Res.text(String.join("||", out));
    }

    /**
     * E7 (13 fields, poster last) and E8 (12 fields, poster at 11). No trailer or review page is "-"
     * in E7 but blank in E8: the coming-soon list hides those buttons only for a blank value.
     */
    private String movieList(boolean comingSoon) {
        String none = comingSoon ? "" : "-";
        List<String> out = new ArrayList<>();
        for (Data.Movie m : data.movies.values()) {
            if (m.comingSoon != comingSoon) continue;
            if (!comingSoon && events(e -> e.movieId == m.id).isEmpty()) continue;
            List<String> f = new ArrayList<>(List.of(String.valueOf(m.externalId), c(m.name), c(m.language),
                    c(m.certificate), Formats.DATE_SHOWN.format(m.release), c(m.genre), "-", "-", "-",
                    m.trailer.equals("-") ? none : c(m.trailer), m.review ? base + "/review/" + m.externalId : none));
            if (!comingSoon) f.add(message(m));
            f.add(poster(m));
            out.add(String.join("^", f));
        }
        return String.join("||", out);
    }

    /** E10: movie id:venue id:venue name|... */
    private Res venuesOfMovie(Req q) {
        Data.Movie m = data.movieByExternal(q.argInt(0));
        if (m == null) return Res.text("");
        Set<Integer> venueIds = new LinkedHashSet<>();
        for (Data.Event e : events(e -> e.movieId == m.id && on(e, q.arg(1)))) venueIds.add(data.venueOf(e));
        List<String> out = new ArrayList<>();
        for (Data.Venue v : data.venues.values())
            if (venueIds.contains(v.id)) out.add(m.id + ":" + v.id + ":" + c(v.name));
        return Res.text(String.join("|", out));
    }

    /** E11: event%screen id%screen%show id%show%date time%time%closed|..., grouped by screen. */
    private Res showTimes(Req q) {
        int venue = q.argInt(0), movie = q.argInt(1);
        List<String> out = new ArrayList<>();
        for (Data.Event e : events(e -> data.venueOf(e) == venue && e.movieId == movie && on(e, q.arg(2)))) {
            Data.Screen s = data.screens.get(e.screenId);
            out.add(String.join("%", String.valueOf(e.id), String.valueOf(s.id), c(s.name), String.valueOf(e.showId),
                    c(e.showName), Formats.DATE_TIME_KEY.format(e.time), Formats.TIME_SHOWN.format(e.time),
                    e.closed ? "1" : "0"));
        }
        return Res.text(String.join("|", out));
    }

    /** E12: event^screen||level~name~rate~advance~rate visible~available~closed~mode~0|... or "0". */
    private Res levels(Req q) {
        Data.Event e = data.events.get(q.argInt(1));
        if (e == null || data.venueOf(e) != q.argInt(0)) return Res.text("0");
        List<String> out = new ArrayList<>();
        boolean anyFree = false;
        for (Data.Level l : data.levelsOf(e)) {
            boolean free = data.freePlaces(e, l, null) > 0;
            anyFree |= free;
            out.add(String.join("~", String.valueOf(l.id), c(l.name), Formats.money(l.rate), l.advance ? "1" : "0",
                    l.rateVisible ? "1" : "0", free ? "1" : "0", e.closed ? "1" : "0", l.seatMap ? "0" : "1", "0"));
        }
        if (!anyFree) return Res.text("0");
        return Res.text(e.id + "^" + c(data.screens.get(e.screenId).name) + "||" + String.join("|", out));
    }

    private Res reviewPage(Req q) {
        Data.Movie m = data.movieByExternal(q.argInt(0));
        if (m == null) return Res.status(404, "Not found");
        return Res.html(Formats.html(m.name + ": review", m.genre + ", " + m.language + ", rated " + m.certificate + ".",
                "Critics and audiences recommend it."));
    }
}
