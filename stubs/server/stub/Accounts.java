package stub;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * The stub server's account calls: keys, tokens, logins, SMS codes, registering and the
 * forgotten-password page (reset by phone and SMS code).
 * Users, tokens and the SMS codes sent live in memory. Other areas ask userOf(req) for the user of
 * a bearer token, isPhoneVerified(id) for the errorCode 16 check and nameOf(id) for the nickname.
 */
public class Accounts {

    /** A registered user. */
    static class User {
        String id, userName, nickName, email, phone, password;
        boolean phoneConfirmed;
    }

    private static class Token {
        final String userId; final long expires;
        Token(String userId, long expires) { this.userId = userId; this.expires = expires; }
    }

    /** How long a token lives from its issue; a run may change it (a negative value issues expired ones). */
    public static volatile long tokenLifetimeMillis = 14L * 24 * 60 * 60 * 1000;

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
    /** SMS codes sent, by "type phone". */
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** Phones whose registering code (type 1) was checked. */
    private static final Map<String, Boolean> CHECKED_PHONES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final KeyPair KEYS;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KEYS = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer s) {
        s.route("POST", "806 /api/Account/PublicKey", (req, m) -> req.json(publicKeyXml()));
        s.route("POST", "806 /api/Token", (req, m) -> token(req));
        s.route("POST", "806 /api/Account/Login/V2", (req, m) -> login(req));
        s.route("GET", "(?i)806 /api/Sms/Send/V2/([^/]+)/smstype/(\\d+)", (req, m) -> {
            SMS_CODES.put(m.group(2) + " " + m.group(1), newCode());
            req.result(0, "验证码已发送", null);
        });
        s.route("GET", "(?i)806 /api/Sms/Send/([^/]+)/smstype/(\\d+)", (req, m) -> {
            String code = newCode();
            SMS_CODES.put(m.group(2) + " " + m.group(1), code);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("message", "发送成功");
            answer.put("resultcode", 0);
            answer.put("ticket", RANDOM.nextInt(1000000));
            answer.put("verificationcode", Integer.parseInt(code));
            req.json(answer);
        });
        s.route("POST", "806 /api/Account/CAPTCHA", (req, m) -> captcha(req));
        s.route("PUT", "806 /api/Account/SetNickName", (req, m) -> {
            User user = requireUser(req);
            if (user == null) return;
            String nickName = req.param("NickName");
            if (nickName == null || nickName.trim().isEmpty()) {
                req.result(1, "昵称不能为空", null);
                return;
            }
            user.nickName = nickName;
            req.result(0, "修改成功", reference(user));
        });
        s.route("POST", "806 /api/Account/SetPassword", (req, m) -> {
            // a signed-in user by token; a forgotten password (GetNewPwdActivity) by phone and its SMS code
            String phone = req.param("PhoneNumber");
            String sent = phone == null ? null : SMS_CODES.remove("1 " + phone);
            User user = phone == null ? requireUser(req) : byPhone(phone);
            if (phone != null && (user == null || sent == null || !sent.equals(req.param("CAPTCHA")))) {
                req.status(400, "{\"Message\":\"The verification code is incorrect.\"}");
                return;
            }
            if (user == null) return;
            String password = req.param("NewPassword");
            if (password == null || password.isEmpty() || !password.equals(req.param("ConfirmPassword"))) {
                req.status(400, "{\"Message\":\"The new password and its confirmation do not match.\"}");
                return;
            }
            user.password = password;
            req.result(0, "密码修改成功", null);
        });
        s.route("PUT", "806 /api/Account/SetUserIcon", (req, m) -> {
            User user = requireUser(req);
            if (user == null) return;
            String path = "/upload/usericon/" + user.id + "-" + System.currentTimeMillis() + ".jpg";
            try {
                Images.putPath(path, Base64.getMimeDecoder().decode(req.param("Image")));
            } catch (RuntimeException e) {
                req.result(1, "头像上传失败", null);
                return;
            }
            req.result(0, "头像上传成功", path);
        });
        s.route("*", "(?i)806 /users/forgotpassword\\.aspx", (req, m) -> forgotPassword(req));
        s.route("POST", "806 /api/Account/Register/Phone", (req, m) -> {
            String phone = req.param("PhoneNumber");
            if (phone == null || !CHECKED_PHONES.containsKey(phone)) {
                req.result(3, "请先验证手机号", null);
                return;
            }
            registerUser(req, phone, null);
        });
        s.route("POST", "806 /api/Account/Register/Email", (req, m) -> {
            String email = req.param("Email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                req.result(1, "邮箱格式不正确", null);
                return;
            }
            registerUser(req, null, email);
        });
    }

    /** The id of the user whose unexpired token the request carries as its bearer, or null. */
    public static String userOf(Req req) {
        String bearer = req.bearer();
        Token token = bearer == null ? null : TOKENS.get(bearer);
        if (token == null || token.expires <= System.currentTimeMillis()) return null;
        return USERS.containsKey(token.userId) ? token.userId : null;
    }

    /** Whether the user confirmed a phone number by SMS (otherwise the API answers errorCode 16). */
    public static boolean isPhoneVerified(String userId) {
        User user = userId == null ? null : USERS.get(userId);
        return user != null && user.phoneConfirmed;
    }

    /** The user's nickname (the name the app shows), or null for an unknown id. */
    public static String nameOf(String userId) {
        User user = userId == null ? null : USERS.get(userId);
        return user == null ? null : user.nickName;
    }

    /** The last SMS code the server sent to the phone for the type (1 register, 2 reset, 5 verify), or null. */
    public static String smsCode(String phone, int type) {
        return SMS_CODES.get(type + " " + phone);
    }

    /** Adds a user as registering does (for runs that need one without the screens); returns its id. */
    public static String addUser(String userName, String password, boolean phoneConfirmed) {
        User user = new User();
        user.id = UUID.randomUUID().toString();
        user.userName = userName;
        user.nickName = userName;
        user.password = password;
        user.phoneConfirmed = phoneConfirmed;
        USERS.put(user.id, user);
        return user.id;
    }

    /** Issues a token for the user, as the app keeps it in pref tokenKey: "access_token,expiresMillis". */
    public static String issueToken(String userId) {
        long expires = System.currentTimeMillis() + tokenLifetimeMillis;
        String accessToken = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(RANDOM.nextLong());
        TOKENS.put(accessToken, new Token(userId, expires));
        return accessToken + "," + expires;
    }

    /**
     * The user of the request's bearer token; when there is none (or it expired), answers 401 as
     * the API does and returns null.
     */
    static User requireUser(Req req) throws java.io.IOException {
        String id = userOf(req);
        if (id == null) {
            req.send(401, "application/json; charset=utf-8",
                    "{\"Message\":\"Authorization has been denied for this request.\"}".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        return USERS.get(id);
    }

    /** The key as .NET writes it, answered as a JSON string (with '/' left unescaped). */
    private static String publicKeyXml() {
        RSAPublicKey key = (RSAPublicKey) KEYS.getPublic();
        return "\"<RSAKeyValue><Modulus>" + base64(key.getModulus()) + "</Modulus><Exponent>"
                + base64(key.getPublicExponent()) + "</Exponent></RSAKeyValue>\"";
    }

    private static String base64(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) bytes = java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** OAuth password grant: the password arrives RSA-encrypted with the key above. */
    private static void token(Req req) throws Exception {
        Map<String, String> form = req.form();
        User user = byName(form.get("UserName"));
        String password = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            password = new String(cipher.doFinal(Base64.getMimeDecoder().decode(form.get("Password"))),
                    StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            // a password that does not decrypt is a wrong password
        }
        if (!"password".equals(form.get("grant_type")) || user == null || !user.password.equals(password)) {
            req.send(400, "application/json; charset=utf-8",
                    "{\"error\":\"invalid_grant\",\"error_description\":\"The user name or password is incorrect.\"}"
                            .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] issued = issueToken(user.id).split(",");
        long expires = Long.parseLong(issued[1]);
        SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", issued[0]);
        answer.put("token_type", "bearer");
        answer.put("expires_in", tokenLifetimeMillis / 1000);
        answer.put("userName", user.userName);
        answer.put(".issued", gmt.format(new Date(expires - tokenLifetimeMillis)));
        answer.put(".expires", gmt.format(new Date(expires)));
        req.json(answer);
    }

    private static void login(Req req) throws Exception {
        User user = byName(req.param("UserName"));
        if (user == null || !user.password.equals(req.param("Password"))) {
            req.result(2, "用户名或密码错误", null);
            return;
        }
        req.result(0, "登录成功", reference(user));
    }

    /** Checks an SMS code: type 1 clears the phone for registering, type 5 confirms the token user's phone. */
    private static void captcha(Req req) throws Exception {
        String phone = req.param("ObjectId");
        String type = req.param("VerificationType");
        String code = req.param("CAPTCHA");
        String sent = SMS_CODES.get(type + " " + phone);
        if (sent == null || !sent.equals(code)) {
            req.result(3, "验证码错误", null);
            return;
        }
        if ("5".equals(type)) {
            String id = userOf(req);
            if (id == null) {
                req.result(4, "请先登录", null);
                return;
            }
            User user = USERS.get(id);
            user.phone = phone;
            user.phoneConfirmed = true;
        } else {
            CHECKED_PHONES.put(phone, true);
        }
        SMS_CODES.remove(type + " " + phone);
        req.result(0, "验证成功", null);
    }

    /**
     * The forgotten-password page (ForgetPwdActivity's WebView): a plain form. Its "action" button
     * "send" texts a code (type 2) to a registered phone, "reset" checks the code and sets the new
     * password; each post answers the page again with what happened.
     */
    private static void forgotPassword(Req req) throws Exception {
        Map<String, String> form = req.form();
        String phone = form.containsKey("phone") ? form.get("phone").trim() : "";
        User user = byPhone(phone);
        String password = form.get("password");
        String sent = SMS_CODES.get("2 " + phone);
        String message = "";
        if ("send".equals(form.get("action"))) {
            if (user != null) SMS_CODES.put("2 " + phone, newCode());
            message = user == null ? "该手机号未注册" : "验证码已发送";
        } else if ("reset".equals(form.get("action"))) {
            if (user == null || sent == null || !sent.equals(form.get("code"))) {
                message = "验证码错误";
            } else if (password == null || password.length() < 6 || !password.equals(form.get("confirm"))) {
                message = "新密码至少6位，且两次输入一致";
            } else {
                user.password = password;
                SMS_CODES.remove("2 " + phone);
                message = "密码已重置，请用新密码登录";
            }
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>找回密码</title></head><body>\n"
                + "<h3>找回密码</h3><p>" + message + "</p>\n<form method=\"post\">\n"
                + "<p><input name=\"phone\" type=\"tel\" placeholder=\"手机号\" value=\""
                + phone.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\">"
                + " <button name=\"action\" value=\"send\">获取验证码</button></p>\n"
                + "<p><input name=\"code\" placeholder=\"验证码\"></p>\n"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"新密码\"></p>\n"
                + "<p><input name=\"confirm\" type=\"password\" placeholder=\"确认新密码\"></p>\n"
                + "<p><button name=\"action\" value=\"reset\">重置密码</button></p>\n</form></body></html>";
        req.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void registerUser(Req req, String phone, String email) throws Exception {
        String userName = req.param("UserName");
        String password = req.param("Password");
        if (userName == null || userName.trim().isEmpty() || password == null || password.length() < 6
                || !password.equals(req.param("ConfirmPassword"))) {
            req.result(1, "用户名或密码不合要求", null);
            return;
        }
        synchronized (USERS) {
            for (User other : USERS.values()) {
                if (other.userName.equalsIgnoreCase(userName)) {
                    req.result(1, "用户名已存在", null);
                    return;
                }
                if ((phone != null && phone.equals(other.phone)) || (email != null && email.equalsIgnoreCase(other.email))) {
                    req.result(1, phone != null ? "该手机号已注册" : "该邮箱已注册", null);
                    return;
                }
            }
            User user = USERS.get(addUser(userName, password, phone != null));
            user.phone = phone;
            user.email = email;
            if (phone != null) CHECKED_PHONES.remove(phone);
            req.result(0, "注册成功", reference(user));
        }
    }

    private static User byName(String userName) {
        if (userName == null) return null;
        for (User user : USERS.values()) {
            if (user.userName.equalsIgnoreCase(userName)) return user;
        }
        return null;
    }

    private static User byPhone(String phone) {
        for (User user : USERS.values()) {
            if (phone.equals(user.phone)) return user;
        }
        return null;
    }

    /** The reference of Login/V2 and the registering calls. */
    private static JsonObject reference(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", user.id);
        o.addProperty("NickName", user.nickName);
        o.addProperty("Email", user.email);
        o.addProperty("HasRegistered", true);
        o.addProperty("LoginProvider", "");
        o.addProperty("PhoneNumberConfirmed", user.phoneConfirmed);
        return o;
    }

    private static String newCode() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }
}
