/*
 * Application subclass that runs once when the process starts. It keeps a static reference to
 * itself, sets up the API and UserDAO layers, and starts deleting past content files through
 * ContentFileUtils. The LINK_ constants are fixed page addresses, each labelled by its trailing
 * comment.
 */
package kr.calbeza.aiplayer.movie;

import android.app.Application;

import kr.calbeza.aiplayer.movie.api.API;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;

public class App extends Application {

    public static final String LINK_INTRO = "http://vendor.example/shop/item.php?it_id=1561086951"; // 플레이어 안내
    public static final String LINK_PAY = "http://vendor.example/shop/item.php?it_id=1561086951"; // 플레이어 구매하기
    public static final String LINK_SUBTITLE = "http://vendor.example/bbs/board.php?bo_table=subtitle"; // 자막 만들기
    public static final String LINK_JOIN = "http://vendor.example/bbs/register.php"; // 회원 가입
    public static final String LINK_FIND = "http://vendor.example/bbs/password_lost.php"; // 비밀번호 찾기
    public static final String LINK_TEACHER = "http://vendor.example/bbs/board.php?bo_table=teachers_lab"; // 교사 연구실


    /**
     * Null until onCreate runs, and getInstance returns whatever is stored here.
     */
    private static App INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so getInstance already returns this object while they
        // run.
        INSTANCE = this;
        API.init();
        UserDAO.init(this);
        ContentFileUtils.deletePastAllFileAsync(getApplicationContext());
    }

    public static App getInstance() {
        return INSTANCE;
    }

}
