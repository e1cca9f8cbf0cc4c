/*
 * Stand-in (test infrastructure) for the secure-centre back end (services lgaqcenter, lgqrlogin,
 * lgmobagent, lgsdkauthd; not in the tree): what each request does to the state and what it
 * answers. Requests are decoded and responses encoded with the app's own classes
 * (com.yy.yyudbsec.protocol.pack.*, com.yy.udbauth.protocol.pack.*).
 * Network and the public test API: SecureCenterServer.
 *
 * Body slots the screens fill (notes/app-core.md §1.1): for most lgaqcenter requests the first
 * three body fields are (app-instance id, passport, dynamic code) whatever their names say.
 */
package standin.securecenter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.GetUserResourceReq;
import com.yy.yyudbsec.protocol.pack.GetUserResourceRes;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.baidu.ThridLoginBindReq;
import com.yy.yyudbsec.protocol.pack.baidu.ThridLoginBindRes;
import com.yy.yyudbsec.protocol.pack.v2.AuthenSecurityReq;
import com.yy.yyudbsec.protocol.pack.v2.AuthenSecurityRes;
import com.yy.yyudbsec.protocol.pack.v2.BindSecureCenterReq;
import com.yy.yyudbsec.protocol.pack.v2.BindSecureCenterRes;
import com.yy.yyudbsec.protocol.pack.v2.ChangeMobileReq;
import com.yy.yyudbsec.protocol.pack.v2.ChangeMobileRes;
import com.yy.yyudbsec.protocol.pack.v2.ChangeTokenStatusReq;
import com.yy.yyudbsec.protocol.pack.v2.ChangeTokenStatusRes;
import com.yy.yyudbsec.protocol.pack.v2.CheckDWAccountReq;
import com.yy.yyudbsec.protocol.pack.v2.CheckDWAccountRes;
import com.yy.yyudbsec.protocol.pack.v2.CheckMobileStatusReq;
import com.yy.yyudbsec.protocol.pack.v2.CheckMobileStatusRes;
import com.yy.yyudbsec.protocol.pack.v2.CheckOfficialAccountReq;
import com.yy.yyudbsec.protocol.pack.v2.CheckOfficialAccountRes;
import com.yy.yyudbsec.protocol.pack.v2.CheckVersionInfoReq;
import com.yy.yyudbsec.protocol.pack.v2.CheckVersionInfoRes;
import com.yy.yyudbsec.protocol.pack.v2.ConfirmSecretReq;
import com.yy.yyudbsec.protocol.pack.v2.ConfirmSecretRes;
import com.yy.yyudbsec.protocol.pack.v2.KickOnlineAppReq;
import com.yy.yyudbsec.protocol.pack.v2.KickOnlineAppRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterRes;
import com.yy.yyudbsec.protocol.pack.v2.ModifyPasswordReq;
import com.yy.yyudbsec.protocol.pack.v2.ModifyPasswordRes;
import com.yy.yyudbsec.protocol.pack.v2.OneKeySetLockReq;
import com.yy.yyudbsec.protocol.pack.v2.OneKeySetLockRes;
import com.yy.yyudbsec.protocol.pack.v2.QRBindReq;
import com.yy.yyudbsec.protocol.pack.v2.QRBindRes;
import com.yy.yyudbsec.protocol.pack.v2.QRCancelReq;
import com.yy.yyudbsec.protocol.pack.v2.QRCancelRes;
import com.yy.yyudbsec.protocol.pack.v2.QRScanReq;
import com.yy.yyudbsec.protocol.pack.v2.QRScanRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryCompanyChangeInfoReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryCompanyChangeInfoRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryGameLockReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryGameLockRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryLogDetailReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryLogDetailRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryLogSummaryReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryLogSummaryRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryLoginLockReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryLoginLockRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryOnlineAppReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryOnlineAppRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryPayLockReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryPayLockRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryTrustDeviceReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryTrustDeviceRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryUserSecScoreReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryUserSecScoreRes;
import com.yy.yyudbsec.protocol.pack.v2.RemoveTrustDeviceReq;
import com.yy.yyudbsec.protocol.pack.v2.RemoveTrustDeviceRes;
import com.yy.yyudbsec.protocol.pack.v2.ResCode;
import com.yy.yyudbsec.protocol.pack.v2.SendSmsCommonReq;
import com.yy.yyudbsec.protocol.pack.v2.SendSmsCommonRes;
import com.yy.yyudbsec.protocol.pack.v2.SendSmsReq;
import com.yy.yyudbsec.protocol.pack.v2.SendSmsRes;
import com.yy.yyudbsec.protocol.pack.v2.SetCompanyChangeStatusReq;
import com.yy.yyudbsec.protocol.pack.v2.SetCompanyChangeStatusRes;
import com.yy.yyudbsec.protocol.pack.v2.SetGameLockReq;
import com.yy.yyudbsec.protocol.pack.v2.SetGameLockRes;
import com.yy.yyudbsec.protocol.pack.v2.SetLoginLockReq;
import com.yy.yyudbsec.protocol.pack.v2.SetLoginLockRes;
import com.yy.yyudbsec.protocol.pack.v2.SetPayLockReq;
import com.yy.yyudbsec.protocol.pack.v2.SetPayLockRes;
import com.yy.yyudbsec.protocol.pack.v2.UpdateSecretReq;
import com.yy.yyudbsec.protocol.pack.v2.UpdateSecretRes;
import com.yy.yyudbsec.protocol.pack.v2.YYReq;
import com.yy.yyudbsec.protocol.pack.v2.YYRes;
import com.yy.yyudbsec.protocol.util.PhoneMasker;
import com.yy.udbauth.protocol.pack.CreditAuthorizationReq;
import com.yy.udbauth.protocol.pack.CreditAuthorizationRes;
import com.yy.udbauth.protocol.pack.MobtokenAuthorizationReq;
import com.yy.udbauth.protocol.pack.MobtokenAuthorizationRes;
import com.yy.udbauth.protocol.pack.QueryAppNameReq;
import com.yy.udbauth.protocol.pack.QueryAppNameRes;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Answers secure-centre requests from in-memory state seeded at construction. handleMobAgent and
 * handleUdb look up a Route by request uri, and answer() decodes the body with the app's own
 * request class. answer() then runs the handler, turns a thrown Refusal into a result code and
 * message, and encodes the app's response class. The state lives in shared maps: accounts, bind
 * sessions opened by LoginBind and used by the later bind calls, sent codes, QR logins and SDK
 * credits. The transport entry points and the test accessors that read or change that state are
 * synchronized on the instance. Time is in seconds from a replaceable clock plus an offset, so
 * tests can move it forward.
 */
final class SecureCenter {

    static final String AQCENTER = "lgaqcenter";
    static final String QRLOGIN = "lgqrlogin";
    static final String MOBAGENT = "lgmobagent";
    static final String SDKAUTH = "lgsdkauthd";

    /** Response uri = request uri + this, except GetUserResource (26044 -> 26300). */
    static final int RESPONSE_STEP = 0x01000000;

    private static final Gson GSON = new Gson();
    private static final int PAGE = 20;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** The codes of one service for the common checks. */
    private static final class Codes {
        final int userNotExist, blacklist, aiid, device, token, param;

        Codes(int userNotExist, int blacklist, int aiid, int device, int token, int param) {
            this.userNotExist = userNotExist;
            this.blacklist = blacklist;
            this.aiid = aiid;
            this.device = device;
            this.token = token;
            this.param = param;
        }
    }

    private static final Codes AQ = new Codes(ResCode.AQRES_USER_NOT_EXIST, ResCode.AQRES_BLACKLIST,
            ResCode.AQRES_AIID_ERR, ResCode.AQRES_DEVICE_ERR, ResCode.AQRES_TOKEN_ERR, ResCode.AQRES_PARAM_ERR);
    private static final Codes QR = new Codes(ResCode.QRRES_USER_NOT_EXIST, ResCode.QRRES_BLACKLIST,
            ResCode.QRRES_AIID_ERR, ResCode.QRRES_DEVICE_ERR, ResCode.QRRES_TOKEN_ERR, ResCode.QRRES_PARAM_ERR);

    /** A request refused with a result code and a server message. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What the handlers know of the call besides the request. */
    static final class Call {
        final long now;
        final String peer;
        Account account;

        Call(long now, String peer) {
            this.now = now;
            this.peer = peer;
        }
    }

