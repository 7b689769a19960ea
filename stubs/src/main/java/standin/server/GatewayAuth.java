// Stand-in for the Gamebase gateway's auth APIs (productId "gateway" on the /lh WebSocket), as the
// SDK's auth/request/* send them and AuthToken, BanInfo, ForcingMappingTicket, TransferAccountInfo and
// ShortTermTicketInfo read the replies: idPLogin, tokenLogin, logout, withdraw, temporaryWithdrawal,
// cancelTemporaryWithdrawal, addMapping, addMappingForcibly, removeMapping, getTransferAccount,
// issueTransferAccount, renewTransferAccount, transferAccountWithIdPLogin, issueShortTermTicket and
// issueShortTermTicketWithoutLogin.
package standin.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Members, their IdP mappings, access tokens, temporary withdrawals, transfer accounts and tickets,
 * in memory. An IdP account is the IdP code with the credential's access token (or, lacking one, its
 * authorization code or session): the stand-in trusts the IdP. A login to an unknown account makes a
 * new member. Failures carry the gateway's result codes, which the SDK maps to its own.
 */
final class GatewayAuth {
    static final int INVALID_PARAMETER = -4000001;
    static final int INVALID_TOKEN_INFO = -4010203;
    static final int NOT_EXIST_MEMBER = -4040401;
    static final int ALREADY_MAPPED_TO_OTHER_MEMBER = -4120401;
    static final int ALREADY_HAS_SAME_IDP = -4120402;
    static final int CANNOT_ADD_GUEST_IDP = -4120405;
    static final int FORCING_KEY_NOT_EXIST = -4040404;
    static final int FORCING_KEY_USED = -4100404;
    static final int FORCING_KEY_EXPIRED = -4100405;
    static final int FORCING_DIFFERENT_IDP = -4000410;
    static final int FORCING_DIFFERENT_AUTHKEY = -4000411;
    static final int REMOVE_MAPPING_FAILED = -4000404;
    static final int REMOVE_LOGGED_IN_IDP = -4050201;
    static final int REMOVE_LAST_MAPPED_IDP = -4060401;
    static final int NOT_TEMPORARY_WITHDRAWN = -4130402;
    static final int ALREADY_TEMPORARY_WITHDRAWN = -4130404;
    static final int TRANSFER_NOT_EXIST = -4040403;
    static final int TRANSFER_INVALID_ID = -4040920;
    static final int TRANSFER_INVALID_PASSWORD = -4000927;
    static final int TRANSFER_ALREADY_EXIST_ID = -4000925;
    static final int TRANSFER_ALREADY_USED = -4100402;

    private static final Set<String> AUTHORIZED_APIS = new HashSet<>(Arrays.asList("logout", "withdraw",
            "temporaryWithdrawal", "cancelTemporaryWithdrawal", "addMapping", "addMappingForcibly", "removeMapping",
            "getTransferAccount", "issueTransferAccount", "renewTransferAccount", "issueShortTermTicket"));

    static final long GRACE_PERIOD_MILLIS = 7L * 24 * 60 * 60 * 1000;
    static final long FORCING_TICKET_MILLIS = 10L * 60 * 1000;
    static final long BAN_MILLIS = 24L * 60 * 60 * 1000;

    private static final class Member {
        final String userId = "user-" + UUID.randomUUID().toString().substring(0, 8);
        final long regDate = System.currentTimeMillis();
        long lastLoginDate;
        final Map<String, String> mappings = new LinkedHashMap<>(); // IdP code -> IdP account id
        Long gracePeriodDate;
    }

    private static final class Session {
        final String userId;
        final String idPCode;

        Session(String userId, String idPCode) {
            this.userId = userId;
            this.idPCode = idPCode;
        }
    }

    private static final class ForcingTicket {
        String idPCode;
        String idPId;
        String mappedUserId;
        String accessToken;
        long expirationDate;
        boolean used;
    }

    private static final class TransferAccount {
        String userId;
        String id;
        String password;
        boolean used;
    }

