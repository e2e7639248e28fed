// Stand-in for the product's cloud REST API (sync of the vault, settings, history, keys), which cannot be had:
// a small HTTP server on 127.0.0.1 (a free port) that keeps what the app sends, per account, in memory,
// and answers as the app's models (synchronization.api.models.*) expect. start() points the app's
// setting AppSettings.API_URL_PROPERTY at it. Accounts and their API keys are given to it by the
// sign-in stand-in or a test (addAccount); it never grants a paid plan by itself: an account's plan is
// only what was stored for it. An account's team is one a test stored for it (setTeam) or the one
// it created on a team trial (which makes it a Trial account; a Premium plan stored for it is its personal
// subscription); its owner's invitations are kept and listed as pending. A test may also
// store an account's in-app messages (a button's name with them), its expired screen, and its membership of
// another's team; a team's members (its owner and who joined) are listed.
// Two-factor authentication: an account's one-time code (what its authenticator app shows; a new one after
// each use) turns it on or off and is asked for at sign-in (AuthGrpcStandIn); a team may require it
// before sync (487). The legacy security token checks the password the account's legacy sign-in keeps.
// It also serves the Pwned Passwords range API (range/{prefix}) that the app's breach check asks, from the common
// passwords that the zxcvbn package ships (start() points AppSettings.PWNED_PASSWORDS_URL_PROPERTY at it).
// The sign-in stand-in (AuthGrpcStandIn) reads its accounts from here. After the move to SRP sign-in, the devices
// left behind are listed, and with none left the account's vault is on the new encryption (v5).
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nulabinc.zxcvbn.Zxcvbn;
import com.server.auditor.ssh.client.app.AppSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;

public final class LocalSyncServer {

    /** The system property that AppSettings.getApiBaseUrl reads. */
    public static final String API_URL_PROPERTY = "termius.api.url";

