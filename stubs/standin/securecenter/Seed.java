/*
 * Stand-in (test infrastructure): the seed file of the secure-centre stand-in server
 * (accounts.json next to this file), read with Gson. Field names are the file's keys.
 */
package standin.securecenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Seed {
    Settings settings = new Settings();
    Version version = new Version();
    List<String> officialAccounts = new ArrayList<>();
    List<AccountSeed> accounts = new ArrayList<>();
    List<AppSeed> apps = new ArrayList<>();

    static final class Settings {
        long secretLifetimeSeconds = 7 * 24 * 3600;
        long mobileChangeDelaySeconds = 0;
        String mobileChangeSmsNumber = "10690000";
        long codeLifetimeSeconds = 600;
        int smsDailyLimit = 10;
        int passwordChangeDailyLimit = 3;
        long qrLoginLifetimeSeconds = 120;
        long bindSessionSeconds = 1800;
        long secretSessionSeconds = 1800;
    }

    static final class Version {
        String latest;
        String minimum;
        String url;
        String content;
        String size;
        Map<String, Object> config;
    }

    static final class AccountSeed {
        String passport;
        String password;
        String passwordSha1;
        long uid;
        long yyid;
        String nickname;
        String avatar;
        String mobile;
        String email;
        String question;
        String answer;
        String verify;
        boolean blacklisted;
        boolean loginProtection;
        int loginLock;
        int payLock;
        int oneKeyLock;
        long passwordChangedDaysAgo;
        String baiduId;
        CompanyChangeSeed companyChange;
        List<GameLockSeed> gameLocks = new ArrayList<>();
        List<LogSeed> logs = new ArrayList<>();
        List<OnlineAppSeed> onlineApps = new ArrayList<>();
        List<TrustedDeviceSeed> trustedDevices = new ArrayList<>();
    }

    /** An app that may sign its users in through the app (lgsdkauthd). */
    static final class AppSeed {
        String appId;
        String appKey;
        String name;
        String logo;
        /** Uppercase MD5 over the app's signing certificates, as the agent sends it; null: not checked. */
        String sign;
    }

    static final class GameLockSeed {
        String appId;
        String serviceName;
        int highlight;
        String url;
        int status;
    }

    static final class LogSeed {
        long secondsAgo;
        String logType;
        String title;
        String place;
        String device;
        String level;
        boolean abnormal;
        String detailType;
    }

    static final class OnlineAppSeed {
        String id;
        String name;
        String type;
        String appInfo;
        String appId;
        String terminal;
    }

    static final class TrustedDeviceSeed {
        String deviceId;
        String type;
        String appInfo;
    }

    static final class CompanyChangeSeed {
        int step;
        String noticeTitle;
        String noticeContent;
        String confirmTitle1;
        String confirmContent1;
        String confirmTitle2;
        String confirmContent2;
    }
}
