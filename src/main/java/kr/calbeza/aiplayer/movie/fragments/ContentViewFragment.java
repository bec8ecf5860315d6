/*
 * Shows one content as four tabs (video, recording, dialog, vocabulary), each a child fragment
 * swapped into content_view_container. If the content has a main title URL, both subtitle files
 * are parsed on a background thread behind a progress dialog, and the tabs are built only
 * afterwards. Otherwise the tabs are built at once. Choosing a tab marks it selected, reports a
 * lecture event through API with that tab's constant, and shows its fragment. The tab views,
 * fragments and lecture constants are kept in parallel arrays with the same order.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.API;
import kr.calbeza.aiplayer.movie.api.Category;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;
import kr.calbeza.aiplayer.movie.utils.ContentTextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class ContentViewFragment extends Fragment implements View.OnClickListener {

    private static final String KEY_CATEGORY = "CATEGORY";
    private static final String KEY_CONTENT = "ARGS_CONTENT";

    public static ContentViewFragment newInstance(Category category, Content content) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_CATEGORY, category);
        args.putSerializable(KEY_CONTENT, content);
        ContentViewFragment fragment = new ContentViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * fragments, tabViews and apiLectures are parallel arrays indexed 0 to 3 in the same order;
     * setContent fills them, and onClick matches on that index.
     */
    private Fragment[] fragments;
    private View[] tabViews;
    /**
     * The tab currently selected; clicks on it are ignored.
     */
    private View nowTabView;
    private String[] apiLectures;
    private Category category;
    Content content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be present; both values come from newInstance.
        this.category = (Category)getArguments().getSerializable(KEY_CATEGORY);
        this.content = (Content)getArguments().getSerializable(KEY_CONTENT);
        this.init();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the category and content once the activity has been created.
        API.loggingForStudy(this.category, this.content);
    }

    @Override
    public void onClick(View view) {
        // Ignoring a repeat tap avoids a second lecture report and a redundant fragment replace.
        if(view.equals(nowTabView)) {
            return;
        }
        // Selects the tapped tab, deselects every other one, and sends the lecture constant at the
        // same index.
        for(int i = 0 ; i < tabViews.length ; i++) {
            if(tabViews[i].equals(view)) {
                nowTabView = view;
                tabViews[i].setSelected(true);
                API.lecture(UserDAO.getId(), this.category.getNo(), this.content.getListNo(), apiLectures[i], null);
                setChildFragment(fragments[i]);
            }else{
                this.tabViews[i].setSelected(false);
            }
        }
    }

    /**
     * Replace keeps only one tab fragment in the container. The transaction is not added to the
     * back stack, so back does not step through tabs.
     */
    private void setChildFragment(Fragment fragment) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.content_view_container, fragment)
                .commit();
    }

    private void init() {
        // Without a main title URL, there are no subtitle files to parse and the tabs are built
        // directly.
        if(TextUtils.isEmpty(this.content.getMainTitleUrl())) {
            this.setContent();
        } else {
            startSmiParse(ContentFileUtils.getDestinationFile(getActivity(), this.content, this.content.getMainTitleUrl()),
                    ContentFileUtils.getDestinationFile(getActivity(), this.content, this.content.getSubtitleUrl()));
        }
    }

    private LinkedHashMap<Integer, String> parse(File file) {
        LinkedHashMap<Integer, String> subtitles = new LinkedHashMap<>();
        int key_num;
        try {
            Element syncElement = Jsoup.parse(file, "euc-kr").body().getElementsByTag("SYNC").get(0);

            key_num = 0;
            for(int i = 1 ; i < syncElement.getAllElements().size(); i++) {
                String sub = syncElement.getAllElements().get(i).text();
                try {
                    int time = Integer.parseInt(syncElement.getAllElements().get(i).attr("Start")) - 500;
                    if(time < 0) {
                        time = 0;
                    }
                    key_num = time;
                }catch (Exception e) {
                }
                if(subtitles.containsKey(key_num)) {
                    if(TextUtils.isEmpty(subtitles.get(key_num))) {
                        subtitles.put(key_num, sub);
                    }
                } else {
                    subtitles.put(key_num, sub);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return subtitles;
    }

    /**
     * Shows a progress dialog the user cannot cancel. The activity is captured before the thread
     * starts, because getActivity can return null once the fragment detaches. Each file is parsed
     * into a map keyed by language; the main language is taken from the main file and the sub
     * language from the sub file. If a language is absent, its map lookup yields null.
     */
    private void startSmiParse(final File main, final File sub) {
        final Dialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_wait), true, false);
        final Activity activity = getActivity();
        new Thread() {
            @Override
            public void run() {
                LinkedHashMap<String, LinkedHashMap<Integer, String>> mainSubtitles = ContentTextUtils.subtitleParse(main);
                content.setSmiSubtitle(mainSubtitles.get(content.getMainLang()), ContentTextUtils.subtitleParse(sub).get(content.getSubLang()));
                // The dialog and the tab views must be touched on the UI thread, so the result is
                // posted back to the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // A fragment detached meanwhile has no tabs to build.
                        if (isAdded()) {
                            setContent();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * If the view is gone, the hosting activity is finished instead of building tabs.
     */
    private void setContent() {
        if(getView() == null) {
            getActivity().finish();
            return;
        }
        this.apiLectures = new String[]{API.LECTURE_SPEAKING, API.LECTURE_RECORDING, API.LECTURE_QA, API.LECTURE_VOCABULARY};
        this.fragments = new Fragment[]{
                VideoFragment.newInstance(this.content),
                RecordingFragment.newInstance(this.content),
                DialogFragment.newInstance(this.category.getNo(), this.content),
                VocabularyFragment.newInstance(this.content)};
        this.tabViews = new View[]{
                getView().findViewById(R.id.content_view_tab_video),
                getView().findViewById(R.id.content_view_tab_recording),
                getView().findViewById(R.id.content_view_tab_dialog),
                getView().findViewById(R.id.content_view_tab_vocabulary)};

        // The dialog tab is hidden when the content has no dialogs; the vocabulary tab is shown
        // only when the main title is not empty.
        this.tabViews[2].setVisibility(this.content.isDialogsEmpty() ? View.GONE : View.VISIBLE);
        this.tabViews[3].setVisibility(this.content.isMainTitleEmpty() == false ? View.VISIBLE : View.GONE);

        for(View tabView : this.tabViews) {
            tabView.setOnClickListener(this);
        }
        getActivity().setTitle(this.content.getTitle());
        // Opens the first tab by simulating a click; nowTabView is still unset here, so the
        // repeat-tap check lets it through.
        onClick(tabViews[0]);
    }
}
