/*
 * Maps numeric protocol uris to message objects and frames those messages for the wire.
 * readFromPack reads a header of an int length, an int uri and a short result code. It asks
 * createMessage for an empty object of the matching class and lets that object read its own body
 * from the same reader. writeToPack does the reverse: it writes the body first into a scratch
 * writer so the header can carry the body's size. createResponse uses the same switch but asks for
 * the response class. All methods are static, and each call builds new objects rather than sharing
 * state.
 */
package com.yy.yyudbsec.net;

import com.yy.udbauth.protocol.pack.CreditAuthorizationReq;
import com.yy.udbauth.protocol.pack.CreditAuthorizationRes;
import com.yy.udbauth.protocol.pack.MobtokenAuthorizationReq;
import com.yy.udbauth.protocol.pack.MobtokenAuthorizationRes;
import com.yy.udbauth.protocol.pack.QueryAppNameReq;
import com.yy.udbauth.protocol.pack.QueryAppNameRes;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.GetUserResourceReq;
import com.yy.yyudbsec.protocol.pack.GetUserResourceRes;
import com.yy.yyudbsec.protocol.pack.Packable;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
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
import com.yy.yyudbsec.utils.LogUtils2;

/**
 * Package-private, so only classes in the net package can call these helpers.
 */
class ProtoManager2 {

    /**
     * Builds an empty response object for uri, for the caller to fill. For example, both 151027689
     * and 167804905 give a LoginSecureCenterRes here. The result is null for an unknown uri, and
     * also for any matched class that is not a BaseRes, because the instanceof test fails in both
     * cases.
     */
    static BaseRes createResponse(int uri) {
        // Passing true makes both uris of a pair give the response class, never the request class.
        Packable marshallable = createMessage(uri, true);
        if (marshallable instanceof BaseRes) return (BaseRes) marshallable;
        else return null;
    }

