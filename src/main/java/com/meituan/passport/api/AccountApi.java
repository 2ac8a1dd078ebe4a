/*
 * Turns each passport account request into a server path and a flat form of string fields, and
 * hands both to ApiClient.post. Nothing is sent until the returned Observable is subscribed. Each
 * form is built in one of two ways: from bare key/value pairs through params, or by adding fixed
 * keys to the caller's map through with. Ints and booleans are turned into decimal or true/false
 * text first. No state is kept, so a single instance can serve every caller.
 */
package com.meituan.passport.api;

import com.meituan.passport.pojo.BindInfo;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.Ticket;
import com.meituan.passport.pojo.YodaCodeInfo;
import com.meituan.passport.pojo.response.SmsResponse;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.UserBaseInfo;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.response.SmsCodeResult;
import com.meituan.passport.sso.SSOInfo;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * The account requests of the passport server. Each call runs when subscribed, off the main
 * thread.
 */
public class AccountApi {

    /**
     * Pairs up the varargs as key, value, key, value. The loop runs only while a full pair
     * remains, so a trailing key without a value is dropped: ("a","1","b") gives {a=1}. Null
     * values are stored here but skipped by ApiClient when it builds the form, so a null argument
     * just leaves its key out of the request.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Builds a fresh map from the given pairs and then copies base over it. On a shared key the
     * caller's map wins: with({uuid=x}, "uuid", "y") sends uuid=x. Base is not written to here,
     * and a null base yields the pairs alone.
     */
    private static Map<String, String> with(Map<String, String> base, String... keysAndValues) {
        Map<String, String> map = params(keysAndValues);
        if (base != null) {
            map.putAll(base);
        }
        return map;
    }

    public Observable<Result> refeshToken(String token, String param) {
        return ApiClient.post("/user/v1/refreshtoken", params("token", token, "param", param), Result.class);
    }

    /**
     * If loginParams already holds uuid, fingerprint, credentialType or simSlot, those entries
     * replace the arguments, because with copies the map last.
     */
    public Observable<User> loginv7(Map<String, String> loginParams, String uuid, String fingerprint, String credentialType, String simSlot) {
        return ApiClient.post("/user/v7/login", with(loginParams, "uuid", uuid, "fingerprint", fingerprint,
                "credentialType", credentialType, "simSlot", simSlot), User.class);
    }

    public Observable<Result> reportLogoutInfo(String uuid, String fingerprint, Map<String, String> logoutParams) {
        return ApiClient.post("/user/v1/logout", with(logoutParams, "uuid", uuid, "fingerprint", fingerprint), Result.class);
    }

    public Observable<User> connect(Map<String, String> oauthParams, boolean quickLoginAvailable, String uuid, String fingerprint) {
        // The boolean is sent as the text true or false under quickLogin.
        return ApiClient.post("/user/v1/connect", with(oauthParams, "quickLogin", String.valueOf(quickLoginAvailable),
                "uuid", uuid, "fingerprint", fingerprint), User.class);
    }

    public Observable<SmsCodeResult> sendSmsCode(Map<String, String> smsParams, String uuid, String fingerprint) {
        return ApiClient.post("/user/v1/smscode", with(smsParams, "uuid", uuid, "fingerprint", fingerprint), SmsCodeResult.class);
    }

    public Observable<User> dynamicLogin(Map<String, String> loginParams, String uuid, String fingerprint) {
        return ApiClient.post("/user/v1/dynamiclogin", with(loginParams, "uuid", uuid, "fingerprint", fingerprint), User.class);
    }

    public Observable<User> bindPhone(Map<String, String> bindParams, String uuid, String fingerprint) {
        return ApiClient.post("/user/v1/bindphone", with(bindParams, "uuid", uuid, "fingerprint", fingerprint), User.class);
    }

    public Observable<YodaResult> mobileLoginApply(String mobile, String countryCode, int alternateMode, int loginMode,
                                                   String requestCode, String responseCode, int usePhoneCode,
                                                   String uuid, String fingerprint) {
        // Each argument becomes its own form field. The three ints go out as decimal text
        // (loginMode 2 is sent as "2"), and a null code or id is left out of the form.
        return ApiClient.post("/user/v3/mobileloginapply", params("mobile", mobile, "countrycode", countryCode,
                "alternateMode", String.valueOf(alternateMode), "loginMode", String.valueOf(loginMode),
                "requestCode", requestCode, "responseCode", responseCode, "usePhoneCode", String.valueOf(usePhoneCode),
                "uuid", uuid, "fingerprint", fingerprint), YodaResult.class);
    }

    public Observable<YodaResult> peaseRequestCode(Map<String, String> mobileParams, int platformType, int scene,
                                                   String phoneCodeType, int retry, String uuid, String fingerprint) {
        return ApiClient.post("/user/v3/requestcode", with(mobileParams, "platformType", String.valueOf(platformType),
                "scene", String.valueOf(scene), "phoneCodeType", phoneCodeType, "retry", String.valueOf(retry),
                "uuid", uuid, "fingerprint", fingerprint), YodaResult.class);
    }

    /**
     * Unlike the other login calls, this one adds no uuid or fingerprint of its own; only text,
     * param and from join the caller's map.
     */
    public Observable<User> mobileLoginv3(Map<String, String> loginParams, String text, String param, String from) {
        return ApiClient.post("/user/v3/mobilelogin", with(loginParams, "text", text, "param", param, "from", from), User.class);
    }