    private final Set<String> bannedUsers;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> droppedTokens = new HashSet<>();
    private final Map<String, ForcingTicket> forcingTickets = new HashMap<>();
    private final Map<String, TransferAccount> transferAccounts = new HashMap<>();
    private final Map<String, String> shortTermTickets = new HashMap<>(); // ticket -> user id

    /** @param bannedUsers the gateway's banned users, answered with the ban error and its info */
    GatewayAuth(Set<String> bannedUsers) {
        this.bannedUsers = bannedUsers;
    }

    /** The reply to gateway/{apiId}, or null for an API it does not serve. */
    synchronized JsonObject answer(String apiId, JsonObject parameters, JsonObject headers, JsonObject payload) {
        String token = string(headers, "X-TCGB-Access-Token");
        switch (apiId) {
            case "idPLogin":
                return idPLogin(payload);
            case "tokenLogin":
                return tokenLogin(payload);
            case "issueShortTermTicketWithoutLogin":
                return members.containsKey(string(parameters, "userId"))
                        ? shortTermTicket(string(parameters, "userId")) : Gateway.error(NOT_EXIST_MEMBER, "Not exist member.");
            case "transferAccountWithIdPLogin":
                return transferAccountWithIdPLogin(payload);
            default:
                break;
        }
        if (!AUTHORIZED_APIS.contains(apiId)) {
            return null;
        }
        // The rest act for the user the header's token belongs to.
        Session session = sessions.get(token);
        Member member = session == null ? null : members.get(session.userId);
        if (member == null || !member.userId.equals(string(parameters, "userId"))) {
            return Gateway.error(Gateway.INVALID_TOKEN, "Invalid access token.");
        }
        switch (apiId) {
            case "logout":
                drop(token);
                return new JsonObject();
            case "withdraw":
                members.remove(member.userId);
                new HashSet<>(sessions.keySet()).forEach(t -> {
                    if (sessions.get(t).userId.equals(member.userId)) drop(t);
                });
                transferAccounts.values().removeIf(account -> account.userId.equals(member.userId));
                return new JsonObject();
            case "temporaryWithdrawal":
                if (member.gracePeriodDate != null) {
                    return Gateway.error(ALREADY_TEMPORARY_WITHDRAWN, "Already temporary withdrawn.");
                }
                member.gracePeriodDate = System.currentTimeMillis() + GRACE_PERIOD_MILLIS;
                return memberReply(member, token);
            case "cancelTemporaryWithdrawal":
                if (member.gracePeriodDate == null) {
                    return Gateway.error(NOT_TEMPORARY_WITHDRAWN, "Not temporary withdrawn.");
                }
                member.gracePeriodDate = null;
                return new JsonObject();
            case "addMapping":
                return addMapping(member, token, parameters, payload);
            case "addMappingForcibly":
                return addMappingForcibly(member, token, parameters);
            case "removeMapping":
                return removeMapping(member, session, token, string(parameters, "idPCode"));
            case "getTransferAccount":
                return transferAccountReply(transferAccountOf(member.userId), false);
            case "issueTransferAccount":
                TransferAccount account = transferAccountOf(member.userId);
                if (account == null) {
                    account = new TransferAccount();
                    account.userId = member.userId;
                    account.id = newTransferId();
                    account.password = newPassword();
                    transferAccounts.put(account.id, account);
                }
                return transferAccountReply(account, true);
            case "renewTransferAccount":
                return renewTransferAccount(member, payload);
            case "issueShortTermTicket":
                return shortTermTicket(member.userId);
            default:
                return null;
        }
    }

    /** Whether this token was issued and has since been dropped (logout, withdrawal, expiry). */
    synchronized boolean isDropped(String accessToken) {
        return droppedTokens.contains(accessToken);
    }

    /** Drops every access token of the user, as when the gateway ends the user's sessions. */
    synchronized void expireTokens(String userId) {
        new HashSet<>(sessions.keySet()).forEach(t -> {
            if (sessions.get(t).userId.equals(userId)) drop(t);
        });
    }

    /** The user a short-term ticket was issued for, or null. */
    synchronized String shortTermTicketUser(String ticket) {
        return shortTermTickets.get(ticket);
    }

