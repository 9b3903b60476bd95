// Stand-in for the app's booking web service, written for the tests and the start command.
// Accounts: login (E25), registration (E26), forgot password (E27), profile read/update
// (E28/E29), card-collection venues (E30), nationalities (E31) and the loyalty card page.
package bookingserver;

import bookingserver.BookingServer.Req;
import bookingserver.BookingServer.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers the account endpoints on the shared server and answers each one from the in-memory
 * Data. It splits the `d` form field on '|' and replies with text separated by '^' or ':'. Login
 * and profile find the user by e-mail, and update finds the user by id and then checks the e-mail.
 * Most short, unmatched or unacceptable requests answer "0". Registration and update share
 * setDetails, whose field offset differs by one. Card numbers are "CC" plus the user id padded to
 * six digits, and each registration and update issues a new token.
 */
final class AccountApi {
    private final Data data;
    private final String base;

    AccountApi(Data data, String base) {
        this.data = data;
        this.base = base;
    }

    void register(BookingServer s) {
        s.post("login", this::login);
        s.post("c", this::create);
        s.post("f", this::forgot);
        s.get("p", true, 1, this::profile);
        s.post("u", this::update);
        s.get("loyven", true, 0, q -> Res.text(cardVenues()));
        s.get("nat", true, 0, q -> Res.text(nationalities()));
        s.get("card", false, 1, this::cardPage);
    }

    /** E25: id^name^email^token^member^card no^-^card url^points^message, or "0". */
    private Res login(Req q) {
        String[] d = q.d();
        if (d.length < 3) return Res.text("0");
        Data.User u = data.userByEmail(d[1]);
        if (u == null || !u.password.equals(d[2].trim())) return Res.text("0");
        String message = !u.loyaltyMember ? "Join the loyalty programme from your profile."
                : u.cardNumber.isEmpty() ? "Your loyalty card has not been issued yet." : "Your loyalty card is active.";
        return Res.text(String.join("^", String.valueOf(u.id), Formats.clean(u.name(), "^"), u.email, u.token,
                u.loyaltyMember ? "1" : "0", u.cardNumber, "-", base + "/card/" + u.id,
                String.valueOf(u.points), message));
    }

    private static boolean badPassword(String p) {
        return p.isBlank() || p.contains(":");
    }

    /** E26: "id:message" on success, "0" when the e-mail is taken or a field is not acceptable. */
    private Res create(Req q) {
        String[] d = q.d();
        if (d.length < 16) return Res.text("0");
        String email = d[1].trim();
        if (!email.contains("@") || email.contains(":") || data.userByEmail(email) != null) return Res.text("0");
        if (badPassword(d[2]) || d[3].isBlank()) return Res.text("0");
        boolean member = d[10].equals("1");
        Data.User u = new Data.User();
        u.dateOfBirth = Formats.parseDob(d[11]);
        if (member && u.dateOfBirth == null) return Res.text("0");
        u.id = data.nextUserId++;
        u.email = email;
        setDetails(u, d, 2);
        u.loyaltyMember = member;
        u.cardNumber = member && d[12].equals("1") ? cardNumber(u.id) : "";
        u.cardVenue = d[13].isBlank() ? "0" : d[13].trim();
        u.nationality = d[15].isBlank() ? "0" : d[15].trim();
        u.token = data.newToken(u.id);
        data.users.put(u.id, u);
        return Res.text(u.id + ":Registration successful. Please sign in.");
    }

    /** Password, first and last name, mobile and the two alert flags, from d[from] on (c and u differ by one). */
    private static void setDetails(Data.User u, String[] d, int from) {
        u.password = d[from].trim();
        u.firstName = d[from + 1].trim();
        u.lastName = d[from + 2].trim();
        u.mobile = d[from + 3].trim();
        u.mobileAlerts = d[from + 4].equals("1");
        u.emailAlerts = d[from + 5].equals("1");
    }

    private static String cardNumber(int userId) {
        return String.format(java.util.Locale.ROOT, "CC%06d", userId);
    }

    /** E27: "1" new password issued, "2" unknown e-mail, "0" bad request. */
    private Res forgot(Req q) {
        String[] d = q.d();
        if (d.length < 2 || d[1].isBlank()) return Res.text("0");
        Data.User u = data.userByEmail(d[1]);
        if (u == null) return Res.text("2");
        u.password = "pw" + (100000 + data.random.nextInt(900000));
        return Res.text("1");
    }

    /** E28: id:first:email:last:password:mobile:-:alerts:mails:member:points[:-:dob:nationality:venue]. */
    private Res profile(Req q) {
        Data.User u = data.userByEmail(q.arg(0));
        if (u == null) return Res.text("0");
        List<String> f = new ArrayList<>(Arrays.asList(String.valueOf(u.id), u.firstName, u.email, u.lastName,
                u.password, u.mobile, "-", u.mobileAlerts ? "1" : "0", u.emailAlerts ? "1" : "0",
                u.loyaltyMember ? "1" : "0", String.valueOf(u.points)));
        if (u.loyaltyMember) {
            f.add("-");
            f.add(u.dateOfBirth == null ? "01/01/2000" : Formats.DOB_SHOWN.format(u.dateOfBirth));
            f.add(u.nationality);
            f.add(u.cardVenue);
        }
        f.replaceAll(v -> Formats.clean(v, ":"));
        return Res.text(String.join(":", f));
    }

    /** E29: "new token:message", or "0" when the user does not match or a field is not acceptable. */
    private Res update(Req q) {
        String[] d = q.d();
        if (d.length < 16) return Res.text("0");
        Data.User u = data.users.get(Formats.toInt(d[1], -1));
        if (u == null || !u.email.equalsIgnoreCase(d[2].trim())) return Res.text("0");
        if (badPassword(d[3]) || d[4].isBlank()) return Res.text("0");
        setDetails(u, d, 3);
        if (u.loyaltyMember || d[9].equals("1")) {
            if (Formats.parseDob(d[10]) != null) u.dateOfBirth = Formats.parseDob(d[10]);
            if (d[11].equals("1") && u.cardNumber.isEmpty()) u.cardNumber = cardNumber(u.id);
            u.cardVenue = d[12].isBlank() ? "0" : d[12].trim();
            u.nationality = d[15].isBlank() ? "0" : d[15].trim();
            u.loyaltyMember = true;
        }
        u.token = data.newToken(u.id);
        return Res.text(u.token + ":Profile updated successfully");
    }

    private String cardVenues() {
        List<String> out = new ArrayList<>();
        for (Data.Venue v : data.venues.values())
            if (v.cardPoint) out.add(v.id + ":" + Formats.clean(v.name, ":|"));
        return String.join("|", out);
    }

    private String nationalities() {
        List<String> out = new ArrayList<>();
        for (String n : data.nationalities) out.add(Formats.clean(n, "|"));
        return String.join("|", out);
    }

    private Res cardPage(Req q) {
        Data.User u = data.users.get(q.argInt(0));
        if (u == null) return Res.status(404, "Not found");
        return Res.html(Formats.html("City Cinema loyalty card", u.name(),
                "Card number: " + (u.cardNumber.isEmpty() ? "not issued" : u.cardNumber),
                "Available points: " + u.points));
    }
}