    /** A reply on the UDB channel. */
    static final class UdbReply {
        final int uri;
        final byte[] body;

        UdbReply(int uri, byte[] body) {
            this.uri = uri;
            this.body = body;
        }
    }

    private interface Handler<Q extends BaseReq, S extends BaseRes> {
        void handle(Q req, S res, Call call) throws Refusal;
    }

    private static final class Route {
        final String service;
        final int responseUri;
        final Supplier<? extends BaseReq> request;
        final Supplier<? extends BaseRes> response;
        final Handler<BaseReq, BaseRes> handler;

        Route(String service, int responseUri, Supplier<? extends BaseReq> request,
              Supplier<? extends BaseRes> response, Handler<BaseReq, BaseRes> handler) {
            this.service = service;
            this.responseUri = responseUri;
            this.request = request;
            this.response = response;
            this.handler = handler;
        }
    }

    /** A code sent by SMS or email. */
    private static final class SentCode {
        final String code;
        final long sentAt;

        SentCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** A bind in progress: from LoginBind (its authenCode) to BindSecureCenter. */
    private static final class BindSession {
        final String authenCode;
        final String passport;
        final String deviceKey;
        final Account.Verify kind;
        long createdAt;
        boolean authenticated;
        String mobile;

        BindSession(String authenCode, String passport, String deviceKey, Account.Verify kind, long now) {
            this.authenCode = authenCode;
            this.passport = passport;
            this.deviceKey = deviceKey;
            this.kind = kind;
            this.createdAt = now;
        }
    }

    private final Map<Integer, Route> routes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, BindSession> sessions = new HashMap<>();
    /** Passport and device key to the session a bound device opened by checking the password. */
    private final Map<String, String> checkedSessions = new HashMap<>();
    private final Map<String, SentCode> codes = new HashMap<>();
    private final Map<String, List<Long>> sendLog = new HashMap<>();
    private final Map<String, QrLogin> qrLogins = new LinkedHashMap<>();
    private final List<String> officialAccounts = new ArrayList<>();
    private final Map<String, Seed.AppSeed> apps = new HashMap<>();
    private final Map<String, Credit> credits = new HashMap<>();
    private final Seed.Settings settings;
    private final Seed.Version version;
    private final SecureRandom random = new SecureRandom();
    private volatile long offsetMillis;
    private String lastSmsCode;
    private String lastEmailCode;

    SecureCenter(Seed seed) {
        settings = seed.settings == null ? new Seed.Settings() : seed.settings;
        version = seed.version == null ? new Seed.Version() : seed.version;
        if (seed.officialAccounts != null) {
            officialAccounts.addAll(seed.officialAccounts);
        }
        long now = now();
        for (Seed.AccountSeed s : seed.accounts) {
            Account a = fromSeed(s, now);
            accounts.put(key(a.passport), a);
        }
        for (Seed.AppSeed app : seed.apps) {
            apps.put(app.appId, app);
        }
        routes();
    }

    // ------------------------------------------------------------------ clock and test access

    long nowMillis() {
        return clock.getAsLong() + offsetMillis;
    }

    /**
     * Test hook with no server-side counterpart: replaces the time source behind now() and
     * nowMillis(). Together with setOffsetMillis it lets a test expire codes, sessions, secrets
     * and mobile changes without waiting.
     */
    void setClock(java.util.function.LongSupplier clock) {
        this.clock = clock;
    }

    private volatile java.util.function.LongSupplier clock = System::currentTimeMillis;

    long now() {
        return nowMillis() / 1000;
    }

    void setOffsetMillis(long offset) {
        offsetMillis = offset;
    }

    long offsetMillis() {
        return offsetMillis;
    }

    synchronized Account account(String passport) {
        return find(passport);
    }

    /** Binds a device as BindSecureCenter would, for a test that starts with an account bound. */
    synchronized Account.Binding bindDevice(String passport, String appInstId, String deviceId) {
        return bind(find(passport), appInstId, deviceId, null, null, now());
    }

    /**
     * Test hook: hands out the dynamic code the server would accept right now for a bound device.
     * It returns null when the passport or the app-instance id is unknown.
     */
    synchronized String expectedCode(String passport, String appInstId) {
        Account a = find(passport);
        Account.Binding b = a == null ? null : a.bindings.get(appInstId);
        return b == null ? null : Totp.code(b.secret, now());
    }

    /**
     * Test hook: sent codes are kept here and in codes because sendCode delivers nothing.
     */
    synchronized String lastSmsCode() {
        return lastSmsCode;
    }

    synchronized String lastEmailCode() {
        return lastEmailCode;
    }

    synchronized String codeSentTo(String target) {
        SentCode c = codes.get(target.toLowerCase(Locale.ROOT));
        return c == null ? null : c.code;
    }

    synchronized QrLogin createQrLogin(String appInfo) {
        QrLogin qr = new QrLogin(hex(8), appInfo, now() + settings.qrLoginLifetimeSeconds);
        qrLogins.put(qr.id, qr);
        return qr;
    }

    synchronized QrLogin qrLogin(String id) {
        return qrLogins.get(qrIdOf(id));
    }

    synchronized void setSecretLifetimeSeconds(long seconds) {
        settings.secretLifetimeSeconds = seconds;
    }

    synchronized void setSecretSessionSeconds(long seconds) {
        settings.secretSessionSeconds = seconds;
    }

    synchronized void setMobileChangeDelaySeconds(long seconds) {
        settings.mobileChangeDelaySeconds = seconds;
    }

    synchronized void setNewestVersion(String latest) {
        version.latest = latest;
    }

    // ------------------------------------------------------------------ transport entry points