    // The fields of bulk items that reference another item: sent as an id or a "<set>/<local id>"
    // reference, returned as {"id": ...} (WithRecourseId).
    private static final String[] REFERENCES = {"ssh_config", "telnet_config", "group", "parent_group",
            "identity", "ssh_key", "proxycommand", "startup_snippet"};
    // The fields that reference an item by its plain id in the answer.
    private static final String[] PLAIN_REFERENCES = {"host", "tag", "snippet"};
    // The sets whose items read their host as {"id": ...} (RuleFullData, PortKnockingFullData).
    private static final List<String> OBJECT_HOST_SETS = List.of("pfrule_set", "portknocking_set");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Account {
        String username;
        final Map<String, Map<Long, JsonObject>> sets = new LinkedHashMap<>();
        final Map<String, Map<Long, String>> deleted = new LinkedHashMap<>();
        JsonObject settings = new JsonObject();
        JsonObject personalKeySet;
        final List<JsonObject> history = new ArrayList<>();
        long deviceId;
        String planType = "Free";
        // when its plan was stored, and when its team's trial started (none for a team not on its trial)
        String planStoredAt;
        String teamTrialStartedAt;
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
        // two-factor authentication: on or off, the phone its codes go to, the code its authenticator
        // shows now; the account's password (for its security tokens), the tokens given, the confirmation
        // mails asked for
        boolean twoFactorAuth;
        String phone;
        String oneTimeCode;
        String password;
        final List<String> securityTokens = new ArrayList<>();
        int confirmationMails;
        int passwordResetMails;

        final long userId;
        // the in-app messages a test stored for the account, the survey answers it sent, the team it
        // is a member of (its owner's account), the team's members (an owner's), the team public key of
        // its device, and the expired screen its plan leads to
        final List<JsonObject> inAppMessages = new ArrayList<>();
        final List<JsonObject> surveyAnswers = new ArrayList<>();
        Account teamOwner;
        final List<Account> members = new ArrayList<>();
        JsonObject teamPublicKey;
        String expiredScreenType;
        // the devices activated from (by their token: id, name, latest activity), when the account moved to SRP
        // sign-in, and the encryption schema of its vault (v5 once no device was left behind by the move)
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        String movedAt;
        String encryptionSchema = "v3";
        // the salts of the keys made from its password, which its sign-in gives
        String keySalt = randomBase64();
        String hmacSalt = randomBase64();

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

    /** Keeps an account with the salts of the keys made from its password, as its registration left them. */
    public synchronized void addAccount(String username, String apiKey, String keySalt, String hmacSalt) {
        addAccount(username, apiKey);
        accountsByKey.get(apiKey).keySalt = keySalt;
        accountsByKey.get(apiKey).hmacSalt = hmacSalt;
    }

    /**
     * What the sign-in service (AuthGrpcStandIn) reads of the account of the e-mail (its username), or of the API
     * key when the e-mail is null: its API key, SRP identifier, salt and verifier (Base64; null before the move to
     * SRP sign-in) and its key salts; null when there is none.
     */
    public synchronized String[] signInAccount(String email, String apiKey) {
        String key = email != null ? keyOf(email) : apiKey;
        Account account = key == null ? null : accountsByKey.get(key);
        return account == null ? null : new String[]{key, account.srpIdentifier, account.srpSalt, account.srpVerifier,
                account.keySalt, account.hmacSalt};
    }

    // The API key of the account whose username is the e-mail; null when none.
    private String keyOf(String email) {
        for (Map.Entry<String, Account> each : accountsByKey.entrySet()) {
            if (each.getValue().username.equalsIgnoreCase(email)) {
                return each.getKey();
            }
        }
        return null;
    }

    /** Stores an account's plan, as billing would have recorded it. */
    public synchronized void setPlanType(String apiKey, String planType) {
        accountsByKey.get(apiKey).planType = planType;
        accountsByKey.get(apiKey).planStoredAt = now();
    }

    /** Stores a team that the account owns, as an earlier purchase or trial would have made it. */
    public synchronized void setTeam(String apiKey, String name) {
        newTeam(accountsByKey.get(apiKey), name);
    }

    /** Makes the account a member of the team of the owner's account (stored for it before). */
    public synchronized void addTeamMember(String ownerApiKey, String memberApiKey) {
        Account owner = accountsByKey.get(ownerApiKey);
        accountsByKey.get(memberApiKey).teamOwner = owner;
        owner.members.add(accountsByKey.get(memberApiKey));
        owner.team.addProperty("members_count", 1 + owner.members.size());
    }

    /** Stores an in-app message for the account (InAppMessageModel's fields); returns its id. */
    public synchronized int addInAppMessage(String apiKey, String title, String body, String action) {
        return addInAppMessage(apiKey, title, body, action, null);
    }

    /** Stores an in-app message with the name of its button (none when null); returns its id. */
    public synchronized int addInAppMessage(String apiKey, String title, String body, String action, String buttonName) {
        Account account = accountsByKey.get(apiKey);
        JsonObject message = new JsonObject();
        message.addProperty("id", account.nextId++);
        message.addProperty("user_id", account.userId);
        message.addProperty("created_at", now());
        message.addProperty("title", title);
        message.addProperty("body", body);
        message.addProperty("action", action);
        message.addProperty("button_name", buttonName);
        message.addProperty("is_seen", false);
        account.inAppMessages.add(message);
        return message.get("id").getAsInt();
    }

    /** The e-mails of the account's pending invitations, oldest first. */
    public synchronized List<String> pendingInvitations(String apiKey) {
        List<String> emails = new ArrayList<>();
        accountsByKey.get(apiKey).invitations.forEach(invitation -> emails.add(invitation.get("email").getAsString()));
        return emails;
    }

    /** The roles of the account's pending invitations, by e-mail. */
    public synchronized Map<String, String> invitationRoles(String apiKey) {
        Map<String, String> roles = new LinkedHashMap<>();
        accountsByKey.get(apiKey).invitations.forEach(invitation ->
                roles.put(invitation.get("email").getAsString(), invitation.get("role").getAsString()));
        return roles;
    }

    /** The survey answers the account sent (PostSurveyPayload), oldest first. */
    public synchronized List<JsonObject> surveyAnswers(String apiKey) {
        return new ArrayList<>(accountsByKey.get(apiKey).surveyAnswers);
    }

    /** Stores the expired screen that the account's plan leads to (the account's expired_screen_type). */
    public synchronized void setExpiredScreenType(String apiKey, String type) {
        accountsByKey.get(apiKey).expiredScreenType = type;
    }

    /** Whether the account still has a team of its own. */
    public synchronized boolean hasTeam(String apiKey) {
        return accountsByKey.get(apiKey).team != null;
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

    /** The account's username (its e-mail), as last changed by the app. */
    public synchronized String username(String apiKey) {
        return accountsByKey.get(apiKey).username;
    }

    /** How many confirmation mails the account asked for. */
    public synchronized int confirmationMails(String apiKey) {
        return accountsByKey.get(apiKey).confirmationMails;
    }

    /** How many password reset mails (forgot password) were asked for the account. */
    public synchronized int passwordResetMails(String apiKey) {
        return accountsByKey.get(apiKey).passwordResetMails;
    }

    /** How many items of the set (host_set...) the account keeps. */
    public synchronized int itemCount(String apiKey, String set) {
        return accountsByKey.get(apiKey).sets.getOrDefault(set, Map.of()).size();
    }

    /** How many items of the set the account keeps shared with its team (is_shared). */
    public synchronized long sharedItemCount(String apiKey, String set) {
        return accountsByKey.get(apiKey).sets.getOrDefault(set, Map.of()).values().stream()
                .filter(item -> item.has("is_shared") && !item.get("is_shared").isJsonNull()
                        && item.get("is_shared").getAsBoolean()).count();
    }

    /** The account's SRP salt and verifier (Base64), as last sent by the app. */
    public synchronized String[] srpSaltAndVerifier(String apiKey) {
        Account account = accountsByKey.get(apiKey);
        return new String[]{account.srpSalt, account.srpVerifier};
    }

    /**
     * Stores a multi-key of the account (MultiKeyFullData's fields) as the server keeps one its team made, with its
     * content as a team member's app sealed it (a shared one with the team's key); the bulk answers return it.
     */
    public synchronized void addMultiKey(String apiKey, String content, boolean shared) {
        Account account = accountsByKey.get(apiKey);
        JsonObject multiKey = new JsonObject();
        multiKey.addProperty("id", account.nextId++);
        multiKey.addProperty("content", content);
        multiKey.addProperty("is_shared", shared);
        multiKey.addProperty("updated_at", now());
        account.sets.computeIfAbsent("multikey_set", k -> new LinkedHashMap<>()).put(multiKey.get("id").getAsLong(), multiKey);
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(API_URL_PROPERTY, url);
        System.setProperty(AppSettings.PWNED_PASSWORDS_URL_PROPERTY, url);
        return url;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(API_URL_PROPERTY);
        System.clearProperty(AppSettings.PWNED_PASSWORDS_URL_PROPERTY);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = read(exchange.getRequestBody());
            synchronized (this) {
                if (path.startsWith("/range/") && method.equals("GET")) {
                    send(exchange, 200, breachedHashSuffixes(path.substring("/range/".length())));
                    return;
                }
                if (minimalAppVersion != null
                        && isOlder(exchange.getRequestHeaders().getFirst("X-DEVICE-APP-VERSION"), minimalAppVersion)) {
                    send(exchange, 490, "{\"error\": [\"Please update the app to version " + minimalAppVersion + " or later.\"]}");
                    return;
                }
                if (serveRegistrationAndLogin(exchange, path, method, body)) {
                    return;
                }
                Account account = accountOf(exchange.getRequestHeaders().getFirst("Authorization"));
                if (account == null) {
                    send(exchange, 401, "{\"detail\": \"Invalid token.\"}");
                    return;
                }
                if (serveTeamsAndMessages(exchange, account, path, method, body)) {
                    return;
                }
                if (path.equals("/api/v3/bulk/") && requiresTwoFactorSetUp(account)) {
                    send(exchange, 487, "{\"detail\": \"Two factor auth should be set up before sync.\"}");
                } else if (path.equals("/api/v3/bulk/") && method.equals("GET")) {
                    send(exchange, 200, bulkAnswer(account, query(exchange, "last_synced"), new HashMap<>()).toString());
                } else if (path.equals("/api/v3/bulk/") && method.equals("POST")) {
                    send(exchange, 200, postBulk(account, JsonParser.parseString(body).getAsJsonObject()).toString());
                } else if (path.equals("/api/v1/mobile/device/") && method.equals("PUT")) {
                    account.deviceId = account.nextId++;
                    JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
                    JsonObject device = new JsonObject();
                    device.addProperty("id", account.deviceId);
                    device.add("name", sent.get("name"));
                    device.addProperty("latest_activity", now());
                    account.devices.put(sent.get("token").getAsString(), device);
                    send(exchange, 200, "{}");
                } else if (path.equals("/api/v1/encryption/stale-devices/") && method.equals("GET")) {
                    // the account's other devices not activated since its move; with none left, it is on v5
                    JsonArray objects = new JsonArray();
                    for (JsonObject device : account.devices.values()) {
                        if (account.movedAt != null && device.get("id").getAsLong() != account.deviceId
                                && device.get("latest_activity").getAsString().compareTo(account.movedAt) < 0) {
                            objects.add(device);
                        }
                    }
                    if (account.movedAt != null && objects.size() == 0) {
                        account.encryptionSchema = "v5";
                    }
                    send(exchange, 200, page(objects).toString());
                } else if (path.equals("/api/v1/encryption/stale-members/") && method.equals("GET")) {
                    // the members of the account's team who have not moved
                    JsonArray objects = new JsonArray();
                    for (Account member : account.members) {
                        if (member.srpVerifier == null) {
                            JsonObject stale = new JsonObject();
                            stale.addProperty("id", member.userId);
                            stale.addProperty("email", member.username);
                            objects.add(stale);
                        }
                    }
                    send(exchange, 200, page(objects).toString());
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
                } else if (path.equals("/api/v1/encryption/personal-keyset/") && method.equals("POST")
                        && account.personalKeySet != null) {
                    // an account keeps its first key set: another device fetches it (EncryptionHelper)
                    send(exchange, 400, "{\"detail\": \"The personal key set exists already.\"}");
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
                    // the members of the account's team, each with the public key of its personal key set
                    // when it stored one; none has the team's key encrypted for it
                    JsonArray objects = new JsonArray();
                    for (Account member : account.members) {
                        JsonObject key = new JsonObject();
                        key.add("public_key", member.personalKeySet == null ? null : member.personalKeySet.get("public_key"));
                        key.addProperty("has_team_key", false);
                        key.addProperty("user", member.username);
                        objects.add(key);
                    }
                    send(exchange, 200, page(objects).toString());
                } else if (path.equals("/api/v1/team/trial/") && method.equals("POST")) {
                    // a new team on its trial, with its first invitations; the account's plan stays
                    // as stored, but a plan without sync gets the trial's
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    if (account.team != null) {
                        send(exchange, 400, "{\"detail\": \"You already have a team.\"}");
                    } else if (!request.has("team_name") || request.get("team_name").getAsString().isBlank()) {
                        send(exchange, 400, "{\"team_name\": [\"This field is required.\"]}");
                    } else {
                        JsonObject created = new JsonObject();
                        created.add("team", newTeam(account, request.get("team_name").getAsString()));
                        account.teamTrialStartedAt = now();
                        if ("Free".equals(account.planType)) {
                            account.planType = "Trial";
                            account.planStoredAt = account.teamTrialStartedAt;
                        }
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
                    // a team's owner invites; an account without a team sends who sets one up (Admin) the
                    // instructions; either stays pending
                    JsonObject invitation = JsonParser.parseString(body).getAsJsonObject();
                    if (account.team == null && !"Admin".equals(invitation.get("role").getAsString())) {
                        send(exchange, 403, "{\"detail\": \"You do not have a team.\"}");
                    } else if (!invitation.has("email") || invitation.get("email").getAsString().isEmpty()) {
                        send(exchange, 400, "{\"email\": [\"This field is required.\"]}");
                    } else if (!isEmail(invitation.get("email").getAsString())) {
                        send(exchange, 400, "{\"email\": [\"Enter a valid email address.\"]}");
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
                        account.movedAt = now();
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
                        if (account.personalKeySet != null) {
                            // the personal private key, now encrypted under the new password
                            account.personalKeySet.add("encrypted_private_key", change.get("encrypted_private_key"));
                        }
                        JsonObject salts = new JsonObject();
                        salts.add("salt", change.get("old_salt"));
                        salts.add("hmac_salt", change.get("old_hmac_salt"));
                        JsonObject answer = new JsonObject();
                        answer.addProperty("token", exchange.getRequestHeaders().getFirst("Authorization").substring("DeviceToken ".length()));
                        answer.add("crypto_spec", salts);
                        send(exchange, 200, answer.toString());
                    }
                } else if (!handleTwoFactor(exchange, account, path, method, body)) {
                    send(exchange, 404, "{\"detail\": \"Not found.\"}");
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"detail\": " + new Gson().toJson(String.valueOf(e.getMessage())) + "}");
        }
    }

    // Registration (api/v3/user/, its trial's api/v3/user/trial/) and the legacy sign-in by password, which
    // need no API key. A new e-mail gets an account (the trial's on the Trial plan), its password kept as the app
    // encodes it (the hex of its UTF-8 bytes); a taken one is refused as RegistrationBadRequest reads it. A password reset (forgot password,
    // signed in or not) mails the account of the e-mail; one with no account is refused. Answers and returns true for these paths.
    private boolean serveRegistrationAndLogin(HttpExchange exchange, String path, String method, String body) throws IOException {
        if (path.equals("/api/v1/user/reset-password/") && method.equals("POST")) {
            String resetKey = keyOf(JsonParser.parseString(body).getAsJsonObject().get("email").getAsString());
            if (resetKey == null) {
                send(exchange, 400, "{\"detail\": \"There is no account with this e-mail.\"}");
            } else {
                accountsByKey.get(resetKey).passwordResetMails++;
                send(exchange, 200, "{}");
            }
            return true;
        }
        boolean login = path.equals("/api/v3/login/");
        if (!method.equals("POST") || !login && !path.equals("/api/v3/user/") && !path.equals("/api/v3/user/trial/")) {
            return false;
        }
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        String email = sent.get("username").getAsString();
        String namedKey = keyOf(email);
        Map.Entry<String, Account> named = namedKey == null ? null : Map.entry(namedKey, accountsByKey.get(namedKey));
        if (!login && email.isBlank()) {
            send(exchange, 400, "{\"username\": [\"This field may not be blank.\"]}");
        } else if (!login && !isEmail(email)) {
            send(exchange, 400, "{\"username\": [\"Enter a valid email address.\"]}");
        } else if (!login && named != null) {
            send(exchange, 400, "{\"username\": [\"A user with that username already exists.\"]}");
        } else if (!login) {
            String apiKey = randomBase64().replaceAll("[^A-Za-z0-9]", "");
            addAccount(email, apiKey);
            accountsByKey.get(apiKey).password = new String(unhex(sent.get("password").getAsString()), StandardCharsets.UTF_8);
            if (path.equals("/api/v3/user/trial/")) {
                accountsByKey.get(apiKey).planType = "Trial"; // a trial registration starts the account's trial
                accountsByKey.get(apiKey).planStoredAt = now();
            }
            send(exchange, 201, "");
        } else if (named == null || named.getValue().password == null || !isPassword(named.getValue(), sent.get("password").getAsString())) {
            send(exchange, 400, "{\"non_field_errors\": [\"Unable to log in with provided credentials.\"]}");
        } else {
            JsonObject apiKey = new JsonObject();
            apiKey.addProperty("token", named.getKey());
            apiKey.addProperty("salt", named.getValue().keySalt);
            apiKey.addProperty("hmac_salt", named.getValue().hmacSalt);
            send(exchange, 200, apiKey.toString());
        }
        return true;
    }

    // A page of all the objects: {"meta": ..., "objects": [...]}.
    private static JsonObject page(JsonArray objects) {
        JsonObject page = new JsonObject();
        page.add("objects", objects);
        page.add("meta", JsonParser.parseString("{\"total_count\": " + objects.size()
                + ", \"offset\": 0, \"limit\": " + objects.size() + "}"));
        return page;
    }

    // An e-mail as a server takes it: a name, "@" and a domain with a dot.
    private static boolean isEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String randomBase64() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // The account's in-app messages and survey answers, its ProductBoard token, its team's public keys,
    // and the move of its team back to the personal plan. Answers and returns true for these paths.
    private boolean serveTeamsAndMessages(HttpExchange exchange, Account account, String path, String method,
                                          String body) throws IOException {
        Account teamOwner = account.team != null ? account : account.teamOwner;
        if (path.equals("/api/v1/user/in-app-messages/") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            account.inAppMessages.forEach(items::add);
            JsonObject page = new JsonObject();
            page.add("meta", new JsonObject());
            page.add("items", items);
            send(exchange, 200, page.toString());
        } else if (path.equals("/api/v1/survey/") && method.equals("POST")) {
            JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
            if (!answer.has("score") || !answer.has("response_type")) {
                send(exchange, 400, "{\"score\": [\"This field is required.\"]}");
            } else {
                account.surveyAnswers.add(answer);
                send(exchange, 201, answer.toString());
            }
        } else if (path.equals("/api/v1/user/productboard-token/") && method.equals("GET")) {
            // a JWT of the account's e-mail, signed (HS256) with the server's key
            JsonObject claims = new JsonObject();
            claims.addProperty("email", account.username);
            claims.addProperty("name", account.username);
            String unsigned = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString());
            JsonObject token = new JsonObject();
            token.addProperty("jwt_token", unsigned + "." + sign(unsigned));
            send(exchange, 200, token.toString());
        } else if (path.equals("/api/v1/team/public-key/") && method.equals("POST")) {
            // a team member's public key, for the device it was sent from
            JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
            if (teamOwner == null) {
                send(exchange, 403, "{\"detail\": \"You are not a member of a team.\"}");
            } else if (!sent.has("public_key") || sent.get("public_key").getAsString().isEmpty()) {
                send(exchange, 400, "{\"public_key\": [\"This field is required.\"]}");
            } else {
                account.teamPublicKey = new JsonObject();
                account.teamPublicKey.addProperty("device_id", account.deviceId);
                account.teamPublicKey.add("public_key", sent.get("public_key"));
                account.teamPublicKey.addProperty("generated_at", now());
                send(exchange, 201, "");
            }
        } else if (path.equals("/api/v1/team/public-keys/") && method.equals("GET")) {
            // the team's users, their devices and the public keys stored from them (TeamPublicKeysByDevices)
            if (teamOwner == null) {
                send(exchange, 403, "{\"detail\": \"You are not a member of a team.\"}");
                return true;
            }
            JsonArray users = new JsonArray();
            JsonArray devices = new JsonArray();
            JsonArray keys = new JsonArray();
            List<Account> team = new ArrayList<>(teamOwner.members);
            team.add(0, teamOwner);
            for (Account member : team) {
                JsonObject user = new JsonObject();
                user.addProperty("id", member.userId);
                user.addProperty("email", member.username);
                users.add(user);
                if (member.teamPublicKey != null) {
                    JsonObject device = new JsonObject();
                    device.addProperty("id", member.deviceId);
                    device.addProperty("name", member.username);
                    device.addProperty("os_version", "");
                    device.addProperty("user_id", member.userId);
                    devices.add(device);
                    keys.add(member.teamPublicKey);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("users", users);
            answer.add("devices", devices);
            answer.add("public_keys", keys);
            send(exchange, 200, answer.toString());
        } else if (path.equals("/api/v1/team/") && method.equals("PATCH")) {
            // the owner's team settings (TeamResponse): whether its members must set up two-factor authentication
            if (account.team == null) {
                send(exchange, 403, "{\"detail\": \"You are not the owner of a team.\"}");
                return true;
            }
            account.team.add("two_factor_auth", JsonParser.parseString(body).getAsJsonObject().get("two_factor_auth"));
            send(exchange, 200, account.team.toString());
        } else if (path.equals("/api/v1/team/members/") && method.equals("GET")) {
            // the team's members (ListTeamMembersResponse): its owner, then those who joined, a page of them
            if (teamOwner == null) {
                send(exchange, 403, "{\"detail\": \"You are not a member of a team.\"}");
                return true;
            }
            List<Account> team = new ArrayList<>(teamOwner.members);
            team.add(0, teamOwner);
            int offset = Integer.parseInt(query(exchange, "offset"));
            JsonArray results = new JsonArray();
            for (Account member : team.subList(Math.min(offset, team.size()),
                    Math.min(offset + Integer.parseInt(query(exchange, "limit")), team.size()))) {
                JsonObject result = new JsonObject();
                result.addProperty("email", member.username);
                result.addProperty("role", member == teamOwner ? "Owner" : "Member");
                result.addProperty("is_access_granted", member == teamOwner && teamOwner.teamKey != null);
                results.add(result);
            }
            JsonObject page = new JsonObject();
            page.addProperty("count", team.size());
            page.add("results", results);
            send(exchange, 200, page.toString());
        } else if (path.equals("/api/v3/bulk/shared/") && method.equals("GET")) {
            // the shared part of the account's vault
            JsonObject answer = bulkAnswer(account, null, new HashMap<>());
            for (Map.Entry<String, JsonElement> set : answer.entrySet()) {
                if (set.getValue().isJsonArray()) {
                    java.util.Iterator<JsonElement> items = set.getValue().getAsJsonArray().iterator();
                    while (items.hasNext()) {
                        JsonElement shared = items.next().getAsJsonObject().get("is_shared");
                        if (shared == null || shared.isJsonNull() || !shared.getAsBoolean()) {
                            items.remove();
                        }
                    }
                }
            }
            send(exchange, 200, answer.toString());
        } else if (path.equals("/api/v1/team/deactivate/") && method.equals("POST")) {
            // the owner's team goes, with its key and invitations; the account keeps its plan as stored
            if (account.team == null) {
                send(exchange, 403, "{\"detail\": \"You do not have a team.\"}");
            } else {
                account.team = null;
                account.teamTrialStartedAt = null;
                account.teamKey = null;
                account.invitations.clear();
                account.expiredScreenType = null;
                JsonObject answer = new JsonObject();
                answer.add("account", bulkAccount(account).get("account"));
                send(exchange, 200, answer.toString());
            }
        } else {
            return false;
        }
        return true;
    }

    private static String base64Url(String text) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String sign(String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(String.valueOf(System.identityHashCode(this))
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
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

    // The account as BulkAccountResponse reads it: its plan as stored, with its period, team trial and personal
    // subscription; its team when one was stored for it.
    private static JsonObject bulkAccount(Account account) {
        JsonObject featureToggles = new JsonObject();
        featureToggles.addProperty("encryption_schema", account.encryptionSchema);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", account.userId);
        user.addProperty("is_email_confirmed", true);
        user.addProperty("need_to_update_subscription", false);
        user.addProperty("pro_mode", !"Free".equals(account.planType));
        user.addProperty("two_factor_auth", account.twoFactorAuth);
        user.addProperty("team", account.team != null || account.teamOwner != null);
        user.add("feature_toggles", featureToggles);
        user.addProperty("plan_type", account.planType);
        // the account's type, as the app reads it (Free, Premium, Trial...): its plan as stored
        user.addProperty("user_type", account.planType);
        user.addProperty("now", now());
        JsonObject bulkAccount = new JsonObject();
        bulkAccount.add("account", user);
        if (account.team != null) {
            bulkAccount.add("team", account.team);
        } else if (account.teamOwner != null) {
            JsonObject team = account.teamOwner.team.deepCopy();
            team.addProperty("is_owner", false);
            bulkAccount.add("team", team);
        }
        if (account.expiredScreenType != null) {
            user.addProperty("expired_screen_type", account.expiredScreenType);
        }
        addTeamTrialAndPersonalSubscription(account, bulkAccount);
        return bulkAccount;
    }

    // A plan's current period runs from when it was stored: a Trial's 14 days, any other plan's year (none for Free, a
    // plan stored as expired or one that leads to an expired screen). The account of a team on its trial is a Trial one,
    // with the trial's 14 days as its current period; a Premium plan stored for it is its personal subscription, a year
    // from when it was stored, which the trial leaves as it is.
    private static void addTeamTrialAndPersonalSubscription(Account account, JsonObject bulkAccount) {
        JsonObject user = bulkAccount.getAsJsonObject("account");
        if (account.planStoredAt != null && !"Free".equals(account.planType) && !account.planType.endsWith("expired")
                && account.expiredScreenType == null) {
            user.add("current_period", period(account.planStoredAt, "Trial".equals(account.planType) ? 14 : 365));
        }
        if (account.team != null && account.teamTrialStartedAt != null) {
            user.addProperty("user_type", "Trial");
            user.add("current_period", period(account.teamTrialStartedAt, 14));
        }
        if ("Premium".equals(account.planType)) {
            JsonObject subscription = new JsonObject();
            subscription.addProperty("plan_type", account.planType);
            subscription.addProperty("created_at", account.planStoredAt);
            subscription.add("valid_until", period(account.planStoredAt, 365).get("until"));
            bulkAccount.add("personal_subscription", subscription);
        }
    }

    // The period (CurrentPeriodReponse) of the days given from the time given.
    private static JsonObject period(String from, int days) {
        JsonObject period = new JsonObject();
        period.addProperty("from", from);
        period.addProperty("until", java.time.LocalDateTime.parse(from).plusDays(days)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        return period;
    }

    /**
     * Keeps the account's password, for its security tokens. The app sends it in the form of the path that asks:
     * its SHA-256 (the new-crypto migration), its encoded form, the hex of its bytes (the 2FA password step),
     * or the SHA-256 of that (the profile's v3 hash).
     */
    public synchronized void setPassword(String apiKey, String password) {
        accountsByKey.get(apiKey).password = password;
    }

    /** Makes the account's team require two-factor authentication of its members before they sync. */
    public synchronized void requireTwoFactorByTeam(String apiKey) {
        accountsByKey.get(apiKey).team.addProperty("two_factor_auth", true);
    }

    /** Whether the account's team requires two-factor authentication of its members. */
    public synchronized boolean teamRequiresTwoFactor(String apiKey) {
        return accountsByKey.get(apiKey).team.get("two_factor_auth").getAsBoolean();
    }

    /** The code the account's authenticator app shows now (a new one after each use). */
    public synchronized String oneTimeCode(String apiKey) {
        return currentCode(accountsByKey.get(apiKey));
    }

    /**
     * The sign-in's second factor for the account of the API key: true when it needs none, or when the code
     * is its current one (which is then used up).
     */
    public synchronized boolean passesTwoFactor(String apiKey, String code) {
        Account account = accountsByKey.get(apiKey);
        return account == null || !account.twoFactorAuth || useOneTimeCode(account, code);
    }

    /** Whether the account has two-factor authentication on. */
    public synchronized boolean hasTwoFactor(String apiKey) {
        Account account = accountsByKey.get(apiKey);
        return account != null && account.twoFactorAuth;
    }

    private static String currentCode(Account account) {
        if (account.oneTimeCode == null) {
            account.oneTimeCode = String.format(Locale.ENGLISH, "%07d", RANDOM.nextInt(10_000_000));
        }
        return account.oneTimeCode;
    }

    private static boolean useOneTimeCode(Account account, String code) {
        if (code == null || !code.trim().equals(currentCode(account))) {
            return false;
        }
        account.oneTimeCode = null;
        return true;
    }

    private static boolean requiresTwoFactorSetUp(Account account) {
        Account owner = account.team != null ? account : account.teamOwner;
        return owner != null && owner.team.has("two_factor_auth")
                && owner.team.get("two_factor_auth").getAsBoolean() && !account.twoFactorAuth;
    }

    // The legacy security token and the two-factor paths; false for any other path.
    private boolean handleTwoFactor(HttpExchange exchange, Account account, String path, String method, String body) throws IOException {
        if (!method.equals("POST")) {
            return false;
        }
        if (path.equals("/api/v1/user/security-token/")) {
            JsonElement sent = JsonParser.parseString(body).getAsJsonObject().get("password");
            if (account.password != null && sent != null && !sent.isJsonNull() && isPassword(account, sent.getAsString())) {
                byte[] token = new byte[16];
                RANDOM.nextBytes(token);
                account.securityTokens.add(hex(token));
                send(exchange, 200, "{\"security_token\": \"" + hex(token) + "\"}");
            } else {
                send(exchange, 400, "{\"password\": [\"Invalid password.\"]}");
            }
            return true;
        }
        if (path.equals("/api/v1/user/2fa/register/")) {
            JsonElement phone = JsonParser.parseString(body).getAsJsonObject().get("phone");
            if (phone == null || !phone.getAsString().matches("\\+\\d{6,15}")) {
                send(exchange, 400, "{\"error\": [\"Enter a valid phone number.\"]}");
            } else {
                account.phone = phone.getAsString();
                send(exchange, 200, "{}");
            }
            return true;
        }
        boolean enable = path.equals("/api/v1/user/2fa/enable/");
        if (enable || path.equals("/api/v1/user/2fa/disable/")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            if (!request.has("token") || request.get("token").getAsString().isEmpty()) {
                send(exchange, 401, "{\"detail\": \"The security token is missing.\"}");
            } else if (!request.has("code") || !useOneTimeCode(account, request.get("code").getAsString())) {
                send(exchange, 487, "{\"otp_token\": [\"Invalid code.\"]}");
            } else {
                account.twoFactorAuth = enable;
                send(exchange, 200, "{}");
            }
            return true;
        }
        return false;
    }

    private static String sha256Hex(byte[] bytes) {
        return digestHex("SHA-256", bytes);
    }

    // The Pwned Passwords range answer: the SHA-1 suffixes, with their counts, of the breached passwords held (the
    // common passwords that the zxcvbn package ships) whose hash starts with the prefix.
    private static String breachedHashSuffixes(String prefix) throws IOException {
        try (InputStream in = Zxcvbn.class.getResourceAsStream("/com/nulabinc/zxcvbn/matchers/dictionarys/passwords.txt")) {
            Map<String, Long> counts = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .map(password -> digestHex("SHA-1", password.getBytes(StandardCharsets.UTF_8)))
                    .filter(hash -> hash.startsWith(prefix.toUpperCase(Locale.ENGLISH)))
                    .collect(Collectors.groupingBy(hash -> hash.substring(5), TreeMap::new, Collectors.counting()));
            StringBuilder answer = new StringBuilder();
            counts.forEach((suffix, count) -> answer.append(suffix).append(':').append(count).append("\r\n"));
            return answer.toString();
        }
    }

    private static String digestHex(String algorithm, byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private static boolean isPassword(Account account, String sent) {
        String encoded = hex(account.password.getBytes(StandardCharsets.UTF_8));
        return sent.equalsIgnoreCase(sha256Hex(account.password.getBytes(StandardCharsets.UTF_8)))
                || sent.equalsIgnoreCase(encoded) || sent.equalsIgnoreCase(sha256Hex(encoded.getBytes(StandardCharsets.US_ASCII)));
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
    // new and gets an id. References ("<set>/<local id>") to items of the same request, or to items
    // sent before with that local id, become ids.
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
                item.add(field.getKey(), resolve(field.getValue(), newIds, account));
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

    private static JsonElement resolve(JsonElement value, Map<String, Map<Long, Long>> newIds, Account account) {
        if (value.isJsonArray()) {
            JsonArray resolved = new JsonArray();
            for (JsonElement element : value.getAsJsonArray()) {
                resolved.add(resolve(element, newIds, account));
            }
            return resolved;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().matches("[a-z]+_set/\\d+")) {
            String[] parts = value.getAsString().split("/");
            Map<Long, Long> ids = newIds.get(parts[0]);
            Long id = ids != null ? ids.get(Long.parseLong(parts[1])) : null;
            // not sent in this request: the stored item sent earlier with that local id
            for (JsonObject stored : account.sets.getOrDefault(parts[0], Map.of()).values()) {
                if (id == null && String.valueOf(stored.get("local_id")).equals(parts[1])) {
                    id = stored.get("id").getAsLong();
                }
            }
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
                if (OBJECT_HOST_SETS.contains(set.getKey()) && item.has("host") && item.get("host").isJsonPrimitive()
                        && item.get("host").getAsJsonPrimitive().isNumber()) {
                    JsonObject host = new JsonObject();
                    host.addProperty("id", item.get("host").getAsLong());
                    item.add("host", host);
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
