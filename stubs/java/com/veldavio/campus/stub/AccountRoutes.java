/*
 * Part of the backend stand-in (see BackendServer): the account endpoints (login, profile, register with a
 * validation code, password reset and change, phone rebinding, identity verification, another user's data),
 * the campus list, the score for daily actions and the version check.
 * Validation codes are the stand-in's own: kept per phone and type in the state's "validateCodes", where a
 * test reads them as a user reads the SMS.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Random;

final class AccountRoutes {

    /**
     * One generator is shared by every request; it is only used to draw six-digit validation
     * codes.
     */
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    /**
     * Installs every route on the given server. Each handler either returns the reply data (null
     * when there is nothing to send) or throws a Refusal, which carries a code and a message for
     * the app.
     */
    static void register(final BackendServer server) {
        server.route("/v2/account/login", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                // The phone is checked first, so a missing phone is refused before any lookup. An
                // unknown phone and a wrong password give the same refusal. A missing password
                // param is null, which never equals the stored text, so that login fails too.
                ObjectNode account = server.find("accounts", "phoneNumber", nonEmpty(request, "phoneNumber", "请输入手机号"));
                if (account == null || !account.path("password").asText().equals(request.param("password"))) {
                    throw new BackendServer.Refusal("LOGIN_FAILED", "手机号或密码错误");
                }
                return server.issueToken(account);
            }
        });
        // One Route instance serves the profile path. The account comes from request.me(), and
        // profileOf returns a copy of it without the password.
        BackendServer.Route profile = new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                return profileOf(request.me());
            }
        };
        server.route("/v2/account/profile", profile);
        server.route("/v2/account/check", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                // Replies with no data when the phone is free, and refuses with PHONE_REGISTERED
                // when an account already has it.
                requireFreePhone(server, nonEmpty(request, "phoneNumber", "请输入手机号"));
                return null;
            }
        });
        server.route("/v2/common/validatecode", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                String phone = nonEmpty(request, "phoneNumber", "请输入手机号");
                String type = nonEmpty(request, "validateType", "验证类型不能为空");
                // Only "resetpwd" needs an existing account, and only "register" and "rebind" need
                // a free phone. Any other type gets a code with no check on the phone.
                if ("resetpwd".equals(type) && server.find("accounts", "phoneNumber", phone) == null) {
                    throw new BackendServer.Refusal("PHONE_UNKNOWN", "该手机号尚未注册");
                }
                if ("register".equals(type) || "rebind".equals(type)) {
                    requireFreePhone(server, phone);
                }
                // The key joins phone and type, e.g. "13800000000:register". putObject replaces an
                // earlier entry under that key, so only the latest code sent for a phone and
                // purpose can be used.
                ObjectNode code = server.object("validateCodes").putObject(phone + ":" + type);
                // Zero-padded to six digits, so 4821 becomes "004821". Values run from 000000 to
                // 999999.
                code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
                // Records who asked while logged in. newphone reads this back to find the account
                // when its own request carries none.
                if (request.account != null) {
                    code.put("accountId", request.account.get("accountId").asInt());
                }
                return null;
            }
        });
        server.route("/v2/account/register", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                // The steps run in order: the phone must be free, then the register code is spent,
                // then the account row is built. A wrong code therefore creates nothing.
                String phone = nonEmpty(request, "phoneNumber", "请输入手机号");
                requireFreePhone(server, phone);
                useCode(server, phone, "register", request);
                ObjectNode account = server.table("accounts").addObject();
                // The id comes from server.nextId over the accounts table's accountId. The same id
                // names the chat user below.
                int id = server.nextId("accounts", "accountId");
                account.put("accountId", id);
                account.put("phoneNumber", phone);
                account.put("password", nonEmpty(request, "password", "请输入密码"));
                // The nickname ends with the phone's last four digits: "13812345678" gives
                // "用户5678". Math.max keeps a number shorter than four digits whole.
                account.put("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
                account.put("avatar", "");
                // The chat id is "hx" plus the account id, e.g. "hx7".
                account.put("hxChat", "hx" + id);
                account.put("role", "GUEST");
                account.put("score", 0);
                // A new account takes the title of the first grade row. With no grades, path(0) is
                // a missing node and the title is empty text.
                account.put("scoreLevel", server.table("grades").path(0).path("title").asText());
                account.put("sex", "M");
                account.put("address", "");
                account.put("contact", "");
                account.put("bangbangRemind", false);
                account.put("newsgroup", false);
                account.put("noticeHandler", false);
                // Stays null until the validate route finds the person in the roster.
                account.putNull("identity");
                return server.issueToken(account);
            }
        });
        server.route("/v2/account/resetpwd", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                String phone = nonEmpty(request, "phoneNumber", "请输入手机号");
                // The account is checked before useCode runs, so a reset for an unregistered phone
                // leaves any code unspent.
                ObjectNode account = server.find("accounts", "phoneNumber", phone);
                if (account == null) {
                    throw new BackendServer.Refusal("PHONE_UNKNOWN", "该手机号尚未注册");
                }
                useCode(server, phone, "resetpwd", request);
                account.put("password", nonEmpty(request, "password", "请输入密码"));
                return null;
            }
        });
        server.route("/v2/account/newphone", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                String phone = nonEmpty(request, "phoneNumber", "请输入手机号");
                requireFreePhone(server, phone);
                // The rebind code is spent here, before the account lookup. useCode returns the
                // stored entry so its accountId can be read.
                JsonNode code = useCode(server, phone, "rebind", request);
                // The logged-in account wins. Without one, the account recorded when the code was
                // sent is used, and if neither exists the request is refused as a lapsed login.
                ObjectNode account = request.account != null ? request.account
                        : server.find("accounts", "accountId", code.path("accountId").asText());
                if (account == null) {
                    throw new BackendServer.Refusal("TOKEN_INVALID", "登录已失效，请重新登录");
                }
                account.put("phoneNumber", phone);
                return null;
            }
        });
        server.route("/v2/account/modifypwd", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode account = request.me();
                // A missing oldPwd is null and never matches, so it gives PASSWORD_WRONG rather
                // than PARAM_MISSING.
                if (!account.path("password").asText().equals(request.param("oldPwd"))) {
                    throw new BackendServer.Refusal("PASSWORD_WRONG", "原密码错误");
                }
                account.put("password", nonEmpty(request, "newPwd", "请输入新密码"));
                return null;
            }
        });
        server.route("/v2/common/campus", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                // request.me() is called and its value dropped, so the campus list goes through
                // the same caller lookup as the other account routes.
                request.me();
                return server.table("campuses");
            }
        });
        server.route("/v2/account/validate", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode account = request.me();
                String campus = nonEmpty(request, "campus", "请选择学校");
                // Roster rows are scanned in order. The first row matching campus, name and number
                // all at once sets the identity, and the loop returns.
                for (JsonNode person : server.table("roster")) {
                    if (person.path("campus").asText().equals(campus)
                            && person.path("name").asText().equals(request.param("accountName"))
                            && person.path("accountNumber").asText().equals(request.param("accountNumber"))) {
                        // putObject replaces any identity set earlier, so verifying again
                        // overwrites it.
                        ObjectNode identity = account.putObject("identity");
                        identity.put("campus", campus);
                        ObjectNode school = server.find("campuses", "campus", campus);
                        // A campus that is in the roster but not in the campuses table gets
                        // campusId 0.
                        identity.put("campusId", school == null ? 0 : school.path("campusId").asInt());
                        identity.put("name", person.path("name").asText());
                        identity.put("accountNumber", person.path("accountNumber").asText());
                        // asText with a default gives "STUDENT" when the roster row has no role.
                        account.put("role", person.path("role").asText("STUDENT"));
                        return null;
                    }
                }
                throw new BackendServer.Refusal("IDENTITY_MISMATCH", "身份信息不匹配，请检查学校、姓名和学号");
            }
        });
        server.route("/v2/account/data", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                ObjectNode other = server.find("accounts", "accountId", request.param("accountId"));
                if (other == null) {
                    throw new BackendServer.Refusal("ACCOUNT_UNKNOWN", "暂无该用户资料");
                }
                // The reply holds the other user's profile without the password, plus their
                // organisations.
                ObjectNode data = BackendServer.NODES.objectNode();
                data.set("profile", profileOf(other));
                data.set("organization", orgsOf(server, other));
                return data;
            }
        });
        server.route("/v2/news/comment/track", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                ObjectNode other = server.find("accounts", "accountId", request.param("accountId"));
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (JsonNode comment : server.table("newsComments")) {
                    // An unknown accountId leaves other null, so no comment matches. The reply is
                    // then an empty page, not a refusal.
                    if (other != null && comment.path("accountId").asInt() == other.get("accountId").asInt()) {
                        // Works on a copy so the avatar, nickname and news added here never change
                        // the stored comment.
                        ObjectNode row = ((ObjectNode) comment).deepCopy();
                        row.put("avatar", other.path("avatar").asText());
                        row.put("nickname", other.path("nickname").asText());
                        // When no news row matches, find gives null and set stores a JSON null.
                        row.set("news", server.find("news", "newsId", comment.path("newsId").asText()));
                        rows.add(row);
                    }
                }
                return BackendServer.page(rows, request);
            }
        });
        server.route("/v2/score/total", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                return addScore(server, request.me(), nonEmpty(request, "actionType", "缺少积分类型"));
            }
        });
        server.route("/v2/common/versions/update", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                // With no latestVersion in the state, the reply is empty, meaning no update. The
                // server's versionName is compared with the versionCode the app sends, as dotted
                // numbers.
                JsonNode latest = server.state.path("latestVersion");
                String current = request.param("versionCode");
                if (latest.isMissingNode() || !isNewer(latest.path("versionName").asText(), current)) {
                    return null;
                }
                return latest;
            }
        });
    }

    /** Whether version name a (e.g. "1.10") is later than b ("1.9"), comparing the dot-separated numbers. */
    static boolean isNewer(String a, String b) {
        // "1.10" against "1.9" gives [1,10] and [1,9]. Position 0 ties, then 10 > 9 gives true.
        // Missing parts count as 0, so "1.2" against "1.2.0" is false.
        String[] x = a.split("\\.");
        // A null b counts as all zeros: "1.0" is newer than it, while "0" is not.
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOr0(x[i]) : 0;
            int q = i < y.length ? parseOr0(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    /**
     * Text that is not a number, or that overflows int, counts as 0, so "1.x" compares like "1.0".
     */
    private static int parseOr0(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The profile the app reads: the account without its password, with its grade title. */
    static ObjectNode profileOf(ObjectNode account) {
        // The deep copy lets the password be dropped without touching the stored account.
        // scoreLevel is already on the account, so the grade title comes with it.
        ObjectNode profile = account.deepCopy();
        profile.remove("password");
        return profile;
    }

    /** The organisations the account belongs to, each with the account's joinStatus and the member count. */
    static ArrayNode orgsOf(BackendServer server, ObjectNode account) {
        ArrayNode orgs = BackendServer.NODES.arrayNode();
        // Adds one view per member row matching the account. An account listed twice in one
        // organisation shows it twice.
        for (JsonNode org : server.table("organizations")) {
            for (JsonNode member : org.path("members")) {
                if (member.path("accountId").asInt() == account.get("accountId").asInt()) {
                    orgs.add(OrgRoutes.view(org, account));
                }
            }
        }
        return orgs;
    }

    /**
     * Adds the score an action earns, once a day for each action; the account's grade follows its score.
     * Returns the account's total.
     */
    static int addScore(BackendServer server, ObjectNode account, String actionType) throws BackendServer.Refusal {
        // An actionType with no rule, or a state with no scoreRules, gives null here and is
        // refused.
        JsonNode points = server.state.path("scoreRules").get(actionType);
        if (points == null) {
            throw new BackendServer.Refusal("ACTION_UNKNOWN", "未知的积分类型");
        }
        // The first ten characters of BackendServer.now() are taken as the day. A history row
        // counts as today when its time starts with them.
        String today = BackendServer.now().substring(0, 10);
        for (JsonNode row : server.table("scoreHistory")) {
            if (row.path("accountId").asInt() == account.get("accountId").asInt()
                    && row.path("actionType").asText().equals(actionType)
                    && row.path("time").asText().startsWith(today)) {
                // A second scoring of the same action on the same day adds nothing and writes no
                // row; it just returns the current total.
                return account.path("score").asInt();
            }
        }
        ObjectNode row = server.table("scoreHistory").addObject();
        row.put("accountId", account.get("accountId").asInt());
        row.put("actionType", actionType);
        row.put("score", points.asInt());
        row.put("time", BackendServer.now());
        int total = account.path("score").asInt() + points.asInt();
        account.put("score", total);
        // Every grade row is checked, and the last one whose minScore the total reaches sets the
        // title. With minimums 0, 100 and 300, a total of 150 gets the second title. Rows out of
        // ascending order let a later, lower grade win.
        for (JsonNode grade : server.table("grades")) {
            if (total >= grade.path("minScore").asInt()) {
                account.put("scoreLevel", grade.path("title").asText());
            }
        }
        return total;
    }

    /** Refuses a phone number that an account already has. */
    static void requireFreePhone(BackendServer server, String phone) throws BackendServer.Refusal {
        // Backs register, check, rebind and the sending of register and rebind codes, so no two
        // accounts share a phone.
        if (server.find("accounts", "phoneNumber", phone) != null) {
            throw new BackendServer.Refusal("PHONE_REGISTERED", "该手机号已注册");
        }
    }

    static String nonEmpty(BackendServer.Request request, String name, String message) throws BackendServer.Refusal {
        String value = request.param(name);
        // Only null and "" are refused; a value of spaces passes.
        if (value == null || value.isEmpty()) {
            throw new BackendServer.Refusal("PARAM_MISSING", message);
        }
        return value;
    }

    /** Checks and spends the validation code sent for this phone and purpose. */
    static JsonNode useCode(BackendServer server, String phone, String type, BackendServer.Request request)
            throws BackendServer.Refusal {
        ObjectNode codes = server.object("validateCodes");
        JsonNode sent = codes.get(phone + ":" + type);
        // A missing or wrong code is refused and the stored code stays, so the user can retry with
        // the same SMS.
        if (sent == null || !sent.path("code").asText().equals(request.param("validateCode"))) {
            throw new BackendServer.Refusal("CODE_WRONG", "验证码错误");
        }
        // Removed only after a match, so each code works once. The entry is returned for callers
        // that need its accountId.
        codes.remove(phone + ":" + type);
        return sent;
    }
}