    // A request uri yields the request or its response; a response uri always yields the response.
    private static Packable createMessage(int uri, boolean isResponse) {
        // Every branch assigns this, default included, so the single return at the end compiles
        // under Java's definite-assignment rule.
        Packable result;

        // Cases come in pairs per message type, request uri first and response uri second. A new
        // message needs both cases; without one, packets in that direction make readFromPack log
        // an error and return null, and createResponse return null.
        switch (uri) {

            // Traced: readFromPack on a packet with uri 151027689 arrives here with isResponse
            // false and gets a LoginSecureCenterReq, while createResponse with the same uri gets a
            // LoginSecureCenterRes.
            case 151027689:
                if (isResponse) result = new LoginSecureCenterRes();
                else result = new LoginSecureCenterReq();
                break;
            // The response uri ignores isResponse, so an incoming packet with this uri is always
            // read as a LoginSecureCenterRes.
            case 167804905:
                result = new LoginSecureCenterRes();
                break;

            case 50364393:
                if (isResponse) result = new LoginBindRes();
                else result = new LoginBindReq();
                break;
            case 67141609:
                result = new LoginBindRes();
                break;

            case 117473257:
                if (isResponse) result = new BindSecureCenterRes();
                else result = new BindSecureCenterReq();
                break;
            case 134250473:
                result = new BindSecureCenterRes();
                break;

            case 218136553:
                if (isResponse) result = new ChangeTokenStatusRes();
                else result = new ChangeTokenStatusReq();
                break;
            case 234913769:
                result = new ChangeTokenStatusRes();
                break;

            case 83918825:
                if (isResponse) result = new AuthenSecurityRes();
                else result = new AuthenSecurityReq();
                break;
            case 100696041:
                result = new AuthenSecurityRes();
                break;

            // The CreditAuthorization, MobtokenAuthorization and QueryAppName classes come from
            // the udbauth protocol package rather than yyudbsec. They still go through this same
            // table and are used through the same Packable read and write calls.
            case 83919337:
                if (isResponse) result = new CreditAuthorizationRes();
                else result = new CreditAuthorizationReq();
                break;
            case 100696553:
                result = new CreditAuthorizationRes();
                break;

            case 50364905:
                if (isResponse) result = new MobtokenAuthorizationRes();
                else result = new MobtokenAuthorizationReq();
                break;
            case 67142121:
                result = new MobtokenAuthorizationRes();
                break;

            case 285245417:
                if (isResponse) result = new ModifyPasswordRes();
                else result = new ModifyPasswordReq();
                break;
            case 302022633:
                result = new ModifyPasswordRes();
                break;

            case 318799849:
                if (isResponse) result = new UpdateSecretRes();
                else result = new UpdateSecretReq();
                break;
            case 335577065:
                result = new UpdateSecretRes();
                break;

            case 352354281:
                if (isResponse) result = new ConfirmSecretRes();
                else result = new ConfirmSecretReq();
                break;
            case 369131497:
                result = new ConfirmSecretRes();
                break;

            case 218133225:
                if (isResponse) result = new QRScanRes();
                else result = new QRScanReq();
                break;
            case 234910441:
                result = new QRScanRes();
                break;

            case 251687657:
                if (isResponse) result = new QRBindRes();
                else result = new QRBindReq();
                break;
            case 268464873:
                result = new QRBindRes();
                break;

            case 318796521:
                if (isResponse) result = new QRCancelRes();
                else result = new QRCancelReq();
                break;
            case 335573737:
                result = new QRCancelRes();
                break;

            case 16810473:
                if (isResponse) result = new QueryAppNameRes();
                else result = new QueryAppNameReq();
                break;
            case 33587689:
                result = new QueryAppNameRes();
                break;

            case 419463145:
                if (isResponse) result = new CheckVersionInfoRes();
                else result = new CheckVersionInfoReq();
                break;
            case 436240361:
                result = new CheckVersionInfoRes();
                break;
            case 453017577:
                if (isResponse) result = new QueryLoginLockRes();
                else result = new QueryLoginLockReq();
                break;
            case 469794793:
                result = new QueryLoginLockRes();
                break;
            case 486572009:
                if (isResponse) result = new SetLoginLockRes();
                else result = new SetLoginLockReq();
                break;
            case 503349225:
                result = new SetLoginLockRes();
                break;
            case 520126441:
                if (isResponse) result = new QueryPayLockRes();
                else result = new QueryPayLockReq();
                break;
            case 536903657:
                result = new QueryPayLockRes();
                break;

            case 553680873:
                if (isResponse) result = new SetPayLockRes();
                else result = new SetPayLockReq();
                break;
            case 570458089:
                result = new SetPayLockRes();
                break;
            case 587235305:
                if (isResponse) result = new QueryGameLockRes();
                else result = new QueryGameLockReq();
                break;
            case 604012521:
                result = new QueryGameLockRes();
                break;

            case 620789737:
                if (isResponse) result = new SetGameLockRes();
                else result = new SetGameLockReq();
                break;
            case 637566953:
                result = new SetGameLockRes();
                break;
            case 654344169:
                if (isResponse) result = new OneKeySetLockRes();
                else result = new OneKeySetLockReq();
                break;
            case 671121385:
                result = new OneKeySetLockRes();
                break;

            case 687898601:
                if (isResponse) result = new CheckMobileStatusRes();
                else result = new CheckMobileStatusReq();
                break;
            case 704675817:
                result = new CheckMobileStatusRes();
                break;

            case 721453033:
                if (isResponse) result = new SendSmsCommonRes();
                else result = new SendSmsCommonReq();
                break;
            case 738230249:
                result = new SendSmsCommonRes();
                break;

            case 755007465:
                if (isResponse) result = new ChangeMobileRes();
                else result = new ChangeMobileReq();
                break;
            case 771784681:
                result = new ChangeMobileRes();
                break;

            case 788561897:
                if (isResponse) result = new CheckOfficialAccountRes();
                else result = new CheckOfficialAccountReq();
                break;
            case 805339113:
                result = new CheckOfficialAccountRes();
                break;

            case 822116329:
                if (isResponse) result = new QueryOnlineAppRes();
                else result = new QueryOnlineAppReq();
                break;
            case 838893545:
                result = new QueryOnlineAppRes();
                break;

            case 855670761:
                if (isResponse) result = new KickOnlineAppRes();
                else result = new KickOnlineAppReq();
                break;
            case 872447977:
                result = new KickOnlineAppRes();
                break;

            case 889225193:
                if (isResponse) result = new QueryTrustDeviceRes();
                else result = new QueryTrustDeviceReq();
                break;
            case 906002409:
                result = new QueryTrustDeviceRes();
                break;

            case 922779625:
                if (isResponse) result = new RemoveTrustDeviceRes();
                else result = new RemoveTrustDeviceReq();
                break;
            case 939556841:
                result = new RemoveTrustDeviceRes();
                break;

            case 956334057:
                if (isResponse) result = new QueryLogSummaryRes();
                else result = new QueryLogSummaryReq();
                break;
            case 973111273:
                result = new QueryLogSummaryRes();
                break;

            case 989888489:
                if (isResponse) result = new QueryLogDetailRes();
                else result = new QueryLogDetailReq();
                break;
            case 1006665705:
                result = new QueryLogDetailRes();
                break;

            case 1023442921:
                if (isResponse) result = new CheckDWAccountRes();
                else result = new CheckDWAccountReq();
                break;
            case 1040220137:
                result = new CheckDWAccountRes();
                break;

            case 1056997353:
                if (isResponse) result = new QueryCompanyChangeInfoRes();
                else result = new QueryCompanyChangeInfoReq();
                break;
            case 1073774569:
                result = new QueryCompanyChangeInfoRes();
                break;

            case 1090551785:
                if (isResponse) result = new SetCompanyChangeStatusRes();
                else result = new SetCompanyChangeStatusReq();
                break;
            case 1107329001:
                result = new SetCompanyChangeStatusRes();
                break;

            case 184582121:
                if (isResponse) result = new QueryUserSecScoreRes();
                else result = new QueryUserSecScoreReq();
                break;
            case 201359337:
                result = new QueryUserSecScoreRes();
                break;

            case 385908713:
                if (isResponse) result = new SendSmsRes();
                else result = new SendSmsReq();
                break;
            case 402685929:
                result = new SendSmsRes();
                break;

            // GetUserResource uses much smaller uris than the other entries, and its classes come
            // from the non-v2 yyudbsec package. The switch handles them the same way as the other
            // pairs.
            case 26044:
                if (isResponse) result = new GetUserResourceRes();
                else result = new GetUserResourceReq();
                break;
            case 26300:
                result = new GetUserResourceRes();
                break;

            // An unmatched uri is logged and gives null, which readFromPack and createResponse
            // pass on to their callers unchanged.
            default:
                LogUtils2.errorFormat("IProtoManager", "getIMarshallableByUri no match Uri: %d", uri);
                LogUtils2.errorFormat("IProtoManager", "getIMarshallableByUri no match Uri: %d", uri);
                result = null;
                break;
        }
        // The object is newly built and still empty; its fields are filled only by a later read
        // call or by the caller.
        return result;
    }


