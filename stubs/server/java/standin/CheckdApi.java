// Stand-in for the game's server and identity service: the identity service (checkd) part (and Facebook's Graph "me"): login, social login, register, complete a profile,
// password reset, read/update/delete the signed-in user. JSON bodies in, {code, token, profile,
// message} out. The signed-in user is found by the token the app sends in any request header.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import static standin.Store.s;

final class CheckdApi {
    // The identity service's result codes, as the app's FiTConfig names them (kUP...).
    static final int SUCCESS = 0, MISSING_DATA = 1, NOT_FOUND = 2, DUPLICATE_EMAIL = 3, UNAUTHORIZED = 4;

    private CheckdApi() {
    }

    static void register(StandInServer srv) {
        Store st = srv.store;

        srv.checkd(r -> {
            JsonObject u = st.userByEmail(r.p("email"));
            if (u == null || !u.get("checkd").getAsBoolean()) return reply(NOT_FOUND, "No account found for this email");
            if (!s(u, "password").equals(r.p("password"))) return reply(UNAUTHORIZED, "Incorrect email or password");
            return signedIn(st, u);
        }, "login");

        // Facebook's Graph "me" for the Facebook sign-in: the user whose Facebook token is sent.
        srv.game(r -> {
            JsonObject u = facebookUser(st, r.p("access_token"));
            if (u == null) return JsonParser.parseString("{\"error\":{\"message\":\"Invalid OAuth access token.\",\"code\":190}}");
            JsonObject me = new JsonObject();
            me.addProperty("id", "fb" + s(u, "userid"));
            me.addProperty("first_name", s(u, "firstname"));
            me.addProperty("last_name", s(u, "lastname"));
            me.addProperty("email", s(u, "email"));
            me.add("age_range", JsonParser.parseString("{\"min\":21}"));
            return me;
        }, "graph/me");

        srv.checkd(r -> {
            JsonObject u = facebookUser(st, r.p("token"));
            if (u == null) {
                // A first social login: a partial profile the app completes with completeRegistration.
                u = newUser(st, "", "", "", "");
                u.addProperty("fbtoken", r.p("token"));
                u.addProperty("checkd", true);
            }
            JsonObject out = signedIn(st, u);
            out.addProperty("email", s(u, "email"));
            return out;
        }, "sociallogin");

        srv.checkd(r -> {
            JsonObject u = st.userByEmail(r.p("email"));
            if (u == null || !u.get("checkd").getAsBoolean()) return reply(NOT_FOUND, "No account found for this email");
            return reply(SUCCESS, "We have sent a password reset email to " + s(u, "email"));
        }, "password");

        srv.checkd(r -> {
            JsonObject u = st.userByEmail(r.p("email"));
            if (u != null && u.get("checkd").getAsBoolean()) return reply(DUPLICATE_EMAIL, "This email address is already registered");
            if (u == null) u = newUser(st, r.p("email"), r.p("password"), r.p("firstname"), r.p("lastname"));
            u.addProperty("checkd", true);
            if (!r.p("password").isEmpty()) u.addProperty("password", r.p("password"));
            applyProfile(u, r.body);
            JsonObject out = signedIn(st, u);
            out.addProperty("email", s(u, "email"));
            return out;
        }, "register");

        srv.checkd(r -> {
            JsonObject u = tokenUser(st, r);
            if (u == null) return reply(UNAUTHORIZED, "Please sign in again");
            JsonObject other = st.userByEmail(r.p("email"));
            if (other != null && other != u) return reply(DUPLICATE_EMAIL, "This email address is already registered");
            applyProfile(u, r.body);
            JsonObject out = signedIn(st, u);
            out.addProperty("email", s(u, "email"));
            return out;
        }, "completeregistration");

        srv.checkd(r -> {
            JsonObject u = tokenUser(st, r);
            return u == null ? reply(UNAUTHORIZED, "Please sign in again") : signedIn(st, u);
        }, "GET user");

        srv.checkd(r -> {
            JsonObject u = tokenUser(st, r);
            if (u == null) return reply(UNAUTHORIZED, "Please sign in again");
            if (!r.p("newpassword").isEmpty()) {
                if (!s(u, "password").equals(r.p("oldpassword"))) return reply(UNAUTHORIZED, "Your current password is not correct");
                u.addProperty("password", r.p("newpassword"));
            }
            applyProfile(u, r.body);
            return signedIn(st, u);
        }, "PUT user");

        srv.checkd(r -> {
            JsonObject u = tokenUser(st, r);
            if (u == null) return reply(UNAUTHORIZED, "Please sign in again");
            if (!s(u, "password").equals(r.p("password"))) return reply(UNAUTHORIZED, "Your password is not correct");
            st.users.remove(u);
            return reply(SUCCESS, "Your account has been deleted");
        }, "DELETE user");
    }

