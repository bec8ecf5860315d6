package kr.calbeza.aiplayer.movie.data;

import android.content.Context;

import java.util.List;

import kr.calbeza.aiplayer.movie.api.Content;

/**
 * The contents stored on the device, one list per category number, in the order they were added.
 */
public abstract class ContentDAO {

    private static final String KEY_PREFIX = "contents_";

    public static List<Content> list(Context context, String cateNo) {
        return Store.list(context, KEY_PREFIX + cateNo, Content.class);
    }

    /**
     * Adds the content to its category, or replaces in place the one with the same list number
     * (Content.equals).
     */
    public static void put(Context context, Content content) {
        List<Content> contents = list(context, content.getCateNo());
        Store.put(contents, content);
        Store.save(context, KEY_PREFIX + content.getCateNo(), contents);
    }

    public static void remove(Context context, Content content) {
        List<Content> contents = list(context, content.getCateNo());
        contents.remove(content);
        Store.save(context, KEY_PREFIX + content.getCateNo(), contents);
    }
}
