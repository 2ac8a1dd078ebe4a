// Stand-in for the passport sign-in service and its security verification: an HTTP server on
// loopback with in-memory accounts. It sends (records) SMS login codes, logs in with a code or a
// password, issues and refreshes tokens, reports locked accounts (401 + username), asks for a
// phone binding (101155 + ticket) or a security verification first (101190 + page url), binds phones, resets passwords (the confirmation must match), answers shared logins for
// tokens it issued, and verifies codes for request codes. For the account pages it changes the
// name and the password, binds and unbinds third-party accounts, and changes the bound phone
// (risk check ticket, new-phone check, verification SMS, rebind); it logs in with a third-party
// account (a new one must bind a phone first) or a carrier token (the carrier stand-in's token
// carries the number). Answers {"data":...} or
// {"error":{"code","message","data"}}.
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PassportServer {
    public static class Account {
        public long id;
        public String mobile;
        public String username;
        public String password;
        public String token;
        public boolean locked;
        public boolean needsPhone;
        public boolean needsVerify;
        public int needVerifyUnion;
        /** The third-party accounts bound: type ("weixin", "tencent") to open id. */
        public final Map<String, String> oauth = new HashMap<>();
    }

    private final HttpServer server;
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, Account> tickets = new HashMap<>();
    private final Map<String, Account> rebindTickets = new HashMap<>();
    private final java.util.Set<String> verified = new java.util.HashSet<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> forms = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private String lastVerifyCode;
    private final Random random = new Random();

    public PassportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account addAccount(String mobile, String password) {
        Account account = new Account();
        account.id = ids.incrementAndGet();
        account.mobile = mobile;
        account.username = "user" + account.id;
        account.password = password;
        byMobile.put(mobile, account);
        return account;
    }

    /** The SMS code last sent to the phone, as the user would read it. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The code the verification service sent for a request code. */
    public synchronized String verifyCode(String requestCode) {
        return verifyCodes.get(requestCode);
    }

    /** The code the verification service sent for the last verification it started. */
    public synchronized String lastVerifyCode() {
        return lastVerifyCode;
    }

    /** A verification request code, as the server hands out when it asks for a verification. */
    public synchronized String newVerification() {
        String requestCode = "rc" + random.nextInt(1_000_000);
        lastVerifyCode = String.format("%06d", random.nextInt(1_000_000));
        verifyCodes.put(requestCode, lastVerifyCode);
        return requestCode;
    }

    /** The form last sent to a path. */
    public synchronized Map<String, String> lastForm(String path) {
        return forms.get(path);
    }

    /** The paths called so far, in order. */
    public List<String> calls() {
        return calls;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        Map<String, String> form = readForm(exchange.getRequestBody());
        forms.put(path, form);
        Object answer;
        try {
            answer = answer(path, form);
        } catch (Failure failure) {
            answer = failure;
        }
        JsonObject json = new JsonObject();
        if (answer instanceof Failure) {
            JsonObject error = new JsonObject();
            error.addProperty("code", ((Failure) answer).code);
            error.addProperty("message", ((Failure) answer).getMessage());
            if (((Failure) answer).data != null) {
                error.add("data", new Gson().toJsonTree(((Failure) answer).data));
            }
            json.add("error", error);
        } else {
            json.add("data", new Gson().toJsonTree(answer));
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> form) throws Failure {
        switch (path) {
            case "/user/v1/smscode": {
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(form.get("mobile"), code);
                return map("requestCode", "sms-" + form.get("mobile"));
            }
            case "/user/v1/dynamiclogin": {
                String mobile = form.get("requestCode") == null ? null : form.get("requestCode").replace("sms-", "");
                if (mobile == null || !form.get("code").equals(smsCodes.get(mobile))) {
                    throw new Failure(101005, "验证码错误", null);
                }
                smsCodes.remove(mobile);
                Account account = byMobile.containsKey(mobile) ? byMobile.get(mobile) : addAccount(mobile, null);
                return login(account);
            }
            case "/user/v7/login": {
                Account account = byMobile.get(form.get("login"));
                if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
                    throw new Failure(101002, "账号或密码错误", null);
                }
                if (account.needsVerify && !verified.remove(form.get("credentialType"))) {
                    throw new Failure(101190, "请完成安全验证", map("url", "https://verify.example/page?requestCode=" + newVerification()));
                }
                return login(account);
            }
            case "/user/v1/refreshtoken":
                return map("token", login(accountOf(form.get("token"))).get("token"));
            case "/user/v1/logout":
                accountOf(form.get("token")).token = null;
                return map("status", "ok");
            case "/user/v1/sharelogin": {
                Account account = byMobile.values().stream().filter(a -> form.get("token").equals(a.token)
                        || form.get("token").equals(a.username)).findFirst().orElse(null);
                if (account == null) {
                    throw new Failure(101010, "登录已失效", null);
                }
                return login(account);
            }
            case "/user/v2/sharelogin": {
                Account account = accountOf(form.get("token"));
                Map<String, Object> info = map("id", account.id);
                info.put("username", account.username);
                info.put("mobile", account.mobile);
                info.put("token", account.token);
                info.put("available", true);
                return info;
            }
            case "/user/v1/bindphone": {
                Account account = tickets.get(form.get("ticket"));
                if (account == null || !form.get("code").equals(smsCodes.get(form.get("mobile")))) {
                    throw new Failure(101005, "验证码错误", null);
                }
                tickets.remove(form.get("ticket"));
                byMobile.remove(account.mobile);
                account.mobile = form.get("mobile");
                account.needsPhone = false;
                byMobile.put(account.mobile, account);
                return login(account);
            }
            case "/user/v1/resetpassword":
            case "/user/v1/riskresetpassword": {
                Account account = byMobile.values().stream().filter(a -> a.username.equals(form.get("user"))
                        || a.mobile.equals(form.get("user"))).findFirst().orElse(null);
                if (account == null) {
                    throw new Failure(101002, "账号不存在", null);
                }
                if (!form.get("password").equals(form.get("confirmPassword"))) {
                    throw new Failure(101003, "两次输入的密码不一致", null);
                }
                account.password = form.get("password");
                account.locked = false;
                return map("token", login(account).get("token"));
            }
            case "/user/v1/unionuser":
                accountOf(form.get("token")).needVerifyUnion = 0;
                return map("status", "ok");
            case "/user/v1/connect": {
                Account account = byMobile.values().stream().filter(a -> form.get("openid") != null
                        && form.get("openid").equals(a.oauth.get(form.get("type")))).findFirst().orElse(null);
                if (account == null) {
                    account = addAccount("oauth:" + form.get("openid"), null);
                    account.oauth.put(form.get("type"), form.get("openid"));
                    account.needsPhone = true;
                }
                return login(account);
            }
            case "/user/v1/modifyusername": {
                Account account = accountOf(form.get("token"));
                account.username = form.get("username");
                return map("username", account.username);
            }
            case "/user/v1/modifypassword": {
                Account account = accountOf(form.get("token"));
                String old = account.password == null ? "" : account.password;
                if (!old.equals(form.get("oldPassword"))) {
                    throw new Failure(101002, "当前密码错误", null);
                }
                account.password = form.get("newPassword");
                Map<String, Object> user = login(account);
                user.put("passwordLevel", account.password.length() >= 12 ? 2 : 1);
                return user;
            }
            case "/user/v1/bindoauth": {
                Account account = accountOf(form.get("token"));
                account.oauth.put(form.get("type"), form.get("openid"));
                Map<String, Object> status = map("isBinded", 1);
                status.put("nickName", "nick-" + form.get("openid"));
                return status;
            }
            case "/user/v1/unbindoauth":
                accountOf(form.get("token")).oauth.remove(form.get("type"));
                return map("status", "ok");
            case "/user/v1/rebind/riskcheck": {
                Account account = accountOf(form.get("token"));
                String ticket = "rebind-" + account.id + "-" + random.nextInt(1_000_000);
                rebindTickets.put(ticket, account);
                Map<String, Object> answer = map("ticket", ticket);
                answer.put("requestCode", account.needsVerify ? newVerification() : "");
                return answer;
            }
            case "/user/v1/rebind/checkmobile": {
                Account account = accountOf(form.get("token"));
                if (rebindTickets.get(form.get("ticket")) != account) {
                    throw new Failure(101010, "请重新验证身份", null);
                }
                String requestCode = form.get("requestCode");
                if (requestCode != null && !requestCode.isEmpty() && !verified(requestCode, form.get("responseCode"))) {
                    throw new Failure(121046, "验证失败", null);
                }
                Account owner = byMobile.get(form.get("mobile"));
                if (owner != null && owner != account) {
                    throw new Failure(101040, "该手机号已被其他账号绑定", null);
                }
                return "rc" + random.nextInt(1_000_000);
            }
            case "/yoda/v1/sendsms": {
                lastVerifyCode = String.format("%06d", random.nextInt(1_000_000));
                verifyCodes.put(form.get("requestCode"), lastVerifyCode);
                smsCodes.put(form.get("mobile"), lastVerifyCode);
                return map("requestCode", form.get("requestCode"));
            }
            case "/user/v1/rebind/mobile": {
                Account account = accountOf(form.get("token"));
                if (rebindTickets.get(form.get("ticket")) != account || !verified(form.get("requestCode"), form.get("responseCode"))) {
                    throw new Failure(121046, "验证失败", null);
                }
                rebindTickets.remove(form.get("ticket"));
                byMobile.remove(account.mobile);
                account.mobile = form.get("mobile");
                byMobile.put(account.mobile, account);
                return map("token", login(account).get("token"));
            }
            case "/user/v1/umclogin": {
                String token = form.get("carrierToken");
                if (token == null || !token.startsWith("carrier:")) {
                    throw new Failure(101005, "运营商认证失败", null);
                }
                String mobile = new String(java.util.Base64.getDecoder().decode(token.substring("carrier:".length())),
                        StandardCharsets.UTF_8);
                return login(byMobile.containsKey(mobile) ? byMobile.get(mobile) : addAccount(mobile, null));
            }
            case "/yoda/v1/verify": {
                String expected = verifyCodes.get(form.get("requestCode"));
                if (expected == null || !expected.equals(form.get("code"))) {
                    throw new Failure(121046, "验证失败", null);
                }
                verifyCodes.remove(form.get("requestCode"));
                verified.add(form.get("requestCode"));
                return map("responseCode", "resp-" + form.get("requestCode"));
            }
            default:
                throw new Failure(404, "unknown " + path, null);
        }
    }

    private Map<String, Object> login(Account account) throws Failure {
        if (account.locked) {
            throw new Failure(401, "账号已被锁定", map("username", account.username));
        }
        if (account.needsPhone) {
            String ticket = "ticket-" + account.id;
            tickets.put(ticket, account);
            throw new Failure(101155, "请绑定手机号", map("ticket", ticket));
        }
        account.token = "token-" + account.id + "-" + random.nextInt(1_000_000);
        Map<String, Object> user = map("id", account.id);
        user.put("token", account.token);
        user.put("username", account.username);
        user.put("mobile", account.mobile);
        user.put("needVerifyUnion", account.needVerifyUnion);
        user.put("hasPassword", account.password == null ? 0 : 1);
        return user;
    }

    /** Whether the verification of the request code passed and answered this response code. */
    private boolean verified(String requestCode, String responseCode) {
        return requestCode != null && verified.contains(requestCode) && ("resp-" + requestCode).equals(responseCode);
    }

    private Account accountOf(String token) throws Failure {
        for (Account account : byMobile.values()) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        throw new Failure(101010, "登录已失效", null);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        String body = new String(readAll(in), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Failure extends Exception {
        final int code;
        final Object data;

        Failure(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }
}
