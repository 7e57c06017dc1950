// Stand-in for the game's server and identity service: the game server's table of methods
// (public/v1.0/<method>). Reads come from the seed data and what earlier posts stored; posts
// change that state. No game rules.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static standin.Store.find;
import static standin.Store.s;

final class GameApi {
    private GameApi() {
    }

    // ---- reply helpers ----

    static JsonObject ok(String description) {
        JsonObject o = new JsonObject();
        o.addProperty("response", "OK");
        o.addProperty("responsecode", 0);
        o.addProperty("description", description);
        return o;
    }

    static JsonObject fail(int code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("response", "FAIL");
        o.addProperty("responsecode", code);
        o.addProperty("description", description);
        return o;
    }

    /** The active team and the user's other teams. */
    static JsonArray ownTeams(JsonObject u) {
        JsonArray own = new JsonArray();
        if (u.has("team")) own.add(u.get("team"));
        if (u.has("otherteams")) own.addAll(u.getAsJsonArray("otherteams"));
        return own;
    }

    static JsonObject data(JsonElement data) {
        JsonObject o = ok("OK");
        o.add("data", data);
        return o;
    }

    static final JsonObject NO_SESSION = fail(3, "No such session found");
    static final int FEED_PAGE = 2;

    private static JsonArray parseArray(String s) {
        try {
            return JsonParser.parseString(s).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** A player's points in a played fixture, the same in his form and in the fixture's line-up. */
    private static String points(JsonObject p, JsonObject f) {
        return String.valueOf((Integer.parseInt(s(p, "playerid")) + Integer.parseInt(s(f, "fixtureweekid"))) % 9);
    }

    /** A handler that needs the caller's session. */
    interface UserHandler {
        Object handle(StandInServer.Req r, JsonObject user);
    }

    static void user(StandInServer srv, UserHandler h, String... names) {
        srv.game(r -> {
            JsonObject u = srv.store.userBySession(r.p("sessionid"));
            return u == null ? NO_SESSION : h.handle(r, u);
        }, names);
    }

    static void register(StandInServer srv) {
        Store st = srv.store;

        // ---- start-up ----
        user(srv, (r, u) -> {
            JsonObject d = new JsonObject();
            d.addProperty("currentappid", st.currentAppId(u));
            d.add("availableapps", st.apps.getAsJsonArray("apps").deepCopy());
            return data(d);
        }, "getApps");
        srv.game(r -> st.players.deepCopy(), "getPlayers");
        srv.game(r -> {
            JsonObject o = st.fixtures.deepCopy();
            o.remove("fixtures");
            return o;
        }, "getFixtureWeeks");
        user(srv, (r, u) -> {
            if (!r.p("teamid").isEmpty()) {
                // Another team (getUserTeam with a teamid).
                JsonObject owner = st.ownerOfTeam(r.p("teamid"));
                return owner == null ? fail(1, "Team not found") : st.teamView(owner, s(owner, "userid").equals(s(u, "userid")));
            }
            if (u.has("team")) return st.teamView(u, true);
            // No "userteamid": the app reads this as a user without a team.
            JsonObject o = fail(2, "You have not created a team yet");
            o.addProperty("userid", s(u, "userid"));
            o.addProperty("age", s(u, "age").isEmpty() ? "-1" : s(u, "age"));
            return o;
        }, "getUserTeam");
        srv.game(r -> {
            JsonObject o = ok("OK");
            o.add("description", st.apps.get("priceinformation").deepCopy());
            return o;
        }, "getPriceInformation");
        srv.game(r -> {
            JsonObject u = st.userBySession(r.p("sessionid"));
            if (u != null && !r.p("gid").isEmpty()) u.addProperty("gid", r.p("gid"));
            if (u != null && !r.p("fbuserid").isEmpty()) u.addProperty("fbuserid", r.p("fbuserid"));
            if (u != null && !r.p("pushtoken").isEmpty()) u.addProperty("pushtoken", r.p("pushtoken"));
            return ok("Saved");
        }, "setExistingUser", "setExistingUserInfo");
        srv.game(r -> st.apps.get("banner").deepCopy(), "getBanner");
        srv.game(r -> st.apps.get("appupdate").deepCopy(), "getAppUpdate");

        // ---- sign-in, password, migration ----
        srv.game(r -> {
            JsonObject u = st.userByEmail(r.p("email"));
            if (u == null || !s(u, "password").equals(r.p("password"))) return fail(1, "Incorrect email or password");
            JsonObject o = ok(st.openSession(u));
            o.addProperty("userid", s(u, "userid"));
            o.addProperty("age", s(u, "age"));
            o.addProperty("migrated", false);
            o.addProperty("createteam", !u.has("team"));
            return o;
        }, "setLogin");
        srv.game(r -> st.userByEmail(r.p("email")) == null ? fail(1, "No account found for this email")
                : ok("A password reminder has been sent to " + r.p("email")), "addPasswordReminder");
        srv.game(r -> {
            JsonObject id = CheckdApi.tokenUser(st, r);
            if (id == null) return fail(1, "Your sign-in has expired, please sign in again");
            JsonObject session = st.userBySession(r.p("sessionid"));
            if (session != null && session != id) {
                // The signed-in game account takes on the identity's email and profile.
                session.addProperty("email", s(id, "email"));
                session.addProperty("checkd", true);
                session.addProperty("token", s(id, "token"));
                if (!id.has("team")) st.users.remove(id);
                id = session;
            }
            return linked(st, id, false);
        }, "addMigrationLink");
        srv.game(r -> {
            JsonObject id = CheckdApi.tokenUser(st, r);
            if (id == null) return fail(1, "Your sign-in has expired, please sign in again");
            boolean isNew = !id.has("sessionid");
            return linked(st, id, isNew);
        }, "addMigrationLogin");
        user(srv, (r, u) -> {
            // 2 asks the app to migrate the account, 0 means it is done.
            JsonObject o = ok("OK");
            o.addProperty("responsecode", u.get("hasmigrated").getAsBoolean() ? 0 : 2);
            return o;
        }, "getHasMigrated");
        user(srv, (r, u) -> {
            u.addProperty("hasmigrated", true);
            return data(CheckdApi.profile(u));
        }, "getProfileToMigrate");
        srv.game(r -> {
            JsonObject d = new JsonObject();
            d.add("leagues", st.apps.get("supportedleagues").deepCopy());
            return data(d);
        }, "getSupportedLeagues");
        srv.game(r -> {
            String league = r.p("competitionid");
            JsonElement teams = st.apps.getAsJsonObject("supportedteams").get(league);
            JsonObject d = new JsonObject();
            d.add("teams", teams == null ? new JsonArray() : teams.deepCopy());
            return data(d);
        }, "getSupportedTeams");

        // ---- team creation and switching ----
        user(srv, (r, u) -> {
            if (st.app(r.p("appid")) == null) return fail(1, "Unknown competition");
            u.addProperty("appid", r.p("appid"));
            // The user's team in that competition becomes the active one; with none there, they have
            // no team until they create one or change team. Their other teams stay theirs.
            if (!u.has("team") || !s(u.getAsJsonObject("team"), "appid").equals(r.p("appid"))) {
                JsonArray others = u.has("otherteams") ? u.getAsJsonArray("otherteams") : new JsonArray();
                JsonObject there = find(others, "appid", r.p("appid"));
                if (u.has("team")) others.add(u.remove("team"));
                if (there != null) u.add("team", there);
                others.remove(there);
                u.add("otherteams", others);
            }
            return ok("OK");
        }, "setApp");
        user(srv, (r, u) -> {
            JsonArray picked = new JsonArray();
            for (JsonElement e : parseArray(r.p("array"))) picked.add(s(e.getAsJsonObject(), "playerid"));
            JsonObject t = new JsonObject();
            t.addProperty("userteamid", st.newId());
            t.addProperty("userteamname", r.p("teamname"));
            t.addProperty("badgeid", r.p("badgeid").isEmpty() ? "0" : r.p("badgeid"));
            t.addProperty("appid", st.currentAppId(u));
            t.addProperty("captain", picked.size() > 0 ? picked.get(picked.size() - 1).getAsString() : "");
            t.add("players", picked);
            for (String k : new String[] {"points", "pointsthisweek", "pointsthismonth", "transfersused"}) t.addProperty(k, "0");
            t.addProperty("transfercredits", "1");
            t.addProperty("maxtransfers", "3");
            t.addProperty("pitchid", "0");
            t.addProperty("verified", "0");
            t.add("subs", new JsonArray());
            // The user's earlier team stays theirs, to switch back to.
            if (u.has("team")) {
                if (!u.has("otherteams")) u.add("otherteams", new JsonArray());
                u.getAsJsonArray("otherteams").add(u.get("team"));
            }
            u.add("team", t);
            JsonObject o = ok("Your team " + r.p("teamname") + " has been created");
            o.addProperty("purchased", false);
            // Last season's leagues, which the new team may resume.
            o.add("minileagues", lastSeasonLeagues(st, u));
            return o;
        }, "addUserTeam");
        user(srv, (r, u) -> {
            if (!u.has("team")) return fail(2, "You have not created a team yet");
            JsonArray picked = new JsonArray();
            for (JsonElement e : parseArray(r.p("array"))) picked.add(s(e.getAsJsonObject(), "playerid"));
            u.getAsJsonObject("team").add("players", picked);
            return ok("Your team has been updated");
        }, "updateUserTeam");
        // The ids of the gold badges the user has bought (1000 + the gold badge's number).
        user(srv, (r, u) -> u.has("badges") ? u.get("badges").deepCopy() : new JsonArray(), "getUserBadges");
        user(srv, (r, u) -> {
            JsonArray comps = new JsonArray();
            for (JsonElement e : st.apps.getAsJsonArray("apps")) {
                JsonObject app = e.getAsJsonObject();
                JsonObject c = new JsonObject();
                c.addProperty("compid", s(app, "appid"));
                c.addProperty("comp", s(app, "name"));
                c.addProperty("compname", s(app, "name"));
                c.addProperty("comptypeid", s(app, "apptype"));
                c.addProperty("compstatus", s(app, "status"));
                JsonArray teams = new JsonArray();
                for (JsonElement t : ownTeams(u)) {
                    JsonObject as = u.deepCopy();
                    as.add("team", t);
                    if (s(t.getAsJsonObject(), "appid").equals(s(app, "appid"))) teams.add(st.tableRow(as, ""));
                }
                c.add("teams", teams);
                comps.add(c);
            }
            return comps;
        }, "getUserTeams");
        user(srv, (r, u) -> {
            if (st.app(r.p("compid")) != null) u.addProperty("appid", r.p("compid"));
            // Another of the user's teams becomes the active one.
            JsonObject other = u.has("otherteams") ? find(u.getAsJsonArray("otherteams"), "userteamid", r.p("teamid")) : null;
            if (other != null) {
                u.getAsJsonArray("otherteams").remove(other);
                if (u.has("team")) u.getAsJsonArray("otherteams").add(u.get("team"));
                u.add("team", other);
            }
            return ok("OK");
        }, "setUserTeam");

        // ---- own and other teams, transfers, captain, pitch ----
        srv.game(r -> {
            JsonObject t = st.teamById(r.p("teamid"));
            JsonArray out = new JsonArray();
            if (t == null) return out;
            for (JsonElement e : t.getAsJsonArray("subs")) {
                JsonObject sub = e.getAsJsonObject();
                for (String side : new String[] {"in", "out"}) {
                    JsonObject p = sub.getAsJsonObject(side);
                    JsonObject row = new JsonObject();
                    row.addProperty("userteamplayertransferid", s(sub, "transferid"));
                    for (String k : new String[] {"playerid", "forename", "surname", "position", "teamabbr", "points"}) row.addProperty(k, s(p, k));
                    row.addProperty("cost", s(p, "value"));
                    row.addProperty("transfertype", side);
                    out.add(row);
                }
            }
            return out;
        }, "getTransfers");
        user(srv, (r, u) -> {
            if (!u.has("team")) return fail(2, "You have not created a team yet");
            JsonObject t = u.getAsJsonObject("team");
            JsonArray subs = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("subs")) {
                if (e.getAsJsonObject().get("completed").getAsBoolean()) subs.add(e);
            }
            for (JsonElement e : parseArray(r.p("transfers"))) {
                JsonObject tr = e.getAsJsonObject();
                JsonObject sub = new JsonObject();
                sub.addProperty("transferid", st.newId());
                sub.addProperty("time", s(tr, "time"));
                sub.add("in", st.player(s(tr, "in")) == null ? new JsonObject() : st.player(s(tr, "in")).deepCopy());
                sub.add("out", st.player(s(tr, "out")) == null ? new JsonObject() : st.player(s(tr, "out")).deepCopy());
                // A "now" transfer is made at once: the player in takes the place (and armband) of the one out,
                // and it carries the time it was made.
                boolean now = s(tr, "time").equals("0000-00-00 00:00:00");
                JsonArray squad = t.getAsJsonArray("players");
                int place = squad.asList().indexOf(new com.google.gson.JsonPrimitive(s(tr, "out")));
                if (now && place >= 0) {
                    sub.addProperty("time", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    squad.set(place, new com.google.gson.JsonPrimitive(s(tr, "in")));
                    if (s(t, "captain").equals(s(tr, "out"))) t.addProperty("captain", s(tr, "in"));
                }
                sub.addProperty("completed", now && place >= 0);
                subs.add(sub);
            }
            t.add("subs", subs);
            return ok("Your transfers have been saved");
        }, "addUserTeamTransfers");
        user(srv, (r, u) -> {
            if (!u.has("team")) return fail(2, "You have not created a team yet");
            JsonObject t = u.getAsJsonObject("team");
            t.addProperty("transfercredits", String.valueOf(t.get("transfercredits").getAsInt() + 1));
            return ok("An extra transfer has been added");
        }, "addEmergencyTransfer");
        user(srv, (r, u) -> {
            if (!u.has("team") || st.player(r.p("playerid")) == null) return fail(1, "Could not set captain");
            u.getAsJsonObject("team").addProperty("captain", r.p("playerid"));
            return ok("Your captain has been changed");
        }, "setCaptain");
        srv.game(r -> {
            // The ids of the pitches the user owns.
            JsonArray owned = new JsonArray();
            for (JsonElement e : st.apps.getAsJsonArray("pitches")) {
                if (s(e.getAsJsonObject(), "purchased").equals("1")) owned.add(s(e.getAsJsonObject(), "pitchid"));
            }
            return owned;
        }, "getUserPitches");
        user(srv, (r, u) -> {
            JsonObject pitch = find(st.apps.getAsJsonArray("pitches"), "pitchid", r.p("pitchid"));
            if (pitch == null) return fail(1, "Unknown pitch");
            // No billing here: a pitch not owned is not bought, so it is refused.
            if (!s(pitch, "purchased").equals("1")) return fail(4, "You need to buy the " + s(pitch, "name") + " pitch first");
            if (u.has("team")) u.getAsJsonObject("team").addProperty("pitchid", r.p("pitchid"));
            JsonObject d = new JsonObject();
            // Nothing was bought this time.
            d.addProperty("purchased", "0");
            JsonObject o = data(d);
            o.addProperty("description", "Your pitch has been changed");
            return o;
        }, "setUserPitch");
        user(srv, (r, u) -> {
            if (!r.p("email").isEmpty()) u.addProperty("email", r.p("email"));
            return ok("We have sent a verification email to " + s(u, "email"));
        }, "addVerifyEmail");
        user(srv, (r, u) -> {
            if (!r.p("email").isEmpty()) u.addProperty("email", r.p("email"));
            if (u.has("team") && !r.p("teamname").isEmpty()) u.getAsJsonObject("team").addProperty("userteamname", r.p("teamname"));
            if (u.has("team") && !r.p("badgeid").isEmpty()) u.getAsJsonObject("team").addProperty("badgeid", r.p("badgeid"));
            return ok("Your details have been updated");
        }, "updateUser");
        user(srv, (r, u) -> {
            JsonObject d = CheckdApi.profile(u);
            d.addProperty("userid", s(u, "userid"));
            d.addProperty("teamname", u.has("team") ? s(u.getAsJsonObject("team"), "userteamname") : "");
            d.addProperty("badgeid", u.has("team") ? s(u.getAsJsonObject("team"), "badgeid") : "");
            return data(d);
        }, "getUser");

        // ---- players and fixtures ----
        srv.game(r -> {
            JsonObject o = ok("OK");
            JsonArray form = new JsonArray(), upcoming = new JsonArray();
            JsonObject p = st.player(r.p("playerid"));
            for (JsonElement e : st.fixtures.getAsJsonArray("fixtures")) {
                JsonObject f = e.getAsJsonObject();
                if (p == null || !(s(f, "hometeamid").equals(s(p, "teamid")) || s(f, "awayteamid").equals(s(p, "teamid")))) continue;
                boolean home = s(f, "hometeamid").equals(s(p, "teamid"));
                JsonObject row = new JsonObject();
                row.addProperty("fixtureid", s(f, "fixtureid"));
                row.addProperty("fixtureweekid", s(f, "fixtureweekid"));
                row.addProperty("opposition", s(f, home ? "awayteamname" : "hometeamname"));
                row.addProperty("opponentabbr", s(f, home ? "awayteamabbr" : "hometeamabbr"));
                row.addProperty("location", home ? "H" : "A");
                row.addProperty("date", s(f, "fixtureblocktime"));
                if (Integer.parseInt(s(f, "fixtureweekid")) < st.currentWeek()) {
                    row.addProperty("points", points(p, f));
                    row.addProperty("homescore", s(f, "hometeamscore"));
                    row.addProperty("awayscore", s(f, "awayteamscore"));
                    int mine = Integer.parseInt(s(f, home ? "hometeamscore" : "awayteamscore")), theirs = Integer.parseInt(s(f, home ? "awayteamscore" : "hometeamscore"));
                    row.addProperty("result", mine > theirs ? "W" : mine < theirs ? "L" : "D");
                    form.add(row);
                } else {
                    upcoming.add(row);
                }
            }
            o.add("form", form);
            o.add("upcoming", upcoming);
            return o;
        }, "getPlayerForm");
        srv.game(r -> {
            String week = r.p("fixtureweekid").isEmpty() ? r.p("weekid") : r.p("fixtureweekid");
            if (week.isEmpty()) week = String.valueOf(st.currentWeek());
            JsonArray out = new JsonArray();
            for (JsonElement e : st.fixtures.getAsJsonArray("fixtures")) {
                if (s(e.getAsJsonObject(), "fixtureweekid").equals(week)) out.add(e.deepCopy());
            }
            return out;
        }, "getFixtures");
        srv.game(r -> {
            JsonObject f = find(st.fixtures.getAsJsonArray("fixtures"), "fixtureid", r.p("fixtureid"));
            if (f == null) return fail(1, "Fixture not found");
            JsonObject o = f.deepCopy();
            JsonArray home = new JsonArray(), away = new JsonArray();
            for (JsonElement e : st.players) {
                String club = s(e.getAsJsonObject(), "teamid");
                // A played fixture's line-up: each of the club's players started, with his points.
                JsonObject pl = e.getAsJsonObject().deepCopy();
                boolean played = !s(f, "status").equalsIgnoreCase("NS");
                pl.addProperty("selection", played ? "start" : "");
                pl.addProperty("fixturepoints", played ? points(pl, f) : "0");
                if (club.equals(s(f, "hometeamid"))) home.add(pl);
                if (club.equals(s(f, "awayteamid"))) away.add(pl);
            }
            o.add("homeplayers", home);
            o.add("awayplayers", away);
            return o;
        }, "getFixture");
        srv.game(r -> {
            JsonObject d = new JsonObject();
            d.add("markets", st.apps.get("markets").deepCopy());
            return data(d);
        }, "getFixtureOdds");
        srv.game(r -> {
            JsonObject d = new JsonObject();
            d.addProperty("partnerid", "standin");
            d.addProperty("eventid", r.p("uuid"));
            d.addProperty("userid", r.p("sessionid"));
            return data(d);
        }, "addCsb");
        srv.game(r -> {
            JsonObject p = st.player(r.p("playerid"));
            JsonObject odds = new JsonObject();
            odds.addProperty("id", r.p("playerid"));
            odds.addProperty("name", p == null ? "" : s(p, "surname"));
            odds.addProperty("fractional", "5/1");
            odds.addProperty("bettype", "anytime");
            odds.addProperty("text", (p == null ? "" : s(p, "surname")) + " to score anytime 5/1");
            odds.addProperty("link", "");
            JsonObject d = new JsonObject();
            d.add("odds", odds);
            return data(d);
        }, "getPlayerOdds");

        // ---- competitions, weekly summary ----
        user(srv, (r, u) -> {
            // The team's header and its place in each competition, grouped by type (1 seasonal, 2 monthly, 3 weekly).
            JsonObject o = ok("OK");
            o.addProperty("apptype", s(st.app(st.currentAppId(u)), "apptype"));
            if (u.has("team")) {
                JsonObject t = st.tableRow(u, "");
                for (String k : new String[] {"maxtransfers", "transfersused"}) t.addProperty(k, s(u.getAsJsonObject("team"), k));
                o.add("team", t);
            }
            String[] types = {"seasonal", "monthly", "weekly"};
            for (String k : types) o.add(k, new JsonObject());
            for (JsonElement e : st.apps.getAsJsonArray("competitions")) {
                JsonObject c = e.getAsJsonObject(), row = new JsonObject();
                for (String k : new String[] {"compid", "name"}) row.addProperty(k, s(c, k));
                row.addProperty("position", u.has("team") ? String.valueOf(standings(st, c).indexOf(u) + 1) : "-");
                row.addProperty("trophytype", "lge");
                JsonObject group = o.getAsJsonObject(types[Integer.parseInt(s(c, "comptypeid")) - 1]);
                if (!group.has("comps")) group.add("comps", new JsonArray());
                group.getAsJsonArray("comps").add(row);
            }
            return o;
        }, "getCompetitions");
        srv.game(r -> {
            JsonObject comp = find(st.apps.getAsJsonArray("competitions"), "compid", r.p("compid"));
            JsonObject shown = comp == null ? st.apps.getAsJsonArray("competitions").get(0).getAsJsonObject() : comp;
            JsonArray rows = new JsonArray();
            int pos = 1;
            for (JsonObject owner : standings(st, shown)) {
                JsonObject row = st.tableRow(owner, "");
                row.addProperty("points", s(owner.getAsJsonObject("team"), pointsOf(shown)));
                row.addProperty("position", String.valueOf(pos++));
                rows.add(row);
            }
            JsonObject d = new JsonObject();
            d.add("current", rows);
            d.add("details", shown.deepCopy());
            return data(d);
        }, "getStandings");
        srv.game(r -> {
            // The posted Facebook friends (ids as Graph "me" gives them, or a stored fbuserid) who have a team.
            JsonArray friends = parseArray(r.p("friends")), rows = new JsonArray();
            for (JsonElement e : st.users) {
                JsonObject u = e.getAsJsonObject();
                String fbId = u.has("fbuserid") ? s(u, "fbuserid") : "fb" + s(u, "userid");
                if (u.has("team") && friends.contains(new com.google.gson.JsonPrimitive(fbId))) {
                    JsonObject row = st.tableRow(u, "");
                    row.addProperty("id", fbId);
                    rows.add(row);
                }
            }
            return rows;
        }, "getFacebookStandings");
        user(srv, (r, me) -> {
            // The team asked for (teamid), else the user's own; it must play in the competition asked for (appid).
            JsonObject u = r.p("teamid").isEmpty() ? me : st.ownerOfTeam(r.p("teamid"));
            if (u == null || !u.has("team")) return fail(2, "You have not created a team yet");
            JsonObject team = u.getAsJsonObject("team");
            if (!r.p("appid").isEmpty() && !s(team, "appid").equals(r.p("appid"))) return fail(2, "No team in this competition");
            JsonObject t = st.tableRow(u, "");
            // The team's places and the week's top and average points among the teams of its competition.
            int weekPos = 1, overallPos = 1, top = 0, total = 0, n = 0;
            for (JsonElement e : st.users) {
                for (JsonElement o : ownTeams(e.getAsJsonObject())) {
                    JsonObject other = o.getAsJsonObject();
                    if (!s(other, "appid").equals(s(team, "appid"))) continue;
                    int week = Integer.parseInt(s(other, "pointsthisweek"));
                    if (week > Integer.parseInt(s(team, "pointsthisweek"))) weekPos++;
                    if (Integer.parseInt(s(other, "points")) > Integer.parseInt(s(team, "points"))) overallPos++;
                    top = Math.max(top, week);
                    total += week;
                    n++;
                }
            }
            t.addProperty("points", s(team, "pointsthisweek"));
            t.addProperty("weekpos", String.valueOf(weekPos));
            t.addProperty("overallpos", String.valueOf(overallPos));
            for (String k : new String[] {"pointschange", "valuechange", "weekposchange", "overallposchange"}) t.addProperty(k, "nc");
            JsonObject d = new JsonObject();
            d.add("team", t);
            d.addProperty("appid", s(team, "appid"));
            d.addProperty("apptypeid", s(st.app(s(team, "appid")), "apptypeid"));
            d.addProperty("toppoints", String.valueOf(top));
            d.addProperty("averagepoints", String.valueOf(Math.round((double) total / n)));
            // The gameweek just finished.
            d.addProperty("past", st.fixtures.get("currentweekid").getAsInt() - 1);
            d.add("teamlist", new JsonArray());
            d.addProperty("winnings", "-");
            d.add("achievements", new JsonArray());
            d.addProperty("level", 1);
            d.addProperty("levelchange", 0);
            return data(d);
        }, "getWeeklySummary");

        // ---- mini-leagues ----
        user(srv, (r, u) -> {
            JsonObject o = ok("OK");
            o.addProperty("apptype", s(st.app(st.currentAppId(u)), "apptype"));
            if (!u.has("team")) return o;
            String leagueId = st.firstLeagueOf(s(u.getAsJsonObject("team"), "userteamid"));
            o.add("team", st.tableRow(u, leagueId));
            JsonObject l = find(st.minileagues, "minileagueid", leagueId);
            if (l == null) return o;
            o.add("minileague", leagueRow(st, l));
            // The team's place in the league's season, month and week tables.
            JsonArray standings = new JsonArray();
            String[][] kinds = {{"s", "Season", "points"}, {"m", "This month", "pointsthismonth"}, {"w", "This week", "pointsthisweek"}};
            for (String[] k : kinds) {
                int pos = 1;
                for (JsonElement id : l.getAsJsonArray("teams")) {
                    JsonObject owner = st.ownerOfTeam(id.getAsString());
                    if (owner != null && num(owner, k[2]) > num(u, k[2])) pos++;
                }
                JsonObject row = new JsonObject();
                row.addProperty("type", k[0]);
                row.addProperty("name", k[1]);
                row.addProperty("position", String.valueOf(pos));
                standings.add(row);
            }
            o.add("standings", standings);
            // A chairman gets the join requests of every league they chair.
            JsonArray requests = null;
            for (JsonElement e : st.minileagues) {
                if (!s(e.getAsJsonObject(), "userid").equals(s(u, "userid"))) continue;
                if (requests == null) requests = new JsonArray();
                requests.addAll(e.getAsJsonObject().getAsJsonArray("requests").deepCopy());
            }
            if (requests != null) o.add("joinrequests", requests);
            return o;
        }, "getMinileagueSummary");
        srv.game(r -> {
            JsonObject l = find(st.minileagues, "minileagueid", r.p("minileagueid"));
            if (r.p("minileagueid").isEmpty()) {
                // No league: every team in the game (the teams to challenge).
                JsonArray all = new JsonArray();
                for (JsonElement e : st.users) if (e.getAsJsonObject().has("team")) all.add(st.tableRow(e.getAsJsonObject(), ""));
                JsonObject o = ok("OK");
                o.add("teams", all);
                return o;
            }
            if (l == null) return fail(1, "League not found");
            JsonObject o = leagueRow(st, l);
            String key = r.p("sort").equals("m") ? "pointsthismonth" : r.p("sort").equals("w") ? "pointsthisweek" : "points";
            java.util.List<JsonObject> owners = new java.util.ArrayList<>();
            for (JsonElement id : l.getAsJsonArray("teams")) {
                JsonObject owner = st.ownerOfTeam(id.getAsString());
                // One page holds the whole table; later pages are empty.
                if (owner != null && r.p("page").matches("1?")) owners.add(owner);
            }
            owners.sort((x, y) -> num(y, key) - num(x, key));
            JsonArray teams = new JsonArray();
            for (JsonObject owner : owners) teams.add(st.tableRow(owner, s(l, "minileagueid")));
            o.add("teams", teams);
            o.addProperty("response", "OK");
            o.addProperty("responsecode", 0);
            return o;
        }, "getMinileagueStandings", "getMinileague");
        user(srv, (r, u) -> {
            if (!u.has("team")) return fail(2, "You need a team to create a league");
            if (r.p("name").trim().isEmpty()) return fail(1, "Please enter a league name");
            JsonObject l = new JsonObject();
            String id = st.newId();
            l.addProperty("minileagueid", id);
            l.addProperty("name", r.p("name"));
            l.addProperty("userid", s(u, "userid"));
            l.addProperty("official", "0");
            l.addProperty("publiclist", r.p("publiclist"));
            l.addProperty("restricted", "0");
            l.addProperty("link", "");
            JsonArray teams = new JsonArray();
            teams.add(s(u.getAsJsonObject("team"), "userteamid"));
            l.add("teams", teams);
            l.add("requests", new JsonArray());
            st.minileagues.add(l);
            // The app reads the new league's PIN from the description.
            JsonObject o = ok(id);
            o.addProperty("minileagueid", id);
            return o;
        }, "addMinileague");
        srv.game(r -> {
            String q = r.p("search").isEmpty() ? r.p("name") : r.p("search");
            JsonArray out = new JsonArray();
            for (JsonElement e : st.minileagues) {
                JsonObject l = e.getAsJsonObject();
                boolean listed = s(l, "publiclist").equals("1");
                boolean hit = q.isEmpty() || s(l, "name").toLowerCase().contains(q.toLowerCase()) || s(l, "minileagueid").equals(q);
                if ((listed || !q.isEmpty()) && hit && r.p("page").matches("1?")) out.add(leagueRow(st, l));
            }
            return out;
        }, "getMinileagues", "getMinileaguesSearch");
        user(srv, (r, u) -> data(lastSeasonLeagues(st, u)), "getLastSeasonsMinileagues");
        user(srv, (r, u) -> {
            // The leagues the posted Facebook friends' teams play in, which the user's team is not in, with those friends.
            JsonArray friends = parseArray(r.p("friends")), out = new JsonArray();
            String mine = u.has("team") ? s(u.getAsJsonObject("team"), "userteamid") : "";
            for (JsonElement e : st.minileagues) {
                JsonObject l = e.getAsJsonObject();
                JsonArray fbUsers = new JsonArray();
                for (JsonElement id : l.getAsJsonArray("teams")) {
                    JsonObject owner = st.ownerOfTeam(id.getAsString());
                    String fbId = owner == null ? "" : owner.has("fbuserid") ? s(owner, "fbuserid") : "fb" + s(owner, "userid");
                    if (friends.contains(new com.google.gson.JsonPrimitive(fbId))) fbUsers.add(fbId);
                }
                if (fbUsers.size() == 0 || l.getAsJsonArray("teams").contains(new com.google.gson.JsonPrimitive(mine))) continue;
                JsonObject row = leagueRow(st, l);
                row.add("fbusers", fbUsers);
                out.add(row);
            }
            return out;
        }, "getFacebookMinileagues");
        user(srv, (r, u) -> {
            JsonObject l = find(st.minileagues, "minileagueid", r.p("minileagueid"));
            if (l == null) return fail(1, "No league has that PIN");
            if (!u.has("team")) return fail(2, "You need a team to join a league");
            com.google.gson.JsonPrimitive id = new com.google.gson.JsonPrimitive(s(u.getAsJsonObject("team"), "userteamid"));
            if (l.getAsJsonArray("teams").contains(id)) return fail(1, "You are already in this league");
            if (s(l, "restricted").equals("1")) {
                // A restricted league's chairman approves each team first.
                JsonObject req = st.tableRow(u, s(l, "minileagueid"));
                req.addProperty("minileaguerequestid", st.newId());
                req.addProperty("badge", s(req, "badgeid"));
                req.addProperty("email", s(u, "email"));
                l.getAsJsonArray("requests").add(req);
                return ok("Your request to join " + s(l, "name") + " has been sent to its chairman");
            }
            l.getAsJsonArray("teams").add(id);
            return ok("You have joined " + s(l, "name"));
        }, "addMinileagueJoinRequest");
        user(srv, (r, u) -> {
            JsonObject l = find(st.minileagues, "minileagueid", r.p("minileagueid"));
            if (l == null) return fail(1, "League not found");
            String teamId = r.p("minileagueteamid").isEmpty() ? s(u.getAsJsonObject("team"), "userteamid")
                    : r.p("minileagueteamid").replaceFirst("^.*-", "");
            l.getAsJsonArray("teams").remove(new com.google.gson.JsonPrimitive(teamId));
            return ok("The team has left the league");
        }, "setMinileagueTeam");
        user(srv, (r, u) -> {
            for (JsonElement e : st.minileagues) {
                JsonObject l = e.getAsJsonObject();
                JsonObject req = find(l.getAsJsonArray("requests"), "minileaguerequestid", r.p("minileaguerequestid"));
                if (req == null) continue;
                l.getAsJsonArray("requests").remove(req);
                if (r.p("status").equals("a")) l.getAsJsonArray("teams").add(s(req, "userteamid"));
                return ok(r.p("status").equals("a") ? "Request accepted" : "Request declined");
            }
            return fail(1, "Request not found");
        }, "setMinileagueJoinRequest");
        user(srv, (r, u) -> {
            JsonObject l = find(st.minileagues, "minileagueid", r.p("minileagueid"));
            if (l == null || !u.has("team")) return fail(1, "This league can't be resumed");
            com.google.gson.JsonPrimitive id = new com.google.gson.JsonPrimitive(s(u.getAsJsonObject("team"), "userteamid"));
            if (!l.getAsJsonArray("teams").contains(id)) l.getAsJsonArray("teams").add(id);
            return ok("Your league has been resumed");
        }, "resumeMinileague");
        user(srv, (r, u) -> {
            // Each other manager of the chairman's leagues once, whichever leagues and teams they play in.
            java.util.Set<String> sent = new java.util.HashSet<>(java.util.List.of(s(u, "userid")));
            for (JsonElement e : st.minileagues) {
                JsonObject l = e.getAsJsonObject();
                if (!s(l, "userid").equals(s(u, "userid"))) continue;
                for (JsonElement id : l.getAsJsonArray("teams")) {
                    JsonObject to = st.ownerOfTeam(id.getAsString());
                    if (to != null && sent.add(s(to, "userid"))) addMessage(st, u, to, r.p("message"));
                }
            }
            return ok("Your message has been sent");
        }, "addBroadcastMessage");
        user(srv, (r, u) -> {
            JsonObject d = new JsonObject();
            String leagueId = u.has("team") ? st.firstLeagueOf(s(u.getAsJsonObject("team"), "userteamid")) : "";
            d.addProperty("chairman", s(find(st.minileagues, "minileagueid", leagueId), "userid").equals(s(u, "userid")) ? "1" : "0");
            d.addProperty("admin", "0");
            JsonArray news = new JsonArray();
            for (JsonElement e : banter(st)) {
                if (s(e.getAsJsonObject(), "minileagueid").equals(leagueId)) news.add(e.deepCopy());
            }
            d.add("news", news);
            return data(d);
        }, "getMinileagueBanter");

        // ---- head to head ----
        JsonObject emptyH2H = new JsonObject();
        for (String k : new String[] {"currentchallenges", "upcomingchallenges", "challengerequests", "ownchallengerequests", "lobbychallengerequests"}) {
            emptyH2H.add(k, new JsonArray());
        }
        user(srv, (r, u) -> {
            String mine = h2hTeam(r, u);
            JsonObject me = st.ownerOfTeam(mine);
            // The team's header (name, points, value, bank, escrow, badge) and its challenges.
            JsonObject o = me == null ? new JsonObject() : st.tableRow(me, "");
            for (String k : emptyH2H.keySet()) o.add(k, new JsonArray());
            for (JsonElement e : st.h2hRequests) {
                JsonObject q = e.getAsJsonObject();
                boolean own = s(q, "challengerteamid").equals(mine);
                if (!involves(q, mine)) continue;
                JsonObject row = h2hRow(st, q, mine);
                o.getAsJsonArray(s(q, "status").equals("a") ? "upcomingchallenges" : own ? "ownchallengerequests" : "challengerequests").add(row);
            }
            o.addProperty("response", "OK");
            return o;
        }, "getHeadtoheadCurrents");
        user(srv, (r, u) -> {
            // The team's finished challenges.
            String mine = h2hTeam(r, u);
            JsonArray out = new JsonArray();
            for (JsonElement e : st.apps.getAsJsonArray("h2hresults")) {
                if (involves(e.getAsJsonObject(), mine)) out.add(h2hRow(st, e.getAsJsonObject(), mine));
            }
            return out;
        }, "getHeadtoheadResults");
        srv.game(r -> {
            String a = r.p("challengerteamid"), b = r.p("opponentteamid");
            JsonObject o = ok("OK");
            // How often the two have met, and the gameweeks (positions in the options' list) either is already playing.
            int meets = 0;
            for (JsonElement e : st.apps.getAsJsonArray("h2hresults")) {
                if (involves(e.getAsJsonObject(), a) && involves(e.getAsJsonObject(), b)) meets++;
            }
            o.addProperty("meets", String.valueOf(meets));
            JsonArray busy = new JsonArray(), weeks = st.apps.getAsJsonObject("h2hoptions").getAsJsonArray("gameweeks");
            for (int i = 0; i < weeks.size(); i++) {
                for (JsonElement e : st.h2hRequests) {
                    JsonObject q = e.getAsJsonObject();
                    boolean week = s(q, "fixtureweekid").equals(s(weeks.get(i).getAsJsonObject(), "fixtureweekid"));
                    if (week && (involves(q, a) || involves(q, b))) {
                        busy.add(String.valueOf(i));
                        break;
                    }
                }
            }
            o.add("busyweeks", busy);
            return o;
        }, "getHeadtoheadAvailable");
        srv.game(r -> {
            JsonObject o = st.apps.get("h2hoptions").getAsJsonObject().deepCopy();
            o.addProperty("response", "OK");
            o.addProperty("responsecode", 0);
            return o;
        }, "getHeadtoheadOptions");
        user(srv, (r, u) -> {
            JsonObject q = new JsonObject();
            q.addProperty("headtoheadrequestid", st.newId());
            for (String k : new String[] {"challengerteamid", "opponentteamid", "fixtureweekid", "wager", "creditswager"}) q.addProperty(k, r.p(k));
            st.h2hRequests.add(q);
            return ok("Your challenge has been sent");
        }, "addHeadtoheadRequest");
        user(srv, (r, u) -> {
            JsonObject q = find(st.h2hRequests, "headtoheadrequestid", r.p("headtoheadrequestid"));
            if (q == null) return fail(1, "Challenge not found");
            // a accepts; d (reject) and w (withdraw) end the challenge.
            q.addProperty("status", r.p("action"));
            if (!r.p("action").equals("a")) st.h2hRequests.remove(q);
            return ok(r.p("action").equals("a") ? "Challenge accepted" : "Challenge removed");
        }, "setHeadtoheadRequest");
        user(srv, (r, u) -> find(st.h2hRequests, "headtoheadrequestid", r.p("headtoheadrequestid")) == null
                ? fail(1, "Challenge not found") : ok("A reminder has been sent"), "setHeadtoheadReminder");
        srv.game(r -> st.lobby.deepCopy(), "getHeadtoheadLobby");
        user(srv, (r, u) -> {
            JsonObject q = new JsonObject();
            if (!u.has("team")) return fail(2, "You have not created a team yet");
            JsonObject t = st.tableRow(u, "");
            q.addProperty("headtoheadlobbyid", st.newId());
            for (String k : new String[] {"teamid", "name", "badgeid", "mgrfirstname", "mgrlastname"}) q.add(k, t.get(k));
            q.addProperty("mgruserid", s(u, "userid"));
            for (String k : new String[] {"fixtureweekid", "wager", "creditswager"}) q.addProperty(k, r.p(k));
            st.lobby.add(q);
            return ok("Your challenge is in the lobby");
        }, "addHeadtoheadLobbyRequest");
        user(srv, (r, u) -> {
            JsonObject q = find(st.lobby, "headtoheadlobbyid", r.p("lobbyrequestid"));
            if (q == null) return fail(1, "Challenge not found");
            st.lobby.remove(q);
            if (!r.p("action").equals("a") || !u.has("team")) return ok("Your challenge has been withdrawn");
            // Taken: an accepted challenge between the two teams.
            JsonObject c = new JsonObject();
            c.addProperty("headtoheadrequestid", st.newId());
            c.add("challengerteamid", q.get("teamid"));
            c.addProperty("opponentteamid", s(u.getAsJsonObject("team"), "userteamid"));
            for (String k : new String[] {"fixtureweekid", "wager", "creditswager"}) c.add(k, q.get(k));
            c.addProperty("status", "a");
            st.h2hRequests.add(c);
            return ok("You have taken the challenge");
        }, "setHeadtoheadLobbyRequest");
        user(srv, (r, u) -> {
            JsonObject o = ok("OK");
            JsonObject bonus = st.apps.getAsJsonObject("bonush2h");
            String mine = h2hTeam(r, u);
            for (String k : new String[] {"currentfixtures", "pastfixtures"}) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : bonus.getAsJsonArray(k)) {
                    if (involves(e.getAsJsonObject(), mine)) rows.add(h2hRow(st, e.getAsJsonObject(), mine));
                }
                o.add(k, rows);
            }
            // A user without a team gets an empty header.
            o.add("team", u.has("team") ? st.tableRow(u, "") : new JsonObject());
            return o;
        }, "getHeadtoheadBonus");

        // ---- news, forum, comments, polls ----
        srv.game(r -> counted(srv, page(st.news.getAsJsonArray("newsfeed"), r.p("page"))), "getNewsfeed");
        srv.game(r -> counted(srv, page(st.news.getAsJsonArray("matchday"), r.p("page"))), "getMatchdayNews");
        srv.game(r -> {
            JsonArray all = counted(srv, st.news.getAsJsonArray("forum"));
            all.addAll(counted(srv, st.news.getAsJsonArray("polls")));
            return all;
        }, "getForumNews");
        user(srv, (r, u) -> {
            JsonObject d = new JsonObject();
            JsonObject app = st.app(st.currentAppId(u));
            d.addProperty("preseason", app.get("preseason").getAsBoolean());
            d.addProperty("seasonstart", s(app, "seasonstart"));
            d.addProperty("isadmin", false);
            if (u.has("team")) {
                d.addProperty("teamname", s(u.getAsJsonObject("team"), "userteamname"));
                d.addProperty("badgeid", s(u.getAsJsonObject("team"), "badgeid"));
                d.addProperty("points", s(u.getAsJsonObject("team"), "points"));
            }
            // Code 2: the user has no team yet, and the app shows its pick-a-team panel.
            JsonObject o = data(d);
            if (!u.has("team")) o.addProperty("responsecode", 2);
            return o;
        }, "getTeamHeader");
        user(srv, (r, u) -> {
            JsonObject item = newsItem(st, r.p("articleid").isEmpty() ? r.p("newsitemid") : r.p("articleid"));
            if (item == null) return fail(1, "Article not found");
            JsonObject o = item.deepCopy();
            o.addProperty("response", "OK");
            o.addProperty("responsecode", 0);
            o.addProperty("deletepermissions", false);
            o.addProperty("comments", String.valueOf(commentCount(st, s(item, "newsitemid"))));
            JsonArray voters = o.has("voters") ? (JsonArray) o.remove("voters") : new JsonArray();
            o.addProperty("hasvoted", voters.contains(new com.google.gson.JsonPrimitive(s(u, "userid"))) ? "1" : "0");
            return o;
        }, "getNewsItem");
        user(srv, (r, u) -> {
            // Mini-league topics (type 9) go to the poster's league banter.
            if (r.p("typeid").equals("9")) return banterItem(st, u, "9", r);
            JsonObject item = new JsonObject();
            String id = st.newId();
            item.addProperty("newsitemid", id);
            item.addProperty("articleid", id);
            item.addProperty("type", r.p("typeid"));
            item.addProperty("articletype", r.p("typeid"));
            item.addProperty("title", r.p("title"));
            item.addProperty("body", r.p("body"));
            item.addProperty("created", "2012-08-25 12:00:00");
            item.addProperty("userid", s(u, "userid"));
            item.addProperty("firstname", s(u, "firstname"));
            item.addProperty("lastname", s(u, "lastname"));
            st.news.getAsJsonArray("forum").add(item);
            return ok("Your topic has been posted");
        }, "addNewsTopic");
        user(srv, (r, u) -> {
            JsonObject item = newsItem(st, r.p("topicid"));
            if (item == null) return fail(1, "Topic not found");
            item.addProperty("title", r.p("title"));
            item.addProperty("body", r.p("body"));
            return ok("Your topic has been updated");
        }, "editNewsTopic");
        srv.game(r -> {
            String id = r.p("newsitemid").isEmpty() ? r.p("articleid") : r.p("newsitemid");
            JsonArray out = new JsonArray();
            for (JsonElement e : st.news.getAsJsonArray("comments")) {
                if (id.isEmpty() || s(e.getAsJsonObject(), "newsitemid").equals(id)) out.add(e.deepCopy());
            }
            return out;
        }, "getNewsComments", "getComments", "getUserTeamNews");
        user(srv, (r, u) -> {
            // A statement without an article is mini-league banter.
            if (r.p("newsitemid").isEmpty() && r.p("articleID").isEmpty()) return banterItem(st, u, "2", r);
            JsonObject c = new JsonObject();
            c.addProperty("commentid", st.newId());
            c.addProperty("newsitemid", r.p("newsitemid").isEmpty() ? r.p("articleID") : r.p("newsitemid"));
            c.addProperty("comment", r.p("comment"));
            c.addProperty("created", "2012-08-25 12:00:00");
            c.addProperty("userid", s(u, "userid"));
            c.addProperty("firstname", s(u, "firstname"));
            c.addProperty("lastname", s(u, "lastname"));
            c.addProperty("badgeid", u.has("team") ? s(u.getAsJsonObject("team"), "badgeid") : "0");
            st.news.getAsJsonArray("comments").add(c);
            return ok("Your comment has been posted");
        }, "addCommentStatement");
        user(srv, (r, u) -> {
            String id = r.p("newscommentid").isEmpty() ? r.p("commentid") : r.p("newscommentid");
            JsonObject c = find(st.news.getAsJsonArray("comments"), "commentid", id);
            if (c == null) return fail(1, "Comment not found");
            c.addProperty("comment", r.p("comment"));
            return ok("Your comment has been updated");
        }, "updateCommentStatement");
        user(srv, (r, u) -> {
            // A comment by newscommentid or commentid, else the item (topic, poll) by articleid.
            String commentId = r.p("newscommentid").isEmpty() ? r.p("commentid") : r.p("newscommentid");
            boolean comment = !commentId.isEmpty();
            String id = comment ? commentId : r.p("articleid");
            for (String list : comment ? new String[] {"comments"} : new String[] {"forum", "polls"}) {
                JsonArray a = st.news.getAsJsonArray(list);
                JsonObject hit = find(a, comment ? "commentid" : "newsitemid", id);
                if (hit != null) a.remove(hit);
            }
            return ok("Deleted");
        }, "deleteNewsItem");
        user(srv, (r, u) -> ok("Thank you, a moderator will look at it"), "reportNewsItem");
        user(srv, (r, u) -> {
            JsonObject poll = find(st.news.getAsJsonArray("polls"), "pollid", r.p("newspollid"));
            JsonObject a = poll == null ? null : find(poll.getAsJsonArray("answers"), "answerid", r.p("answerid"));
            if (a == null) return fail(1, "Poll not found");
            if (!poll.has("voters")) poll.add("voters", new JsonArray());
            if (poll.getAsJsonArray("voters").contains(new com.google.gson.JsonPrimitive(s(u, "userid")))) return fail(1, "You have already voted");
            poll.getAsJsonArray("voters").add(s(u, "userid"));
            a.addProperty("votes", String.valueOf(Integer.parseInt(s(a, "votes")) + 1));
            return ok("Thank you for voting");
        }, "addNewsPollVote");
        user(srv, (r, u) -> {
            JsonObject poll = new JsonObject();
            String id = st.newId();
            poll.addProperty("newsitemid", id);
            poll.addProperty("articleid", id);
            poll.addProperty("pollid", id);
            poll.addProperty("type", r.p("typeid"));
            poll.addProperty("title", r.p("title"));
            poll.addProperty("body", r.p("body"));
            poll.addProperty("created", "2012-08-25 12:00:00");
            poll.addProperty("userid", s(u, "userid"));
            poll.addProperty("firstname", s(u, "firstname"));
            poll.addProperty("lastname", s(u, "lastname"));
            poll.add("answers", pollAnswers(st, null, r.p("options")));
            st.news.getAsJsonArray("polls").add(poll);
            return ok("Your poll has been posted");
        }, "addNewsPoll");
        user(srv, (r, u) -> {
            JsonObject poll = find(st.news.getAsJsonArray("polls"), "pollid", r.p("newspollid"));
            if (poll == null) return fail(1, "Poll not found");
            poll.addProperty("title", r.p("title"));
            poll.addProperty("body", r.p("body"));
            poll.add("answers", pollAnswers(st, poll.getAsJsonArray("answers"), r.p("options")));
            return ok("Your poll has been updated");
        }, "editNewsPoll");

        // ---- managers, inbox ----
        srv.game(r -> {
            JsonObject me = st.userBySession(r.p("sessionid"));
            String id = r.p("managerid");
            JsonObject u = id.isEmpty() ? me : st.userById(id);
            if (u == null) return fail(1, "Manager not found");
            JsonObject o = ok("OK");
            o.addProperty("userid", s(u, "userid"));
            o.addProperty("firstname", s(u, "firstname"));
            o.addProperty("lastname", s(u, "lastname"));
            o.addProperty("age", s(u, "age"));
            o.addProperty("joined", "2012");
            o.addProperty("ismine", u == me ? "1" : "0");
            o.addProperty("blocked", me != null && me.has("blocked") && me.getAsJsonArray("blocked").contains(new com.google.gson.JsonPrimitive(s(u, "userid"))) ? "1" : "0");
            o.addProperty("unread", String.valueOf(st.unreadFor(s(u, "userid"))));
            o.addProperty("level", "1");
            JsonArray comps = new JsonArray();
            // Each competition the manager has teams in, named and typed as that competition.
            for (JsonElement a : st.apps.getAsJsonArray("apps")) {
                JsonObject app = a.getAsJsonObject(), comp = new JsonObject();
                JsonArray teams = new JsonArray();
                for (JsonElement e : ownTeams(u)) {
                    JsonObject t = e.getAsJsonObject(), team = new JsonObject();
                    if (!s(t, "appid").equals(s(app, "appid"))) continue;
                    team.addProperty("teamid", s(t, "userteamid"));
                    team.addProperty("name", s(t, "userteamname"));
                    team.addProperty("badgeid", s(t, "badgeid"));
                    team.addProperty("points", s(t, "points"));
                    teams.add(team);
                }
                if (teams.size() == 0) continue;
                comp.addProperty("compid", s(app, "appid"));
                comp.addProperty("type", app.get("apptype").getAsInt());
                comp.addProperty("name", s(app, "name"));
                comp.add("teams", teams);
                comps.add(comp);
            }
            o.add("comps", comps);
            o.add("trophies", u.has("trophies") ? u.get("trophies").deepCopy() : new JsonArray());
            return o;
        }, "getManagerDetails");
        srv.game(r -> {
            String q = r.p("search");
            JsonArray out = new JsonArray();
            for (JsonElement e : st.users) {
                JsonObject u = e.getAsJsonObject();
                String name = s(u, "firstname") + " " + s(u, "lastname");
                if (!q.isEmpty() && name.toLowerCase().contains(q.toLowerCase())) {
                    JsonObject m = new JsonObject();
                    m.addProperty("userid", s(u, "userid"));
                    m.addProperty("firstname", s(u, "firstname"));
                    m.addProperty("lastname", s(u, "lastname"));
                    out.add(m);
                }
            }
            return out;
        }, "getManagers");
        user(srv, (r, u) -> {
            // One row per conversation: its latest message and the other manager.
            java.util.Map<String, JsonObject> rows = new java.util.LinkedHashMap<>();
            for (JsonElement e : st.messages) {
                JsonObject m = e.getAsJsonObject();
                boolean toMe = s(m, "recipientid").equals(s(u, "userid"));
                if (!toMe && !s(m, "senderid").equals(s(u, "userid"))) continue;
                JsonObject other = st.userById(toMe ? s(m, "senderid") : s(m, "recipientid"));
                JsonObject row = new JsonObject();
                row.addProperty("conversationid", s(m, "conversationid"));
                row.addProperty("recipientid", s(other, "userid"));
                row.addProperty("firstname", s(other, "firstname"));
                row.addProperty("lastname", s(other, "lastname"));
                row.addProperty("message", s(m, "message"));
                row.addProperty("added", s(m, "added"));
                rows.remove(s(m, "conversationid"));
                rows.put(s(m, "conversationid"), row);
            }
            JsonArray out = new JsonArray();
            rows.values().forEach(out::add);
            return out;
        }, "getUserMessageInbox");
        user(srv, (r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : st.messages) {
                JsonObject m = e.getAsJsonObject();
                boolean mine = s(m, "senderid").equals(s(u, "userid"));
                if (!s(m, "conversationid").equals(r.p("conversationid")) || (!mine && !s(m, "recipientid").equals(s(u, "userid")))) continue;
                JsonObject o = m.deepCopy();
                o.addProperty("sendbyme", mine ? "1" : "0");
                out.add(o);
            }
            return out;
        }, "getUserMessage");
        user(srv, (r, u) -> {
            JsonObject to = st.userById(r.p("recipient"));
            if (to == null) return fail(1, "Manager not found");
            if (to.has("blocked") && to.getAsJsonArray("blocked").contains(new com.google.gson.JsonPrimitive(s(u, "userid")))) {
                return fail(1, "This manager is not accepting messages from you");
            }
            addMessage(st, u, to, r.p("message"));
            return ok("Your message has been sent");
        }, "addUserMessage");
        user(srv, (r, u) -> {
            JsonArray keep = new JsonArray();
            for (JsonElement e : st.messages) {
                JsonObject m = e.getAsJsonObject();
                boolean hit = (!r.p("messageid").isEmpty() && s(m, "messageid").equals(r.p("messageid")))
                        || (!r.p("conversationid").isEmpty() && s(m, "conversationid").equals(r.p("conversationid")));
                if (!hit) keep.add(m);
            }
            while (st.messages.size() > 0) st.messages.remove(0);
            st.messages.addAll(keep);
            return ok("Deleted");
        }, "deleteUserMessage");
        user(srv, (r, u) -> {
            for (JsonElement e : st.messages) {
                if (s(e.getAsJsonObject(), "recipientid").equals(s(u, "userid"))) e.getAsJsonObject().addProperty("read", "1");
            }
            return ok("OK");
        }, "setUserMessagesRead");
        user(srv, (r, u) -> {
            // status "b" blocks, "u" unblocks.
            if (!u.has("blocked")) u.add("blocked", new JsonArray());
            com.google.gson.JsonPrimitive id = new com.google.gson.JsonPrimitive(r.p("blockuserid"));
            u.getAsJsonArray("blocked").remove(id);
            if (r.p("status").equals("b")) u.getAsJsonArray("blocked").add(id);
            return ok(r.p("status").equals("b") ? "This manager has been blocked" : "This manager has been unblocked");
        }, "setBlockedStatus");