    /**
     * One MobAgent packet (u32 LE length = 10 + body, u32 LE uri, u16 LE rescode, body) sent to
     * a service; the reply packet in the same framing, or null when there is none.
     */
    synchronized byte[] handleMobAgent(String service, byte[] packet, String peer) {
        if (packet.length < 10) {
            log("short packet (%d bytes) for %s dropped", packet.length, service);
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        int length = b.getInt();
        int uri = b.getInt();
        b.getShort();
        int end = Math.min(packet.length, Math.max(10, length));
        byte[] body = new byte[end - 10];
        System.arraycopy(packet, 10, body, 0, body.length);
        Route route = routes.get(uri);
        if (route == null) {
            log("no route for uri %d (service %s); dropped", uri, service);
            return null;
        }
        if (!route.service.equals(service)) {
            log("uri %d belongs to %s, sent to %s; dropped", uri, route.service, service);
            return null;
        }
        byte[] reply = answer(route, body, peer);
        return ByteBuffer.allocate(10 + reply.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(10 + reply.length).putInt(route.responseUri).putShort((short) 200).put(reply).array();
    }

    /** One UDB-auth channel message (no 10-byte header); the reply, or null. */
    synchronized UdbReply handleUdb(int uri, byte[] body, String peer) {
        Route route = routes.get(uri);
        if (route == null) {
            log("no route for UDB uri %d; dropped", uri);
            return null;
        }
        return new UdbReply(route.responseUri, answer(route, body, peer));
    }

    private byte[] answer(Route route, byte[] body, String peer) {
        BaseReq req = route.request.get();
        req.read(new PacketReader(body));
        BaseRes res = route.response.get();
        Call call = new Call(now(), peer);
        int code = 0;
        String message = "成功";
        try {
            route.handler.handle(req, res, call);
        } catch (Refusal r) {
            code = r.code;
            message = r.getMessage();
        }
        if (res instanceof YYRes) {
            YYRes y = (YYRes) res;
            y.context = ((YYReq) req).context;
            y.resCode = code;
            y.reason = ResCode.getCodeDesc(code);
            y.description = message;
            y.timestamp = call.now;
            if (call.account != null) {
                y.uname = call.account.passport;
                y.yyid = call.account.yyid;
                y.yyuid = call.account.uid;
            }
        } else {
            res.setAccount(req.getAccount());
            res.setCode(code);
            res.setMessage(message);
        }
        log("%s %s -> %d %s", route.service, req.getClass().getSimpleName(), code, code == 0 ? "" : message);
        PacketWriter w = new PacketWriter(256);
        res.write(w);
        return w.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private <Q extends BaseReq, S extends BaseRes> void route(String service, Supplier<Q> request,
                                                              Supplier<S> response, Handler<Q, S> handler) {
        int uri = request.get().getCommand();
        int responseUri = uri == 26044 ? 26300 : uri + RESPONSE_STEP;
        routes.put(uri, new Route(service, responseUri, request, response, (Handler<BaseReq, BaseRes>) (Handler<?, ?>) handler));
    }

    /** The uri table (notes/app-core.md §1.1). */
    private void routes() {
        route(AQCENTER, LoginBindReq::new, LoginBindRes::new, this::loginBind);
        route(AQCENTER, AuthenSecurityReq::new, AuthenSecurityRes::new, this::authenSecurity);
        route(AQCENTER, SendSmsReq::new, SendSmsRes::new, this::sendSms);
        route(AQCENTER, BindSecureCenterReq::new, BindSecureCenterRes::new, this::bindSecureCenter);
        route(AQCENTER, LoginSecureCenterReq::new, LoginSecureCenterRes::new, this::loginSecureCenter);
        route(MOBAGENT, GetUserResourceReq::new, GetUserResourceRes::new, this::getUserResource);
        route(AQCENTER, UpdateSecretReq::new, UpdateSecretRes::new, this::updateSecret);
        route(AQCENTER, ConfirmSecretReq::new, ConfirmSecretRes::new, this::confirmSecret);
        route(AQCENTER, ChangeTokenStatusReq::new, ChangeTokenStatusRes::new, this::changeTokenStatus);
        route(AQCENTER, QueryLoginLockReq::new, QueryLoginLockRes::new, this::queryLoginLock);
        route(AQCENTER, SetLoginLockReq::new, SetLoginLockRes::new, this::setLoginLock);
        route(AQCENTER, QueryPayLockReq::new, QueryPayLockRes::new, this::queryPayLock);
        route(AQCENTER, SetPayLockReq::new, SetPayLockRes::new, this::setPayLock);
        route(AQCENTER, QueryGameLockReq::new, QueryGameLockRes::new, this::queryGameLock);
        route(AQCENTER, SetGameLockReq::new, SetGameLockRes::new, this::setGameLock);
        route(AQCENTER, OneKeySetLockReq::new, OneKeySetLockRes::new, this::oneKeySetLock);
        route(AQCENTER, QueryLogSummaryReq::new, QueryLogSummaryRes::new, this::queryLogSummary);
        route(AQCENTER, QueryLogDetailReq::new, QueryLogDetailRes::new, this::queryLogDetail);
        route(AQCENTER, QueryOnlineAppReq::new, QueryOnlineAppRes::new, this::queryOnlineApp);
        route(AQCENTER, KickOnlineAppReq::new, KickOnlineAppRes::new, this::kickOnlineApp);
        route(AQCENTER, QueryTrustDeviceReq::new, QueryTrustDeviceRes::new, this::queryTrustDevice);
        route(AQCENTER, RemoveTrustDeviceReq::new, RemoveTrustDeviceRes::new, this::removeTrustDevice);
        route(AQCENTER, ModifyPasswordReq::new, ModifyPasswordRes::new, this::modifyPassword);
        route(AQCENTER, CheckMobileStatusReq::new, CheckMobileStatusRes::new, this::checkMobileStatus);
        route(AQCENTER, SendSmsCommonReq::new, SendSmsCommonRes::new, this::sendSmsCommon);
        route(AQCENTER, ChangeMobileReq::new, ChangeMobileRes::new, this::changeMobile);
        route(AQCENTER, CheckOfficialAccountReq::new, CheckOfficialAccountRes::new, this::checkOfficialAccount);
        route(AQCENTER, CheckVersionInfoReq::new, CheckVersionInfoRes::new, this::checkVersionInfo);
        route(AQCENTER, QueryUserSecScoreReq::new, QueryUserSecScoreRes::new, this::queryUserSecScore);
        route(AQCENTER, CheckDWAccountReq::new, CheckDWAccountRes::new, this::checkDWAccount);
        route(AQCENTER, QueryCompanyChangeInfoReq::new, QueryCompanyChangeInfoRes::new, this::queryCompanyChangeInfo);
        route(AQCENTER, SetCompanyChangeStatusReq::new, SetCompanyChangeStatusRes::new, this::setCompanyChangeStatus);
        route(QRLOGIN, QRScanReq::new, QRScanRes::new, this::qrScan);
        route(QRLOGIN, QRBindReq::new, QRBindRes::new, this::qrBind);
        route(QRLOGIN, QRCancelReq::new, QRCancelRes::new, this::qrCancel);
        // UDB-auth channel only (no service name there).
        route(AQCENTER, ThridLoginBindReq::new, ThridLoginBindRes::new, this::thirdLoginBind);
        route(SDKAUTH, QueryAppNameReq::new, QueryAppNameRes::new, this::queryAppName);
        route(SDKAUTH, MobtokenAuthorizationReq::new, MobtokenAuthorizationRes::new, this::mobtokenAuthorization);
        route(SDKAUTH, CreditAuthorizationReq::new, CreditAuthorizationRes::new, this::creditAuthorization);
    }

    // ------------------------------------------------------------------ bind flow

    private void loginBind(LoginBindReq req, LoginBindRes res, Call call) throws Refusal {
        Account a = known(req.passport, AQ);
        call.account = a;
        if (a.blacklisted) {
            throw new Refusal(ResCode.AQRES_BLACKLIST, "帐号已被冻结");
        }
        if (req.token == null || !req.token.equalsIgnoreCase(a.passwordDigest)) {
            throw new Refusal(ResCode.AQRES_PASSWD_ERR, "帐号或密码错误");
        }
        if (req.bindStatus != 1) {
            // the password check before removing an account, a gesture reset, or binding a mobile
            // from the check-up: a device bound to the account may then have an SMS sent and bind
            // the new mobile without an authen code
            if (req.clientToken != null && a.bindings.values().stream().anyMatch(b -> req.clientToken.equals(b.deviceId))) {
                BindSession s = new BindSession(hex(16), a.passport, req.clientToken, Account.Verify.NONE, call.now);
                sessions.put(s.authenCode, s);
                checkedSessions.put(a.passport + " " + req.clientToken, s.authenCode);
            }
            return;
        }
        addLog(a, call.now, "3", "密码登录", call.peer, device(req), false, "");
        if (req.accountList != null && req.accountList.contains("\"" + a.uid + "\"")) {
            throw new Refusal(ResCode.AQRES_ACCOUNT_REBIND_ERR, "帐号已绑定");
        }
        if (a.verify == Account.Verify.UNPROTECTED) {
            throw new Refusal(ResCode.AQRES_NOT_SECURITY, "帐号未设置密保");
        }
        BindSession s = sessionFor(a, req.clientToken, call.now);
        Map<String, Object> info = new LinkedHashMap<>();
        switch (a.verify) {
            case SMS:
                sendCode(a.mobile, true, call.now);
                info.put("mobile", a.mobile);
                res.securityStatus = 3;
                break;
            case EMAIL:
                sendCode(a.email, false, call.now);
                info.put("email", a.email);
                res.securityStatus = 2;
                break;
            case QUESTION:
                info.put("question", a.question);
                res.securityStatus = 1;
                break;
            default:
                res.securityStatus = 0;
                break;
        }
        res.passport = GSON.toJson(info);
        res.authenCode = s.authenCode;
    }

    private BindSession sessionFor(Account a, String deviceKey, long now) {
        for (Iterator<BindSession> it = sessions.values().iterator(); it.hasNext(); ) {
            BindSession s = it.next();
            if (now - s.createdAt > settings.bindSessionSeconds) {
                it.remove();
            } else if (s.passport.equals(a.passport) && eq(s.deviceKey, deviceKey)) {
                s.createdAt = now;
                return s;
            }
        }
        BindSession s = new BindSession(hex(16), a.passport, deviceKey, a.verify, now);
        sessions.put(s.authenCode, s);
        return s;
    }

    private BindSession session(String authenCode, Account a, long now) throws Refusal {
        BindSession s = authenCode == null ? null : sessions.get(authenCode);
        if (s == null || !s.passport.equals(a.passport) || now - s.createdAt > settings.bindSessionSeconds) {
            throw new Refusal(ResCode.AQRES_AUTHEN_CODE_ERR, "验证已失效，请重新登录");
        }
        return s;
    }

    /** Without an authen code, the session this device opened by checking the password. */
    private BindSession session(String authenCode, Account a, String deviceKey, long now) throws Refusal {
        boolean none = authenCode == null || authenCode.isEmpty();
        return session(none ? checkedSessions.get(a.passport + " " + deviceKey) : authenCode, a, now);
    }

    private void authenSecurity(AuthenSecurityReq req, AuthenSecurityRes res, Call call) throws Refusal {
        Account a = known(req.passport, AQ);
        call.account = a;
        BindSession s = session(req.authenCode, a, call.now);
        JsonObject data = json(req.authenSecret);
        if (s.kind == Account.Verify.EMAIL && data.has("email_code")) {
            checkCode(a.email, data.get("email_code").getAsString(), call.now);
        } else if (s.kind == Account.Verify.QUESTION && data.has("answer")) {
            String answer = data.get("answer").getAsString().trim();
            if (a.answer == null || !a.answer.trim().equalsIgnoreCase(answer)) {
                throw new Refusal(ResCode.AQRES_AUTHEN_FAIL, "密保答案错误");
            }
        } else {
            throw new Refusal(ResCode.AQRES_AUTHEN_FAIL, "验证失败");
        }
        s.authenticated = true;
    }

    private void sendSms(SendSmsReq req, SendSmsRes res, Call call) throws Refusal {
        Account a = known(req.passport, AQ);
        call.account = a;
        BindSession s = session(req.token, a, req.clientToken, call.now);
        if (s.kind == Account.Verify.SMS) {
            sendCode(a.mobile, true, call.now);
            return;
        }
        if (s.kind != Account.Verify.NONE && !s.authenticated) {
            throw new Refusal(ResCode.AQRES_AUTHEN_FAIL, "请先完成身份验证");
        }
        String mobile = validMobile(req.smsInfo);
        sendCode(mobile, true, call.now);
        s.mobile = mobile;
    }

    private void bindSecureCenter(BindSecureCenterReq req, BindSecureCenterRes res, Call call) throws Refusal {
        Account a = known(req.passport, AQ);
        call.account = a;
        BindSession s = session(req.userToken, a, req.clientToken, call.now);
        String target = s.kind == Account.Verify.SMS ? a.mobile : s.mobile;
        if (target == null) {
            throw new Refusal(ResCode.AQRES_PARAM_ERR, "请先获取短信验证码");
        }
        checkCode(target, req.bindCode, call.now);
        if (s.kind != Account.Verify.SMS) {
            a.mobile = target;
        }
        sessions.remove(s.authenCode);
        Account.Binding b = bind(a, req.sessionId2, req.clientToken, req.opsVer, req.appVer, call.now);
        addLog(a, call.now, "2", "绑定安全中心", call.peer, device(req), false, "");
        res.bindId = b.appInstId;
        res.certificate = b.secret.clone();
        res.updateTime = b.updateTime;
    }

    /** Binds a device to the account with a new secret; an empty app-instance id gets a new one. */
    private Account.Binding bind(Account a, String appInstId, String deviceId, String model, String appVer, long now) {
        String id = appInstId == null || appInstId.isEmpty() ? hex(16) : appInstId;
        Account.Binding b = new Account.Binding(id);
        b.deviceId = deviceId;
        b.secret = bytes(20);
        b.updateTime = now + settings.secretLifetimeSeconds;
        a.bindings.put(id, b);
        if (deviceId != null && !deviceId.isEmpty()) {
            boolean known = false;
            for (Account.TrustedDevice d : a.trustedDevices) {
                known |= deviceId.equals(d.deviceId);
            }
            if (!known) {
                Account.TrustedDevice d = new Account.TrustedDevice();
                d.deviceId = deviceId;
                d.type = "2"; // the app's device types: "1" PC, "2" phone
                d.appInfo = (model == null ? "Android" : model) + " · 安全中心 " + (appVer == null ? "" : appVer);
                a.trustedDevices.add(d);
            }
        }
        return b;
    }

    private void loginSecureCenter(LoginSecureCenterReq req, LoginSecureCenterRes res, Call call) throws Refusal {
        Account a = authorise(req.account, req.passport, req.token, req, AQ, call);
        res.status = a.loginProtection ? 1 : 0;
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("mobile", PhoneMasker.mask(a.mobile));
        res.extra = GSON.toJson(extra);
    }

    private void getUserResource(GetUserResourceReq req, GetUserResourceRes res, Call call) {
        long uid = (Long) get(req, "yyuid");
        set(res, "yyuid", uid);
        for (Account a : accounts.values()) {
            if (a.uid == uid) {
                set(res, "nickname", a.nickname);
                set(res, "avatar", a.avatar);
            }
        }
    }

    private void thirdLoginBind(ThridLoginBindReq req, ThridLoginBindRes res, Call call) throws Refusal {
        String baiduId = req.extraParams.get("partner_uid");
        String tokenId = req.extraParams.get("tokenid");
        if (baiduId == null || baiduId.isEmpty() || tokenId == null || tokenId.isEmpty()) {
            throw new Refusal(ResCode.AQRES_PARAM_ERR, "参数错误");
        }
        Account a = null;
        for (Account x : accounts.values()) {
            if (baiduId.equals(x.baiduId)) {
                a = x;
            }
        }
        if (a == null) {
            throw new Refusal(ResCode.AQRES_USER_NOT_EXIST, "百度帐号未关联");
        }
        call.account = a;
        if (a.blacklisted) {
            throw new Refusal(ResCode.AQRES_BLACKLIST, "帐号已被冻结");
        }
        Account.Binding b = bind(a, req.platformUserId, req.clientToken, req.opsVer, req.appVer, call.now);
        addLog(a, call.now, "3", "百度帐号登录", call.peer, device(req), false, "");
        res.bindToken = hex(16);
        res.bindStatus = 1;
        res.redirectUrl = b.appInstId;
        res.payload = b.secret.clone();
        res.expireTime = b.updateTime;
    }

    // ------------------------------------------------------------------ another app signs in (lgsdkauthd)

    // Result codes of lgsdkauthd (the app's com.yy.udbauth.protocol.pack.ErrorMessages).
    private static final int SDK_SIGN_ERR = 1290001;
    private static final int SDK_APP_NOT_REGISTERED = 1290002;
    private static final int SDK_NOT_THIS_DEVICE = 1290004;
    private static final int SDK_DEVICE_ERR = 1290005;
    private static final int SDK_TOKEN_ERR = 1290006;
    private static final int SDK_CREDIT_ERR = 1290007;
    private static final int SDK_USER_NOT_EXIST = 1290008;
    private static final int SDK_BANNED = 1290011;

    /** A credit issued to an app for an account: what the app later signs the account in with. */
    private static final class Credit {
        final String appId;
        final long uid;

        Credit(String appId, long uid) {
            this.appId = appId;
            this.uid = uid;
        }
    }

    /** The registered app with this id, its key and (when the seed names one) its signature checked. */
    private Seed.AppSeed sdkApp(String appId, String appKey, String sign) throws Refusal {
        Seed.AppSeed app = appId == null ? null : apps.get(appId);
        if (app == null) {
            throw new Refusal(SDK_APP_NOT_REGISTERED, "应用未注册");
        }
        if (!app.appKey.equals(appKey) || (app.sign != null && !app.sign.equalsIgnoreCase(sign))) {
            throw new Refusal(SDK_SIGN_ERR, "应用签名错误");
        }
        return app;
    }

    private Account sdkAccount(long uid, Call call) throws Refusal {
        for (Account a : accounts.values()) {
            if (a.uid == uid) {
                settle(a);
                call.account = a;
                if (a.blacklisted) {
                    throw new Refusal(SDK_BANNED, "授权登录被封禁");
                }
                return a;
            }
        }
        throw new Refusal(SDK_USER_NOT_EXIST, "用户不存在");
    }

    private void queryAppName(QueryAppNameReq req, QueryAppNameRes res, Call call) throws Refusal {
        Seed.AppSeed app = sdkApp(req.appId, req.appKey, req.appSecret);
        res.appName = app.name;
        // AuthorityActivity shows this slot as the requesting app's logo.
        res.appId = app.logo;
    }

    /** The account's dynamic code from this device (grantKey = app-instance id) buys the app a credit. */
    private void mobtokenAuthorization(MobtokenAuthorizationReq req, MobtokenAuthorizationRes res, Call call)
            throws Refusal {
        Seed.AppSeed app = sdkApp(req.appId, req.appKey, req.appSecret);
        Account a = sdkAccount(req.yyuid, call);
        Account.Binding b = req.grantKey == null ? null : a.bindings.get(req.grantKey);
        if (b == null) {
            throw new Refusal(SDK_NOT_THIS_DEVICE, "设备未绑定该帐号");
        }
        if (b.deviceId != null && !b.deviceId.isEmpty() && req.grantDeviceId != null
                && !req.grantDeviceId.isEmpty() && !b.deviceId.equals(req.grantDeviceId)) {
            throw new Refusal(SDK_DEVICE_ERR, "设备不匹配");
        }
        if (!Totp.check(b.secret, req.mobileNumber, call.now)) {
            throw new Refusal(SDK_TOKEN_ERR, "动态码错误");
        }
        String credit = hex(16);
        credits.put(credit, new Credit(app.appId, a.uid));
        res.yyuid = a.uid;
        res.extraData = credit;
    }

    /** An app signs an account in with the credit it was issued. */
    private void creditAuthorization(CreditAuthorizationReq req, CreditAuthorizationRes res, Call call)
            throws Refusal {
        Seed.AppSeed app = sdkApp(req.appId, req.appKey, req.appSecret);
        Credit c = req.extraData == null ? null : credits.get(req.extraData);
        if (c == null || !c.appId.equals(app.appId) || c.uid != req.yyuid) {
            throw new Refusal(SDK_CREDIT_ERR, "凭证错误");
        }
        Account a = sdkAccount(c.uid, call);
        res.yyuid = a.uid;
        res.extraData = req.extraData;
    }

    synchronized long creditHolder(String appId, String credit) {
        Credit c = credit == null ? null : credits.get(credit);
        return c == null || !c.appId.equals(appId) ? 0 : c.uid;
    }

    // ------------------------------------------------------------------ secret rotation

    private void updateSecret(UpdateSecretReq req, UpdateSecretRes res, Call call) throws Refusal {
        Account a = authorise(req.clientToken5, req.passport, req.sessionKey, req, AQ, call);
        Account.Binding b = a.bindings.get(req.clientToken5);
        checkSecretMd5(req.extra, b.secret);
        b.pendingSecret = bytes(20);
        b.pendingUpdateTime = call.now + settings.secretLifetimeSeconds;
        b.sessionData = hex(16);
        b.sessionIssuedAt = call.now;
        res.sessionBytes = b.pendingSecret.clone();
        res.updateTime = b.pendingUpdateTime;
        res.sessionData = b.sessionData;
    }

    private void confirmSecret(ConfirmSecretReq req, ConfirmSecretRes res, Call call) throws Refusal {
        Account a = known(req.user, AQ);
        call.account = a;
        Account.Binding b = binding(a, req.account, req, AQ);
        if (b.pendingSecret == null || req.sessionData == null || !req.sessionData.equals(b.sessionData)
                || call.now - b.sessionIssuedAt >= settings.secretSessionSeconds) {
            throw new Refusal(ResCode.AQRES_SESSION_DATA_ERR, "会话数据无效");
        }
        if (!Totp.check(b.pendingSecret, req.token, call.now)) {
            throw new Refusal(ResCode.AQRES_TOKEN_ERR, "动态码错误");
        }
        checkSecretMd5(req.extra, b.pendingSecret);
        b.secret = b.pendingSecret;
        b.updateTime = b.pendingUpdateTime;
        b.pendingSecret = null;
        b.pendingUpdateTime = 0;
        b.sessionData = null;
    }

    private void checkSecretMd5(String extra, byte[] secret) throws Refusal {
        JsonObject o = json(extra);
        if (o.has("secret_md5") && !o.get("secret_md5").getAsString().equalsIgnoreCase(md5Hex(secret))) {
            throw new Refusal(ResCode.AQRES_TOKEN_ERR, "密钥不一致");
        }
    }

    // ------------------------------------------------------------------ protection and locks

    private void changeTokenStatus(ChangeTokenStatusReq req, ChangeTokenStatusRes res, Call call) throws Refusal {
        Account a = authorise(req.appId, req.passport, req.tokenValue, req, AQ, call);
        a.loginProtection = req.status == 1;
        addLog(a, call.now, "2", a.loginProtection ? "开启登录保护" : "关闭登录保护", call.peer, device(req), false, "");
    }

    private void queryLoginLock(QueryLoginLockReq req, QueryLoginLockRes res, Call call) throws Refusal {
        res.lockStatus = authorise(req.token, req.passport, req.loginId, req, AQ, call).loginLock;
    }

    private void setLoginLock(SetLoginLockReq req, SetLoginLockRes res, Call call) throws Refusal {
        Account a = authorise(req.clientToken3, req.passport, req.clientKey, req, AQ, call);
        a.loginLock = lockValue(req.statusReq);
        res.statusRes = a.loginLock;
    }

    private void queryPayLock(QueryPayLockReq req, QueryPayLockRes res, Call call) throws Refusal {
        res.status = authorise(req.token, req.passport, req.lockInfo, req, AQ, call).payLock;
    }

    private void setPayLock(SetPayLockReq req, SetPayLockRes res, Call call) throws Refusal {
        Account a = authorise(req.clientToken4, req.passport, req.clientKey, req, AQ, call);
        a.payLock = lockValue(req.statusReq);
    }

    private void queryGameLock(QueryGameLockReq req, QueryGameLockRes res, Call call) throws Refusal {
        Account a = authorise(req.token, req.passport, req.gameId, req, AQ, call);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Account.GameLock g : a.gameLocks) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("status", String.valueOf(g.status));
            row.put("appid", g.appId);
            row.put("service_name", g.serviceName);
            row.put("highlight", String.valueOf(g.highlight));
            row.put("url", g.url == null ? "" : g.url);
            rows.add(row);
        }
        res.lockInfo = GSON.toJson(rows);
    }

    private void setGameLock(SetGameLockReq req, SetGameLockRes res, Call call) throws Refusal {
        Account a = authorise(req.clientToken2, req.passport, req.clientKey, req, AQ, call);
        for (Account.GameLock g : a.gameLocks) {
            if (g.appId.equals(req.gameId)) {
                g.status = lockValue(req.statusReq);
                res.statusRes = g.status;
                return;
            }
        }
        throw new Refusal(ResCode.AQRES_PARAM_ERR, "没有这个游戏");
    }

    private void oneKeySetLock(OneKeySetLockReq req, OneKeySetLockRes res, Call call) throws Refusal {
        Account a = authorise(req.account, req.passport, req.token, req, AQ, call);
        int v = lockValue(req.statusReq);
        a.loginLock = v;
        a.payLock = v;
        for (Account.GameLock g : a.gameLocks) {
            g.status = v;
        }
        a.oneKeyLock = v;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("login_lock", status(a.loginLock));
        result.put("pay_lock", status(a.payLock));
        result.put("game_lock", status(v));
        res.result = GSON.toJson(result);
    }

    private static int lockValue(int statusReq) throws Refusal {
        if (statusReq != 0 && statusReq != 1) {
            throw new Refusal(ResCode.AQRES_PARAM_ERR, "参数错误");
        }
        return statusReq;
    }

    private static Map<String, String> status(int v) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("status", String.valueOf(v));
        return m;
    }

