// Stand-in for the game's server and identity service: the state behind it. Starts from the seed
// files in stubs/server/data and keeps what the app posts (teams, transfers, leagues, messages,
// users) in memory for the next read.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class Store {
    public final JsonArray clubs, players, users, minileagues, messages = new JsonArray();
    public final JsonArray h2hRequests = new JsonArray(), lobby = new JsonArray();
    public final JsonObject apps, fixtures, news;
    private int nextId = 10000;
    private final File dir;

    Store(File dir) {
        this.dir = dir;
        clubs = read(dir, "clubs.json").getAsJsonArray();
        players = read(dir, "players.json").getAsJsonArray();
        users = read(dir, "users.json").getAsJsonArray();
        minileagues = read(dir, "minileagues.json").getAsJsonArray();
        apps = read(dir, "apps.json").getAsJsonObject();
        fixtures = read(dir, "fixtures.json").getAsJsonObject();
        news = read(dir, "news.json").getAsJsonObject();
    }

    /** The seed folder: system property standin.data, else stubs/server/data under the working folder. */
    static File dataDir() {
        String prop = System.getProperty("standin.data");
        if (prop != null) return new File(prop);
        for (String c : new String[] {"stubs/server/data", "../stubs/server/data", "server/data", "data"}) {
            if (new File(c, "players.json").isFile()) return new File(c);
        }
        throw new IllegalStateException("seed data not found; set -Dstandin.data=<folder>");
    }

    private static JsonElement read(File dir, String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + name, e);
        }
    }

    /** Puts everything back as the seed files have it, so each test starts from the same data. */
    public void reseed() {
        for (JsonArray a : new JsonArray[] {clubs, players, users, minileagues, messages, h2hRequests, lobby}) {
            while (a.size() > 0) a.remove(0);
        }
        clubs.addAll(read(dir, "clubs.json").getAsJsonArray());
        players.addAll(read(dir, "players.json").getAsJsonArray());
        users.addAll(read(dir, "users.json").getAsJsonArray());
        minileagues.addAll(read(dir, "minileagues.json").getAsJsonArray());
        refill(apps, "apps.json");
        refill(fixtures, "fixtures.json");
        refill(news, "news.json");
    }

    private void refill(JsonObject target, String file) {
        for (String k : target.keySet().toArray(new String[0])) target.remove(k);
        read(dir, file).getAsJsonObject().entrySet().forEach(e -> target.add(e.getKey(), e.getValue()));
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    // ---- look-ups ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, key).equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    public JsonObject userBySession(String sessionId) {
        return sessionId == null || sessionId.isEmpty() ? null : find(users, "sessionid", sessionId);
    }

    public JsonObject userByEmail(String email) {
        return email == null || email.isEmpty() ? null : find(users, "email", email.trim());
    }

    public JsonObject userById(String id) {
        return find(users, "userid", id);
    }

    /** Identity tokens are "jwt-<userid>-<n>"; a user keeps the first one handed out. */
    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find(users, "token", token);
    }

    public String issueToken(JsonObject user) {
        if (s(user, "token").isEmpty()) user.addProperty("token", "jwt-" + s(user, "userid") + "-" + newId());
        return s(user, "token");
    }

    public String openSession(JsonObject user) {
        if (s(user, "sessionid").isEmpty()) user.addProperty("sessionid", "S" + s(user, "userid") + "-" + newId());
        return s(user, "sessionid");
    }

    public JsonObject player(String id) {
        return find(players, "playerid", id);
    }

    public JsonObject club(String id) {
        return find(clubs, "teamid", id);
    }

    public JsonObject app(String appId) {
        return find(apps.getAsJsonArray("apps"), "appid", appId);
    }

    public String currentAppId(JsonObject user) {
        String a = s(user, "appid");
        return a.isEmpty() ? s(apps.getAsJsonArray("apps").get(0).getAsJsonObject(), "appid") : a;
    }

    /** All teams of all users, for league tables and searches. */
    public JsonObject teamById(String teamId) {
        for (JsonElement e : users) {
            JsonObject t = e.getAsJsonObject().getAsJsonObject("team");
            if (t != null && s(t, "userteamid").equals(teamId)) return t;
        }
        return null;
    }

    /** The user who has this team; for one of their other teams, a copy of the user with that team as "team". */
    public JsonObject ownerOfTeam(String teamId) {
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement t : GameApi.ownTeams(u)) {
                if (!s(t.getAsJsonObject(), "userteamid").equals(teamId)) continue;
                if (t == u.get("team")) return u;
                JsonObject as = new JsonObject();
                u.entrySet().forEach(m -> as.add(m.getKey(), m.getValue()));
                as.add("team", t);
                return as;
            }
        }
        return null;
    }

    /** The wagers (£m) a team has staked: its sent and accepted challenges and its challenges in the lobby. */
    public String escrow(String teamId) {
        double v = 0;
        for (JsonElement e : h2hRequests) {
            JsonObject q = e.getAsJsonObject();
            boolean staked = s(q, "challengerteamid").equals(teamId) || s(q, "opponentteamid").equals(teamId) && s(q, "status").equals("a");
            if (staked) v += Double.parseDouble(s(q, "wager"));
        }
        for (JsonElement e : lobby) {
            if (s(e.getAsJsonObject(), "teamid").equals(teamId)) v += Double.parseDouble(s(e.getAsJsonObject(), "wager"));
        }
        return money(v);
    }

    public int currentWeek() {
        return fixtures.get("currentweekid").getAsInt();
    }

    // ---- built views ----

    static String money(double v) {
        return String.format(Locale.ENGLISH, "%.1f", v);
    }

    public double squadValue(JsonObject team) {
        double v = 0;
        for (JsonElement id : team.getAsJsonArray("players")) {
            JsonObject p = player(id.getAsString());
            if (p != null) v += Double.parseDouble(s(p, "value"));
        }
        return v;
    }

    /** A user's team in the shape the app reads for its active team (and, with mine false, another team). */
    public JsonObject teamView(JsonObject user, boolean mine) {
        JsonObject t = user.getAsJsonObject("team");
        JsonObject o = new JsonObject();
        JsonObject app = app(s(t, "appid"));
        double value = squadValue(t);
        String bank = t.has("bank") ? s(t, "bank") : money(75.0 - value);
        o.addProperty("response", "OK");
        o.addProperty("responsecode", 0);
        o.addProperty("userid", s(user, "userid"));
        o.addProperty("userteamid", s(t, "userteamid"));
        o.addProperty("userteamname", s(t, "userteamname"));
        o.addProperty("name", s(t, "userteamname"));
        o.addProperty("teamname", s(t, "userteamname"));
        o.addProperty("badgeid", s(t, "badgeid"));
        o.addProperty("appid", s(t, "appid"));
        o.addProperty("apptype", app == null ? "1" : s(app, "apptype"));
        o.addProperty("sameteam", app == null ? "4" : s(app, "sameteam"));
        o.addProperty("preseason", app != null && app.get("preseason").getAsBoolean());
        o.addProperty("seasonstart", s(app, "seasonstart"));
        o.addProperty("mgrfirstname", s(user, "firstname"));
        o.addProperty("mgrlastname", s(user, "lastname"));
        o.addProperty("coach", s(user, "coach").isEmpty() ? "0" : s(user, "coach"));
        o.addProperty("admin", String.valueOf(user.has("admin") && user.get("admin").getAsBoolean()));
        o.addProperty("age", s(user, "age").isEmpty() ? "-1" : s(user, "age"));
        o.addProperty("minileagueid", firstLeagueOf(s(t, "userteamid")));
        o.addProperty("supportsid", user.getAsJsonArray("favourites").size() > 0
                ? s(user.getAsJsonArray("favourites").get(0).getAsJsonObject(), "id") : "");
        o.addProperty("credits", "0");
        o.addProperty("creditsescrow", "0");
        o.addProperty("points", s(t, "points"));
        o.addProperty("pointsthisweek", s(t, "pointsthisweek"));
        o.addProperty("pointsthismonth", s(t, "pointsthismonth"));
        o.addProperty("value", money(value));
        o.addProperty("bank", bank);
        o.addProperty("escrow", escrow(s(t, "userteamid")));
        o.addProperty("highestvalue", money(Math.max(value, 75.0)));
        o.addProperty("lowestvalue", money(Math.min(value, 75.0)));
        o.addProperty("percentagechange", "0.0");
        o.addProperty("transfercredits", s(t, "transfercredits"));
        o.addProperty("transfersused", s(t, "transfersused"));
        o.addProperty("maxtransfers", t.get("maxtransfers").getAsInt());
        o.addProperty("canbuytransfers", "YES");
        o.addProperty("fixtureweekid", String.valueOf(currentWeek()));
        o.addProperty("unread", String.valueOf(unreadFor(s(user, "userid"))));
        o.addProperty("ismine", mine ? "1" : "0");
        o.addProperty("verified", s(t, "verified"));
        o.addProperty("pitchid", s(t, "pitchid"));
        o.addProperty("transfershelpseen", true);
        JsonArray roster = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("players")) {
            JsonObject p = player(id.getAsString());
            if (p == null) continue;
            p = p.deepCopy();
            // The app finds the captain by this flag on his roster entry.
            p.addProperty("captain", id.getAsString().equals(s(t, "captain")) ? "1" : "0");
            roster.add(p);
        }
        o.add("players", roster);
        JsonObject cap = player(s(t, "captain"));
        if (cap != null) {
            JsonObject c = cap.deepCopy();
            c.addProperty("status", "GW" + currentWeek());
            c.addProperty("colour", 0xFF000000);
            o.add("captain", c);
        }
        o.add("subs", t.getAsJsonArray("subs").deepCopy());
        return o;
    }

    public String firstLeagueOf(String teamId) {
        for (JsonElement e : minileagues) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("teams")) {
                if (id.getAsString().equals(teamId)) return s(e.getAsJsonObject(), "minileagueid");
            }
        }
        return "";
    }

    public int unreadFor(String userId) {
        int n = 0;
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (s(m, "recipientid").equals(userId) && s(m, "read").equals("0")) n++;
        }
        return n;
    }

    /** A team as a row of a league table. */
    public JsonObject tableRow(JsonObject user, String leagueId) {
        JsonObject t = user.getAsJsonObject("team");
        JsonObject r = new JsonObject();
        r.addProperty("userteamid", s(t, "userteamid"));
        r.addProperty("teamid", s(t, "userteamid"));
        r.addProperty("minileagueteamid", leagueId + "-" + s(t, "userteamid"));
        r.addProperty("name", s(t, "userteamname"));
        r.addProperty("teamname", s(t, "userteamname"));
        r.addProperty("badgeid", s(t, "badgeid"));
        r.addProperty("badge", s(t, "badgeid"));
        r.addProperty("points", s(t, "points"));
        r.addProperty("pointsthisweek", s(t, "pointsthisweek"));
        r.addProperty("pointsthismonth", s(t, "pointsthismonth"));
        r.addProperty("weekpoints", s(t, "pointsthisweek"));
        r.addProperty("monthpoints", s(t, "pointsthismonth"));
        r.addProperty("value", money(squadValue(t)));
        r.addProperty("bank", t.has("bank") ? s(t, "bank") : money(75.0 - squadValue(t)));
        r.addProperty("escrow", escrow(s(t, "userteamid")));
        r.addProperty("userid", s(user, "userid"));
        r.addProperty("firstname", s(user, "firstname"));
        r.addProperty("lastname", s(user, "lastname"));
        r.addProperty("mgrfirstname", s(user, "firstname"));
        r.addProperty("mgrlastname", s(user, "lastname"));
        r.addProperty("goals", "0");
        r.addProperty("assists", "0");
        r.addProperty("cleansheets", "0");
        r.addProperty("concedes", "0");
        r.addProperty("transfersused", s(t, "transfersused"));
        r.addProperty("maxtransfers", s(t, "maxtransfers"));
        return r;
    }
}