    private JsonObject idPLogin(JsonObject payload) {
        JsonObject idPInfo = object(payload, "idPInfo");
        String idPCode = string(idPInfo, "idPCode");
        String idPId = accountId(idPInfo);
        if (idPCode == null || idPId == null || !idPInfo.has("clientId")) {
            return Gateway.error(INVALID_PARAMETER, "Invalid idPInfo.");
        }
        Member member = holder(idPCode, idPId);
        if (member == null) {
            member = new Member();
            member.mappings.put(idPCode, idPId);
            members.put(member.userId, member);
        }
        return login(member, idPCode);
    }

    private JsonObject tokenLogin(JsonObject payload) {
        Session session = sessions.get(string(object(payload, "tokenInfo"), "accessToken"));
        Member member = session == null ? null : members.get(session.userId);
        if (member == null) {
            return authPolicy(Gateway.error(INVALID_TOKEN_INFO, "Invalid token info."), true, true);
        }
        // A banned member keeps the last provider (the ban ends), not the token.
        JsonObject reply = login(member, session.idPCode);
        return reply.has("header") ? authPolicy(reply, true, false) : reply;
    }

    /** A new access token for the member, or the ban error when the gateway was told to ban it. */
    private JsonObject login(Member member, String idPCode) {
        if (bannedUsers.contains(member.userId)) {
            long now = System.currentTimeMillis();
            JsonObject ban = new JsonObject();
            ban.addProperty("userId", member.userId);
            ban.addProperty("banType", "TEMPORARY");
            ban.addProperty("message", "Banned member.");
            ban.addProperty("beginDate", now);
            ban.addProperty("endDate", now + BAN_MILLIS);
            return errorExtra(Gateway.error(Gateway.BANNED_MEMBER, "Banned member."), "ban", ban);
        }
        member.lastLoginDate = System.currentTimeMillis();
        return memberReply(member, issueToken(member.userId, idPCode));
    }

    private JsonObject addMapping(Member member, String token, JsonObject parameters, JsonObject payload) {
        JsonObject idPInfo = object(payload, "idPInfo");
        String idPCode = string(idPInfo, "idPCode");
        String idPId = accountId(idPInfo);
        if (idPCode == null || idPId == null) {
            return Gateway.error(INVALID_PARAMETER, "Invalid idPInfo.");
        }
        if ("guest".equalsIgnoreCase(idPCode)) {
            return Gateway.error(CANNOT_ADD_GUEST_IDP, "Cannot add guest IdP.");
        }
        if (member.mappings.containsKey(idPCode)) {
            return Gateway.error(ALREADY_HAS_SAME_IDP, "Already has the same IdP.");
        }
        Member holder = holder(idPCode, idPId);
        JsonElement forcing = parameters.get("forcing");
        if (forcing != null && forcing.getAsBoolean()) {
            ForcingTicket ticket = forcingTickets.get(string(parameters, "forcingMappingKey"));
            int code = check(ticket, idPCode, ticket != null && idPId.equals(ticket.idPId));
            if (code != 0) {
                return Gateway.error(code, "Invalid forcing mapping key.");
            }
            ticket.used = true;
        } else if (holder != null) {
            return errorExtra(Gateway.error(ALREADY_MAPPED_TO_OTHER_MEMBER, "Already mapped to other member."),
                    "forcingMappingTicket", forcingTicket(holder, idPCode, idPId));
        }
        if (holder != null) {
            holder.mappings.remove(idPCode);
        }
        member.mappings.put(idPCode, idPId);
        return memberReply(member, token);
    }

    private JsonObject addMappingForcibly(Member member, String token, JsonObject parameters) {
        ForcingTicket ticket = forcingTickets.get(string(parameters, "forcingMappingKey"));
        JsonObject tokenInfo = object(parameters, "tokenInfo");
        String idPCode = string(tokenInfo, "idPCode");
        int code = check(ticket, idPCode, ticket != null && ticket.accessToken.equals(string(tokenInfo, "accessToken")));
        if (code != 0) {
            return Gateway.error(code, "Invalid forcing mapping ticket.");
        }
        ticket.used = true;
        Member holder = members.get(ticket.mappedUserId);
        if (holder != null) {
            holder.mappings.remove(ticket.idPCode);
        }
        member.mappings.put(ticket.idPCode, ticket.idPId);
        return memberReply(member, token);
    }