    private static JsonObject facebookUser(Store st, String token) {
        for (JsonElement e : st.users) {
            if (!token.isEmpty() && s(e.getAsJsonObject(), "fbtoken").equals(token)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject reply(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** A signed-in answer: success, or missing-data while the profile lacks a name, email or birth date. */
    private static JsonObject signedIn(Store st, JsonObject u) {
        JsonObject p = profile(u);
        boolean complete = !s(u, "firstname").isEmpty() && !s(u, "lastname").isEmpty()
                && !s(u, "email").isEmpty() && !s(u, "dob").isEmpty();
        JsonObject o = complete ? reply(SUCCESS, "OK") : reply(MISSING_DATA, "Please complete your profile");
        o.addProperty("token", st.issueToken(u));
        o.add("profile", p);
        return o;
    }

    static JsonObject profile(JsonObject u) {
        JsonObject p = new JsonObject();
        for (String k : new String[] {"firstname", "lastname", "email", "dob"}) p.addProperty(k, s(u, k));
        p.add("favourites", u.getAsJsonArray("favourites").deepCopy());
        p.add("optins", u.getAsJsonObject("optins").deepCopy());
        return p;
    }

    private static void applyProfile(JsonObject u, JsonObject body) {
        if (body == null) return;
        for (String k : new String[] {"firstname", "lastname", "email", "dob"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) u.addProperty(k, body.get(k).getAsString());
        }
        // The age the app works out from the birth date, answered with the user's team.
        if (body.has("dob") && !s(u, "dob").isEmpty()) {
            u.addProperty("age", String.valueOf(java.time.Period.between(java.time.LocalDate.parse(s(u, "dob")), java.time.LocalDate.now()).getYears()));
        }
        if (body.has("favourites") && body.get("favourites").isJsonArray()) u.add("favourites", body.get("favourites").deepCopy());
        if (body.has("optins") && body.get("optins").isJsonObject()) u.add("optins", body.get("optins").deepCopy());
    }

    static JsonObject newUser(Store st, String email, String password, String first, String last) {
        JsonObject u = new JsonObject();
        u.addProperty("userid", st.newId());
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("firstname", first);
        u.addProperty("lastname", last);
        u.addProperty("dob", "");
        u.addProperty("age", "-1");
        u.addProperty("checkd", false);
        u.addProperty("hasmigrated", true);
        u.add("favourites", new com.google.gson.JsonArray());
        JsonObject optins = new JsonObject();
        optins.addProperty("terms", true);
        optins.addProperty("fitcontact", false);
        optins.addProperty("facontact", false);
        u.add("optins", optins);
        st.users.add(u);
        return u;
    }

    /** The token may come as "Authorization: Bearer t", any other header, or a token field. */
    static JsonObject tokenUser(Store st, StandInServer.Req r) {
        for (Map.Entry<String, List<String>> h : r.headers.entrySet()) {
            for (String v : h.getValue()) {
                JsonObject u = st.userByToken(v.replaceFirst("(?i)^(bearer|jwt|token)\\s+", "").trim());
                if (u != null) return u;
            }
        }
        JsonObject u = st.userByToken(r.p("token"));
        return u != null ? u : st.userByToken(r.p("jwt"));
    }
}
