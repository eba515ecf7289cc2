/*
 * Part of the backend stand-in (see Backend): phone sign-in. An OTP is made for a number and kept
 * (the text message that would carry it is read by the device side from {@link #otps}); login
 * creates or finds the user by mobile number; the user's push token is kept.
 */
package backend;

import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SignInApi {

    /** The last OTP made for each mobile number. */
    public final Map<String, String> otps = new HashMap<>();

    private final Backend backend;
    private final Random random = new Random();

    SignInApi(Backend backend) {
        this.backend = backend;
        backend.route("POST", "otpvarification.php", this::otp);
        backend.route("POST", "user/login", this::login);
        backend.route("PUT", "user/*", this::pushToken);
    }

    private Object otp(Backend.Call call) throws Exception {
        String mobile = call.get("mobile", "");
        if (mobile.length() < 10) {
            return new JSONObject().put("otp", "unsuccess");
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        return new JSONObject().put("otp", otp);
    }

    private Object login(Backend.Call call) throws Exception {
        String mobile = call.get("mobile", "");
        if (mobile.isEmpty() || call.get("name", "").isEmpty()) {
            return new JSONObject().put("error", true).put("message", "mobile and name are required");
        }
        Backend.User user = backend.userByMobile(mobile);
        if (user == null) {
            user = new Backend.User();
            user.id = backend.newId();
            user.mobile = mobile;
            user.chatTopic = "user_" + user.id;
            backend.users.put(user.id, user);
        }
        user.name = call.get("name");
        user.isOrg = call.get("isOrg", user.isOrg);
        String image = call.get("image");
        if (image != null && !image.isEmpty()) {
            user.photo = "profile_img/" + user.id + "_" + backend.newId() + ".jpg";
            backend.files.put(user.photo, Base64.getMimeDecoder().decode(image));
        }
        JSONObject json = new JSONObject()
                .put("user_id", user.id).put("mobile", user.mobile).put("name", user.name)
                .put("photo", user.photo).put("chat_topic", user.chatTopic);
        return new JSONObject().put("error", false).put("user", json);
    }

    private Object pushToken(Backend.Call call) throws Exception {
        Backend.User user = backend.users.get(call.route.substring("user/".length()));
        if (user == null) {
            return new JSONObject().put("error", true).put("message", "no such user");
        }
        user.fcmToken = call.get("fcm_registration_id", "");
        return new JSONObject().put("error", false).put("message", "push token updated");
    }
}