        // ---- offers ----
        srv.game(r -> {
            JsonObject o = data(st.apps.get("promos").deepCopy());
            o.addProperty("fantasyhub", "");
            return o;
        }, "getPromos");
        srv.game(r -> data(st.apps.get("bettingcountries").deepCopy()), "getBettingCountries");
    }

    // ---- shared pieces ----

    private static JsonObject linked(Store st, JsonObject user, boolean isNew) {
        JsonObject d = new JsonObject();
        d.addProperty("sessionid", st.openSession(user));
        d.addProperty("userid", s(user, "userid"));
        d.addProperty("newuser", isNew);
        d.addProperty("createteam", !user.has("team"));
        user.addProperty("hasmigrated", true);
        return data(d);
    }

    private static JsonObject leagueRow(Store st, JsonObject l) {
        JsonObject o = new JsonObject();
        JsonObject owner = st.userById(s(l, "userid"));
        for (String k : new String[] {"minileagueid", "name", "userid", "official", "restricted", "link", "publiclist"}) o.addProperty(k, s(l, k));
        o.addProperty("firstname", s(owner, "firstname"));
        o.addProperty("lastname", s(owner, "lastname"));
        o.addProperty("numteams", String.valueOf(l.getAsJsonArray("teams").size()));
        o.addProperty("pin", s(l, "minileagueid"));
        o.addProperty("initialview", "s");
        return o;
    }

    /** Last season's leagues of the user that their team has not resumed yet. */
    private static JsonArray lastSeasonLeagues(Store st, JsonObject u) {
        JsonArray out = new JsonArray();
        com.google.gson.JsonPrimitive team = new com.google.gson.JsonPrimitive(u.has("team") ? s(u.getAsJsonObject("team"), "userteamid") : "");
        for (JsonElement e : st.minileagues) {
            JsonObject l = e.getAsJsonObject();
            boolean played = l.has("lastseason") && l.getAsJsonArray("lastseason").contains(new com.google.gson.JsonPrimitive(s(u, "userid")));
            if (played && !l.getAsJsonArray("teams").contains(team)) out.add(leagueRow(st, l));
        }
        return out;
    }

    /** The points a competition ranks by: the season's, the month's or the week's, by its type. */
    private static String pointsOf(JsonObject comp) {
        return new String[] {"points", "pointsthismonth", "pointsthisweek"}[Integer.parseInt(s(comp, "comptypeid")) - 1];
    }

    /** The owners of all teams, best first in the competition. */
    private static java.util.List<JsonObject> standings(Store st, JsonObject comp) {
        java.util.List<JsonObject> owners = new java.util.ArrayList<>();
        for (JsonElement e : st.users) if (e.getAsJsonObject().has("team")) owners.add(e.getAsJsonObject());
        owners.sort((x, y) -> num(y, pointsOf(comp)) - num(x, pointsOf(comp)));
        return owners;
    }

    /** The team a head-to-head call is about: the teamid asked for, else the user's own. */
    private static String h2hTeam(StandInServer.Req r, JsonObject u) {
        return !r.p("teamid").isEmpty() ? r.p("teamid") : u.has("team") ? s(u.getAsJsonObject("team"), "userteamid") : "";
    }

    private static boolean involves(JsonObject challenge, String teamId) {
        return !teamId.isEmpty() && (s(challenge, "challengerteamid").equals(teamId) || s(challenge, "opponentteamid").equals(teamId));
    }

    /** A challenge as the given team sees it: the other team's name, badge and manager, and once scored its result. */
    private static JsonObject h2hRow(Store st, JsonObject q, String mine) {
        boolean own = s(q, "challengerteamid").equals(mine);
        JsonObject row = q.deepCopy(), other = st.ownerOfTeam(s(q, own ? "opponentteamid" : "challengerteamid"));
        if (other != null) {
            JsonObject t = st.tableRow(other, "");
            for (String k : new String[] {"teamid", "name", "badgeid", "mgrfirstname", "mgrlastname"}) row.add(k, t.get(k));
        }
        if (q.has("challengerpoints")) {
            int lead = Integer.parseInt(s(q, "challengerpoints")) - Integer.parseInt(s(q, "opponentpoints"));
            if (!own) lead = -lead;
            row.addProperty("result", lead > 0 ? "won" : lead < 0 ? "lost" : "draw");
        }
        return row;
    }

    private static int num(JsonObject user, String key) {
        try {
            return Integer.parseInt(s(user.getAsJsonObject("team"), key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The mini-leagues' banter items, kept beside the news. */
    private static JsonArray banter(Store st) {
        if (!st.news.has("banter")) st.news.add("banter", new JsonArray());
        return st.news.getAsJsonArray("banter");
    }

    private static JsonObject banterItem(Store st, JsonObject u, String type, StandInServer.Req r) {
        if (!u.has("team")) return fail(2, "You need a team to post banter");
        JsonObject item = new JsonObject();
        String id = st.newId();
        item.addProperty("newsitemid", id);
        item.addProperty("articleid", id);
        item.addProperty("type", type);
        item.addProperty("minileagueid", st.firstLeagueOf(s(u.getAsJsonObject("team"), "userteamid")));
        item.addProperty("comment", r.p("comment"));
        item.addProperty("title", r.p("title"));
        item.addProperty("body", r.p("body"));
        item.addProperty("created", "2012-08-25 12:00:00");
        item.addProperty("userid", s(u, "userid"));
        item.addProperty("userteamid", s(u.getAsJsonObject("team"), "userteamid"));
        item.addProperty("firstname", s(u, "firstname"));
        item.addProperty("lastname", s(u, "lastname"));
        banter(st).add(item);
        return ok("Your banter has been posted");
    }

    private static JsonObject newsItem(Store st, String id) {
        for (String list : new String[] {"newsfeed", "matchday", "forum", "polls"}) {
            JsonObject hit = find(st.news.getAsJsonArray(list), "newsitemid", id);
            if (hit != null) return hit;
        }
        return null;
    }

    /** Answers from the posted options: plain texts, or {answerid, answertext, status} where "d" drops one. */
    private static JsonArray pollAnswers(Store st, JsonArray old, String options) {
        JsonArray answers = new JsonArray();
        for (JsonElement e : parseArray(options)) {
            JsonObject given = e.isJsonObject() ? e.getAsJsonObject() : null;
            if (given != null && s(given, "status").equals("d")) continue;
            JsonObject kept = given == null || old == null ? null : find(old, "answerid", s(given, "answerid"));
            JsonObject a = new JsonObject();
            a.addProperty("answerid", kept == null ? st.newId() : s(kept, "answerid"));
            a.addProperty("answertext", given == null ? e.getAsString() : s(given, "answertext"));
            a.addProperty("votes", kept == null ? "0" : s(kept, "votes"));
            answers.add(a);
        }
        return answers;
    }

    private static int commentCount(Store st, String newsItemId) {
        int n = 0;
        for (JsonElement e : st.news.getAsJsonArray("comments")) {
            if (s(e.getAsJsonObject(), "newsitemid").equals(newsItemId)) n++;
        }
        return n;
    }

    /** Page n (from 1) of a feed, FEED_PAGE items a page; past the end an empty page. */
    private static JsonArray page(JsonArray items, String page) {
        int n = page.matches("[1-9][0-9]{0,5}") ? Integer.parseInt(page) : 1;
        JsonArray out = new JsonArray();
        for (int i = (n - 1) * FEED_PAGE; i < Math.min(items.size(), n * FEED_PAGE); i++) out.add(items.get(i));
        return out;
    }

    /** Feed items with their comment counts. */
    private static JsonArray counted(StandInServer srv, JsonArray items) {
        Store st = srv.store;
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("voters");
            o.addProperty("comments", String.valueOf(commentCount(st, s(o, "newsitemid"))));
            // Article images are stored as paths on this server.
            if (s(o, "image").startsWith("/")) o.addProperty("image", srv.baseUrl() + s(o, "image").substring(1));
            out.add(o);
        }
        return out;
    }

    private static void addMessage(Store st, JsonObject from, JsonObject to, String text) {
        JsonObject m = new JsonObject();
        String a = s(from, "userid"), b = s(to, "userid");
        m.addProperty("messageid", st.newId());
        m.addProperty("conversationid", a.compareTo(b) < 0 ? a + b : b + a);
        m.addProperty("senderid", a);
        m.addProperty("recipientid", b);
        m.addProperty("firstname", s(from, "firstname"));
        m.addProperty("lastname", s(from, "lastname"));
        m.addProperty("message", text);
        m.addProperty("added", "2012-08-25 12:00:00");
        m.addProperty("read", "0");
        st.messages.add(m);
    }
}
