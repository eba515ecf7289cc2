/*
 * Part of the backend stand-in (see Backend): the matrimony section's server
 * (/demo/multi-religion/restapi/*.php, plain http). A matrimony user is an app user (same id); the
 * profile is made on first use (myprofile.php) from the app user, with empty fields. Kept in memory:
 * profiles and their six photos, interests with their status, shortlists, recent views, partner
 * preferences, chat messages and offline mails. Castes, states and cities are static lists here.
 * Every answer is {"result":[...]}, with the keys the app's code reads.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each endpoint is registered through route, which first stamps lastSeen for the user named by its
 * actor field, and liveChat compares that stamp with ONLINE_MILLIS to set online_status. Only
 * myprofile.php creates a Profile, through profile(). Every other handler that needs one reads the
 * profiles map directly, so a user answers as "No such profile" or "No profile found" until
 * myprofile.php has been called for them. Whether a profile is listed, and its age, depend on the
 * "year" field, which starts empty and is set by edit-profile.php.
 */
public class MatrimonyApi {

    public static final String PATH = "demo/multi-religion/restapi/";
    /** Uploaded photos are served from here (as https://api.example/<path>). */
    public static final String PHOTOS = "demo/multi-religion/uploads/";
    public static final String NO_IMAGE = "https://api.example/" + PHOTOS + "noimage.jpg";
    /** A user counts as online for this long after a request of theirs. */
    public static final long ONLINE_MILLIS = 5 * 60 * 1000;

    /** The profile fields that edit-profile.php sets and myprofile.php / profile-details.php answer. */
    static final String[] FIELDS = {"email", "fname", "lname", "marital_status", "gender", "abt_me", "day", "month",
            "year", "have_children", "mothertongue", "height", "weight", "body_type", "complextion", "spl_cases",
            "blood_grp", "profile_for", "religion", "caste", "gothra", "sign", "star", "smoking", "drinking", "diet",
            "education", "profession", "income", "father_profession", "mother_profession", "brother_married",
            "brother_unmarried", "sister_married", "sister_unmarried", "family_value", "family_status",
            "father_name", "mother_name", "address", "country", "state", "city", "phone_code", "phone",
            "country_code", "mobile"};
    /** Partner preference keys, and the profile field each one is matched against. */
    static final String[][] PREFERENCES = {{"gender", "gender"}, {"children", "have_children"},
            {"marital_status", "marital_status"}, {"smoking", "smoking"}, {"drinking", "drinking"}, {"diet", "diet"},
            {"education", "education"}, {"profession", "profession"}, {"special_class", "spl_cases"},
            {"Complexion", "complextion"}, {"body_type", "body_type"}, {"from_age", null}, {"to_age", null}};

    static final Map<String, String> CASTES = new HashMap<>();
    static final Map<String, String> STATES = new HashMap<>();
    static final Map<String, String> CITIES = new HashMap<>();

    static {
        CASTES.put("Hindu", "Nair,Ezhava,Brahmin,Iyer,Reddy,Other");
        CASTES.put("Muslim", "Sunni,Shia,Other");
        CASTES.put("Christian", "Roman Catholic,Orthodox,Marthoma,Pentecost,Other");
        CASTES.put("Sikh", "Jat,Khatri,Other");
        CASTES.put("Jain", "Digambar,Shwetambar,Other");
        CASTES.put("Buddhist", "Mahayana,Theravada,Other");
        STATES.put("India", "Kerala,Tamil Nadu,Karnataka,Maharashtra");
        STATES.put("United Arab Emirates", "Dubai,Abu Dhabi,Sharjah");
        STATES.put("United Kingdom", "England,Scotland,Wales");
        STATES.put("United States", "California,New York,Texas");
        CITIES.put("Kerala", "Kochi,Thiruvananthapuram,Kozhikode,Thrissur");
        CITIES.put("Tamil Nadu", "Chennai,Coimbatore,Madurai");
        CITIES.put("Karnataka", "Bengaluru,Mysuru,Mangaluru");
        CITIES.put("Maharashtra", "Mumbai,Pune,Nagpur");
        CITIES.put("Dubai", "Dubai");
        CITIES.put("Abu Dhabi", "Abu Dhabi,Al Ain");
        CITIES.put("Sharjah", "Sharjah");
        CITIES.put("England", "London,Manchester,Birmingham");
        CITIES.put("Scotland", "Edinburgh,Glasgow");
        CITIES.put("Wales", "Cardiff,Swansea");
        CITIES.put("California", "Los Angeles,San Francisco,San Jose");
        CITIES.put("New York", "New York City,Buffalo");
        CITIES.put("Texas", "Houston,Dallas,Austin");
    }

