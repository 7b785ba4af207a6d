// Part of the stand-in backend (not the real server): login, SMS and e-mail codes, passwords, logout, user detail.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class AuthApi {

    /** The key LoginRepository encrypts the login password with. */
    static final String LOGIN_AES_KEY = "AES_KEY_PLACEHOLDER";
    static final String BAD_LOGIN = "帐号或密码错误";
    static final String BAD_CODE = "验证码错误或已失效";
    static final String UNKNOWN_PHONE = "该手机号未注册";

    private AuthApi() {
    }

    static void register(Backend b) {
        b.route("POST", "/public/user/auth/login/security", r -> loginSecurity(b, r));
        b.route("POST", "/public/user/auth/login", r -> login(b, r));
        b.route("POST", "/public/user/auth/logout", r -> {
            b.expire(r.token);
            return true;
        });
        b.route("POST", "/mobile/api/user/login/detail/get", r -> {
            JsonObject u = r.header("token").isEmpty() ? r.user : b.userOfToken(r.header("token"));
            if (u == null) {
                throw new ApiError(401, "登录已失效，请重新登录");
            }
            return Backend.publicUser(u);
        });
        b.route("POST", "/mobile/api/notice/sms/verify/code/send", r -> {
            String phone = Backend.phoneDigits(r.str("phoneNumber"));
            String type = r.str("verifyType");
            if (phone.isEmpty() || type.isEmpty()) {
                throw ApiError.fail("手机号和验证类型不能为空");
            }
            // Type 2 sends to a new phone; every other type goes to a registered one.
            if (!type.equals("2") && b.userBy("phone", phone) == null) {
                throw ApiError.fail(UNKNOWN_PHONE);
            }
            System.out.println("[sms] to " + phone + " type " + type + ": " + b.issueCode(phone, type));
            return null;
        });
        b.route("POST", "/mobile/api/user/email/verify/code/send", r -> {
            String email = r.str("email").trim();
            String type = r.str("verifyType");
            if (!email.contains("@") || type.isEmpty()) {
                throw ApiError.fail("邮箱和验证类型不能为空");
            }
            System.out.println("[email] to " + email + " type " + type + ": " + b.issueCode(email, type));
            return null;
        });
        b.route("POST", "/mobile/api/user/password/change/logout", r -> {
            JsonObject u = b.userBy("phone", r.str("phoneNumber"));
            if (u == null) {
                throw ApiError.fail(UNKNOWN_PHONE);
            }
            String pwd = r.str("newPassword");
            if (pwd.isEmpty()) {
                throw ApiError.fail("新密码不能为空");
            }
            if (!pwd.equals(r.str("confirmPassword"))) {
                throw ApiError.fail("两次输入的密码不一致");
            }
            if (!b.takeCode(r.str("phoneNumber"), "4", r.str("verifyCode"))) {
                throw ApiError.fail(BAD_CODE);
            }
            setPassword(b, u, pwd);
            return null;
        });
    }

    /** Sets a user's password and ends all the user's sessions. */
    static void setPassword(Backend b, JsonObject user, String password) {
        user.addProperty("password", password);
        user.addProperty("enablePassword", "1");
        b.endTokensOf(user.get("userId").getAsString());
    }

    /** The password is AES(sign + password), the way the app's AESUtil encrypts it. */
    private static Map<String, String> loginSecurity(Backend b, Req r) {
        String sign = r.header("sign");
        String plain;
        try {
            plain = decrypt(r.str("password"), LOGIN_AES_KEY);
        } catch (Exception e) {
            throw ApiError.fail("密码解密失败");
        }
        if (sign.isEmpty() || !plain.startsWith(sign)) {
            throw ApiError.fail("签名校验失败");
        }
        return passwordLogin(b, r.str("account"), plain.substring(sign.length()));
    }

    private static Map<String, String> login(Backend b, Req r) {
        if (!"SMS_CODE".equals(r.str("loginType"))) {
            return passwordLogin(b, r.str("account"), r.str("password"));
        }
        if (!b.takeCode(r.str("phone"), "1", r.str("smsCode"))) {
            throw ApiError.fail(BAD_CODE);
        }
        JsonObject u = b.userBy("phone", r.str("phone"));
        if (u == null) {
            throw ApiError.fail(UNKNOWN_PHONE);
        }
        return Map.of("token", b.issueToken(u.get("userId").getAsString()));
    }

    private static Map<String, String> passwordLogin(Backend b, String account, String password) {
        String token = b.login(account, password);
        if (token == null) {
            throw ApiError.fail(BAD_LOGIN);
        }
        return Map.of("token", token);
    }

    /** AES/ECB/PKCS5Padding, key = the key's UTF-8 bytes cut or zero-padded to 16, Base64 text. */
    static String decrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
