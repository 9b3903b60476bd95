// Stand-in for the app's booking web service, written for the tests and the start command.
// Push and favourites: device registration for push messages (E32 rpn) and the favourite
// venue/location sync (E33 updateFavoritesGET).
package bookingserver;

import bookingserver.BookingServer.Req;
import bookingserver.BookingServer.Res;

final class PushApi {
    private final Data data;

    PushApi(Data data) {
        this.data = data;
    }

    void register(BookingServer s) {
        s.post("rpn", this::registerDevice);
        s.get("updateFavoritesGET", false, 0, this::favourite);
    }

    /**
     * E32: d = version|device id|platform|registration id|user id|0|region|true/false. Answers a
     * JSON string: "1" when recorded, "0" when the request is incomplete.
     */
    private Res registerDevice(Req q) {
        String[] d = q.d();
        if (d.length < 8 || d[1].isBlank() || d[3].isBlank() || d[3].equals("null")) return Res.json("\"0\"");
        Data.Device dev = data.devices.computeIfAbsent(d[1], k -> new Data.Device());
        dev.deviceId = d[1];
        dev.platform = d[2];
        dev.registrationId = d[3];
        dev.userId = d[4];
        dev.region = d[6];
        dev.registered = Boolean.parseBoolean(d[7].trim());
        return Res.json("\"1\"");
    }

    /** E33: records type/value/id/status; the app only needs HTTP 200. */
    private Res favourite(Req q) {
        Data.Favourite f = new Data.Favourite();
        f.type = q.query("type");
        f.value = q.query("value");
        f.deviceId = q.query("id");
        f.status = q.query("status");
        data.favourites.add(f);
        return Res.text("1");
    }
}
