/*
 * Maps message uris to marshallable classes and frames them on the wire. writeToPack marshals a
 * body and pushes a header of length, uri and result code before it. readFromPack reads that same
 * header, picks the class with isRes false and unmarshals the rest. createResByUri picks with
 * isRes true, so a request uri yields an empty response that the dispatcher fills with an error
 * code and message.
 */
package com.yy.yyudbsec.network;

import com.yy.udbauth.protocol.pack.CreditAuthorizationReq;
import com.yy.udbauth.protocol.pack.CreditAuthorizationRes;
import com.yy.udbauth.protocol.pack.MobtokenAuthorizationReq;
import com.yy.udbauth.protocol.pack.MobtokenAuthorizationRes;
import com.yy.udbauth.protocol.pack.QueryAppNameReq;
import com.yy.udbauth.protocol.pack.QueryAppNameRes;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.GetUserResourceReq;
import com.yy.yyudbsec.protocol.pack.GetUserResourceRes;
import com.yy.yyudbsec.protocol.pack.IMarshallable;
import com.yy.yyudbsec.protocol.pack.Pack;
import com.yy.yyudbsec.protocol.pack.Unpack;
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
import com.yy.yyudbsec.utils.YLog;

class YYProtoWrapper {
    /**
     * Every header written by writeToPack carries this code; readFromPack reads it back only for
     * its error log.
     */
    private static final short DEFAULT_RES_CODE = 200;

    /**
     * Called with the uri of a stored request. The instanceof check turns an unknown uri, which
     * gives null, into a null result.
     */
    static BaseRes createResByUri(int uri) {
        IMarshallable m = getIMarshallableByUri(uri, true);
        return m instanceof BaseRes ? ((BaseRes) m) : null;
    }

