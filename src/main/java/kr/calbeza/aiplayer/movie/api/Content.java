/*
 * Models one content item, either a video or an audio set, together with its subtitles, dialog
 * clips and the files it needs. Subtitles come from the caption list or from SMI timing maps
 * passed to setSmiSubtitle. The maps take priority when they are non-empty, and getMainTitles and
 * getSubTitles turn either source into Subtitle lists that are cached on first build. The gubun
 * value decides between mp4 and mp3 handling in isVideo, getDownloadList and validateFile.
 * getAudios pairs img and mp3 entries by index, getDialogs pairs qa with qa_text, and equality and
 * hashing use only list_no.
 */
package kr.calbeza.aiplayer.movie.api;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kr.calbeza.aiplayer.movie.utils.ContentTextUtils;

public class Content implements Serializable {

    /**
     * Starts true, and nothing in this class changes it.
     */
    private boolean isLocal = true;

    public boolean isLocal() {
        return isLocal;
    }

    public String getCateNo() {
        return cate_no;
    }

    /**
     * The constructor leaves caption, qa, qa_text, mp3, img, language and the ko/en/cn/jp paths
     * null, and it keeps the list arguments by reference.
     */
    public Content(String cate_no, String list_no, String title, String date, String list_thum, String gubun, String content_size, String recent, String mp4, List<String> mainLangList, String mainLang, String mainLangUrl, List<String> subLangList, String subLang, String subLangUrl) {
        this.cate_no = cate_no;
        this.list_no = list_no;
        this.title = title;
        this.date = date;
        this.list_thum = list_thum;
        this.gubun = gubun;
        this.content_size = content_size;
        this.recent = recent;
        this.mp4 = mp4;
        this.mainLangList = mainLangList;
        this.mainLang = mainLang;
        this.mainLangUrl = mainLangUrl;
        this.subLangList = subLangList;
        this.subLang = subLang;
        this.subLangUrl = subLangUrl;
    }

    /**
     * Two items are equal when their list_no values match, and two nulls count as a match. Every
     * other field is ignored, so hashCode uses list_no alone to stay consistent with this.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Content content = (Content) obj;
        return ObjectsCompat.equals(list_no, content.list_no);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(list_no);
    }

    private String cate_no;
    private String list_no;
    private String title;
    private String language;
    private String date;
    private String list_thum;
    private String gubun;
    private String content_size;
    private String recent;
    private String mp4;

    /**
     * Subtitle file paths per language; getDownloadList adds each one that is non-empty.
     */
    private String ko;
    private String en;
    private String cn;
    private String jp;

    private List<String> mp3;
    private List<String> img;
    private List<String> qa;
    private List<String> qa_text;

    private List<String> subLangList;
    private List<String> mainLangList;

    private String subLangUrl;
    private String mainLangUrl;

    private String subLang;
    private String mainLang;

    /**
     * Cache that getAudios fills on its first call.
     */
    private List<String[]> mp3s;

    /**
     * One timed subtitle entry; its fields are copied into Subtitle objects whenever no SMI map is
     * set.
     */
    private static class Caption implements Serializable {
        private int no;
        private int start;
        private int end;
        private String main_txt;
        private String sub_txt;
    }

    private List<Caption> caption;

