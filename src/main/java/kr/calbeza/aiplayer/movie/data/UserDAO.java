package kr.calbeza.aiplayer.movie.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The logged-in user's ID and password, kept in SharedPreferences so that the next start can log
 * in again. init() must run first (App.onCreate).
 */
public abstract class UserDAO {
    /**
     * The ID that LoginActivity sends when both fields are left empty.
     */
    private static final String GUEST_ID = "guest";

    private static final String PREFERENCES_NAME = "user";
    private static final String KEY_ID = "id";
    private static final String KEY_PASSWORD = "password";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getId() {
        return preferences.getString(KEY_ID, null);
    }

    public static void setId(String id) {
        preferences.edit().putString(KEY_ID, id).apply();
    }

    public static String getPassword() {
        return preferences.getString(KEY_PASSWORD, null);
    }

    public static void setPassword(String password) {
        preferences.edit().putString(KEY_PASSWORD, password).apply();
    }

    /**
     * 저장된 ID 존재 여부
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getId());
    }

    public static boolean isGuest() {
        return GUEST_ID.equals(getId());
    }

    /**
     * 사용자 정보 삭제 (로그 아웃)
     */
    public static void clear() {
        preferences.edit().clear().apply();
    }
}
