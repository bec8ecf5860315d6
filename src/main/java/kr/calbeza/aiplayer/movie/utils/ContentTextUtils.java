package kr.calbeza.aiplayer.movie.utils;

import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

/**
 * Subtitle and text helpers.
 */
public abstract class ContentTextUtils {

    /**
     * Parses an SMI subtitle file: one map per language class of its lines (e.g. ENCC, KRCC), in
     * file order, each mapping a line's start time in ms (SYNC Start less 500, not below 0) to its
     * HTML. A blank line (such as &amp;nbsp;) gives "". A missing file, or one that isn't SMI, gives an
     * empty map.
     */
    public static LinkedHashMap<String, LinkedHashMap<Integer, String>> subtitleParse(File file) {
        LinkedHashMap<String, LinkedHashMap<Integer, String>> subtitles = new LinkedHashMap<>();
        try {
            int time = -1;
            // Unclosed SYNC and P tags nest, so the lines are read in document order.
            for (Element element : Jsoup.parse(file, "euc-kr").body().getAllElements()) {
                if ("sync".equals(element.normalName())) {
                    try {
                        time = Math.max(0, Integer.parseInt(element.attr("Start").trim()) - 500);
                    } catch (NumberFormatException ignore) {
                    }
                } else if ("p".equals(element.normalName()) && time >= 0) {
                    Element line = element.clone();
                    line.select("sync").remove();
                    String text = line.text().replace('\u00a0', ' ').trim().isEmpty() ? "" : line.html();

                    LinkedHashMap<Integer, String> lines = subtitles.get(element.attr("Class"));
                    if (lines == null) {
                        subtitles.put(element.attr("Class"), lines = new LinkedHashMap<>());
                    }
                    // The first text at a time is kept, as ContentViewFragment.parse does.
                    if (TextUtils.isEmpty(lines.get(time))) {
                        lines.put(time, text);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return subtitles;
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The text when show is true, else the text with every letter masked by *.
     */
    public static String replaceAsterisk(boolean show, String text) {
        if (show || text == null) {
            return text;
        }
        return text.replaceAll("\\p{L}", "*");
    }

    /**
     * The stream's total length in bytes when it can be known (a file's stream), else -1.
     */
    public static long getInputLength(InputStream in) {
        if (in instanceof FileInputStream) {
            try {
                return ((FileInputStream) in).getChannel().size();
            } catch (IOException ignore) {
            }
        }
        return -1;
    }
}