    public String getListNo() {
        return list_no;
    }

    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return language;
    }

    public String getDate() {
        return date;
    }

    public String getThumbnail() {
        return list_thum;
    }

    public String getType() {
        return gubun;
    }

    /**
     * Returns true only when both sources are missing, meaning the caption list is null or empty
     * and the SMI main map is also null or empty. If either one holds entries, the result is
     * false.
     */
    public boolean isMainTitleEmpty() {
        if (caption == null || caption.isEmpty()) {
            if (sMain == null || sMain.size() == 0)
                return true;
        }

        return false;
    }

    public boolean isSubTitleEmpty() {
        if (caption == null || caption.isEmpty()) {
            if (sSub == null || sSub.size() == 0)
                return true;
        }
        return false;
    }


    /**
     * SMI maps keyed by start time, in insertion order; getMainTitles and getSubTitles rely on
     * this order to pair each key with the next one.
     */
    private LinkedHashMap<Integer, String> sMain;
    private LinkedHashMap<Integer, String> sSub;

    /**
     * Stores the maps by reference. A list that getMainTitles or getSubTitles has already built is
     * kept, so this must run before the first of those calls to have any effect.
     */
    public void setSmiSubtitle(LinkedHashMap<Integer, String> main, LinkedHashMap<Integer, String> sub) {
        Log.d("setSmiSubtitle", "main : " + main);
        Log.d("setSmiSubtitle", "sub : " + sub);
        this.sMain = main;
        this.sSub = sub;
    }

    private ArrayList<Subtitle> mainTitleList;

    public ArrayList<Subtitle> getSubtitles() {
        return getMainTitles();
    }

    public ArrayList<Subtitle> getMainTitles() {
        Log.d("getMainTitles", "isSubtitlesEmpty() : " + isMainTitleEmpty());

        // The empty result is a new list and is not cached, so a later setSmiSubtitle call can
        // still produce entries.
        if (isMainTitleEmpty()) {
            return new ArrayList<>();
        }

        if (mainTitleList == null) {
            Log.d("getSubtitles", "sMain : " + sMain);
            ArrayList<Subtitle> subtitles = new ArrayList<>();
            // In this branch isMainTitleEmpty has already ensured that caption is non-empty, so
            // iterating it is valid.
            if (sMain == null || sMain.size() == 0) {
                for (Caption c : caption) {
                    subtitles.add(new Subtitle(c.no, c.start, c.end, c.main_txt, c.sub_txt));
                }
            } else {
                // Each entry ends where the next one starts; the last one ends at its own start
                List<Integer> time = new ArrayList<>(sMain.keySet());
                // For keys 1000, 3000 and 5000 this yields entries 0 (1000 to 3000), 1 (3000 to
                // 5000) and 2 (5000 to 5000). The index is the position in the map, not a caption
                // number.
                for (int i = 0; i < sMain.size(); i++) {
                    subtitles.add(new Subtitle(i, time.get(i), time.get(Math.min(time.size() - 1, i + 1)), sMain.get(time.get(i)), sMain.get(time.get(Math.min(time.size() - 1, i)))));
                }
            }

            // Cached, so later calls return this same list instance, and any change a caller makes
            // to it is seen by every other caller.
            mainTitleList = new ArrayList<>(subtitles);
        }

        return mainTitleList;
    }


    private ArrayList<Subtitle> subTitleList;

    /**
     * Built the same way as getMainTitles but from the sSub map and its own cache. With no SMI sub
     * map, it falls back to the same caption entries that the main list uses.
     */
    public ArrayList<Subtitle> getSubTitles() {
        Log.d("getSubtitles", "isSubtitlesEmpty() : " + isSubTitleEmpty());

        if (isSubTitleEmpty()) {
            return new ArrayList<>();
        }

        if (subTitleList == null) {
            Log.d("getSubtitles", "sSub : " + sSub);
            ArrayList<Subtitle> subtitles = new ArrayList<>();
            if (sSub == null || sSub.size() == 0) {
                for (Caption c : caption) {
                    subtitles.add(new Subtitle(c.no, c.start, c.end, c.main_txt, c.sub_txt));
                }
            } else {
                List<Integer> time = new ArrayList<>(sSub.keySet());
                for (int i = 0; i < sSub.size(); i++) {
                    subtitles.add(new Subtitle(i, time.get(i), time.get(Math.min(time.size() - 1, i + 1)), sSub.get(time.get(i)), sSub.get(time.get(Math.min(time.size() - 1, i)))));
                }
            }

            subTitleList = new ArrayList<>(subtitles);
        }

        return subTitleList;
    }

    /**
     * Also counts as empty when qa and qa_text differ in length, which lets getDialogs index both
     * lists with one counter.
     */
    public boolean isDialogsEmpty() {
        return qa == null || qa.isEmpty()
                || qa_text == null || qa_text.isEmpty()
                || qa.size() != qa_text.size();
    }

    /**
     * Builds a new list on each call, pairing qa_text at i as the text with qa at i as the source
     * path.
     */
    public ArrayList<Dialog> getDialogs() {
        if (isDialogsEmpty()) {
            return new ArrayList<>();
        }

        ArrayList<Dialog> dialogs = new ArrayList<>();
        for (int i = 0; i < qa.size(); i++) {
            dialogs.add(new Dialog(qa_text.get(i), qa.get(i)));
        }

        return dialogs;
    }

    public static class Dialog implements Serializable {
        private String text;
        private String sourcePath;

        public Dialog(String text, String sourcePath) {
            this.text = text;
            this.sourcePath = sourcePath;
        }

        public String getText() {
            return text;
        }

        public String getSourcePath() {
            return sourcePath;
        }
    }

    /**
     * A timed line of text with its translation; the times are kept exactly as they come from the
     * caption fields or the SMI keys.
     */
    public static class Subtitle implements Serializable {
        private int index;
        private int time;
        private int endTime;
        private String original;
        private String translation;

        private String originalWithoutHtml;
        private String translationWithoutHtml;

        public Subtitle(int index, int time, int endTime, String original, String translation) {
            this.index = index;
            this.time = time;
            this.endTime = endTime;
            this.original = original;
            this.translation = translation;
        }

        public int getIndex() {
            return index;
        }

        public int getTime() {
            return time;
        }

        public int getEndTime() {
            return endTime;
        }

        /**
         * Zero for the last SMI-built entry, because its end equals its start.
         */
        public int getDuration() {
            return endTime - time;
        }

        public String getOriginal() {
            return original;
        }

        /**
         * Strips markup through ContentTextUtils.fromHtml on the first call, then returns the
         * cached plain text.
         */
        public String getOriginalWithoutHtml() {
            if (originalWithoutHtml == null) {
                originalWithoutHtml = ContentTextUtils.fromHtml(original).toString();
            }

            return originalWithoutHtml;
        }

        public String getTranslation() {
            return translation;
        }

        public String getTranslationWithoutHtml() {
            if (translationWithoutHtml == null) {
                translationWithoutHtml = ContentTextUtils.fromHtml(translation).toString();
            }

            return translationWithoutHtml;
        }

        /**
         * Requires both texts to be non-null and non-empty.
         */
        public boolean hasText() {
            return original != null && translation != null && original.length() != 0 && translation.length() != 0;
        }

        /**
         * Compares index, time and both texts; endTime is not part of the comparison.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof Subtitle) {
                return ((Subtitle) obj).index == index && ((Subtitle) obj).time == time && ((Subtitle) obj).original.equals(original) && ((Subtitle) obj).translation.equals(translation);
            } else {
                return false;
            }
        }

        @NonNull
        @Override
        public String toString() {
            return original;
        }
    }

    public boolean isVideo() {
        return TYPE_MP4.equals(gubun);
    }

    /**
     * Collects the paths to fetch. For mp4 this is the video followed by the qa clips; for mp3 it
     * is the audio files, then the images, then the qa clips; any other type adds none of these.
     * Non-empty subtitle paths follow in ko, en, jp, cn order, and duplicates are not removed.
     */
    public List<String> getDownloadList() {
        List<String> list = new ArrayList<>();
        if (TYPE_MP4.equals(gubun)) {
            if (!TextUtils.isEmpty(mp4)) {
                list.add(mp4);
            }

            if (qa != null) {
                list.addAll(qa);
            }
        } else if (TYPE_MP3.equals(gubun)) {
            if (mp3 != null) {
                list.addAll(mp3);
            }

            if (img != null) {
                list.addAll(img);
            }

            if (qa != null) {
                list.addAll(qa);
            }
        }

        if (checkSmiFile(ko)) {
            list.add(ko);
        }

        if (checkSmiFile(en)) {
            list.add(en);
        }

        if (checkSmiFile(jp)) {
            list.add(jp);
        }

        if (checkSmiFile(cn)) {
            list.add(cn);
        }

        return list;
    }

    /**
     * Requires both subtitle URLs first, then the media file that the type needs. A type other
     * than mp4 or mp3 passes as soon as both URLs are present.
     */
    public boolean validateFile() {
        if (TextUtils.isEmpty(getKoreaSubtitleUrl()) || TextUtils.isEmpty(getForeignSubtitleUrl())) {
            return false;
        }

        if (TYPE_MP4.equals(gubun)) {
            if (TextUtils.isEmpty(mp4)) {
                return false;
            }
        } else if (TYPE_MP3.equals(gubun)) {
            if (mp3 == null || mp3.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Aliases for the sub and main language URLs; validateFile checks both through these methods.
     */
    public String getForeignSubtitleUrl() {
        return getSubtitleUrl();
    }

    public String getKoreaSubtitleUrl() {
        return getMainTitleUrl();
    }

    /**
     * Any non-null, non-empty path counts; the file itself is not inspected.
     */
    private boolean checkSmiFile(String path) {
        return !TextUtils.isEmpty(path);
    }


    public String getMainLang() {
        return mainLang;
    }

    public List<String> getMainLangList() {
        return mainLangList;
    }

    public List<String> getSubLangList() {
        return subLangList;
    }

    public String getSubLang() {
        return subLang;
    }

    public String getMainTitleUrl() {
        return mainLangUrl;
    }

    public String getSubtitleUrl() {
        return subLangUrl;
    }

    public static final String TYPE_MP4 = "mp4";
    public static final String TYPE_MP3 = "mp3";

    // Pairs each image with its audio file: {image, audio}
    public List<String[]> getAudios() {
        // Built only once. It expects img to be non-null and mp3 to hold at least img.size()
        // entries, otherwise the loop throws; any extra mp3 entries are left out.
        if (mp3s == null) {
            mp3s = new ArrayList<>();
            for (int i = 0; i < img.size(); i++) {
                mp3s.add(new String[]{img.get(i), mp3.get(i)});
            }
        }
        return mp3s;
    }

    public int getAudioCount() {
        return getAudios().size();
    }

    public String[] getAudio(int index) {
        return getAudios().get(index);
    }

    /**
     * The audio argument selects a slot inside the pair, either AUDIO_IMAGE or AUDIO_SOURCE; for
     * example, getAudio(2, AUDIO_SOURCE) returns the third mp3 path.
     */
    public String getAudio(int index, int audio) {
        return getAudios().get(index)[audio];
    }

    /**
     * Returns the img list itself rather than a copy.
     */
    public List<String> getAudioImages() {
        return img;
    }

    // Indices into an entry of getAudios()
    public static int AUDIO_IMAGE = 0;

    public static int AUDIO_SOURCE = 1;

    public String getVideo() {
        return mp4;
    }
}
