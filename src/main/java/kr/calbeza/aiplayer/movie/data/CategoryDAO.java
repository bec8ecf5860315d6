package kr.calbeza.aiplayer.movie.data;

import android.content.Context;

import java.util.List;

import kr.calbeza.aiplayer.movie.api.Category;

/**
 * The categories stored on the device, in the order they were added.
 */
public abstract class CategoryDAO {

    private static final String KEY_LIST = "categories";

    public static List<Category> list(Context context) {
        return Store.list(context, KEY_LIST, Category.class);
    }

    /**
     * Adds the category, or replaces in place the one with the same number (Category.equals).
     */
    public static void put(Context context, Category category) {
        List<Category> categories = list(context);
        Store.put(categories, category);
        Store.save(context, KEY_LIST, categories);
    }

    public static void remove(Context context, Category category) {
        List<Category> categories = list(context);
        categories.remove(category);
        Store.save(context, KEY_LIST, categories);
    }
}