    public static class Profile {
        public String userId;
        public String profileId;
        public final Map<String, String> fields = new HashMap<>();
        /** photo, photo1 .. photo5: URLs, never empty. */
        public final String[] photos = new String[6];
    }

    /** An interest between two users: from sent it; status "1" pending, "3" accepted, "4" rejected. */
    public static class Interest {
        public String from;
        public String to;
        public String status;
    }

    public static class Message {
        public String from;
        public String to;
        public String message;
        public String sent;
    }

    /** A mail to an offline partner, as offline_mail.php received it. */
    public static class Mail {
        public String from;
        public String partnerProfileId;
        public String subject;
        public String message;
    }

    public final Map<String, Profile> profiles = new LinkedHashMap<>();
    public final List<Interest> interests = new ArrayList<>();
    /** "user>partner" for each partner on a user's shortlist. */
    public final Set<String> shortlists = new HashSet<>();
    /** The profiles each user viewed, most recent first. */
    public final Map<String, List<String>> recentViews = new HashMap<>();
    public final Map<String, Map<String, String>> preferences = new HashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();
    /** When each user last made a request. */
    public final Map<String, Long> lastSeen = new HashMap<>();
    /** Users with a paid membership plan. Nobody has one unless a test adds it. */
    public final Set<String> paidPlans = new HashSet<>();

    private final Backend backend;