    private static int check(ForcingTicket ticket, String idPCode, boolean sameAccount) {
        if (ticket == null) return FORCING_KEY_NOT_EXIST;
        if (ticket.used) return FORCING_KEY_USED;
        if (ticket.expirationDate < System.currentTimeMillis()) return FORCING_KEY_EXPIRED;
        if (!ticket.idPCode.equalsIgnoreCase(idPCode)) return FORCING_DIFFERENT_IDP;
        return sameAccount ? 0 : FORCING_DIFFERENT_AUTHKEY;
    }

    /** The ticket that lets the requester take the account over, or log in as its holder. */
    private JsonObject forcingTicket(Member holder, String idPCode, String idPId) {
        ForcingTicket ticket = new ForcingTicket();
        ticket.idPCode = idPCode;
        ticket.idPId = idPId;
        ticket.mappedUserId = holder.userId;
        ticket.accessToken = issueToken(holder.userId, idPCode);
        ticket.expirationDate = System.currentTimeMillis() + FORCING_TICKET_MILLIS;
        String key = UUID.randomUUID().toString();
        forcingTickets.put(key, ticket);
        JsonObject json = new JsonObject();
        json.addProperty("accessToken", ticket.accessToken);
        json.addProperty("forcingMappingKey", key);
        json.addProperty("idPCode", idPCode);
        json.addProperty("mappedUserId", holder.userId);
        json.addProperty("mappedUserValid", "Y");
        json.addProperty("expirationDate", ticket.expirationDate);
        return json;
    }

    private JsonObject removeMapping(Member member, Session session, String token, String idPCode) {
        if (idPCode == null || !member.mappings.containsKey(idPCode)) {
            return Gateway.error(REMOVE_MAPPING_FAILED, "Not mapped.");
        }
        if (member.mappings.size() == 1) {
            return Gateway.error(REMOVE_LAST_MAPPED_IDP, "Last mapped IdP.");
        }
        if (idPCode.equalsIgnoreCase(session.idPCode)) {
            return Gateway.error(REMOVE_LOGGED_IN_IDP, "Logged in with this IdP.");
        }
        member.mappings.remove(idPCode);
        return memberReply(member, token);
    }

    private JsonObject renewTransferAccount(Member member, JsonObject payload) {
        TransferAccount account = transferAccountOf(member.userId);
        if (account == null) {
            return Gateway.error(TRANSFER_NOT_EXIST, "Not exist transfer account.");
        }
        boolean manual = "MANUAL".equals(string(payload, "renewalModeType"));
        boolean renewId = "ID_PASSWORD".equals(string(payload, "renewalTargetType"));
        JsonObject given = object(payload, "account");
        String id = renewId ? (manual ? string(given, "id") : newTransferId()) : account.id;
        String password = manual ? string(given, "password") : newPassword();
        if (id == null || password == null) {
            return Gateway.error(INVALID_PARAMETER, "Invalid account.");
        }
        TransferAccount other = transferAccounts.get(id);
        if (other != null && other != account) {
            return Gateway.error(TRANSFER_ALREADY_EXIST_ID, "Already exist id.");
        }
        transferAccounts.remove(account.id);
        account.id = id;
        account.password = password;
        transferAccounts.put(id, account);
        return transferAccountReply(account, true);
    }

