package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in backend routes for the my tab and account screens (issue 8). Not the real server.
 */
final class MyApi {
    /** The key ModifyPasswordRepository encrypts the passwords with. */
    static final String PWD_AES_KEY = "YOUR_AES_KEY";

    private MyApi() {
    }

    static void register(Backend b) {
        // The user's org entry, already in the reply's shape {idCardNo, ucUserOrgDTOList[{orgName}]}.
        b.route("GET", "/api/organization/user/{userId}", r -> {
            JsonElement org = b.data("myUserOrgs").getAsJsonObject().get(r.pathParams.get("userId"));
            if (org == null || b.user(r.pathParams.get("userId")) == null) {
                throw ApiError.fail("用户不存在");
            }
            return org;
        });
        b.route("POST", "/mobile/api/workbench/app/version", r -> b.data("myAppVersions").getAsJsonObject().get(r.str("appEnd")));
        b.route("POST", "/mobile/api/system/feedback/add", r -> {
            if (r.str("title").isEmpty() || r.str("description").isEmpty()) {
                throw ApiError.fail("标题和内容不能为空");
            }
            b.array("myFeedbacks").add(r.obj());
            return null;
        });
        b.route("POST", "/mobile/api/user/head/pic/update", r -> {
            JsonObject u = self(r);
            if (b.upload(r.str("headPicId")) == null) {
                throw ApiError.fail("头像文件不存在");
            }
            String url = b.baseUrl() + "/annex/" + r.str("headPicId");
            u.addProperty("avatar", url);
            return Map.of("headPicUrl", url);
        });
        b.route("POST", "/mobile/api/user/phone/update", r -> {
            JsonObject u = self(r);
            String phone = Backend.phoneDigits(r.str("phoneNumber"));
            if (b.userBy("phone", phone) != null) {
                throw ApiError.fail("该手机号已被绑定");
            }
            checkCode(b, phone, "2", r.str("smsCode"));
            u.addProperty("phone", "86-" + phone);
            return null;
        });
        b.route("POST", "/mobile/api/user/email/update", r -> {
            JsonObject u = self(r);
            checkCode(b, r.str("email").trim(), "3", r.str("emailCode"));
            u.addProperty("email", r.str("email").trim());
            return null;
        });
        b.route("POST", "/mobile/api/user/password/change", r -> {
            JsonObject u = self(r);
            String pwd = decrypt(r.str("newPassword"));
            if (pwd.length() < 6) {
                throw ApiError.fail("密码不能少于6位");
            }
            if (!pwd.equals(decrypt(r.str("confirmPassword")))) {
                throw ApiError.fail("两次输入的密码不一致");
            }
            if ("1".equals(r.str("changeType"))) {
                if (!u.get("password").getAsString().equals(decrypt(r.str("oldPassword")))) {
                    throw ApiError.fail("原密码错误");
                }
            } else if ("2".equals(r.str("changeType"))) {
                if (!Backend.phoneDigits(r.str("phoneNumber")).equals(Backend.phoneDigits(u.get("phone").getAsString()))) {
                    throw ApiError.fail("手机号与当前帐号不符");
                }
                checkCode(b, r.str("phoneNumber"), "4", r.str("verifyCode"));
            } else {
                throw ApiError.fail("不支持的修改方式");
            }
            AuthApi.setPassword(b, u, pwd);
            return null;
        });
        b.route("POST", "/public/user/auth/delete", r -> {
            if (b.userBy("phone", r.str("phoneNumber")) != r.user) {
                throw ApiError.fail("手机号与当前帐号不符");
            }
            checkCode(b, r.str("phoneNumber"), "8", r.str("smsCode"));
            b.array("users").remove(r.user);
            b.endTokensOf(r.userId());
            return null;
        });
    }

    /** The token's user, when the body's userId names it. */
    private static JsonObject self(Req r) {
        if (!r.str("userId").equals(r.userId())) {
            throw ApiError.fail("用户不存在");
        }
        return r.user;
    }

    private static void checkCode(Backend b, String target, String type, String code) {
        if (!b.takeCode(target, type, code)) {
            throw ApiError.fail(AuthApi.BAD_CODE);
        }
    }

    private static String decrypt(String base64) {
        try {
            return AuthApi.decrypt(base64, PWD_AES_KEY);
        } catch (Exception e) {
            throw ApiError.fail("密码解密失败");
        }
    }
}