    /**
     * Logs in with a token shared by another app (token, uuid, fingerprint), or with an unlocked
     * account (username, requestCode, responseCode).
     */
    public Observable<User> shareLogin(String tokenOrUsername, String first, String second) {
        // In either mode the three values are sent under the fixed keys token, first and second.
        return ApiClient.post("/user/v1/sharelogin", params("token", tokenOrUsername, "first", first, "second", second), User.class);
    }

    public Observable<SSOInfo> shareLoginV2(String token, String uuid, String fingerprint) {
        // Unlike ticketLogin, the value goes out under the key token, and the answer's data is
        // read as SSOInfo.
        return ApiClient.post("/user/v2/sharelogin", params("token", token, "uuid", uuid, "fingerprint", fingerprint), SSOInfo.class);
    }

    public Observable<User> verifyLogin(String extra, String userTicket, String requestCode, String responseCode) {
        return ApiClient.post("/user/v1/verifylogin", params("extra", extra, "userTicket", userTicket,
                "requestCode", requestCode, "responseCode", responseCode), User.class);
    }

    public Observable<YodaResult> getPageData(Map<String, String> riskParams, String url, String requestCode, String responseCode) {
        return ApiClient.post("/user/v1/pagedata", with(riskParams, "url", url, "requestCode", requestCode,
                "responseCode", responseCode), YodaResult.class);
    }

    public Observable<User> ticketLogin(String ticket, String uuid, String fingerprint) {
        return ApiClient.post("/user/v1/ticketlogin", params("ticket", ticket, "uuid", uuid, "fingerprint", fingerprint), User.class);
    }

    public Observable<UserBaseInfo> getUserBaseInfo(String ticket) {
        return ApiClient.post("/user/v1/baseinfo", params("ticket", ticket), UserBaseInfo.class);
    }

    public Observable<Result> unionUser(String token, String uuid, String fingerprint) {
        return ApiClient.post("/user/v1/unionuser", params("token", token, "uuid", uuid, "fingerprint", fingerprint), Result.class);
    }

    public Observable<BindInfo> getBindInfo(Map<String, String> tokenParams) {
        // The caller's map is passed through as the whole form, not copied. A null map sends only
        // the fields that ApiClient adds itself.
        return ApiClient.post("/user/v1/bindinfo", tokenParams, BindInfo.class);
    }

    public Observable<User> modifyUserName(String token, String username) {
        return ApiClient.post("/user/v1/modifyusername", params("token", token, "username", username), User.class);
    }

    public Observable<User> modifyPassword(String token, Map<String, String> passwordParams) {
        // A token key inside passwordParams wins over the token argument, since with copies the
        // map last.
        return ApiClient.post("/user/v1/modifypassword", with(passwordParams, "token", token), User.class);
    }

    public Observable<BindStatus> bindOauth(String token, String type, String oauthToken, String openid) {
        return ApiClient.post("/user/v1/bindoauth", params("token", token, "type", type, "oauthToken", oauthToken,
                "openid", openid), BindStatus.class);
    }

    public Observable<Result> unbindOauth(String token, String type) {
        return ApiClient.post("/user/v1/unbindoauth", params("token", token, "type", type), Result.class);
    }

    /**
     * The risk check before the bound phone changes: a ticket, and a request code when a security
     * verification is asked for.
     */
    public Observable<Ticket> rebindRiskCheck(String token) {
        return ApiClient.post("/user/v1/rebind/riskcheck", params("token", token), Ticket.class);
    }

    /**
     * Checks the new phone (with the ticket and the verification's codes); answers the request code
     * of the SMS verification of the new phone.
     */
    public Observable<String> checkNewMobile(String token, Map<String, String> mobileParams) {
        // The answer's data member is converted by Gson straight to a String rather than to a
        // response class.
        return ApiClient.post("/user/v1/rebind/checkmobile", with(mobileParams, "token", token), String.class);
    }

    public Observable<Result> rebindMobile(String token, String mobile, String countryCode, String requestCode,
                                           String responseCode, String ticket) {
        // The ticket from rebindRiskCheck and the verification codes go out together; any null
        // among them is left out of the form rather than sent empty.
        return ApiClient.post("/user/v1/rebind/mobile", params("token", token, "mobile", mobile, "countrycode", countryCode,
                "requestCode", requestCode, "responseCode", responseCode, "ticket", ticket), Result.class);
    }

    /**
     * Has the verification service send its SMS code of a request code to the phone.
     */
    public Observable<SmsResponse> sendVerifySms(String requestCode, String mobile, String countryCode) {
        return ApiClient.post("/yoda/v1/sendsms", params("requestCode", requestCode, "mobile", mobile,
                "countrycode", countryCode), SmsResponse.class);
    }

    public Observable<YodaCodeInfo> verifyCode(String requestCode, String code) {
        // Only the request code and the code the user typed are sent. The yoda path is resolved
        // against the same PassportConfig host as the user paths.
        return ApiClient.post("/yoda/v1/verify", params("requestCode", requestCode, "code", code), YodaCodeInfo.class);
    }

    /**
     * Logs in with the carrier's token of the phone's number.
     */
    public Observable<User> umcLogin(String carrierToken, String uuid, String fingerprint) {
        // The carrier token goes out under carrierToken, along with uuid and fingerprint.
        return ApiClient.post("/user/v1/umclogin", params("carrierToken", carrierToken, "uuid", uuid,
                "fingerprint", fingerprint), User.class);
    }
}