    MatrimonyApi(Backend backend) {
        this.backend = backend;
        backend.files.put(PHOTOS + "noimage.jpg", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mPYiwMwDC0JAGMBjcFt7tvOAAAAAElFTkSuQmCC"));
        route("home.php", "userid", this::home);
        route("searchby_id.php", "userid", this::search);
        route("interest.php", "userid", this::interest);
        route("interest-sent-receive.php", "userid", this::interestList);
        route("profile-details.php", "userid", this::profileDetails);
        route("shortlist.php", "userid", this::shortlist);
        route("profile-gallery.php", null, this::gallery);
        route("myprofile.php", "userid", this::myProfile);
        route("profile-photo.php", "userid", this::profilePhoto);
        route("imagegallery_upload.php", "user_id", this::galleryUpload);
        route("edit-profile.php", "userid", this::editProfile);
        route("castelist.php", null, call -> list("caste", CASTES.get(call.get("religion", ""))));
        route("state-list.php", null, call -> list("state", STATES.get(call.get("country", ""))));
        route("city-list.php", null, call -> list("city", CITIES.get(call.get("state", ""))));
        route("view_preference.php", "userid", this::viewPreference);
        route("edit_preference.php", "userid", this::editPreference);
        route("live_chat.php", "userid", this::liveChat);
        route("offline_mail.php", "userid", this::offlineMail);
        route("chat_history.php", "from_id", this::chatHistory);
        route("send_msg.php", "from_id", this::sendMessage);
    }

    /** Registers a POST route; the request's user (the field named by actor) is marked as seen. */
    private void route(String php, String actor, Backend.Handler handler) {
        backend.route("POST", PATH + php, call -> {
            if (actor != null && call.get(actor) != null) {
                lastSeen.put(call.get(actor), System.currentTimeMillis());
            }
            return handler.handle(call);
        });
    }

    private static JSONObject result(Object... items) throws Exception {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return new JSONObject().put("result", array);
    }

    private static JSONObject result(JSONArray array) throws Exception {
        return new JSONObject().put("result", array);
    }

    private static Object list(String key, String values) throws Exception {
        return result(new JSONObject().put(key, values == null ? "Other" : values));
    }

    /** The profile of an app user, made from the user on first use; null for no such user. */
    Profile profile(String userId) {
        Profile profile = profiles.get(userId);
        Backend.User user = userId == null ? null : backend.users.get(userId);
        if (profile == null && user != null) {
            profile = new Profile();
            profile.userId = userId;
            profile.profileId = "MR" + (1000 + Integer.parseInt(userId));
            for (String field : FIELDS) {
                profile.fields.put(field, "");
            }
            String name = user.name == null ? "" : user.name.trim();
            int space = name.indexOf(' ');
            profile.fields.put("fname", space < 0 ? name : name.substring(0, space));
            profile.fields.put("lname", space < 0 ? "" : name.substring(space + 1).trim());
            profile.fields.put("mobile", user.mobile);
            profile.fields.put("email", user.profile.getOrDefault("email", ""));
            java.util.Arrays.fill(profile.photos, NO_IMAGE);
            if (user.photo != null && !user.photo.isEmpty()) {
                profile.photos[0] = user.photo.startsWith("http") ? user.photo : "https://api.example/" + user.photo;
            }
            profiles.put(userId, profile);
        }
        return profile;
    }

    /** Others see a profile, and it may send interests, once it has a date of birth. */
    private static boolean listed(Profile profile) {
        return profile.fields.get("year").matches("\\d+");
    }

    private static int age(Profile profile) {
        return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(profile.fields.get("year"));
    }

    Interest interestBetween(String a, String b) {
        for (Interest interest : interests) {
            if (interest.from.equals(a) && interest.to.equals(b) || interest.from.equals(b) && interest.to.equals(a)) {
                return interest;
            }
        }
        return null;
    }

    /** "0" none, "1" I sent it (pending), "2" they sent it (pending), "3" accepted, "4" rejected. */
    public String interestStatus(String me, String other) {
        Interest interest = interestBetween(me, other);
        if (interest == null) {
            return "0";
        }
        if (interest.status.equals("1") && interest.to.equals(me)) {
            return "2";
        }
        return interest.status;
    }

    private JSONObject summary(Profile profile, String viewer) throws Exception {
        Map<String, String> f = profile.fields;
        return new JSONObject().put("userid", profile.userId).put("profileid", profile.profileId)
                .put("name", (f.get("fname") + " " + f.get("lname")).trim())
                .put("age", listed(profile) ? String.valueOf(age(profile)) : "")
                .put("height", f.get("height")).put("marital_status", f.get("marital_status"))
                .put("religion", f.get("religion")).put("caste", f.get("caste")).put("country", f.get("country"))
                .put("state", f.get("state")).put("city", f.get("city")).put("education", f.get("education"))
                .put("profession", f.get("profession")).put("photo", profile.photos[0])
                .put("interest_status", interestStatus(viewer, profile.userId));
    }

    private JSONArray summaries(List<Profile> list, String viewer, boolean markEmpty) throws Exception {
        JSONArray array = new JSONArray();
        for (Profile profile : list) {
            array.put(summary(profile, viewer));
        }
        if (markEmpty && array.length() == 0) {
            array.put(new JSONObject().put("Result", "No data"));
        }
        return array;
    }

    /** Whether a profile meets the user's partner preferences; without a gender preference, the other gender. */
    private boolean matches(Profile profile, Map<String, String> preference, String gender) {
        for (String[] key : PREFERENCES) {
            String wanted = preference.getOrDefault(key[0], "");
            if (key[1] == null) {
                int age = age(profile);
                if (wanted.matches("\\d+") && (key[0].equals("from_age") ? age < Integer.parseInt(wanted)
                        : age > Integer.parseInt(wanted))) {
                    return false;
                }
            } else if (!wanted.isEmpty() && !wanted.equals("Select") && !wanted.startsWith("Doesn")
                    && !profile.fields.get(key[1]).toLowerCase().startsWith(wanted.toLowerCase())) {
                return false;
            }
        }
        String wantedGender = preference.getOrDefault("gender", "");
        if (wantedGender.isEmpty() || wantedGender.equals("Select")) {
            String other = gender.equals("Male") ? "Female" : gender.equals("Female") ? "Male" : null;
            return other == null || profile.fields.get("gender").equals(other);
        }
        return true;
    }

    private Object home(Backend.Call call) throws Exception {
        String me = call.get("userid", "");
        Map<String, String> preference = preferences.getOrDefault(me, new HashMap<>());
        List<Profile> matches = new ArrayList<>();
        List<Profile> shortlist = new ArrayList<>();
        List<Profile> recent = new ArrayList<>();
        List<Profile> latest = new ArrayList<>();
        for (Profile profile : profiles.values()) {
            if (profile.userId.equals(me) || !listed(profile)) {
                continue;
            }
            latest.add(0, profile);
            if (matches(profile, preference, call.get("gender", ""))) {
                matches.add(profile);
            }
            if (shortlists.contains(me + ">" + profile.userId)) {
                shortlist.add(profile);
            }
        }
        for (String viewed : recentViews.getOrDefault(me, new ArrayList<>())) {
            recent.add(profiles.get(viewed));
        }
        JSONObject details = new JSONObject().put("matches", String.valueOf(matches.size()))
                .put("shortlist", String.valueOf(shortlist.size())).put("recent", String.valueOf(recent.size()))
                .put("latest", String.valueOf(latest.size()))
                .put("plan_status", paidPlans.contains(me) ? "1" : "0");
        return result(new JSONObject().put("matches", summaries(matches, me, true)),
                new JSONObject().put("shortlist", summaries(shortlist, me, true)),
                new JSONObject().put("recent", summaries(recent, me, true)),
                new JSONObject().put("latest", summaries(latest, me, true)),
                new JSONObject().put("details", new JSONArray().put(details)));
    }

    private Object search(Backend.Call call) throws Exception {
        String wanted = call.get("profileid", "").trim();
        for (Profile profile : profiles.values()) {
            if (profile.profileId.equalsIgnoreCase(wanted) && listed(profile)) {
                return result(summary(profile, call.get("userid", "")));
            }
        }
        return result(new JSONObject().put("Result", "No profile found"));
    }

    private Object interest(Backend.Call call) throws Exception {
        String me = call.get("userid", "");
        String partner = call.get("to_id", "");
        String status = call.get("interest_status", "");
        Interest interest = interestBetween(me, partner);
        String answer;
        if (profiles.get(me) == null || profiles.get(partner) == null || me.equals(partner)
                || status.equals("1") && !listed(profiles.get(me))) {
            answer = "No such profile";
        } else if (status.equals("1")) {
            if (interest == null) {
                interest = new Interest();
                interest.from = me;
                interest.to = partner;
                interest.status = "1";
                interests.add(interest);
                answer = "success";
            } else {
                answer = "Interest already exists";
            }
        } else if ((status.equals("3") || status.equals("4")) && interest != null
                && interest.to.equals(me) && interest.status.equals("1")) {
            interest.status = status;
            answer = status.equals("3") ? "Interest Accepted" : "Interest Rejected";
        } else {
            answer = "No interest to answer";
        }
        return result(new JSONObject().put("Result", answer));
    }

    private Object interestList(Backend.Call call) throws Exception {
        String me = call.get("userid", "");
        boolean sent = call.get("interest_status", "").equals("1");
        List<Profile> list = new ArrayList<>();
        for (Interest interest : interests) {
            if ((sent ? interest.from : interest.to).equals(me)) {
                list.add(0, profiles.get(sent ? interest.to : interest.from));
            }
        }
        return result(summaries(list, me, false));
    }

    private Object profileDetails(Backend.Call call) throws Exception {
        String me = call.get("userid", "");
        Profile profile = profiles.get(call.get("pid", ""));
        if (profile == null) {
            return result(new JSONObject().put("Result", "No profile found"));
        }
        if (!profile.userId.equals(me) && profiles.containsKey(me)) {
            List<String> viewed = recentViews.computeIfAbsent(me, k -> new ArrayList<>());
            viewed.remove(profile.userId);
            viewed.add(0, profile.userId);
        }
        JSONObject json = new JSONObject().put("Result", "success");
        for (String field : FIELDS) {
            if (!field.equals("email")) {
                json.put(field, profile.fields.get(field));
            }
        }
        json.put("shortlist", shortlists.contains(me + ">" + profile.userId) ? "1" : "0");
        return result(json);
    }

    private Object shortlist(Backend.Call call) throws Exception {
        String me = call.get("userid", "");
        String partner = call.get("partnerid", "");
        String answer;
        if (profiles.get(me) == null || profiles.get(partner) == null) {
            answer = "No such profile";
        } else if (shortlists.remove(me + ">" + partner)) {
            answer = "Removed from shortlist";
        } else {
            shortlists.add(me + ">" + partner);
            answer = "Added to shortlist";
        }
        return result(new JSONObject().put("result", answer));
    }

    private JSONObject photos(Profile profile, JSONObject json) throws Exception {
        for (int i = 0; i < profile.photos.length; i++) {
            json.put(i == 0 ? "photo" : "photo" + i, profile.photos[i]);
        }
        return json;
    }

    private Object gallery(Backend.Call call) throws Exception {
        Profile profile = profiles.get(call.get("userid", ""));
        if (profile == null) {
            return result(new JSONArray());
        }
        return result(photos(profile, new JSONObject()));
    }

    private Object myProfile(Backend.Call call) throws Exception {
        Profile profile = profile(call.get("userid"));
        if (profile == null) {
            return result(new JSONObject().put("Result", "No such user"));
        }
        JSONObject json = new JSONObject().put("userid", profile.userId);
        for (String field : FIELDS) {
            json.put(field, profile.fields.get(field));
        }
        return result(photos(profile, json));
    }

    /** Keeps an uploaded photo and returns the URL it is served at. */
    private String keepPhoto(Profile profile, String name, byte[] data) {
        String path = PHOTOS + profile.userId + "_" + backend.newId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        backend.files.put(path, data);
        return "https://api.example/" + path;
    }

    private Object profilePhoto(Backend.Call call) throws Exception {
        Profile profile = profiles.get(call.get("userid", ""));
        String image = call.get("image", "");
        if (profile == null || image.isEmpty()) {
            return result(new JSONObject().put("Result", "Upload failed").put("userid", call.get("userid", ""))
                    .put("gender", ""));
        }
        profile.photos[0] = keepPhoto(profile, call.get("imagename", "photo.jpg"), Base64.getMimeDecoder().decode(image));
        return result(new JSONObject().put("Result", "Uploaded Successfully").put("userid", profile.userId)
                .put("gender", profile.fields.get("gender")));
    }

    private Object galleryUpload(Backend.Call call) throws Exception {
        Profile profile = profiles.get(call.get("user_id", ""));
        for (int slot = 1; profile != null && slot <= profile.photos.length; slot++) {
            Backend.Upload upload = call.files.get("file" + slot);
            if (upload != null) {
                profile.photos[slot - 1] = keepPhoto(profile, upload.fileName, upload.data);
                return result(new JSONObject().put("success", "Image uploaded"));
            }
        }
        return result(new JSONObject().put("success", "Upload failed"));
    }

    private Object editProfile(Backend.Call call) throws Exception {
        Profile profile = profiles.get(call.get("userid", ""));
        if (profile == null) {
            return result(new JSONObject().put("Result", "No such profile").put("userid", "").put("gender", ""));
        }
        for (String field : FIELDS) {
            if (call.params.containsKey(field)) {
                profile.fields.put(field, call.get(field));
            }
        }
        return result(new JSONObject().put("userid", profile.userId).put("gender", profile.fields.get("gender"))
                .put("Result", "success"));
    }

    private Object viewPreference(Backend.Call call) throws Exception {
        Map<String, String> preference = preferences.getOrDefault(call.get("userid", ""), new HashMap<>());
        JSONObject json = new JSONObject();
        for (String[] key : PREFERENCES) {
            json.put(key[0], preference.getOrDefault(key[0], ""));
        }
        return result(json);
    }

    private Object editPreference(Backend.Call call) throws Exception {
        if (profiles.get(call.get("userid", "")) == null) {
            return result(new JSONObject().put("result", "No such profile"));
        }
        Map<String, String> preference = preferences.computeIfAbsent(call.get("userid"), k -> new HashMap<>());
        for (String[] key : PREFERENCES) {
            preference.put(key[0], call.get(key[0], ""));
        }
        return result(new JSONObject().put("result", "Preferences updated"));
    }

    /** Chat partners: the users with whom an interest was accepted. */
    private Object liveChat(Backend.Call call) throws Exception {
        String me = call.get("userid", "");
        JSONArray array = new JSONArray();
        for (Interest interest : interests) {
            if (interest.status.equals("3") && (interest.from.equals(me) || interest.to.equals(me))) {
                Profile partner = profiles.get(interest.from.equals(me) ? interest.to : interest.from);
                Long seen = lastSeen.get(partner.userId);
                array.put(new JSONObject()
                        .put("name", (partner.fields.get("fname") + " " + partner.fields.get("lname")).trim())
                        .put("partner_id", partner.userId).put("partner_profileid", partner.profileId)
                        .put("image", partner.photos[0])
                        .put("online_status", seen != null && System.currentTimeMillis() - seen < ONLINE_MILLIS ? "1" : "0"));
            }
        }
        return result(array);
    }

    private Object offlineMail(Backend.Call call) throws Exception {
        for (Profile partner : profiles.values()) {
            if (partner.profileId.equalsIgnoreCase(call.get("partner_profileid", ""))) {
                Mail mail = new Mail();
                mail.from = call.get("userid", "");
                mail.partnerProfileId = partner.profileId;
                mail.subject = call.get("subject", "");
                mail.message = call.get("message", "");
                mails.add(mail);
                return result(new JSONObject().put("result", "Mail sent"));
            }
        }
        return result(new JSONObject().put("result", "No such profile"));
    }

    private Object chatHistory(Backend.Call call) throws Exception {
        String me = call.get("from_id", "");
        String partner = call.get("to_id", "");
        List<JSONObject> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.from.equals(me) && message.to.equals(partner) || message.from.equals(partner) && message.to.equals(me)) {
                list.add(new JSONObject().put("from", message.from).put("to", message.to)
                        .put("message", message.message).put("sent", message.sent));
            }
        }
        Collections.reverse(list);
        return result(new JSONArray(list));
    }

    private Object sendMessage(Backend.Call call) throws Exception {
        Message message = new Message();
        message.from = call.get("from_id", "");
        message.to = call.get("to_id", "");
        message.message = call.get("msg", "").trim();
        if (profiles.get(message.from) == null || profiles.get(message.to) == null) {
            return result(new JSONObject().put("result", "No such profile"));
        }
        if (message.message.isEmpty()) {
            return result(new JSONObject().put("result", "Message is empty"));
        }
        message.sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        messages.add(message);
        return result(new JSONObject().put("result", "Success"));
    }
}
