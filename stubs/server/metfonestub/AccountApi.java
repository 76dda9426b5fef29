// Stand-in for the Metfone Music server, which cannot be had here: the subscriber calls (msisdn detection,
// CSRF key, PIN by "SMS", login/logout, ringback collection and service, call groups and their members).
package metfonestub;

import static metfonestub.Call.FAILED;
import static metfonestub.Call.array;
import static metfonestub.Call.fail;
import static metfonestub.Call.fieldError;
import static metfonestub.Call.ok;
import static metfonestub.Catalogue.isTrue;
import static metfonestub.Catalogue.find;
import static metfonestub.Catalogue.list;
import static metfonestub.Catalogue.map;
import static metfonestub.Catalogue.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccountApi {
    private static final String INVALID = "Invalid data";
    private static final Pattern USER_TONE = Pattern.compile("user_tone(?:\\[(\\d*)\\])?");

    private final MetfoneStubServer srv;
    private final Catalogue cat;

    private AccountApi(MetfoneStubServer srv) {
        this.srv = srv;
        this.cat = srv.cat;
    }

    /** A phone number in the stub's form (0 + 8-9 digits; +855 / 855 prefix accepted), or null if not one. */
    static String phone(String raw) {
        String d = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        if (d.startsWith("855")) {
            d = d.substring(3);
        }
        if (!d.startsWith("0")) {
            d = "0" + d;
        }
        return d.matches("0[1-9][0-9]{7,8}") ? d : null;
    }

    private JsonObject subscriber(String phone) {
        return phone == null ? null : find(cat.subscribers, "phone", phone);
    }

    /** The logged-in subscriber, or 401 (session expired). */
    private JsonObject user(Call c) {
        JsonObject sub = subscriber(c.session.phone);
        if (sub == null) {
            throw fail(Call.SESSION_EXPIRED, "Your session has expired, please log in");
        }
        return sub;
    }

    private static void csrf(Call c, boolean asObject) {
        if (c.session.csrf == null || !c.session.csrf.equals(c.param("_csrf_token"))) {
            throw fieldError(asObject, INVALID, "_csrf_token", "The security key is missing or out of date, please try again");
        }
    }

    /** What is wrong with the call's captcha, or null if it is the one drawn for the session. */
    private String captchaError(Call c) {
        String expected = srv.expectedCaptcha(c.session);
        if (!c.has("captcha")) {
            return "Please enter the captcha code";
        } else if (expected == null) {
            return "The captcha code has expired, please reload it";
        } else if (!expected.equalsIgnoreCase(c.param("captcha"))) {
            return "The captcha code is incorrect";
        }
        return null;
    }

    private void captcha(Call c) {
        captcha(c, false);
    }

    /** asMessage: the answer's message is the error itself, for screens that show only the message (the popups). */
    private void captcha(Call c, boolean asMessage) {
        String e = captchaError(c);
        if (e != null) {
            throw fieldError(false, asMessage ? e : INVALID, "captcha", e);
        }
    }

    private static Call.Fail crbt(String code, String msg, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("crbtReturnCode", code);
        o.addProperty("crbtDescription", description);
        JsonArray a = new JsonArray();
        a.add(o);
        return new Call.Fail(FAILED, msg, a);
    }

    private JsonObject ringback(Call c) {
        JsonObject r = find(cat.ringbacks, "code", c.param("rbt_code"));
        if (r == null) {
            throw Call.notFound("Ringback tone " + c.param("rbt_code"));
        }
        return r;
    }

    private static JsonArray collection(JsonObject sub) {
        return sub.getAsJsonArray("collection");
    }

    private List<JsonObject> ringbacksOf(JsonObject sub) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement code : collection(sub)) {
            JsonObject r = find(cat.ringbacks, "code", code.getAsString());
            if (r != null) {
                l.add(cat.ringbackView(r));
            }
        }
        return l;
    }

    private static JsonObject service(JsonObject sub) {
        return sub.getAsJsonObject("service");
    }

    /** One of the user's groups by groupId or groupCode (the id parameter), else 404. */
    private static JsonObject group(JsonObject sub, Call c) {
        for (JsonObject g : list(sub, "groups")) {
            if (!c.param("id").isEmpty() && (string(g, "groupId").equals(c.param("id")) || string(g, "groupCode").equals(c.param("id")))) {
                return g;
            }
        }
        throw Call.notFound("Group " + c.param("id"));
    }

    private static JsonObject memberView(JsonObject g, JsonObject m) {
        JsonObject v = m.deepCopy();
        v.addProperty("groupCode", string(g, "groupCode"));
        return v;
    }

    static void register(Map<String, Call.Route> r, MetfoneStubServer srv) {
        new AccountApi(srv).register(r);
    }

    private void register(Map<String, Call.Route> r) {
        r.put("detectmsisdn", c -> {
            JsonObject sub = subscriber(srv.detectedMsisdn());
            if (sub == null) {
                throw fail(FAILED, "Cannot detect your phone number, please log in");
            }
            c.session.phone = string(sub, "phone"); // the network named the subscriber: the session is theirs
            return ok("", array(Collections.singletonList(cat.accountView(sub))));
        });
        r.put("auth/randomkey", c -> {
            if (c.session.csrf == null) {
                c.session.csrf = srv.randomKey(32);
            }
            return ok("", c.session.csrf);
        });
        r.put("account/pin", c -> {
            String phone = phone(c.param("username"));
            if (phone == null) {
                String e = c.has("username") ? "The phone number is not valid" : "Please enter your phone number";
                throw fieldError(false, e, "username", e);
            }
            String e = captchaError(c);
            if (e != null) {
                throw fieldError(false, e, "captcha", e);
            }
            if (subscriber(phone) == null) {
                throw crbt("301001", phone + " is not a Metfone Music subscriber", "Subscriber does not exist");
            }
            srv.sendPin(phone);
            return ok("Your PIN has been sent to " + phone + " by SMS");
        });
        r.put("account/login", c -> {
            csrf(c, false);
            String phone = phone(c.param("username"));
            if (phone == null) {
                throw fieldError(false, INVALID, "username", c.has("username") ? "The phone number is not valid" : "Please enter your phone number");
            }
            captcha(c);
            if (!c.has("password")) {
                throw fieldError(false, INVALID, "password", "Please enter the PIN");
            }
            JsonObject sub = subscriber(phone);
            if (sub == null) {
                throw crbt("301001", "Login failed", "Subscriber does not exist");
            }
            if (!c.param("password").equals(srv.pin(phone))) {
                throw crbt("301003", "Login failed", "Wrong PIN");
            }
            c.session.phone = phone;
            return ok("Login successful", array(Collections.singletonList(cat.accountView(sub))));
        });
        r.put("account/logout", c -> {
            c.session.phone = null;
            return ok("You have logged out");
        });
        r.put("account/serviceStatus", c -> ok("", service(user(c)).deepCopy()));

        // the ringback service
        r.put("ringback/activateservice", c -> {
            JsonObject svc = service(user(c));
            csrf(c, false);
            captcha(c);
            if (isTrue(svc, "registered") && isTrue(svc, "actived")) {
                throw fail(FAILED, "Your ringback service is already active");
            }
            svc.addProperty("registered", true);
            svc.addProperty("actived", true);
            return ok("Your ringback service is now active");
        });
        r.put("ringback/pauseservice", c -> {
            JsonObject svc = service(user(c));
            csrf(c, false);
            captcha(c);
            if (!isTrue(svc, "registered")) {
                throw fail(FAILED, "You have not registered the ringback service");
            } else if (!isTrue(svc, "actived")) {
                throw fail(FAILED, "Your ringback service is already paused");
            }
            svc.addProperty("actived", false);
            return ok("Your ringback service has been paused");
        });
        r.put("ringback/unsubscribeservice", c -> {
            JsonObject svc = service(user(c));
            csrf(c, false);
            captcha(c);
            if (!isTrue(svc, "registered")) {
                throw fail(FAILED, "You have not registered the ringback service");
            }
            svc.addProperty("registered", false);
            svc.addProperty("actived", false);
            c.session.phone = null;
            return ok("You have unsubscribed from the ringback service");
        });

        // the ringback collection
        r.put("ringback/list", c -> {
            List<JsonObject> mine = ringbacksOf(user(c));
            return c.page(mine, mine.isEmpty() ? "You have no ringback tones yet" : "");
        });
        r.put("ringback/detail", c -> {
            JsonObject rbt = c.has("rbt_code") ? find(cat.ringbacks, "code", c.param("rbt_code")) : find(cat.ringbacks, "id", c.param("id"));
            if (rbt == null) {
                throw Call.notFound("Ringback tone");
            }
            return ok("", cat.ringbackView(rbt));
        });
        r.put("ringback/add", c -> {
            JsonObject sub = user(c);
            csrf(c, false);
            captcha(c, true);
            JsonObject rbt = ringback(c);
            JsonPrimitive code = new JsonPrimitive(string(rbt, "code"));
            if (collection(sub).contains(code)) {
                throw fail(FAILED, "\"" + string(rbt, "title") + "\" is already in your collection");
            }
            collection(sub).add(code);
            return ok("\"" + string(rbt, "title") + "\" has been added to your ringback collection");
        });
        r.put("ringback/present", c -> {
            JsonObject sub = user(c);
            csrf(c, false);
            captcha(c, true);
            String phone = phone(c.param("phone"));
            if (phone == null) {
                String e = c.has("phone") ? "The phone number is not valid" : "Please enter a phone number";
                throw fieldError(false, e, "phone", e);
            }
            JsonObject to = subscriber(phone);
            JsonObject rbt = ringback(c);
            JsonPrimitive code = new JsonPrimitive(string(rbt, "code"));
            if (to == null) {
                throw fail(FAILED, phone + " is not a Metfone Music subscriber");
            } else if (to == sub) {
                throw fail(FAILED, "You cannot present a ringback tone to yourself");
            } else if (collection(to).contains(code)) {
                throw fail(FAILED, phone + " already has \"" + string(rbt, "title") + "\"");
            }
            collection(to).add(code);
            return ok("\"" + string(rbt, "title") + "\" has been presented to " + phone);
        });
        r.put("ringback/copy", c -> {
            JsonObject sub = user(c);
            csrf(c, true);
            String phone = phone(c.param("phone"));
            JsonObject from = subscriber(phone);
            String phoneError = !c.has("phone") ? "Please enter a phone number"
                    : phone == null ? "The phone number is not valid"
                    : from == null ? phone + " is not a Metfone Music subscriber"
                    : from == sub ? "You cannot copy from your own number" : null;
            String captchaError = captchaError(c);
            if (phoneError != null && captchaError != null) {
                throw fieldError(true, INVALID, "phone_number", phoneError, "captcha", captchaError);
            } else if (phoneError != null || captchaError != null) {
                throw fieldError(true, INVALID, phoneError != null ? "phone_number" : "captcha", phoneError != null ? phoneError : captchaError);
            }
            List<JsonObject> theirs = ringbacksOf(from);
            return c.page(theirs, theirs.isEmpty() ? phone + " has no ringback tones" : "Ringback tones of " + phone);
        });
        r.put("ringback/delete", c -> {
            JsonObject sub = user(c);
            csrf(c, false);
            JsonObject rbt = ringback(c);
            if (!collection(sub).remove(new JsonPrimitive(string(rbt, "code")))) {
                throw fail(FAILED, "\"" + string(rbt, "title") + "\" is not in your collection");
            }
            for (JsonObject g : list(sub, "groups")) {
                g.getAsJsonArray("groupToneList").remove(new JsonPrimitive(string(rbt, "id")));
            }
            return ok("\"" + string(rbt, "title") + "\" has been deleted from your collection");
        });

        // call groups and members
        r.put("ringbackgroup/list", c -> {
            List<JsonObject> groups = map(list(user(c), "groups"), cat::groupView);
            return c.page(groups, groups.isEmpty() ? "You have no call groups yet" : "");
        });
        r.put("ringbackmember/list", c -> {
            JsonObject g = group(user(c), c);
            return c.page(map(list(g, "members"), m -> memberView(g, m)), "");
        });
        r.put("ringbackgroup/changetimer", c -> {
            JsonObject g = group(user(c), c);
            csrf(c, false);
            int timer = c.intParam("timer", -1);
            if (timer != 1 && timer != 2 && timer != 4 && timer != 5 && timer != 6) {
                throw fieldError(false, INVALID, "timer", "Unknown time setting");
            } else if (timer != 1 && (!c.has("start") || !c.has("end"))) {
                throw fieldError(false, INVALID, c.has("start") ? "end" : "start", "Please set the start and the end");
            }
            JsonObject t = new JsonObject();
            t.addProperty("timeType", timer);
            t.addProperty("startTime", timer == 1 ? "" : c.param("start"));
            t.addProperty("endTime", timer == 1 ? "" : c.param("end"));
            g.add("timeSettings", t);
            return ok("The time setting of \"" + string(g, "groupName") + "\" has been saved");
        });
        r.put("ringbackgroup/changeringback", c -> {
            JsonObject sub = user(c);
            JsonObject g = group(sub, c);
            csrf(c, false);
            TreeMap<Integer, String> tones = new TreeMap<>();
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                Matcher m = USER_TONE.matcher(e.getKey());
                if (m.matches() && !e.getValue().trim().isEmpty()) {
                    tones.put(m.group(1) == null || m.group(1).isEmpty() ? tones.size() + 1000 : Integer.parseInt(m.group(1)), e.getValue().trim());
                }
            }
            if (tones.isEmpty()) {
                throw fieldError(false, INVALID, "user_tone", "Please choose at least one ringback tone");
            }
            JsonArray ids = new JsonArray();
            for (String id : tones.values()) {
                JsonObject rbt = find(cat.ringbacks, "id", id);
                if (rbt == null || !collection(sub).contains(new JsonPrimitive(string(rbt, "code")))) {
                    throw fieldError(false, INVALID, "user_tone", "Ringback tone " + id + " is not in your collection");
                }
                if (!ids.contains(new JsonPrimitive(id))) {
                    ids.add(id);
                }
            }
            g.add("groupToneList", ids);
            return ok("The ringback tones of \"" + string(g, "groupName") + "\" have been saved");
        });
        r.put("ringbackgroup/add", c -> {
            JsonObject sub = user(c);
            csrf(c, false);
            if (!c.has("name")) {
                throw fieldError(false, INVALID, "name", "Please enter the group name");
            }
            int next = 1;
            for (JsonObject other : cat.subscribers) {
                for (JsonObject g : list(other, "groups")) {
                    if (string(g, "groupName").equalsIgnoreCase(c.param("name")) && other == sub) {
                        throw fieldError(false, INVALID, "name", "You already have a group named \"" + c.param("name") + "\"");
                    }
                    next = Math.max(next, (int) Catalogue.number(g, "groupId") + 1);
                }
            }
            JsonObject g = new JsonObject();
            g.addProperty("groupId", String.valueOf(next));
            g.addProperty("groupName", c.param("name"));
            g.addProperty("groupCode", String.format("GRP%04d", next));
            g.addProperty("isDefault", false);
            g.add("groupToneList", new JsonArray());
            JsonObject t = new JsonObject();
            t.addProperty("timeType", 1);
            t.addProperty("startTime", "");
            t.addProperty("endTime", "");
            g.add("timeSettings", t);
            g.add("members", new JsonArray());
            sub.getAsJsonArray("groups").add(g);
            return ok("The group \"" + c.param("name") + "\" has been created", array(Collections.singletonList(cat.groupView(g))));
        });
        r.put("ringbackgroup/delete", c -> {
            JsonObject sub = user(c);
            JsonObject g = group(sub, c);
            csrf(c, false);
            if (isTrue(g, "isDefault")) {
                throw fail(FAILED, "The default group cannot be deleted");
            }
            sub.getAsJsonArray("groups").remove(g);
            return ok("The group \"" + string(g, "groupName") + "\" has been deleted");
        });
        r.put("ringbackmember/add", c -> {
            JsonObject sub = user(c);
            JsonObject g = group(sub, c);
            csrf(c, false);
            String phone = phone(c.param("phone"));
            if (isTrue(g, "isDefault")) {
                throw fail(FAILED, "Members cannot be added to the default group");
            } else if (!c.has("name")) {
                throw fieldError(false, INVALID, "name", "Please enter the member's name");
            } else if (phone == null) {
                throw fieldError(false, INVALID, "phone", c.has("phone") ? "The phone number is not valid" : "Please enter a phone number");
            }
            for (JsonObject other : list(sub, "groups")) {
                if (find(list(other, "members"), "memberNumber", phone) != null) {
                    throw fail(FAILED, phone + " is already in the group \"" + string(other, "groupName") + "\"");
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("memberName", c.param("name"));
            m.addProperty("memberNumber", phone);
            g.getAsJsonArray("members").add(m);
            return ok(c.param("name") + " has been added to \"" + string(g, "groupName") + "\"", array(Collections.singletonList(memberView(g, m))));
        });
        r.put("ringbackmember/delete", c -> {
            JsonObject sub = user(c);
            JsonObject g = group(sub, c);
            csrf(c, false);
            String phone = phone(c.param("phone"));
            JsonObject m = phone == null ? null : find(list(g, "members"), "memberNumber", phone);
            if (m == null) {
                throw fail(FAILED, c.param("phone") + " is not in the group \"" + string(g, "groupName") + "\"");
            }
            g.getAsJsonArray("members").remove(m);
            return ok(string(m, "memberName") + " has been removed from \"" + string(g, "groupName") + "\"");
        });
    }
}
