// Stand-in for the app's booking web service, written for the tests and the start command.
// Start of the app: configuration (E1 gWS), stored-login check (E2 uv), adverts (E3), and the
// pages those answers point to (advert page, promo pages, update page).
package bookingserver;

import bookingserver.BookingServer.Req;
import bookingserver.BookingServer.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class StartApi {
    private final Data data;
    private final String base;

    StartApi(Data data, String base) {
        this.data = data;
        this.base = base;
    }

    void register(BookingServer s) {
        s.get("gWS", false, 2, this::config);
        s.post("uv", this::checkLogin);
        s.get("getAdvertPageURL", false, 0, this::adverts);
        s.get("advert", false, 1, q -> page(q.arg(0), "Advertisement"));
        s.get("promo", false, 1, q -> page(q.arg(0), "Promotion"));
        s.get("update", false, 0, q -> Res.html(Formats.html("City Cinema update",
                data.config.getOrDefault("update.message", "-"), "Get the new version of the app here.")));
    }

    private String cfg(String key, String fallback) {
        return data.config.getOrDefault(key, fallback);
    }

    /** E1: base|update url|update text|image pattern|update prompt|loyalty[|-|-|banner...]. */
    private Res config(Req q) {
        if (!q.arg(0).equals("Android") || !q.arg(1).equals("22")) return Res.status(404, "Not found");
        List<String> f = new ArrayList<>(Arrays.asList(base, base + "/update",
                Formats.clean(cfg("update.message", "-"), "|"), base + "/img/%s.png",
                String.valueOf(Boolean.parseBoolean(cfg("update.prompt", "false"))), cfg("loyalty", "1")));
        String banner = cfg("banner", "off");
        String image = base + "/img/banner.png";
        switch (banner) {
            case "plain": // 9 fields: banner image only, a tap goes on to the dashboard
                f.addAll(Arrays.asList("-", "-", image));
                break;
            case "link": // exactly 10 fields: banner image and an external link
                f.addAll(Arrays.asList("-", "-", image, base + "/promo/banner"));
                break;
            case "movie": { // 15 fields: banner image and the movie to book
                Data.Movie m = data.movieByExternal(Formats.toInt(cfg("banner.movie", "0"), 0));
                if (m == null) break;
                f.addAll(Arrays.asList("-", "-", image, "-", String.valueOf(m.externalId),
                        Formats.clean(m.name, "|"), Formats.clean(m.language, "|"),
                        Formats.clean(m.certificate, "|"), base + "/img/" + m.externalId + ".png"));
                break;
            }
            default:
                break;
        }
        return Res.text(String.join("|", f));
    }

    /** E2: "1" while e-mail and token are valid, "2" for a stale token, "3" for an unknown user. */
    private Res checkLogin(Req q) {
        String[] d = q.d();
        if (d.length < 3) return Res.text("3");
        Data.User u = data.userByEmail(d[1]);
        if (u == null) return Res.text("3");
        return Res.text(u.token.equals(d[2]) ? "1" : "2");
    }

    /** E3: a JSON string "large$small", each status^url^time^clicklink. */
    private Res adverts(Req q) {
        Data.Advert large = cfg("ads.large", "0").equals("1") ? data.adverts.get("large") : null;
        Data.Advert small = cfg("ads.small", "0").equals("1") ? data.adverts.get("small") : null;
        String off = "0^" + cfg("ads.blank", "-") + "^0^" + cfg("ads.blank", "-");
        String l = large == null ? off
                : "1^" + base + "/advert/large^" + large.time + "^" + (large.link ? base + "/promo/large" : "-");
        String s = small == null ? off
                : "1^" + base + "/img/ad-small.png^" + Formats.toInt(cfg("ads.small.timeout", ""), small.time) + "^" + (small.link ? base + "/promo/small" : "-");
        return Res.json("\"" + l + "$" + s + "\"");
    }

    private Res page(String kind, String title) {
        Data.Advert a = data.adverts.get(kind);
        if (a == null) return Res.status(404, "Not found");
        return Res.html(Formats.html(title, a.text));
    }
}
