/*
 * A serializable record for one content category: titles, date, thumbnail and icon URLs, a color
 * string, and a number key. Identity rests only on the number, because equals and hashCode ignore
 * every other field. So two instances with the same number but different titles count as the same
 * category in sets and maps. The color is exposed both as its raw string and as a parsed ARGB int.
 */
package kr.calbeza.aiplayer.movie.api;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

import java.io.Serializable;

public class Category implements Serializable {
    private String main_title;  // 대분류 타이틀
    private String sub_title;   // 소분류 서브타이틀
    private String cate_date;   // 등록일/수정일
    private String cate_thum;   // 썸네일 URL
    private String cate_icon;
    private String cate_color;  // 카테고리 색상
    private String cate_no;     // no 키값

    // 로컬 카테고리 판별 변수
    private boolean isLocal = true;

    public Category(String main_title, String sub_title, String cate_date, String cate_thum, String cate_icon, String cate_color, String cate_no) {
        this.main_title = main_title;
        this.sub_title = sub_title;
        this.cate_date = cate_date;
        this.cate_thum = cate_thum;
        this.cate_icon = cate_icon;
        this.cate_color = cate_color;
        this.cate_no = cate_no;
    }

    /**
     * Returns the isLocal field, which starts true, and the constructor does not set it.
     */
    public boolean isLocal() {
        return isLocal;
    }

    public String getNo() {
        return cate_no;
    }

    public String getThumbnail() {
        return cate_thum;
    }

    public String getMainTitle() {
        return main_title;
    }

    public String getSubTitle() {
        return sub_title;
    }

    public String getDate() {
        return cate_date;
    }

    public String getColor() {
        // A null or empty color string is reported as "0" rather than null.
        if (TextUtils.isEmpty(cate_color)) {
            return "0";
        }

        return cate_color;
    }

    public int getColorInt() {
        int color = 0;

        try {
            // Color.parseColor accepts forms such as "#FF0000", giving 0xFFFF0000. Null, empty or
            // malformed input throws, and the method then returns 0, which is fully transparent.
            color = Color.parseColor(cate_color);
        } catch (Exception ignore) {
        }

        return color;
    }

    public String getIcon() {
        return cate_icon;
    }

    @Override
    public String toString() {
        return "Category{" +
                "main_title='" + main_title + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", cate_date='" + cate_date + '\'' +
                ", cate_thum='" + cate_thum + '\'' +
                ", cate_icon='" + cate_icon + '\'' +
                ", cate_color='" + cate_color + '\'' +
                ", cate_no='" + cate_no + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Category category = (Category) o;
        // Only cate_no is compared, and two null numbers count as equal.
        return ObjectsCompat.equals(cate_no, category.cate_no);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, keeping the two consistent.
        return ObjectsCompat.hash(cate_no);
    }
}