    // ------------------------------------------------------------------ records, apps, devices

    private void queryLogSummary(QueryLogSummaryReq req, QueryLogSummaryRes res, Call call) throws Refusal {
        Account a = authorise(req.token, req.user, req.date, req, AQ, call);
        List<Account.LogEntry> logs = logsOf(a, req.logType, Long.MIN_VALUE, Long.MAX_VALUE);
        LinkedHashMap<String, Boolean> days = new LinkedHashMap<>();
        for (Account.LogEntry e : logs) {
            String day = day(e.time);
            days.put(day, Boolean.TRUE.equals(days.get(day)) || e.abnormal);
        }
        List<Map<String, String>> summary = new ArrayList<>();
        for (Map.Entry<String, Boolean> d : days.entrySet()) {
            Map<String, String> s = new LinkedHashMap<>();
            s.put("date", d.getKey());
            s.put("level", d.getValue() ? "2" : "1");
            s.put("type", d.getValue() ? "2" : "1");
            summary.add(s);
        }
        List<Account.LogEntry> first = new ArrayList<>();
        for (Account.LogEntry e : logs) {
            if (day(e.time).equals(day(logs.get(0).time))) {
                first.add(e);
            }
        }
        res.user = GSON.toJson(summary);
        res.period = records(first);
        res.count = first.size() > PAGE ? 1 : 0;
    }

