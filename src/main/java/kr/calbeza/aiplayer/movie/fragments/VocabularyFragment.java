/*
 * Lists the text-bearing subtitles of one content item, with their original and translation
 * rendered from HTML and each link in that HTML turned into a tap target. Tapping one opens a
 * dialog titled with the linked word and showing the link's target string as its message. The
 * RecyclerView is the whole fragment view. Its scroll state is saved in onDestroyView and
 * reapplied in onViewCreated while the fragment instance persists.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.utils.ContentTextUtils;

public class VocabularyFragment extends Fragment {

    private static final String ARGS_VOCABULARY_CONTENT = "ARGS_VOCABULARY_CONTENT";

    private RecyclerView recyclerView;
    private Parcelable recyclerViewState;

    public static VocabularyFragment newInstance(Content content) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGS_VOCABULARY_CONTENT, content);
        VocabularyFragment fragment = new VocabularyFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list itself is the root view, so onViewCreated casts the view it receives back to
        // RecyclerView.
        return new RecyclerView(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Content content = (Content) getArguments().getSerializable(ARGS_VOCABULARY_CONTENT);

        recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new Adapter(content));

        if (recyclerViewState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {

        /**
         * Filled once in the constructor with only the subtitles that have text, keeping content
         * order.
         */
        private List<Content.Subtitle> items = new ArrayList<>();

        private Adapter(Content content) {
            for (Content.Subtitle subtitle : content.getSubtitles()) {
                if (subtitle.hasText()) {
                    items.add(subtitle);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Content.Subtitle subtitle = items.get(position);
            setTextViewHTML(holder.original, subtitle.getOriginal());
            setTextViewHTML(holder.translation, subtitle.getTranslation());
            // Set on every bind, not just for the first row, because holders are reused and a
            // recycled first-row holder would otherwise stay selected.
            holder.itemView.setSelected(position == 0);
        }

        // Replaces link spans with clickable spans that show the word and its meaning in a dialog
        private void setTextViewHTML(TextView text, String html) {
            CharSequence sequence = ContentTextUtils.fromHtml(html);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            // Collects every link span before any are replaced, so adding new spans in the loop
            // does not affect the iteration.
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                int start = strBuilder.getSpanStart(span);
                int end = strBuilder.getSpanEnd(span);
                int flags = strBuilder.getSpanFlags(span);
                // The clicked word is the linked text itself, and the link's URL string is passed
                // along as its meaning.
                final String word = sequence.subSequence(start, end).toString();
                final String link = span.getURL();
                ClickableSpan clickable = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        vocabularyClick(word, link);
                    }
                };
                // The new span takes the old one's range and flags. The link span is then removed
                // so a tap is not also handled by the link's own click action, which opens its
                // URL.
                strBuilder.setSpan(clickable, start, end, flags);
                strBuilder.removeSpan(span);
            }
            text.setText(strBuilder);
            // Without a link movement method, the text view does not route taps to clickable
            // spans.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void vocabularyClick(String title, String meaning) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(meaning)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private class Holder extends RecyclerView.ViewHolder {

        private TextView original, translation;

        private Holder(ViewGroup parent) {
            // Inflated against the parent to get layout parameters but not attached; the
            // RecyclerView attaches it.
            super( LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_vocabulary, parent, false));

            original = itemView.findViewById(R.id.vocabulary_item_text1);
            translation = itemView.findViewById(R.id.vocabulary_item_text2);
        }
    }
}
