/*
 * Stand-in (test infrastructure): one account as the secure-centre stand-in server holds it
 * (the real back end is not in the tree). Seeded from accounts.json, changed by the requests;
 * tests read it through the getters.
 */
package standin.securecenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Account {

    /** The verification LoginBind asks for. */
    public enum Verify { SMS, EMAIL, QUESTION, NONE, UNPROTECTED }

    String passport;
    String passwordDigest;
    long uid;
    long yyid;
    String nickname;
    String avatar;
    String mobile;
    String email;
    String question;
    String answer;
    Verify verify;
    boolean blacklisted;
    boolean loginProtection;
    int loginLock;
    int payLock;
    int oneKeyLock;
    long passwordChangedAt;
    final List<Long> passwordChanges = new ArrayList<>();
    final List<GameLock> gameLocks = new ArrayList<>();
    final List<LogEntry> logs = new ArrayList<>();
    final List<OnlineApp> onlineApps = new ArrayList<>();
    final List<TrustedDevice> trustedDevices = new ArrayList<>();
    final Map<String, Binding> bindings = new LinkedHashMap<>();
    MobileChange mobileChange;
    String baiduId;
    CompanyChange companyChange;

    public String passport() {
        return passport;
    }

    public String passwordDigest() {
        return passwordDigest;
    }

    public long uid() {
        return uid;
    }

    public long yyid() {
        return yyid;
    }

    public String nickname() {
        return nickname;
    }

    public String avatar() {
        return avatar;
    }

    public String mobile() {
        return mobile;
    }

    public String email() {
        return email;
    }

    public Verify verify() {
        return verify;
    }

    public boolean loginProtection() {
        return loginProtection;
    }

    public int loginLock() {
        return loginLock;
    }

    public int payLock() {
        return payLock;
    }

    public int oneKeyLock() {
        return oneKeyLock;
    }

    /** The lock status of one game (1 locked, 0 open), or -1 for an unknown game. */
    public int gameLock(String appId) {
        for (GameLock g : gameLocks) {
            if (g.appId.equals(appId)) {
                return g.status;
            }
        }
        return -1;
    }

    public long passwordChangedAt() {
        return passwordChangedAt;
    }

    public List<LogEntry> logs() {
        return Collections.unmodifiableList(logs);
    }

    public List<OnlineApp> onlineApps() {
        return Collections.unmodifiableList(onlineApps);
    }

    public List<TrustedDevice> trustedDevices() {
        return Collections.unmodifiableList(trustedDevices);
    }

    /** The devices bound to this account, by app-instance id. */
    public Map<String, Binding> bindings() {
        return Collections.unmodifiableMap(bindings);
    }

    public MobileChange mobileChange() {
        return mobileChange;
    }

    public String baiduId() {
        return baiduId;
    }

    public CompanyChange companyChange() {
        return companyChange;
    }

    /** One bound device: the secret issued at BindSecureCenter and a rotation in progress. */
    public static final class Binding {
        final String appInstId;
        String deviceId;
        byte[] secret;
        long updateTime;
        byte[] pendingSecret;
        long pendingUpdateTime;
        String sessionData;
        long sessionIssuedAt;

        Binding(String appInstId) {
            this.appInstId = appInstId;
        }

        public String appInstId() {
            return appInstId;
        }

        public String deviceId() {
            return deviceId;
        }

        public byte[] secret() {
            return secret.clone();
        }

        /** The time (server seconds) from which the app asks for a new secret. */
        public long updateTime() {
            return updateTime;
        }

        /** The secret issued by UpdateSecret and not yet confirmed, or null. */
        public byte[] pendingSecret() {
            return pendingSecret == null ? null : pendingSecret.clone();
        }

        public String sessionData() {
            return sessionData;
        }
    }

    /** One log line; logType 1 consumption, 2 account operation, 3 login, 4 recharge. */
    public static final class LogEntry {
        long time;
        String logType;
        String title;
        String place;
        String device;
        String level;
        boolean abnormal;
        String detailType;

        public long time() {
            return time;
        }

        public String logType() {
            return logType;
        }

        public String title() {
            return title;
        }

        public String place() {
            return place;
        }

        public String device() {
            return device;
        }

        public boolean abnormal() {
            return abnormal;
        }
    }

    /** One application session signed in with the account. */
    public static final class OnlineApp {
        String id;
        String name;
        String type;
        String appInfo;
        String appId;
        String terminal;
        boolean online = true;

        public String id() {
            return id;
        }

        public String name() {
            return name;
        }

        public boolean online() {
            return online;
        }
    }

    public static final class TrustedDevice {
        String deviceId;
        String type;
        String appInfo;

        public String deviceId() {
            return deviceId;
        }

        public String type() {
            return type;
        }

        public String appInfo() {
            return appInfo;
        }
    }

    public static final class GameLock {
        String appId;
        String serviceName;
        int highlight;
        String url;
        int status;

        public String appId() {
            return appId;
        }

        public int status() {
            return status;
        }
    }

    /** A mobile change submitted by ChangeMobile; it takes effect at effectTime (server seconds). */
    public static final class MobileChange {
        String oldMobile;
        String newMobile;
        long submitTime;
        long effectTime;
        String smsContent;
        String smsNumber;

        public String newMobile() {
            return newMobile;
        }

        public long effectTime() {
            return effectTime;
        }
    }

    /**
     * The company-change notice of a Baidu-bound account: step 1 asks for a notice, 2 for a
     * confirmation, 0 nothing (answered).
     */
    public static final class CompanyChange {
        int step;
        int answeredStep;
        String noticeTitle;
        String noticeContent;
        String confirmTitle1;
        String confirmContent1;
        String confirmTitle2;
        String confirmContent2;

        public int step() {
            return step;
        }

        public int answeredStep() {
            return answeredStep;
        }
    }
}