    private void queryLogDetail(QueryLogDetailReq req, QueryLogDetailRes res, Call call) throws Refusal {
        Account a = authorise(req.token, req.user, req.logId, req, AQ, call);
        JsonObject q = json(req.data);
        try {
            int type = q.has("lt") ? Integer.parseInt(q.get("lt").getAsString()) : 0;
            long start = Long.parseLong(q.get("st").getAsString());
            long end = Long.parseLong(q.get("et").getAsString());
            List<Account.LogEntry> logs = logsOf(a, type, start, end);
            res.detail = records(logs);
            res.status = logs.size() > PAGE ? 1 : 0;
        } catch (RuntimeException e) {
            throw new Refusal(ResCode.AQRES_PARAM_ERR, "查询条件错误");
        }
    }

    /** The account's log entries of a type (0 all) within [start, end], newest first. */
    private static List<Account.LogEntry> logsOf(Account a, int type, long start, long end) {
        List<Account.LogEntry> out = new ArrayList<>();
        for (Account.LogEntry e : a.logs) {
            if ((type == 0 || String.valueOf(type).equals(e.logType)) && e.time >= start && e.time <= end) {
                out.add(e);
            }
        }
        out.sort(Comparator.comparingLong((Account.LogEntry e) -> e.time).reversed());
        return out;
    }

