package kr.calbeza.aiplayer.movie.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept as JSON in the app's SharedPreferences, shared by CategoryDAO and ContentDAO.
 */
class Store {

    private static final String PREFERENCES_NAME = "data";

    private static final Gson GSON = new Gson();

    static <T> List<T> list(Context context, String key, Class<T> type) {
        String json = preferences(context).getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    /**
     * Replaces the equal item in place, or adds the item at the end.
     */
    static <T> void put(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index == -1) {
            list.add(item);
        } else {
            list.set(index, item);
        }
    }

    static void save(Context context, String key, List<?> list) {
        preferences(context).edit().putString(key, GSON.toJson(list)).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