    /**
     * Decodes one framed message from params, which must be positioned at the start of a header.
     * The header fields are read in the order writeToPack writes them. The length and result code
     * are consumed only to move the reader to the body and are used just in the error log, so a
     * packet with a non-200 code is still decoded. isResponse is false here, so the uri alone
     * picks the class: a request uri gives the Req type and a response uri gives the Res type.
     */
    static Packable readFromPack(PacketReader params) {
        // A null reader is logged and gives null instead of throwing.
        if (params == null) {
            LogUtils2.error("IProtoManager", "readFromPack error, because Params=null");
            return null;
        }
        // Each read moves the reader forward, so these three reads must come first and stay in
        // this order before the body is touched.
        int len = params.readInt();
        int uri = params.readInt();
        short rescode = params.readShort();
        Packable res = createMessage(uri, false);
        // The null check keeps an unknown uri from failing on the read call below.
        if (res != null) {
            // The message reads its own fields from the same reader, continuing just after the
            // header. On an unknown uri the body is left unread, so the reader stops at the end of
            // the header.
            res.read(params);
        } else
            LogUtils2.errorFormat("IProtoManager", "readFromPack error, because no such uri=%d. len=%d, rescode=%d", uri, len, rescode);

        // Null here means the uri matched no case.
        return res;
    }

    /**
     * Appends one framed message to the writer to, header first and then body. uri is written as
     * given, so the caller chooses a request or response uri, and nothing checks it against the
     * class of marshallable. The result code field is always 200. A null writer or message is
     * logged and nothing is written.
     */
    static void writeToPack(PacketWriter to, Packable marshallable, int uri) {
        if (to == null || marshallable == null) {
            LogUtils2.error("IProtoManager", "writeToPack error, because Params=null");
            return;
        }
        // The body goes into its own writer first because the length field written before it needs
        // the body's size.
        PacketWriter p_body = new PacketWriter(100);
        // The message writes only its own fields; the framing is added below.
        marshallable.write(p_body);
        // Ten bytes matches the int, int and short header fields (4 + 4 + 2). The length field
        // counts the header too, so a 6-byte body gives a length of 16.
        final int hdr_size = 10;
        // Length, uri and code must stay in this order, since readFromPack reads them back in
        // exactly this sequence.
        to.writeInt(hdr_size + p_body.size())
                .writeInt(uri).writeShort((short) 200).writeBytes(
                p_body.toByteArray(), false);
    }


}