    /** One page of entries as the app's log records. */
    private static String records(List<Account.LogEntry> logs) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Account.LogEntry e : logs.subList(0, Math.min(PAGE, logs.size()))) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("title", e.title);
            r.put("place", e.place);
            r.put("time", e.time);
            r.put("type", e.abnormal ? "2" : "1");
            r.put("log_type", e.logType);
            r.put("log_level", e.level);
            r.put("device", e.device);
            r.put("detail_type", e.detailType);
            rows.add(r);
        }
        return GSON.toJson(rows);
    }

    private void queryOnlineApp(QueryOnlineAppReq req, QueryOnlineAppRes res, Call call) throws Refusal {
        Account a = authorise(req.token, req.user, req.appName, req, AQ, call);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Account.OnlineApp app : a.onlineApps) {
            if (app.online) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", app.id);
                r.put("name", app.name);
                r.put("type", app.type);
                r.put("appinfo", app.appInfo);
                r.put("appid", app.appId);
                r.put("terminal", app.terminal == null ? "" : app.terminal);
                r.put("status", "ONLINE");
                rows.add(r);
            }
        }
        res.appInfo = GSON.toJson(rows);
    }

    private void kickOnlineApp(KickOnlineAppReq req, KickOnlineAppRes res, Call call) throws Refusal {
        Account a = authorise(req.account, req.user, req.token, req, AQ, call);
        for (Account.OnlineApp app : a.onlineApps) {
            if (app.online && app.appId.equals(req.kickId)) {
                app.online = false;
                res.kickId = app.appId;
                addLog(a, call.now, "2", "下线 " + app.name, call.peer, device(req), false, "");
                return;
            }
        }
        throw new Refusal(ResCode.AQRES_PARAM_ERR, "该应用已不在线");
    }

    private void queryTrustDevice(QueryTrustDeviceReq req, QueryTrustDeviceRes res, Call call) throws Refusal {
        Account a = authorise(req.token, req.user, req.deviceInfo, req, AQ, call);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Account.TrustedDevice d : a.trustedDevices) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("type", d.type);
            r.put("appinfo", d.appInfo);
            r.put("deviceid", d.deviceId);
            rows.add(r);
        }
        res.deviceList = GSON.toJson(rows);
    }

    private void removeTrustDevice(RemoveTrustDeviceReq req, RemoveTrustDeviceRes res, Call call) throws Refusal {
        Account a = authorise(req.token, req.user, req.deviceInfo, req, AQ, call);
        for (Iterator<Account.TrustedDevice> it = a.trustedDevices.iterator(); it.hasNext(); ) {
            Account.TrustedDevice d = it.next();
            if (d.deviceId.equals(req.removeId)) {
                it.remove();
                res.result = d.deviceId;
                return;
            }
        }
        throw new Refusal(ResCode.AQRES_PARAM_ERR, "没有这台设备");
    }

    // ------------------------------------------------------------------ password and mobile

    private void modifyPassword(ModifyPasswordReq req, ModifyPasswordRes res, Call call) throws Refusal {
        Account a = authorise(req.account, req.passport, req.oldPassword, req, AQ, call);
        if (req.newPassword == null || req.newPassword.isEmpty()) {
            throw new Refusal(ResCode.AQRES_PARAM_ERR, "新密码为空");
        }
        if (req.newPassword.equalsIgnoreCase(a.passwordDigest)) {
            throw new Refusal(ResCode.AQRES_MODIFY_PSW_SAME_ERR, "新密码不能与旧密码相同");
        }
        a.passwordChanges.removeIf(t -> call.now - t >= 24 * 3600);
        if (a.passwordChanges.size() >= settings.passwordChangeDailyLimit) {
            throw new Refusal(ResCode.AQRES_MODIFY_PSW_TIMES_LIMIT, "今日修改密码次数已达上限");
        }
        a.passwordChanges.add(call.now);
        a.passwordDigest = req.newPassword.toLowerCase(Locale.ROOT);
        a.passwordChangedAt = call.now;
        addLog(a, call.now, "2", "修改密码", call.peer, device(req), false, "2");
    }

    private void checkMobileStatus(CheckMobileStatusReq req, CheckMobileStatusRes res, Call call) throws Refusal {
        Account a = authorise(req.appId, req.user, req.token, req, AQ, call);
        res.oldMobile = a.mobile == null ? null : PhoneMasker.mask(a.mobile);
        Account.MobileChange c = a.mobileChange;
        res.changeStatus = c == null ? 0 : 1;
        if (c != null) {
            res.newMobile = PhoneMasker.mask(c.newMobile);
            res.submitTime = c.submitTime;
            res.effectTime = c.effectTime;
            res.token = c.smsContent;
            res.message = c.smsNumber;
        }
    }

    /**
     * The new mobile is the '+'-prefixed value of the mobile / mobileExtra slots and the dynamic
     * code the 6-digit value of mobile / mobileExtra / smsInfo / smsExtra (the screen names
     * neither slot; notes/app-activities.md 2(b)).
     */
    private void sendSmsCommon(SendSmsCommonReq req, SendSmsCommonRes res, Call call) throws Refusal {
        String code = firstMatching("\\d{6}", req.mobile, req.mobileExtra, req.smsInfo, req.smsExtra);
        Account a = authorise(req.token, req.user, code, req, AQ, call);
        String mobile = validMobile(firstMatching("\\+\\d+", req.mobile, req.mobileExtra));
        if (mobile.equals(a.mobile)) {
            throw new Refusal(ResCode.AQRES_MOBILE_SAME_ERR, "新手机号与原手机号相同");
        }
        if (a.mobileChange != null) {
            throw new Refusal(ResCode.AQRES_CHG_MOB_RESUBMIT_ERR, "已有待生效的换绑申请");
        }
        sendCode(mobile, true, call.now);
        res.smsResult = PhoneMasker.mask(mobile);
    }

    private void changeMobile(ChangeMobileReq req, ChangeMobileRes res, Call call) throws Refusal {
        Account a = authorise(req.sessionId3, req.user, req.token, req, AQ, call);
        String mobile = validMobile(req.submitMobile);
        if (a.mobileChange != null) {
            throw new Refusal(ResCode.AQRES_CHG_MOB_RESUBMIT_ERR, "已有待生效的换绑申请");
        }
        checkCode(mobile, req.code, call.now);
        Account.MobileChange c = new Account.MobileChange();
        c.oldMobile = a.mobile;
        c.newMobile = mobile;
        c.submitTime = call.now;
        c.effectTime = call.now + settings.mobileChangeDelaySeconds;
        c.smsContent = "HB" + digits(6);
        c.smsNumber = settings.mobileChangeSmsNumber;
        a.mobileChange = c;
        res.oldMobile = c.oldMobile == null ? null : PhoneMasker.mask(c.oldMobile);
        res.newMobile = PhoneMasker.mask(c.newMobile);
        res.submitTime = c.submitTime;
        res.effectTime = c.effectTime;
        res.requestId = c.smsContent;
        res.extraInfo = c.smsNumber;
        addLog(a, call.now, "2", "换绑密保手机", call.peer, device(req), false, "1");
        settle(a);
    }

    /** A mobile change whose time has come takes effect. */
    private void settle(Account a) {
        if (a.mobileChange != null && now() >= a.mobileChange.effectTime) {
            a.mobile = a.mobileChange.newMobile;
            a.mobileChange = null;
        }
    }

    // ------------------------------------------------------------------ other queries

    private void checkOfficialAccount(CheckOfficialAccountReq req, CheckOfficialAccountRes res, Call call) throws Refusal {
        authorise(req.appId, req.user, req.token, req, AQ, call);
        if (req.queryAccount == null || req.queryAccount.trim().isEmpty()) {
            throw new Refusal(ResCode.AQRES_PARAM_ERR, "请输入帐号");
        }
        res.status = 0;
        for (String o : officialAccounts) {
            if (o.equalsIgnoreCase(req.queryAccount.trim())) {
                res.status = 1;
            }
        }
    }

    private void checkVersionInfo(CheckVersionInfoReq req, CheckVersionInfoRes res, Call call) {
        for (Account a : accounts.values()) {
            if (a.uid == req.yyuid && req.yyuid != 0) {
                call.account = a;
            }
        }
        String current = req.appVer == null ? "0" : req.appVer;
        if (version.latest == null || compareVersions(current, version.latest) >= 0) {
            res.updateStatus = 0;
        } else {
            res.updateStatus = version.minimum != null && compareVersions(current, version.minimum) < 0 ? 2 : 1;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("version", version.latest);
        info.put("url", version.url);
        info.put("content", version.content);
        info.put("size", version.size);
        Map<String, Object> wrap = new LinkedHashMap<>();
        wrap.put("update_info", info);
        res.latestVersion = GSON.toJson(wrap);
        res.updateUrl = version.config == null ? null : GSON.toJson(version.config);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    /**
     * The check-up items the app reads (biz/bodyCheck/BodyCheckThread.onResultsReceived): 0 phone
     * bound, 1 another binding (email), 2 password age, 3 login protection, 4-7 abnormal records of
     * log types 2, 3, 4, 1 in the last 30 days; status "1" = fine. score = 100 - the deductions.
     */
    private void queryUserSecScore(QueryUserSecScoreReq req, QueryUserSecScoreRes res, Call call) throws Refusal {
        Account a = authorise(req.token, req.passport, req.scoreInfo, req, AQ, call);
        List<Map<String, String>> items = new ArrayList<>();
        List<Map<String, String>> details = new ArrayList<>();
        int score = 100;
        boolean phone = a.mobile != null;
        score -= item(items, "0", phone, 20);
        boolean other = a.email != null;
        int d1 = item(items, "1", other, 10);
        score -= phone ? 0 : d1;
        long months = (call.now - a.passwordChangedAt) / (30L * 24 * 3600);
        int age = months >= 12 ? 20 : months >= 6 ? 15 : months >= 3 ? 5 : 0;
        score -= item(items, "2", age == 0, age);
        score -= item(items, "3", a.loginProtection, 20);
        String[] logTypes = {"2", "3", "4", "1"};
        for (int i = 0; i < logTypes.length; i++) {
            boolean clean = true;
            for (Account.LogEntry e : a.logs) {
                if (e.abnormal && logTypes[i].equals(e.logType) && call.now - e.time <= 30L * 24 * 3600) {
                    clean = false;
                    Map<String, String> d = new LinkedHashMap<>();
                    d.put("type", e.logType);
                    d.put("title", e.title);
                    d.put("place", e.place);
                    d.put("time", String.valueOf(e.time));
                    details.add(d);
                }
            }
            score -= item(items, String.valueOf(4 + i), clean, 5);
        }
        res.score = Math.max(0, score);
        res.level = GSON.toJson(items);
        res.detail = GSON.toJson(details);
    }

    /** Adds one check-up item; returns its deduction when it is not fine. */
    private static int item(List<Map<String, String>> items, String id, boolean fine, int deduct) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("status", fine ? "1" : "0");
        m.put("deduct", String.valueOf(deduct));
        items.add(m);
        return fine ? 0 : deduct;
    }

    private void checkDWAccount(CheckDWAccountReq req, CheckDWAccountRes res, Call call) {
        Account a = find(req.passport);
        call.account = a;
        res.accountExists = a != null;
    }

    /**
     * The notice of a Baidu-bound account. changeType = tips step (0 none, 1 notice, 2 confirm);
     * the six strings, in wire order: notice title, notice content, first confirmation title and
     * content, second confirmation title and content.
     */
    private void queryCompanyChangeInfo(QueryCompanyChangeInfoReq req, QueryCompanyChangeInfoRes res, Call call) throws Refusal {
        Account a = authorise(req.token, req.passport, req.extra2, req, AQ, call);
        res.timestamp2 = call.now;
        Account.CompanyChange c = a.companyChange;
        if (c == null) {
            res.changeType = 0;
            return;
        }
        res.changeType = c.step;
        res.companyName = c.noticeTitle;
        res.oldValue = c.noticeContent;
        res.newValue = c.confirmTitle1;
        res.operator = c.confirmContent1;
        res.remark = c.confirmTitle2;
        res.changeTime = c.confirmContent2;
    }

    private void setCompanyChangeStatus(SetCompanyChangeStatusReq req, SetCompanyChangeStatusRes res, Call call) throws Refusal {
        Account a = authorise(req.token, req.passport, req.companyInfo, req, AQ, call);
        Account.CompanyChange c = a.companyChange;
        if (c == null || req.changeStatus < 1) {
            throw new Refusal(ResCode.AQRES_PARAM_ERR, "没有待确认的通知");
        }
        c.answeredStep = req.changeStatus;
        if (req.changeStatus >= c.step) {
            c.step = 0;
        }
    }

    // ------------------------------------------------------------------ QR login

    private void qrScan(QRScanReq req, QRScanRes res, Call call) throws Refusal {
        Account a = known(req.passport, QR);
        call.account = a;
        if (a.blacklisted) {
            throw new Refusal(ResCode.QRRES_BLACKLIST, "帐号已被冻结");
        }
        if (a.loginLock == 1) {
            throw new Refusal(ResCode.QRRES_LOGINLOCK, "帐号已开启登录锁");
        }
        QrLogin qr = liveQr(req.qrId, call.now);
        if (qr.stage != QrLogin.WAITING && !(qr.stage == QrLogin.SCANNED && a.passport.equals(qr.scannedBy))) {
            throw new Refusal(ResCode.QRRES_STAGE_ERR, "二维码已被使用");
        }
        qr.stage = QrLogin.SCANNED;
        qr.scannedBy = a.passport;
        res.stage = qr.stage;
        res.appInfo = qr.appInfo;
    }

    private void qrBind(QRBindReq req, QRBindRes res, Call call) throws Refusal {
        Account a = authorise(req.account, req.passport, req.token, req, QR, call);
        QrLogin qr = liveQr(req.qrId, call.now);
        if (qr.stage != QrLogin.SCANNED || !a.passport.equals(qr.scannedBy)) {
            throw new Refusal(ResCode.QRRES_STAGE_ERR, "请重新扫码");
        }
        qr.stage = QrLogin.CONFIRMED;
        qr.confirmedBy = a.passport;
        Account.OnlineApp app = new Account.OnlineApp();
        app.id = "qr-" + qr.id;
        app.name = qr.appInfo;
        app.type = "qrlogin";
        app.appInfo = qr.appInfo;
        app.appId = "qrlogin";
        app.terminal = call.peer;
        a.onlineApps.add(app);
        addLog(a, call.now, "3", "扫码登录 " + qr.appInfo, call.peer, qr.appInfo, false, "");
        res.stage = qr.stage;
    }

    private void qrCancel(QRCancelReq req, QRCancelRes res, Call call) throws Refusal {
        Account a = known(req.passport, QR);
        call.account = a;
        QrLogin qr = qrLogins.get(qrIdOf(req.qrId));
        if (qr == null) {
            throw new Refusal(ResCode.QRRES_QRID_INVALID, "二维码无效");
        }
        if (qr.stage == QrLogin.CONFIRMED) {
            throw new Refusal(ResCode.QRRES_STAGE_ERR, "已确认登录");
        }
        qr.stage = QrLogin.CANCELLED;
        res.stage = qr.stage;
    }

    private QrLogin liveQr(String content, long now) throws Refusal {
        QrLogin qr = qrLogins.get(qrIdOf(content));
        if (qr == null || qr.stage == QrLogin.CANCELLED) {
            throw new Refusal(ResCode.QRRES_QRID_INVALID, "二维码无效");
        }
        if (now > qr.expiresAt) {
            throw new Refusal(ResCode.QRRES_QRID_EXPIRED, "二维码已过期");
        }
        return qr;
    }

    /** The QR id in what the scanner read: the qrid parameter of a URI, or the text itself. */
    private static String qrIdOf(String content) {
        if (content == null) {
            return "";
        }
        int i = content.indexOf("qrid=");
        if (i < 0) {
            return content.trim();
        }
        String id = content.substring(i + 5);
        int amp = id.indexOf('&');
        return amp < 0 ? id : id.substring(0, amp);
    }

    // ------------------------------------------------------------------ common checks

    private Account find(String passport) {
        if (passport == null) {
            return null;
        }
        Account a = accounts.get(key(passport));
        if (a == null) {
            for (Account x : accounts.values()) {
                if (passport.trim().equals(String.valueOf(x.yyid))) {
                    a = x;
                }
            }
        }
        if (a != null) {
            settle(a);
        }
        return a;
    }

    private Account known(String passport, Codes codes) throws Refusal {
        Account a = find(passport);
        if (a == null) {
            throw new Refusal(codes.userNotExist, "帐号不存在");
        }
        return a;
    }

    private Account.Binding binding(Account a, String appInstId, YYReq req, Codes codes) throws Refusal {
        Account.Binding b = appInstId == null ? null : a.bindings.get(appInstId);
        if (b == null) {
            throw new Refusal(codes.aiid, "设备未绑定该帐号");
        }
        if (b.deviceId != null && !b.deviceId.isEmpty() && req.clientToken != null && !req.clientToken.isEmpty()
                && !b.deviceId.equals(req.clientToken)) {
            throw new Refusal(codes.device, "设备不匹配");
        }
        return b;
    }

    /** The account of (app-instance id, passport, dynamic code), checked. */
    private Account authorise(String appInstId, String passport, String code, YYReq req, Codes codes, Call call)
            throws Refusal {
        Account a = known(passport, codes);
        call.account = a;
        if (a.blacklisted) {
            throw new Refusal(codes.blacklist, "帐号已被冻结");
        }
        Account.Binding b = binding(a, appInstId, req, codes);
        if (!Totp.check(b.secret, code, call.now)) {
            throw new Refusal(codes.token, "动态码错误");
        }
        return a;
    }

    private String validMobile(String mobile) throws Refusal {
        if (mobile == null || !mobile.matches("\\+\\d{5,24}")
                || (mobile.startsWith("+86") && !mobile.matches("\\+861\\d{10}"))) {
            throw new Refusal(ResCode.AQRES_MOBILE_INVALID, "手机号码格式错误");
        }
        return mobile;
    }

    /** "Sends" a code to a mobile or an email: prints it and keeps it. */
    private void sendCode(String target, boolean sms, long now) throws Refusal {
        if (target == null) {
            throw new Refusal(ResCode.AQRES_PARAM_ERR, "没有可用的密保手机或邮箱");
        }
        String k = target.toLowerCase(Locale.ROOT);
        List<Long> sent = sendLog.computeIfAbsent(k, x -> new ArrayList<>());
        sent.removeIf(t -> now - t >= 24 * 3600);
        if (sent.size() >= settings.smsDailyLimit) {
            throw new Refusal(ResCode.AQRES_SENT_SMSCODE_LIMIT, "今日验证码发送次数已达上限");
        }
        sent.add(now);
        String code = digits(6);
        codes.put(k, new SentCode(code, now));
        if (sms) {
            lastSmsCode = code;
        } else {
            lastEmailCode = code;
        }
        // Nothing is sent by SMS or email here. A code reaches a test only through this stdout
        // line, lastSmsCode/lastEmailCode and codeSentTo. Each new code for a target replaces the
        // previous one in codes.
        log("%s to %s: code %s", sms ? "SMS" : "email", target, code);
    }

    private void checkCode(String target, String given, long now) throws Refusal {
        String k = target.toLowerCase(Locale.ROOT);
        SentCode c = codes.get(k);
        if (c == null || given == null || !c.code.equals(given.trim())) {
            throw new Refusal(ResCode.AQRES_CODE_ERR, "验证码错误");
        }
        if (now - c.sentAt > settings.codeLifetimeSeconds) {
            codes.remove(k);
            throw new Refusal(ResCode.AQRES_CODE_EXPIRED, "验证码已过期");
        }
        codes.remove(k);
    }

    private static void addLog(Account a, long now, String type, String title, String place, String device,
                               boolean abnormal, String detailType) {
        Account.LogEntry e = new Account.LogEntry();
        e.time = now;
        e.logType = type;
        e.title = title;
        e.place = place;
        e.device = device;
        e.level = abnormal ? "2" : "1";
        e.abnormal = abnormal;
        e.detailType = detailType;
        a.logs.add(e);
    }

    private static String device(YYReq req) {
        return req.opsVer != null ? req.opsVer : req.sessionId;
    }

    // ------------------------------------------------------------------ seed

    private Account fromSeed(Seed.AccountSeed s, long now) {
        Account a = new Account();
        a.passport = s.passport;
        a.passwordDigest = s.passwordSha1 != null ? s.passwordSha1.toLowerCase(Locale.ROOT) : sha1Hex(s.password);
        a.uid = s.uid;
        a.yyid = s.yyid;
        a.nickname = s.nickname;
        a.avatar = s.avatar;
        a.mobile = s.mobile;
        a.email = s.email;
        a.question = s.question;
        a.answer = s.answer;
        a.verify = s.verify == null ? Account.Verify.NONE : Account.Verify.valueOf(s.verify.toUpperCase(Locale.ROOT));
        a.blacklisted = s.blacklisted;
        a.loginProtection = s.loginProtection;
        a.loginLock = s.loginLock;
        a.payLock = s.payLock;
        a.oneKeyLock = s.oneKeyLock;
        a.passwordChangedAt = now - s.passwordChangedDaysAgo * 24 * 3600;
        a.baiduId = s.baiduId;
        for (Seed.GameLockSeed g : s.gameLocks) {
            Account.GameLock x = new Account.GameLock();
            x.appId = g.appId;
            x.serviceName = g.serviceName;
            x.highlight = g.highlight;
            x.url = g.url;
            x.status = g.status;
            a.gameLocks.add(x);
        }
        for (Seed.LogSeed l : s.logs) {
            addLog(a, now - l.secondsAgo, l.logType, l.title, l.place, l.device, l.abnormal,
                    l.detailType == null ? "" : l.detailType);
            if (l.level != null) {
                a.logs.get(a.logs.size() - 1).level = l.level;
            }
        }
        for (Seed.OnlineAppSeed o : s.onlineApps) {
            Account.OnlineApp x = new Account.OnlineApp();
            x.id = o.id;
            x.name = o.name;
            x.type = o.type;
            x.appInfo = o.appInfo;
            x.appId = o.appId;
            x.terminal = o.terminal;
            a.onlineApps.add(x);
        }
        for (Seed.TrustedDeviceSeed d : s.trustedDevices) {
            Account.TrustedDevice x = new Account.TrustedDevice();
            x.deviceId = d.deviceId;
            x.type = d.type;
            x.appInfo = d.appInfo;
            a.trustedDevices.add(x);
        }
        if (s.companyChange != null) {
            Account.CompanyChange c = new Account.CompanyChange();
            c.step = s.companyChange.step;
            c.noticeTitle = s.companyChange.noticeTitle;
            c.noticeContent = s.companyChange.noticeContent;
            c.confirmTitle1 = s.companyChange.confirmTitle1;
            c.confirmContent1 = s.companyChange.confirmContent1;
            c.confirmTitle2 = s.companyChange.confirmTitle2;
            c.confirmContent2 = s.companyChange.confirmContent2;
            a.companyChange = c;
        }
        return a;
    }

    // ------------------------------------------------------------------ small helpers

    private static String key(String passport) {
        return passport.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String firstMatching(String regex, String... values) {
        for (String v : values) {
            if (v != null && v.trim().matches(regex)) {
                return v.trim();
            }
        }
        return null;
    }

    private static JsonObject json(String text) throws Refusal {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal(ResCode.AQRES_PARAM_ERR, "参数错误");
        }
    }

    private static String day(long seconds) {
        return DAY.format(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes(n)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    static String sha1Hex(String text) {
        return hexOf(digest("SHA-1", text.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5Hex(byte[] data) {
        return hexOf(digest("MD5", data));
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Reads a private field of the app's GetUserResource classes (they have no accessors for it). */
    private static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * All server-side logging, including every request's result and each sent code, goes to
     * standard output with this prefix.
     */
    static void log(String format, Object... args) {
        System.out.println("[secure-centre] " + String.format(Locale.ROOT, format, args));
    }
}