    // A request uri yields the response or the request class depending on isRes;
    // a response uri always yields the response class.
    private static IMarshallable getIMarshallableByUri(int uri, boolean isRes) {
        // Declared without a value: every case and the default assign it, so Java's
        // definite-assignment rule lets the return compile; a case that breaks without assigning
        // would not build.
        IMarshallable marshallable;

        // Labels must be distinct constants, which the compiler checks, and their order has no
        // effect on matching. A new message needs both its request uri and its response uri here,
        // or readFromPack drops it and createResByUri returns null.
        switch (uri) {

            // Worked example: createResByUri(352354281) returns an empty ConfirmSecretRes, while a
            // packet whose header holds 352354281 is read as a ConfirmSecretReq.
            case 352354281: {
                marshallable = isRes ? new ConfirmSecretRes() : new ConfirmSecretReq();
                break;
            }
            // A header with this uri builds ConfirmSecretRes whichever isRes is passed.
            case 369131497: {
                marshallable = new ConfirmSecretRes();
                break;
            }

            // UpdateSecret and most pairs that follow come from the v2 pack package; the
            // exceptions are noted where they appear.
            case 318799849: {
                marshallable = isRes ? new UpdateSecretRes() : new UpdateSecretReq();
                break;
            }
            case 335577065: {
                marshallable = new UpdateSecretRes();
                break;
            }

            case 117473257: {
                marshallable = isRes ? new BindSecureCenterRes() : new BindSecureCenterReq();
                break;
            }
            case 134250473: {
                marshallable = new BindSecureCenterRes();
                break;
            }

            case 151027689: {
                marshallable = isRes ? new LoginSecureCenterRes() : new LoginSecureCenterReq();
                break;
            }
            case 167804905: {
                marshallable = new LoginSecureCenterRes();
                break;
            }

            case 184582121: {
                marshallable = isRes ? new QueryUserSecScoreRes() : new QueryUserSecScoreReq();
                break;
            }
            case 201359337: {
                marshallable = new QueryUserSecScoreRes();
                break;
            }

            // The three QR messages (bind, scan, cancel) are listed out of numeric order, which is
            // harmless since only the label values matter.
            case 251687657: {
                marshallable = isRes ? new QRBindRes() : new QRBindReq();
                break;
            }
            case 268464873: {
                marshallable = new QRBindRes();
                break;
            }

            case 218133225: {
                marshallable = isRes ? new QRScanRes() : new QRScanReq();
                break;
            }
            case 234910441: {
                marshallable = new QRScanRes();
                break;
            }

            case 318796521: {
                marshallable = isRes ? new QRCancelRes() : new QRCancelReq();
                break;
            }
            case 335573737: {
                marshallable = new QRCancelRes();
                break;
            }

            case 50364393: {
                marshallable = isRes ? new LoginBindRes() : new LoginBindReq();
                break;
            }
            case 67141609: {
                marshallable = new LoginBindRes();
                break;
            }

            case 218136553: {
                marshallable = isRes ? new ChangeTokenStatusRes() : new ChangeTokenStatusReq();
                break;
            }
            case 234913769: {
                marshallable = new ChangeTokenStatusRes();
                break;
            }

            case 889225193: {
                marshallable = isRes ? new QueryTrustDeviceRes() : new QueryTrustDeviceReq();
                break;
            }
            case 906002409: {
                marshallable = new QueryTrustDeviceRes();
                break;
            }

            case 922779625: {
                marshallable = isRes ? new RemoveTrustDeviceRes() : new RemoveTrustDeviceReq();
                break;
            }
            case 939556841: {
                marshallable = new RemoveTrustDeviceRes();
                break;
            }

            case 385908713: {
                marshallable = isRes ? new SendSmsRes() : new SendSmsReq();
                break;
            }
            case 402685929: {
                marshallable = new SendSmsRes();
                break;
            }

            // Log summary and log detail form two adjacent pairs; a header holding 973111273 or
            // 1006665705 always builds the matching response class.
            case 956334057: {
                marshallable = isRes ? new QueryLogSummaryRes() : new QueryLogSummaryReq();
                break;
            }
            case 973111273: {
                marshallable = new QueryLogSummaryRes();
                break;
            }

            case 989888489: {
                marshallable = isRes ? new QueryLogDetailRes() : new QueryLogDetailReq();
                break;
            }
            case 1006665705: {
                marshallable = new QueryLogDetailRes();
                break;
            }

            case 83918825: {
                marshallable = isRes ? new AuthenSecurityRes() : new AuthenSecurityReq();
                break;
            }
            case 100696041: {
                marshallable = new AuthenSecurityRes();
                break;
            }

            // The login, pay and game lock messages each come as a query pair and a set pair, all
            // handled in the same two-case way.
            case 453017577: {
                marshallable = isRes ? new QueryLoginLockRes() : new QueryLoginLockReq();
                break;
            }
            case 469794793: {
                marshallable = new QueryLoginLockRes();
                break;
            }

            case 486572009: {
                marshallable = isRes ? new SetLoginLockRes() : new SetLoginLockReq();
                break;
            }
            case 503349225: {
                marshallable = new SetLoginLockRes();
                break;
            }

            case 520126441: {
                marshallable = isRes ? new QueryPayLockRes() : new QueryPayLockReq();
                break;
            }
            case 536903657: {
                marshallable = new QueryPayLockRes();
                break;
            }

            case 553680873: {
                marshallable = isRes ? new SetPayLockRes() : new SetPayLockReq();
                break;
            }
            case 570458089: {
                marshallable = new SetPayLockRes();
                break;
            }

            case 587235305: {
                marshallable = isRes ? new QueryGameLockRes() : new QueryGameLockReq();
                break;
            }
            case 604012521: {
                marshallable = new QueryGameLockRes();
                break;
            }

            case 620789737: {
                marshallable = isRes ? new SetGameLockRes() : new SetGameLockReq();
                break;
            }
            case 637566953: {
                marshallable = new SetGameLockRes();
                break;
            }

            case 822116329: {
                marshallable = isRes ? new QueryOnlineAppRes() : new QueryOnlineAppReq();
                break;
            }
            case 838893545: {
                marshallable = new QueryOnlineAppRes();
                break;
            }

            case 855670761: {
                marshallable = isRes ? new KickOnlineAppRes() : new KickOnlineAppReq();
                break;
            }
            case 872447977: {
                marshallable = new KickOnlineAppRes();
                break;
            }

            case 654344169: {
                marshallable = isRes ? new OneKeySetLockRes() : new OneKeySetLockReq();
                break;
            }
            case 671121385: {
                marshallable = new OneKeySetLockRes();
                break;
            }

            // QueryAppName, MobtokenAuthorization and CreditAuthorization come from the udbauth
            // protocol package. They are assigned to IMarshallable like the rest, so they must
            // implement it.
            case 16810473: {
                marshallable = isRes ? new QueryAppNameRes() : new QueryAppNameReq();
                break;
            }
            case 33587689: {
                marshallable = new QueryAppNameRes();
                break;
            }

            case 50364905: {
                marshallable = isRes ? new MobtokenAuthorizationRes() : new MobtokenAuthorizationReq();
                break;
            }
            case 67142121: {
                marshallable = new MobtokenAuthorizationRes();
                break;
            }

            case 83919337: {
                marshallable = isRes ? new CreditAuthorizationRes() : new CreditAuthorizationReq();
                break;
            }
            case 100696553: {
                marshallable = new CreditAuthorizationRes();
                break;
            }

            // If this uri reaches the dispatcher's error path, the listener receives a
            // ModifyPasswordRes holding only the error code and message.
            case 285245417: {
                marshallable = isRes ? new ModifyPasswordRes() : new ModifyPasswordReq();
                break;
            }
            case 302022633: {
                marshallable = new ModifyPasswordRes();
                break;
            }

            // GetUserResource comes from the base pack package, not from v2.
            case 1157660649: {
                marshallable = isRes ? new GetUserResourceRes() : new GetUserResourceReq();
                break;
            }
            case 1174437865: {
                marshallable = new GetUserResourceRes();
                break;
            }

            case 687898601: {
                marshallable = isRes ? new CheckMobileStatusRes() : new CheckMobileStatusReq();
                break;
            }
            case 704675817: {
                marshallable = new CheckMobileStatusRes();
                break;
            }

            case 721453033: {
                marshallable = isRes ? new SendSmsCommonRes() : new SendSmsCommonReq();
                break;
            }
            case 738230249: {
                marshallable = new SendSmsCommonRes();
                break;
            }

            case 755007465: {
                marshallable = isRes ? new ChangeMobileRes() : new ChangeMobileReq();
                break;
            }
            case 771784681: {
                marshallable = new ChangeMobileRes();
                break;
            }

            case 788561897: {
                marshallable = isRes ? new CheckOfficialAccountRes() : new CheckOfficialAccountReq();
                break;
            }
            case 805339113: {
                marshallable = new CheckOfficialAccountRes();
                break;
            }

            case 419463145: {
                marshallable = isRes ? new CheckVersionInfoRes() : new CheckVersionInfoReq();
                break;
            }
            case 436240361: {
                marshallable = new CheckVersionInfoRes();
                break;
            }

            case 1023442921: {
                marshallable = isRes ? new CheckDWAccountRes() : new CheckDWAccountReq();
                break;
            }
            case 1040220137: {
                marshallable = new CheckDWAccountRes();
                break;
            }

            case 1056997353: {
                marshallable = isRes ? new QueryCompanyChangeInfoRes() : new QueryCompanyChangeInfoReq();
                break;
            }
            case 1073774569: {
                marshallable = new QueryCompanyChangeInfoRes();
                break;
            }

            case 1090551785: {
                marshallable = isRes ? new SetCompanyChangeStatusRes() : new SetCompanyChangeStatusReq();
                break;
            }
            case 1107329001: {
                marshallable = new SetCompanyChangeStatusRes();
                break;
            }

            // Null for an unknown uri. readFromPack then skips unmarshal and leaves the body
            // unread in unpack, and createResByUri returns null.
            default: {

                marshallable = null;
                YLog.error("IProtoManager", "getIMarshallableByUri no match Uri: %d", uri);
                YLog.error("IProtoManager", "getIMarshallableByUri no match Uri: %d", uri);
                break;
            }
        }

        return marshallable;
    }

