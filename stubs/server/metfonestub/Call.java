// Stand-in for the Metfone Music server, which cannot be had here: one API call (its parameters and
// session) and the helpers that build the answer envelope {errorCode, errorMsg, data, total}.
package metfonestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

final class Call {
    static final int OK = 0, FAILED = 1, NOT_FOUND = 404, SESSION_EXPIRED = 401, FIELD = 9998;

    /** A call handler; answers with a Reply or throws a Fail. */
    interface Route {
        Reply run(Call c);
    }

    /** One answer: the envelope's fields. */
    static final class Reply {
        final int code;
        final String msg;
        final JsonElement data;
        final Integer total;

        Reply(int code, String msg, JsonElement data, Integer total) {
            this.code = code;
            this.msg = msg;
            this.data = data == null ? new JsonArray() : data;
            this.total = total;
        }
    }

    /** Thrown to answer an error at once. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        Fail(int code, String msg, JsonElement data) {
            super(msg, null, false, false);
            reply = new Reply(code, msg, data, null);
        }
    }

    final String path;
    final Map<String, String> params;
    final MetfoneStubServer.Session session;

    Call(String path, Map<String, String> params, MetfoneStubServer.Session session) {
        this.path = path;
        this.params = params;
        this.session = session;
    }

    String param(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    boolean has(String key) {
        return !param(key).isEmpty();
    }

    int intParam(String key, int def) {
        try {
            return Integer.parseInt(param(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Reply ok(String msg, JsonElement data) {
        return new Reply(OK, msg, data, null);
    }

    static Reply ok(String msg) {
        return ok(msg, (JsonElement) null);
    }

    static Reply ok(String msg, String data) {
        return ok(msg, new JsonPrimitive(data));
    }

    static Fail fail(int code, String msg) {
        return new Fail(code, msg, null);
    }

    static Fail notFound(String what) {
        return fail(NOT_FOUND, what + " not found");
    }

    /** Field error 9998: data [{field: msg}] or, with asObject, {field: msg}. */
    static Fail fieldError(boolean asObject, String msg, String... fieldsAndMessages) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < fieldsAndMessages.length; i += 2) {
            o.addProperty(fieldsAndMessages[i], fieldsAndMessages[i + 1]);
        }
        if (asObject) {
            return new Fail(FIELD, msg, o);
        }
        JsonArray a = new JsonArray();
        a.add(o);
        return new Fail(FIELD, msg, a);
    }

    /**
     * One page of a list, with total. Paging by page (1-based) and limit, or by offset and limit;
     * without a limit the rest of the list from the offset.
     */
    Reply page(List<JsonObject> all, String msg) {
        int limit = intParam("limit", 0);
        int from;
        if (has("page")) {
            from = limit > 0 ? (Math.max(1, intParam("page", 1)) - 1) * limit : 0;
        } else {
            from = Math.max(0, intParam("offset", 0));
        }
        int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
        JsonArray a = new JsonArray();
        for (int i = from; i < to; i++) {
            a.add(all.get(i));
        }
        return new Reply(OK, msg, a, all.size());
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