    /** Logs the device's guest account in as the transfer account's member, which now holds it. */
    private JsonObject transferAccountWithIdPLogin(JsonObject payload) {
        JsonObject given = object(payload, "account");
        TransferAccount account = transferAccounts.get(string(given, "id"));
        if (account == null) {
            return Gateway.error(TRANSFER_INVALID_ID, "Invalid id.");
        }
        if (!account.password.equals(string(given, "password"))) {
            return Gateway.error(TRANSFER_INVALID_PASSWORD, "Invalid password.");
        }
        if (account.used) {
            return Gateway.error(TRANSFER_ALREADY_USED, "Already used.");
        }
        Member owner = members.get(account.userId);
        JsonObject idPInfo = object(payload, "idPInfo");
        String idPCode = string(idPInfo, "idPCode");
        String idPId = accountId(idPInfo);
        if (owner == null || idPCode == null || idPId == null) {
            return Gateway.error(INVALID_PARAMETER, "Invalid idPInfo.");
        }
        Member holder = holder(idPCode, idPId);
        if (holder != null) {
            holder.mappings.remove(idPCode);
        }
        owner.mappings.put(idPCode, idPId);
        account.used = true;
        return login(owner, idPCode);
    }

    private JsonObject shortTermTicket(String userId) {
        String ticket = UUID.randomUUID().toString();
        shortTermTickets.put(ticket, userId);
        JsonObject reply = new JsonObject();
        reply.addProperty("ticket", ticket);
        return reply;
    }

    private TransferAccount transferAccountOf(String userId) {
        for (TransferAccount account : transferAccounts.values()) {
            if (account.userId.equals(userId)) return account;
        }
        return null;
    }

    private static JsonObject transferAccountReply(TransferAccount account, boolean withPassword) {
        if (account == null) {
            return Gateway.error(TRANSFER_NOT_EXIST, "Not exist transfer account.");
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", account.id);
        if (withPassword) {
            json.addProperty("password", account.password);
        }
        JsonObject transfer = new JsonObject();
        transfer.add("account", json);
        JsonObject reply = new JsonObject();
        reply.add("transfer", transfer);
        return reply;
    }

    private Member holder(String idPCode, String idPId) {
        for (Member member : members.values()) {
            if (idPId.equals(member.mappings.get(idPCode))) return member;
        }
        return null;
    }

    private String issueToken(String userId, String idPCode) {
        String token = "gb-" + UUID.randomUUID();
        sessions.put(token, new Session(userId, idPCode));
        return token;
    }

    private void drop(String token) {
        if (sessions.remove(token) != null) {
            droppedTokens.add(token);
        }
    }

    /** {"member":{userId, regDate, lastLoginDate, valid, authList, temporaryWithdrawal?}, "token":{accessToken}} */
    private static JsonObject memberReply(Member member, String accessToken) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", member.userId);
        json.addProperty("valid", "Y");
        json.addProperty("regDate", member.regDate);
        json.addProperty("lastLoginDate", member.lastLoginDate);
        JsonArray authList = new JsonArray();
        member.mappings.forEach((idPCode, idPId) -> {
            JsonObject mapping = new JsonObject();
            mapping.addProperty("idPCode", idPCode);
            mapping.addProperty("idPId", idPId);
            mapping.addProperty("userId", member.userId);
            authList.add(mapping);
        });
        json.add("authList", authList);
        if (member.gracePeriodDate != null) {
            JsonObject withdrawal = new JsonObject();
            withdrawal.addProperty("gracePeriodDate", member.gracePeriodDate);
            json.add("temporaryWithdrawal", withdrawal);
        }
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", accessToken);
        JsonObject reply = new JsonObject();
        reply.add("member", json);
        reply.add("token", token);
        return reply;
    }

    private static JsonObject errorExtra(JsonObject reply, String key, JsonObject value) {
        JsonObject extras = new JsonObject();
        extras.add(key, value);
        reply.add("errorExtras", extras);
        return reply;
    }

    private static JsonObject authPolicy(JsonObject reply, boolean resetAuthToken, boolean resetLastLoggedInProvider) {
        JsonObject policy = new JsonObject();
        policy.addProperty("resetAuthToken", resetAuthToken);
        policy.addProperty("resetLastLoggedInProvider", resetLastLoggedInProvider);
        reply.getAsJsonObject("header").add("authPolicy", policy);
        return reply;
    }

    private static String accountId(JsonObject idPInfo) {
        for (String key : new String[] {"accessToken", "authorizationCode", "session"}) {
            if (string(idPInfo, key) != null) return string(idPInfo, key);
        }
        return null;
    }

    private static String newTransferId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
    }

    private static String newPassword() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    private static JsonObject object(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