    /**
     * Returns null when unpack is null or the uri is unknown; otherwise it returns the object
     * filled from the body.
     */
    static IMarshallable readFromPack(Unpack unpack) {
        IMarshallable m = null;

        if (unpack == null) {
            YLog.error("IProtoManager", "readFromPack error, because Params=null");

        } else {
            // Popped in the order writeToPack pushes them. len and resCode are only used in the
            // error log, and resCode is not copied onto the result.
            int len = unpack.popInt();
            int uri = unpack.popInt();
            short resCode = unpack.popShort();

            // With isRes false, a request uri in the header builds the request class and a
            // response uri builds the response class.
            m = getIMarshallableByUri(uri, false);

            if (m != null) {
                m.unmarshal(unpack);
            } else {
                YLog.error("IProtoManager", "readFromPack error, because no such uri=%d. len=%d, rescode=%d",
                        uri, len, resCode);
            }
        }

        return m;
    }

    /**
     * Only logs when pack or m is null.
     */
    static void writeToPack(Pack pack, IMarshallable m, int uri) {

        if (pack == null || m == null) {
            YLog.error("IProtoManager", "writeToPack error, because Params=null");
            return;
        }

        // The body is marshalled into its own Pack first so its size is known before the header is
        // pushed.
        Pack sub = new Pack(100);
        m.marshal(sub);
        // The 10 counts the header itself, if the int length and int uri take four bytes each and
        // the short code two: a 30-byte body gives a length of 40.
        pack.push(sub.size() + 10).push(uri).push(DEFAULT_RES_CODE).push(sub.data(), false);
    }
}
