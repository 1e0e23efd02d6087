// Stand-in for the app's web service, written for this project. It keeps its state in memory,
// starts from stubs/standin/seed.json and answers the endpoints the app calls (one server for the
// service, safety and files hosts; see /work/shared/PROTOCOL.md and the app's own code).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SafetyWebService {

    static final String SEED_FILE = "stubs/standin/seed.json";
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final int VIOLATION = 1, RECOGNITION = 2, INCIDENT = 3, OBSERVATION = 4;
    static final int STATUS_OPEN = 1, STATUS_CLOSED = 2, STATUS_IN_PROGRESS = 4;

    /** Fields of a violation, recognition or observation as the app's Gson models name them. */
    static final String[] ISSUE_TEXT = {"created", "updated", "additional_information", "correction_date", "platform"};
    static final String[] ISSUE_NUMBERS = {"is_active", "creator_id", "affected_user_id", "contractor_id", "building_id",
            "floor_id", "app_case_type_id", "app_case_status_id", "app_case_sf_code_id", "app_case_priority_id",
            "trade_id", "app_case_id", "foreman_id", "newsflash_allowed", "sub_jobsite_id"};
    /** Fields of an incident (model IncidentNew). */
    static final String[] INCIDENT_TEXT = {"additional_information", "created", "updated", "incident_date", "incident_time",
            "unique_incident_id", "type_incident", "reported_date", "affected_company_name", "affected_person_name",
            "responsible_contractor_name_damage", "responsible_person_name_damage", "platform"};
    static final String[] INCIDENT_NUMBERS = {"app_case_id", "app_case_sf_code_id", "app_case_type_id", "building_id",
            "creator_id", "is_active", "trade_id", "is_affected_party_in_tz", "jobsite_id", "affected_contractor_id",
            "affected_user_id", "is_person_responsible_damage", "responsible_contractor_id_damage",
            "responsible_user_id_damage", "incident_status_id"};
    /** Lookup lists of the parameters reply that the seed holds under the same names. */
    static final String[] LOOKUPS = {"report_topic", "causationfactor_type", "priority", "report_type", "injury_type", "body_part"};
    static final Set<String> ENDPOINTS = new HashSet<>(Arrays.asList("login", "loginviaemail", "logout", "version",
            "profile", "parameters", "users", "cases", "default-jobsite", "issue-close", "issue-assign", "comment",
            "get-attachment", "attach", "reset-password", "change-password", "send-newsflash", "share-incidentform",
            "photo-upload", "issue-create"));

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> cases = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> attachments = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String loadedAt = now();
    private int version = 2;
    private long nextCaseId = 1, nextCommentId = 1, nextAttachmentId = 1, nextFileNumber = 1;

    private SafetyWebService(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("cases")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("age_days")) {
                String at = LocalDateTime.now().minusDays(c.remove("age_days").getAsLong()).format(TIMESTAMP);
                c.addProperty("created", at);
                c.addProperty("updated", at);
            }
            if (c.has("due_in_days"))
                c.addProperty("correction_date", LocalDate.now().plusDays(c.remove("due_in_days").getAsLong()) + " 00:00:00");
            cases.add(completeCase(c));
            nextCaseId = Math.max(nextCaseId, num(c, "id") + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            String at = LocalDateTime.now().minusDays(c.remove("age_days").getAsLong()).format(TIMESTAMP);
            c.addProperty("is_active", 1);
            c.addProperty("created", at);
            c.addProperty("updated", at);
            comments.add(c);
            nextCommentId = Math.max(nextCommentId, num(c, "id") + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("created", LocalDateTime.now().minusDays(a.remove("age_days").getAsLong()).format(TIMESTAMP));
            attachments.add(a);
            nextAttachmentId = Math.max(nextAttachmentId, num(a, "id") + 1);
        }
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet())
            files.put(f.getKey(), Base64.getMimeDecoder().decode(f.getValue().getAsString()));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port), loaded from stubs/standin/seed.json. */
    public static SafetyWebService start(int port) {
        try {
            return new SafetyWebService(port);
        } catch (IOException e) {
            throw new RuntimeException("Cannot start the stand-in web service", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: the value the version endpoint answers as wsVersion. */
    public synchronized void setVersion(int v) {
        version = v;
    }

    /** Copies of all stored cases (every type), in the shape the cases endpoint gives them. */
    public synchronized List<JsonObject> cases() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : cases) list.add(c.deepCopy());
        return list;
    }

    /** A copy of the stored user with that e-mail (including password and default_jobsite), or null. */
    public synchronized JsonObject findUser(String email) {
        for (JsonObject u : users)
            if (text(u, "email").equalsIgnoreCase(email)) return u.deepCopy();
        return null;
    }

    /** Copies of the stored comments of a case (comment text in plain text). */
    public synchronized List<JsonObject> comments(long appCaseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments) if (num(c, "app_case_id") == appCaseId) list.add(c.deepCopy());
        return list;
    }

    /** Copies of the stored attachments of a case. */
    public synchronized List<JsonObject> attachments(long appCaseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : attachments) if (num(a, "app_case_id") == appCaseId) list.add(a.deepCopy());
        return list;
    }

    public static void main(String[] args) {
        SafetyWebService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(service.getBaseUrl());
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring("/files/".length()));
                }
                if (data == null)
                    send(exchange, 404, "application/json; charset=UTF-8", fail("FILE_NOT_FOUND").toString().getBytes(StandardCharsets.UTF_8));
                else
                    send(exchange, 200, "image/jpeg", data);
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject body = parseBody(contentType == null ? "" : contentType, exchange.getRequestBody().readAllBytes());
            JsonObject reply;
            synchronized (this) {
                reply = path.startsWith("/web/api/") ? dispatch(path.substring("/web/api/".length()), body) : fail("UNKNOWN_ENDPOINT");
            }
            send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json; charset=UTF-8", fail("SERVER_ERROR: " + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** JSON bodies (all values strings) or the form-encoded attach of UploadImageAsynctask. */
    static JsonObject parseBody(String contentType, byte[] raw) {
        Charset charset = StandardCharsets.UTF_8;
        Matcher m = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (m.find()) charset = Charset.forName(m.group(1).replace("\"", ""));
        String text = new String(raw, charset);
        JsonObject body = new JsonObject();
        if (contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
                body.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
            }
            return body;
        }
        return text.trim().isEmpty() ? body : JsonParser.parseString(text).getAsJsonObject();
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject dispatch(String endpoint, JsonObject b) {
        if (!ENDPOINTS.contains(endpoint)) return fail("UNKNOWN_ENDPOINT");
        switch (endpoint) {
            case "login":
                return login(b, false);
            case "loginviaemail":
                return login(b, true);
            case "reset-password":
                return userByEmail(text(b, "email")) != null ? ok() : fail("This e-mail is not registered.");
        }
        String token = text(b, "token");
        JsonObject user = sessions.get(token);
        if (user == null) return fail("SESSION_ERR");
        JsonObject reply = new JsonObject();
        switch (endpoint) {
            case "logout":
                sessions.remove(token);
                return ok();
            case "version":
                reply.addProperty("wsVersion", version);
                return reply;
            case "profile":
                return profile(user);
            case "parameters":
                return parameters(user);
            case "users":
                return usersReply();
            case "cases":
                return casesReply(defaultJobsite(user));
            case "default-jobsite":
                user.addProperty("default_jobsite", num(b, "default_jobsite"));
                return ok();
            case "change-password":
                if (!text(user, "password").equals(text(b, "old_password"))) return fail("WRONG_PASSWORD");
                user.addProperty("password", text(b, "new_password"));
                return ok();
            case "photo-upload": {
                String name = storePhoto(text(b, "photo"));
                if (name == null) return fail("No photo was sent.");
                reply = ok();
                reply.addProperty("photo_url", "files/" + name);
                return reply;
            }
            case "issue-create":
                return createCase(user, b);
        }
        // The remaining endpoints act on one case.
        JsonObject c = caseById(num(b, "app_case_id"));
        if (c == null) return fail("Case " + text(b, "app_case_id") + " was not found.");
        switch (endpoint) {
            case "issue-close":
                c.addProperty(num(c, "app_case_type_id") == INCIDENT ? "incident_status_id" : "app_case_status_id", STATUS_CLOSED);
                c.addProperty("updated", now());
                return ok();
            case "issue-assign": {
                JsonObject assignee = userByEmployeeNumber(text(b, "employee_number"));
                if (assignee == null) return fail("Unknown employee number " + text(b, "employee_number") + ".");
                // The app shows the assignee as the case's creator (Violation.assign etc. set creator_id).
                c.addProperty("creator_id", num(assignee, "id"));
                c.addProperty("updated", now());
                return ok();
            }
            case "comment": {
                JsonObject comment = new JsonObject();
                comment.addProperty("id", nextCommentId++);
                comment.addProperty("app_case_id", num(c, "id"));
                comment.addProperty("user_id", num(user, "id"));
                comment.addProperty("comment", decodeText(text(b, "message")));
                comment.addProperty("is_active", 1);
                comment.addProperty("report_type_id", num(b, "report_type_id"));
                comment.addProperty("created", now());
                comment.addProperty("updated", now());
                comments.add(comment);
                reply = ok();
                reply.addProperty("comment_id", num(comment, "id"));
                return reply;
            }
            case "get-attachment": {
                JsonArray list = new JsonArray();
                for (JsonObject a : attachments) {
                    if (num(a, "app_case_id") != num(c, "id")) continue;
                    JsonObject item = a.deepCopy();
                    item.remove("app_case_id");
                    list.add(item);
                }
                reply = ok();
                reply.add("attachments", list);
                return reply;
            }
            case "attach": {
                String name = storePhoto(text(b, "photo"));
                if (name == null) return fail("No photo was sent.");
                addAttachment(num(c, "id"), "files/" + name, num(user, "id"));
                return ok();
            }
            default: // send-newsflash, share-incidentform
                return ok();
        }
    }

    private JsonObject login(JsonObject b, boolean viaEmail) {
        String name = text(b, "user").trim();
        JsonObject user = userByEmail(name);
        if (viaEmail) {
            if (user == null) return fail("This e-mail is not registered.");
        } else {
            for (JsonObject u : users) if (user == null && text(u, "user_name").equals(name)) user = u;
            if (user == null || !text(user, "password").equals(text(b, "pass"))) return fail("Invalid username or password.");
        }
        String token = new BigInteger(130, random).toString(32);
        sessions.put(token, user);
        JsonObject reply = ok();
        reply.addProperty("token", token);
        reply.addProperty("contractor_id", text(user, "contractor_id"));
        reply.addProperty("user_id", num(user, "id"));
        return reply;
    }

    private JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        p.addProperty("user_id", num(user, "id"));
        p.addProperty("mobile_incremental_id", num(user, "mobile_incremental_id"));
        for (String key : new String[]{"user_name", "first_name", "last_name", "email", "phone", "division", "employee_number", "role"})
            p.addProperty(key, text(user, key));
        return p;
    }

    private JsonObject parameters(JsonObject user) {
        JsonObject r = new JsonObject();
        JsonArray defaults = new JsonArray();
        JsonObject d = new JsonObject();
        d.addProperty("default_jobsite", defaultJobsite(user));
        defaults.add(d);
        r.add("default_data", defaults);
        for (String section : LOOKUPS) r.add(section, lookup(section));

        JsonArray jobsites = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("jobsites")) {
            JsonObject site = jobsite(e.getAsLong());
            if (site == null) continue;
            site = stamp(site.deepCopy());
            for (JsonElement be : site.getAsJsonArray("building")) {
                JsonObject building = stamp(be.getAsJsonObject());
                building.addProperty("jobsite_id", num(site, "id"));
                for (JsonElement fe : building.getAsJsonArray("floor")) {
                    JsonObject floor = stamp(fe.getAsJsonObject());
                    floor.addProperty("building_id", num(building, "id"));
                    for (JsonElement ae : floor.getAsJsonArray("area"))
                        stamp(ae.getAsJsonObject()).addProperty("floor_id", num(floor, "id"));
                }
            }
            for (JsonElement se : site.getAsJsonArray("subjobsite"))
                stamp(se.getAsJsonObject()).addProperty("jobsite_id", num(site, "id"));
            jobsites.add(site);
        }
        r.add("jobsites", jobsites);
        r.add("trade", lookup("trade"));

        JsonArray contractors = lookup("contractors");
        for (JsonElement e : contractors) {
            JsonObject contractor = e.getAsJsonObject();
            JsonArray links = new JsonArray();
            for (JsonElement id : contractor.getAsJsonArray("jobsites")) {
                JsonObject link = new JsonObject();
                link.addProperty("id", id.getAsLong());
                links.add(link);
            }
            contractor.add("jobsites", links);
        }
        r.add("contractors", contractors);
        r.add("sfCode", lookup("sfCode"));

        JsonArray list = new JsonArray();
        for (JsonObject c : comments) list.add(c.deepCopy());
        r.add("comments", list);
        return r;
    }

    private JsonObject usersReply() {
        JsonArray data = new JsonArray(), links = new JsonArray();
        for (JsonObject u : users) {
            JsonObject item = new JsonObject();
            item.addProperty("id", num(u, "id"));
            item.addProperty("is_active", 1);
            item.addProperty("updated", loadedAt);
            item.addProperty("role_id", num(u, "role_id"));
            for (String key : new String[]{"user_name", "first_name", "last_name", "email", "phone", "division", "employee_number"})
                item.addProperty(key, text(u, key));
            item.addProperty("contractor_id", num(u, "contractor_id"));
            item.addProperty("is_foreman", num(u, "is_foreman"));
            data.add(item);
            // One link per user is listed: the default jobsite.
            long site = defaultJobsite(u);
            if (site != 0) {
                JsonObject link = new JsonObject();
                link.addProperty("user_id", num(u, "id"));
                link.addProperty("id", site);
                links.add(link);
            }
        }
        JsonObject r = ok();
        r.add("users_data", data);
        r.add("user_jobsites", links);
        return r;
    }

    private JsonObject casesReply(long site) {
        JsonArray violation = new JsonArray(), recognition = new JsonArray(), observation = new JsonArray(), incident = new JsonArray();
        int inProgress = 0;
        for (JsonObject c : cases) {
            switch ((int) num(c, "app_case_type_id")) {
                case VIOLATION: violation.add(c.deepCopy()); break;
                case RECOGNITION: recognition.add(c.deepCopy()); break;
                case OBSERVATION: observation.add(c.deepCopy()); break;
                case INCIDENT:
                    incident.add(c.deepCopy());
                    if (num(c, "incident_status_id") == STATUS_IN_PROGRESS && num(c, "is_active") == 1
                            && num(c, "jobsite_id") == site) inProgress++;
                    break;
            }
        }
        JsonObject r = new JsonObject();
        r.add("violation", violation);
        r.add("recognition", recognition);
        r.add("observation", observation);
        r.add("incident", incident);
        r.addProperty("Incidents_Inprogress", String.valueOf(inProgress));
        return r;
    }

    private JsonObject createCase(JsonObject user, JsonObject b) {
        int type = (int) num(b, "app_case_type_id");
        if (type < VIOLATION || type > OBSERVATION) return fail("Unknown case type " + text(b, "app_case_type_id") + ".");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextCaseId);
        c.addProperty("app_case_type_id", type);
        c.addProperty("creator_id", num(user, "id"));
        c.addProperty("created", now());
        c.addProperty("updated", now());
        c.addProperty("platform", "Mobile - Android");
        c.addProperty("app_case_sf_code_id", num(b, "app_case_sf_code_id"));
        c.addProperty("trade_id", num(b, "trade_id"));
        c.addProperty("building_id", num(b, "building_id"));
        c.addProperty("additional_information", decodeText(text(b, "additional_information")));
        JsonObject affected;
        if (type == INCIDENT) {
            if (jobsite(num(b, "jobsite_id")) == null) return fail("A valid jobsite_id is required.");
            if (b.has("building_id") && buildingJobsite(num(b, "building_id")) == 0) return fail("Unknown building_id.");
            c.addProperty("jobsite_id", num(b, "jobsite_id"));
            // A new incident stays in progress until it is finalised on the web, as the app records it.
            c.addProperty("incident_status_id", STATUS_IN_PROGRESS);
            for (String key : new String[]{"unique_incident_id", "type_incident", "incident_date"})
                c.addProperty(key, text(b, key));
            c.addProperty("incident_time", timeOfDay(text(b, "incident_time")));
            String reported = text(b, "reported_date");
            c.addProperty("reported_date", reported.length() == 10 ? reported + " 00:00:00" : reported);
            affected = user;
            c.addProperty("is_affected_party_in_tz", num(b, "is_affected_party_in_tz"));
            if (num(b, "is_affected_party_in_tz") == 1) {
                // Online the app sends the employee number, offline replay the local user id.
                affected = userByNumberOrId(text(b, "affected_user_employee_number"));
                if (affected == null) return fail("Unknown affected employee.");
                c.addProperty("affected_contractor_id", num(b, "contractor_id"));
                c.addProperty("affected_user_id", num(affected, "id"));
            } else {
                c.addProperty("affected_company_name", text(b, "affected_company_name"));
                c.addProperty("affected_person_name", text(b, "affected_person_name"));
            }
            c.addProperty("is_person_responsible_damage", num(b, "is_person_responsible_damage"));
            if (num(b, "is_person_responsible_damage") == 1) {
                JsonObject responsible = userByNumberOrId(text(b, "responsible_user_id_damage"));
                if (responsible == null) return fail("Unknown responsible employee.");
                c.addProperty("responsible_contractor_id_damage", num(b, "responsible_contractor_id_damage"));
                c.addProperty("responsible_user_id_damage", num(responsible, "id"));
            } else {
                c.addProperty("responsible_contractor_name_damage", text(b, "responsible_contractor_name_damage"));
                c.addProperty("responsible_person_name_damage", text(b, "responsible_person_name_damage"));
            }
            Matcher m = Pattern.compile("^IN_(\\d+)_(\\d+)_").matcher(text(b, "unique_incident_id"));
            if (m.find() && Long.parseLong(m.group(1)) == num(user, "id"))
                user.addProperty("mobile_incremental_id", Math.max(num(user, "mobile_incremental_id"), Long.parseLong(m.group(2))));
        } else {
            if (!b.has("building_id") || buildingJobsite(num(b, "building_id")) == 0) return fail("A valid building_id is required.");
            affected = userByEmployeeNumber(text(b, "affected_user_employee_number"));
            if (affected == null) return fail("Unknown affected employee " + text(b, "affected_user_employee_number") + ".");
            c.addProperty("app_case_status_id", STATUS_OPEN);
            c.addProperty("affected_user_id", num(affected, "id"));
            c.addProperty("contractor_id", num(b, "contractor_id"));
            c.addProperty("floor_id", num(b, "floor_id"));
            c.addProperty("app_case_priority_id", num(b, "app_case_priority_id"));
            c.addProperty("foreman_id", num(b, "foreman_id"));
            c.addProperty("correction_date", text(b, "correction_date"));
            c.addProperty("newsflash_allowed", num(b, "newsflash"));
            c.addProperty("sub_jobsite_id", num(b, "subjobsite_id"));
            if (type == OBSERVATION) c.addProperty("coaching_provider", text(b, "coaching_provider"));
        }
        nextCaseId++;
        cases.add(completeCase(c));
        for (String url : text(b, "photo").split(","))
            if (!url.trim().isEmpty()) addAttachment(num(c, "id"), url.trim(), num(user, "id"));

        JsonObject a = new JsonObject();
        a.addProperty("id", num(affected, "id"));
        a.addProperty("role_id", num(affected, "role_id"));
        for (String key : new String[]{"user_name", "first_name", "last_name", "email", "phone", "division", "employee_number"})
            a.addProperty(key, text(affected, key));
        a.addProperty("contractor_id", num(affected, "contractor_id"));
        JsonObject reply = ok();
        reply.addProperty("app_case_id", num(c, "id"));
        reply.addProperty("statusTypeId", STATUS_OPEN);
        reply.add("affectedUser", a);
        return reply;
    }

    // ---------------------------------------------------------------- state helpers

    /** Gives a case every field of its type, so no string the app binds is null. */
    static JsonObject completeCase(JsonObject c) {
        if (!c.has("is_active")) c.addProperty("is_active", 1);
        if (!c.has("app_case_id")) c.addProperty("app_case_id", num(c, "id"));
        boolean incident = num(c, "app_case_type_id") == INCIDENT;
        if (incident) {
            String created = text(c, "created");
            String day = created.length() >= 10 ? created.substring(0, 10) : created;
            if (!c.has("incident_date")) c.addProperty("incident_date", day);
            if (!c.has("reported_date")) c.addProperty("reported_date", day + " 00:00:00");
        } else if (num(c, "app_case_type_id") == OBSERVATION && !c.has("coaching_provider")) {
            c.addProperty("coaching_provider", "");
        }
        for (String key : incident ? INCIDENT_TEXT : ISSUE_TEXT)
            if (!c.has(key) || c.get(key).isJsonNull()) c.addProperty(key, "");
        for (String key : incident ? INCIDENT_NUMBERS : ISSUE_NUMBERS)
            if (!c.has(key) || c.get(key).isJsonNull()) c.addProperty(key, 0);
        return c;
    }

    private JsonArray lookup(String section) {
        JsonArray list = seed.getAsJsonArray(section).deepCopy();
        for (JsonElement e : list) stamp(e.getAsJsonObject()).addProperty("created", loadedAt);
        return list;
    }

    private JsonObject stamp(JsonObject o) {
        o.addProperty("is_active", 1);
        o.addProperty("updated", loadedAt);
        return o;
    }

    private long defaultJobsite(JsonObject user) {
        if (num(user, "default_jobsite") != 0) return num(user, "default_jobsite");
        JsonArray sites = user.getAsJsonArray("jobsites");
        return sites.size() > 0 ? sites.get(0).getAsLong() : 0;
    }

    private JsonObject jobsite(long id) {
        for (JsonElement e : seed.getAsJsonArray("jobsites"))
            if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    /** The jobsite id of a building, 0 if the building is unknown. */
    private long buildingJobsite(long buildingId) {
        for (JsonElement e : seed.getAsJsonArray("jobsites"))
            for (JsonElement b : e.getAsJsonObject().getAsJsonArray("building"))
                if (num(b.getAsJsonObject(), "id") == buildingId) return num(e.getAsJsonObject(), "id");
        return 0;
    }

    private JsonObject caseById(long id) {
        for (JsonObject c : cases) if (num(c, "id") == id) return c;
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users) if (text(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private JsonObject userByEmployeeNumber(String number) {
        for (JsonObject u : users) if (text(u, "employee_number").equals(number.trim())) return u;
        return null;
    }

    private JsonObject userByNumberOrId(String value) {
        JsonObject u = userByEmployeeNumber(value);
        if (u != null) return u;
        for (JsonObject x : users) if (String.valueOf(num(x, "id")).equals(value.trim())) return x;
        return null;
    }

    /** Decodes a Base64 JPEG and keeps it; returns the new file name, or null for no data. */
    private String storePhoto(String base64) {
        if (base64.trim().isEmpty()) return null;
        String name = "photo_" + (nextFileNumber++) + ".jpg";
        files.put(name, Base64.getMimeDecoder().decode(base64));
        return name;
    }

    private void addAttachment(long caseId, String fileUrl, long uploaderId) {
        JsonObject a = new JsonObject();
        a.addProperty("id", nextAttachmentId++);
        a.addProperty("app_case_id", caseId);
        a.addProperty("created", now());
        a.addProperty("file_url", fileUrl);
        a.addProperty("uploader_id", uploaderId);
        attachments.add(a);
    }

    // ---------------------------------------------------------------- small utilities

    static String now() {
        return LocalDateTime.now().format(TIMESTAMP);
    }

    /** The app sends free text as Base64 (with line breaks); the service stores plain text. */
    static String decodeText(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return base64;
        }
    }

    /** "H:m", "HH:mm" or "HH:mm:ss" as "HH:mm:ss" (the app cuts the first five characters). */
    static String timeOfDay(String time) {
        String[] parts = time.trim().split(":");
        try {
            int h = Integer.parseInt(parts[0]), m = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            int s = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            return String.format("%02d:%02d:%02d", h, m, s);
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** A string value ("" when absent or null); numbers come back as their text. */
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A number whether sent as a number or as a string; 0 when absent or not a number. */
    static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(text(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static JsonObject fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", error);
        return o;
    }
}
