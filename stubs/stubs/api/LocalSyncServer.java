// Stand-in for the product's cloud REST API (sync of the vault, settings, history, keys), which cannot be had:
// a small HTTP server on 127.0.0.1 (a free port) that keeps what the app sends, per account, in memory,
// and answers as the app's models (synchronization.api.models.*) expect. start() points the app's
// setting AppSettings.API_URL_PROPERTY at it. Accounts and their API keys are given to it by the
// sign-in stand-in or a test (addAccount); it never grants a paid plan by itself: an account's plan is
// only what was stored for it. An account's team is one a test stored for it (setTeam) or the one
// it created on a team trial; its owner's invitations are kept and listed as pending.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class LocalSyncServer {

    /** The system property that AppSettings.getApiBaseUrl reads. */
    public static final String API_URL_PROPERTY = "termius.api.url";

    // The fields of bulk items that reference another item: sent as an id or a "<set>/<local id>"
    // reference, returned as {"id": ...} (WithRecourseId).
    private static final String[] REFERENCES = {"ssh_config", "telnet_config", "group", "parent_group",
            "identity", "ssh_key", "proxycommand", "startup_snippet"};
    // The fields that reference an item by its plain id in the answer.
    private static final String[] PLAIN_REFERENCES = {"host", "tag", "snippet"};

    private static final class Account {
        String username;
        final Map<String, Map<Long, JsonObject>> sets = new LinkedHashMap<>();
        final Map<String, Map<Long, String>> deleted = new LinkedHashMap<>();
        JsonObject settings = new JsonObject();
        JsonObject personalKeySet;
        final List<JsonObject> history = new ArrayList<>();
        long deviceId;
        String planType = "Free";
        // the team the account owns (TeamResponse), and the invitations it sent, still pending
        JsonObject team;
        // the team's encryption key, encrypted for its owner's personal key pair
        JsonObject teamKey;
        final List<JsonObject> invitations = new ArrayList<>();
        long nextId = 1;
        // sign-in: the SRP identifier, salt (Base64) and verifier (Base64) the account's password made
        String srpIdentifier;
        String srpSalt;
        String srpVerifier;
        // the profile: the password as the app sends it for a security token (v3), the tokens given, the
        // confirmation mails asked for
        String passwordHash;
        final List<String> securityTokens = new ArrayList<>();
        int confirmationMails;

        final long userId;

        Account(String username, long userId) {
            this.username = username;
            this.userId = userId;
        }
    }

    private final Map<String, Account> accountsByKey = new HashMap<>();
    private HttpServer server;
    // the oldest app version the server still serves (X-DEVICE-APP-VERSION); none by default
    private String minimalAppVersion;

    /** Makes the server refuse every request of an app older than the version given (490, MinimalVersionErrorModel). */
    public synchronized void setMinimalAppVersion(String version) {
        minimalAppVersion = version;
    }

    public synchronized void addAccount(String username, String apiKey) {
        accountsByKey.put(apiKey, new Account(username, accountsByKey.size() + 1));
    }

    /** Stores an account's plan, as billing would have recorded it. */
    public synchronized void setPlanType(String apiKey, String planType) {
        accountsByKey.get(apiKey).planType = planType;
    }

    /** Stores a team that the account owns, as an earlier purchase or trial would have made it. */
    public synchronized void setTeam(String apiKey, String name) {
        newTeam(accountsByKey.get(apiKey), name);
    }

    // The account's new team (TeamResponse), with it as the owner who may edit the shared entities.
    private static JsonObject newTeam(Account account, String name) {
        account.team = new JsonObject();
        account.team.addProperty("id", account.nextId++);
        account.team.addProperty("owner", account.username);
        account.team.addProperty("is_owner", true);
        account.team.addProperty("members_count", 1);
        account.team.addProperty("slots_count", 1);
        account.team.addProperty("name", name);
        account.team.addProperty("two_factor_auth", false);
        JsonArray permissions = new JsonArray();
        permissions.add("platform__edit_shared_entities");
        account.team.add("team_permissions", permissions);
        account.team.addProperty("encryption_schema", "v3");
        return account.team;
    }

    /** Stores an account's SRP identifier, salt and verifier (Base64), as its registration made them. */
    public synchronized void setSrp(String apiKey, String identifier, String salt, String verifier) {
        Account account = accountsByKey.get(apiKey);
        account.srpIdentifier = identifier;
        account.srpSalt = salt;
        account.srpVerifier = verifier;
    }

    /** Stores an account's password, as the server knows it: the hash the app sends for a security token (v3). */
    public synchronized void setPassword(String apiKey, String password) {
        accountsByKey.get(apiKey).passwordHash = hex(sha256(hex(password.getBytes(StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.US_ASCII)));
    }

    /** The account's username (its e-mail), as last changed by the app. */
    public synchronized String username(String apiKey) {
        return accountsByKey.get(apiKey).username;
    }

    /** How many confirmation mails the account asked for. */
    public synchronized int confirmationMails(String apiKey) {
        return accountsByKey.get(apiKey).confirmationMails;
    }

    /** The account's SRP salt and verifier (Base64), as last sent by the app. */
    public synchronized String[] srpSaltAndVerifier(String apiKey) {
        Account account = accountsByKey.get(apiKey);
        return new String[]{account.srpSalt, account.srpVerifier};
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(API_URL_PROPERTY, url);
        return url;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(API_URL_PROPERTY);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = read(exchange.getRequestBody());
            synchronized (this) {
                if (minimalAppVersion != null
                        && isOlder(exchange.getRequestHeaders().getFirst("X-DEVICE-APP-VERSION"), minimalAppVersion)) {
                    send(exchange, 490, "{\"error\": [\"Please update the app to version " + minimalAppVersion + " or later.\"]}");
                    return;
                }
                Account account = accountOf(exchange.getRequestHeaders().getFirst("Authorization"));
                if (account == null) {
                    send(exchange, 401, "{\"detail\": \"Invalid token.\"}");
                    return;
                }
                if (path.equals("/api/v3/bulk/") && method.equals("GET")) {
                    send(exchange, 200, bulkAnswer(account, query(exchange, "last_synced"), new HashMap<>()).toString());
                } else if (path.equals("/api/v3/bulk/") && method.equals("POST")) {
                    send(exchange, 200, postBulk(account, JsonParser.parseString(body).getAsJsonObject()).toString());
                } else if (path.equals("/api/v1/mobile/device/") && method.equals("PUT")) {
                    account.deviceId = account.nextId++;
                    send(exchange, 200, "{}");
                } else if (path.equals("/api/v1/settings/") && method.equals("PUT")) {
                    account.settings = JsonParser.parseString(body).getAsJsonObject();
                    send(exchange, 200, account.settings.toString());
                } else if (path.equals("/api/v1/settings/") && method.equals("GET")) {
                    send(exchange, 200, account.settings.toString());
                } else if (path.equals("/api/v3/history/") && method.equals("POST")) {
                    send(exchange, 201, postHistory(account, JsonParser.parseString(body).getAsJsonObject()).toString());
                } else if (path.equals("/api/v3/history/") && method.equals("GET")) {
                    send(exchange, 200, historyPage(account, query(exchange, "limit"), query(exchange, "offset")).toString());
                } else if (path.equals("/api/v3/history/") && method.equals("DELETE")) {
                    account.history.clear();
                    send(exchange, 204, "");
                } else if (path.equals("/api/v1/account/") && method.equals("GET")) {
                    send(exchange, 200, bulkAccount(account).toString());
                } else if (path.equals("/api/v1/encryption/personal-keyset/") && method.equals("POST")) {
                    account.personalKeySet = JsonParser.parseString(body).getAsJsonObject();
                    account.personalKeySet.addProperty("id", account.nextId++);
                    account.personalKeySet.addProperty("created_at", now());
                    send(exchange, 201, account.personalKeySet.toString());
                } else if (path.equals("/api/v1/encryption/personal-keyset/") && method.equals("GET")) {
                    if (account.personalKeySet == null) {
                        send(exchange, 404, "{\"detail\": \"Not found.\"}");
                    } else {
                        send(exchange, 200, account.personalKeySet.toString());
                    }
                } else if (path.equals("/api/v1/encryption/team-key/") && method.equals("POST")) {
                    // the team's key, as its owner made it (EncryptedEncryptionKey)
                    JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
                    if (account.team == null || account.personalKeySet == null) {
                        send(exchange, 403, "{\"detail\": \"You do not have a team.\"}");
                    } else {
                        account.teamKey = new JsonObject();
                        account.teamKey.addProperty("original_key", account.nextId++);
                        account.teamKey.add("encrypted_key", sent.get("encrypted_key"));
                        JsonObject encryptedWith = new JsonObject();
                        encryptedWith.add("public_key", account.personalKeySet.get("public_key"));
                        account.teamKey.add("encrypted_with", encryptedWith);
                        send(exchange, 201, account.teamKey.toString());
                    }
                } else if (path.equals("/api/v1/encryption/team-key/") && method.equals("GET")) {
                    if (account.teamKey == null) {
                        send(exchange, 404, "{\"detail\": \"Not found.\"}");
                    } else {
                        send(exchange, 200, account.teamKey.toString());
                    }
                } else if (path.equals("/api/v1/encryption/team-member-public-keys/") && method.equals("GET")) {
                    // No one has joined a team here: it has no members besides its owner.
                    send(exchange, 200, "{\"objects\": [], \"meta\": {\"total_count\": 0, \"offset\": 0, \"limit\": 0}}");
                } else if (path.equals("/api/v1/team/trial/") && method.equals("POST")) {
                    // a new team on its trial, with its first invitations; the account's plan stays
                    // as stored
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    if (account.team != null) {
                        send(exchange, 400, "{\"detail\": \"You already have a team.\"}");
                    } else if (!request.has("team_name") || request.get("team_name").getAsString().isBlank()) {
                        send(exchange, 400, "{\"team_name\": [\"This field is required.\"]}");
                    } else {
                        JsonObject created = new JsonObject();
                        created.add("team", newTeam(account, request.get("team_name").getAsString()));
                        for (JsonElement invite : request.getAsJsonArray("invites")) {
                            JsonObject invitation = invite.getAsJsonObject().deepCopy();
                            invitation.addProperty("role", "Member");
                            account.invitations.add(invitation);
                        }
                        JsonObject trial = new JsonObject();
                        trial.addProperty("is_trial", true);
                        trial.addProperty("created_at", now());
                        trial.addProperty("type", "team");
                        created.add("trial", trial);
                        created.add("account", bulkAccount(account).get("account"));
                        send(exchange, 201, created.toString());
                    }
                } else if (path.equals("/api/v1/team/invitations/") && method.equals("POST")) {
                    // only a team's owner invites; the invitation stays pending
                    JsonObject invitation = JsonParser.parseString(body).getAsJsonObject();
                    if (account.team == null) {
                        send(exchange, 403, "{\"detail\": \"You do not have a team.\"}");
                    } else if (!invitation.has("email") || invitation.get("email").getAsString().isEmpty()) {
                        send(exchange, 400, "{\"email\": [\"This field is required.\"]}");
                    } else {
                        account.invitations.add(invitation);
                        send(exchange, 201, invitation.toString());
                    }
                } else if (path.equals("/api/v1/team/invitations/") && method.equals("GET")) {
                    JsonArray results = new JsonArray();
                    account.invitations.forEach(results::add);
                    JsonObject page = new JsonObject();
                    page.addProperty("count", account.invitations.size());
                    page.add("results", results);
                    send(exchange, 200, page.toString());
                } else if (path.equals("/api/v1/user/security-token/") && method.equals("POST")) {
                    // the profile's changes: a security token for the account's password (its v3 hash)
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    if (account.passwordHash == null || !request.has("password")
                            || !account.passwordHash.equals(request.get("password").getAsString())) {
                        send(exchange, 400, "{\"password\": [\"Invalid password.\"]}");
                    } else {
                        String token = java.util.UUID.randomUUID().toString();
                        account.securityTokens.add(token);
                        send(exchange, 200, "{\"security_token\": \"" + token + "\"}");
                    }
                } else if (path.equals("/api/v1/user/email/") && method.equals("POST")) {
                    // a new e-mail, which is the account's username; its password's security token must be there
                    JsonObject change = JsonParser.parseString(body).getAsJsonObject();
                    if (!change.has("security_token") || !account.securityTokens.remove(change.get("security_token").getAsString())) {
                        send(exchange, 400, "{\"security_token\": [\"Invalid token.\"]}");
                    } else if (!change.has("email") || !change.get("email").getAsString().contains("@")) {
                        send(exchange, 400, "{\"email\": [\"Enter a valid email address.\"]}");
                    } else {
                        account.username = change.get("email").getAsString();
                        send(exchange, 204, "");
                    }
                } else if (path.equals("/api/v1/user/email/confirm/") && method.equals("GET")) {
                    account.confirmationMails++;
                    send(exchange, 200, "{}");
                } else if (path.equals("/api/v1/user/email/confirm/") || path.equals("/api/v1/logout/")) {
                    send(exchange, 200, "{}");
                } else if (path.equals("/api/v1/srp/salt/") && method.equals("GET")) {
                    if (account.srpSalt == null) {
                        send(exchange, 404, "{\"detail\": \"Not found.\"}");
                    } else {
                        JsonObject salt = new JsonObject();
                        salt.addProperty("salt", account.srpSalt);
                        salt.addProperty("identifier", account.srpIdentifier);
                        send(exchange, 200, salt.toString());
                    }
                } else if (path.equals("/api/v1/srp/migrate/") && method.equals("POST")) {
                    // the move to SRP sign-in: an account that has a verifier already has moved
                    JsonObject migration = JsonParser.parseString(body).getAsJsonObject();
                    if (account.srpVerifier != null) {
                        send(exchange, 409, "{\"detail\": \"Already migrated.\"}");
                    } else {
                        account.srpSalt = migration.get("salt").getAsString();
                        account.srpVerifier = migration.get("verifier").getAsString();
                        send(exchange, 204, "");
                    }
                } else if (path.equals("/api/v4/user/change-password/") && method.equals("POST")) {
                    // a new password: keeps the new verifier and salt; the security token of the old
                    // password must be there
                    JsonObject change = JsonParser.parseString(body).getAsJsonObject();
                    if (!change.has("security_token") || change.get("security_token").getAsString().isEmpty()) {
                        send(exchange, 400, "{\"security_token\": [\"This field is required.\"]}");
                    } else {
                        account.srpSalt = change.get("salt").getAsString();
                        account.srpVerifier = change.get("verifier").getAsString();
                        JsonObject salts = new JsonObject();
                        salts.add("salt", change.get("old_salt"));
                        salts.add("hmac_salt", change.get("old_hmac_salt"));
                        JsonObject answer = new JsonObject();
                        answer.addProperty("token", exchange.getRequestHeaders().getFirst("Authorization").substring("DeviceToken ".length()));
                        answer.add("crypto_spec", salts);
                        send(exchange, 200, answer.toString());
                    }
                } else {
                    send(exchange, 404, "{\"detail\": \"Not found.\"}");
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"detail\": " + new Gson().toJson(String.valueOf(e.getMessage())) + "}");
        }
    }

    // Stores the entries sent (the connection made from the device last activated) and deletes the
    // ids given; answers with the entries stored.
    private static JsonObject postHistory(Account account, JsonObject bulk) {
        JsonArray stored = new JsonArray();
        JsonArray objects = bulk.getAsJsonArray("objects");
        if (objects != null) {
            for (JsonElement element : objects) {
                JsonObject sent = element.getAsJsonObject();
                JsonObject entry = new JsonObject();
                entry.addProperty("id", account.nextId++);
                entry.add("command", sent.get("command"));
                entry.add("timestamp", sent.get("timestamp"));
                JsonObject device = new JsonObject();
                device.addProperty("id", account.deviceId);
                entry.add("device", device);
                account.history.add(entry);
                stored.add(entry);
            }
        }
        JsonArray deleted = bulk.getAsJsonArray("deleted_objects");
        if (deleted != null) {
            for (JsonElement id : deleted) {
                account.history.removeIf(entry -> entry.get("id").getAsLong() == id.getAsLong());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("objects", stored);
        return answer;
    }

    private static JsonObject historyPage(Account account, String limitParameter, String offsetParameter) {
        int total = account.history.size();
        int limit = limitParameter != null ? Integer.parseInt(limitParameter) : 100;
        int offset = offsetParameter != null ? Integer.parseInt(offsetParameter) : 0;
        JsonArray objects = new JsonArray();
        for (int i = offset; i < Math.min(total, offset + limit); i++) {
            objects.add(account.history.get(i));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", total);
        meta.addProperty("limit", limit);
        meta.addProperty("offset", offset);
        if (offset + limit < total) {
            meta.addProperty("next", "api/v3/history/?limit=" + limit + "&offset=" + (offset + limit));
        } else {
            meta.add("next", com.google.gson.JsonNull.INSTANCE);
        }
        JsonObject page = new JsonObject();
        page.add("meta", meta);
        page.add("objects", objects);
        return page;
    }

    // The account as BulkAccountResponse reads it: its plan only as stored, no trial or
    // subscription; its team when one was stored for it.
    private static JsonObject bulkAccount(Account account) {
        JsonObject featureToggles = new JsonObject();
        featureToggles.addProperty("encryption_schema", "v3");
        JsonObject user = new JsonObject();
        user.addProperty("user_id", account.userId);
        user.addProperty("is_email_confirmed", true);
        user.addProperty("need_to_update_subscription", false);
        user.addProperty("pro_mode", !"Free".equals(account.planType));
        user.addProperty("two_factor_auth", false);
        user.addProperty("team", account.team != null);
        user.add("feature_toggles", featureToggles);
        user.addProperty("plan_type", account.planType);
        // the account's type, as the app reads it (Free, Premium, Trial...): its plan as stored
        user.addProperty("user_type", account.planType);
        user.addProperty("now", now());
        JsonObject bulkAccount = new JsonObject();
        bulkAccount.add("account", user);
        if (account.team != null) {
            bulkAccount.add("team", account.team);
        }
        return bulkAccount;
    }

    // Whether the dotted version is older than the other (a missing or unreadable part counts as 0).
    private static boolean isOlder(String version, String than) {
        String[] parts = version == null ? new String[0] : version.split("\\.");
        String[] thanParts = than.split("\\.");
        for (int i = 0; i < Math.max(parts.length, thanParts.length); i++) {
            int part = i < parts.length ? number(parts[i]) : 0;
            int thanPart = i < thanParts.length ? number(thanParts[i]) : 0;
            if (part != thanPart) {
                return part < thanPart;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private Account accountOf(String authorization) {
        if (authorization == null || !authorization.startsWith("DeviceToken ")) {
            return null;
        }
        return accountsByKey.get(authorization.substring("DeviceToken ".length()));
    }

    // Stores each item of each set: an item with the id of a stored one replaces it, any other is
    // new and gets an id. References to items of the same request ("<set>/<local id>") become ids.
    private JsonObject postBulk(Account account, JsonObject bulk) {
        String time = now();
        Map<String, Map<Long, Long>> newIds = new HashMap<>();
        List<String[]> order = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : bulk.entrySet()) {
            if (!entry.getKey().endsWith("_set") || !entry.getValue().isJsonArray()) {
                continue;
            }
            Map<Long, JsonObject> stored = account.sets.computeIfAbsent(entry.getKey(), k -> new LinkedHashMap<>());
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                long id = item.has("id") && !item.get("id").isJsonNull() ? item.get("id").getAsLong() : 0;
                if (id <= 0 || !stored.containsKey(id)) {
                    id = account.nextId++;
                }
                if (item.has("local_id") && !item.get("local_id").isJsonNull()) {
                    newIds.computeIfAbsent(entry.getKey(), k -> new HashMap<>()).put(item.get("local_id").getAsLong(), id);
                }
                item.addProperty("id", id);
                item.addProperty("updated_at", time);
                stored.put(id, item);
                order.add(new String[]{entry.getKey(), String.valueOf(id)});
            }
        }
        for (String[] setAndId : order) {
            JsonObject item = account.sets.get(setAndId[0]).get(Long.parseLong(setAndId[1]));
            for (Map.Entry<String, JsonElement> field : new ArrayList<>(item.entrySet())) {
                item.add(field.getKey(), resolve(field.getValue(), newIds));
            }
        }
        JsonObject deleteSets = bulk.getAsJsonObject("delete_sets");
        if (deleteSets != null) {
            for (Map.Entry<String, JsonElement> entry : deleteSets.entrySet()) {
                for (JsonElement id : entry.getValue().getAsJsonArray()) {
                    Map<Long, JsonObject> stored = account.sets.get(entry.getKey());
                    if (stored != null && stored.remove(id.getAsLong()) != null) {
                        account.deleted.computeIfAbsent(entry.getKey(), k -> new LinkedHashMap<>()).put(id.getAsLong(), time);
                    }
                }
            }
        }
        String lastSynced = bulk.has("last_synced") && !bulk.get("last_synced").isJsonNull()
                ? bulk.get("last_synced").getAsString() : null;
        return bulkAnswer(account, lastSynced, newIds);
    }

    private static JsonElement resolve(JsonElement value, Map<String, Map<Long, Long>> newIds) {
        if (value.isJsonArray()) {
            JsonArray resolved = new JsonArray();
            for (JsonElement element : value.getAsJsonArray()) {
                resolved.add(resolve(element, newIds));
            }
            return resolved;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().matches("[a-z]+_set/\\d+")) {
            String[] parts = value.getAsString().split("/");
            Map<Long, Long> ids = newIds.get(parts[0]);
            Long id = ids != null ? ids.get(Long.parseLong(parts[1])) : null;
            return id != null ? new com.google.gson.JsonPrimitive(id) : value;
        }
        return value;
    }

    // Every item changed since the given time (all when none), with its references as the models
    // read them, the ids deleted since then, and the server's time.
    private JsonObject bulkAnswer(Account account, String lastSynced, Map<String, Map<Long, Long>> localIds) {
        String since = lastSynced == null ? null : lastSynced.replace(' ', 'T');
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, Map<Long, JsonObject>> set : account.sets.entrySet()) {
            JsonArray items = new JsonArray();
            for (JsonObject stored : set.getValue().values()) {
                if (since != null && stored.get("updated_at").getAsString().compareTo(since) < 0) {
                    continue;
                }
                JsonObject item = stored.deepCopy();
                item.remove("local_id");
                Map<Long, Long> sent = localIds.get(set.getKey());
                if (sent != null) {
                    for (Map.Entry<Long, Long> ids : sent.entrySet()) {
                        if (ids.getValue() == item.get("id").getAsLong()) {
                            item.addProperty("local_id", ids.getKey());
                        }
                    }
                }
                for (String reference : REFERENCES) {
                    JsonElement value = item.get(reference);
                    if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                        JsonObject withId = new JsonObject();
                        withId.addProperty("id", value.getAsLong());
                        item.add(reference, withId);
                    }
                }
                for (String reference : PLAIN_REFERENCES) {
                    JsonElement value = item.get(reference);
                    if (value != null && value.isJsonPrimitive() && !value.getAsJsonPrimitive().isNumber()) {
                        item.remove(reference);
                    }
                }
                items.add(item);
            }
            answer.add(set.getKey(), items);
        }
        JsonObject deleteSets = new JsonObject();
        for (Map.Entry<String, Map<Long, String>> set : account.deleted.entrySet()) {
            JsonArray ids = new JsonArray();
            for (Map.Entry<Long, String> deleted : set.getValue().entrySet()) {
                if (since == null || deleted.getValue().compareTo(since) >= 0) {
                    ids.add(deleted.getKey());
                }
            }
            deleteSets.add(set.getKey(), ids);
        }
        answer.add("delete_sets", deleteSets);
        answer.addProperty("now", now());
        return answer;
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return java.security.MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Upper-case hex, as the app writes the password and its hash.
    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
