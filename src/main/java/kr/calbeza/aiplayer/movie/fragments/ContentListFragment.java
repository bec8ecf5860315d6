/*
 * Shows the contents of one category, which arrives serialized in the arguments, and reloads them
 * from ContentDAO whenever they may have changed. Adding and editing are done by
 * AddContentsActivity, started for a result; an OK result triggers a reload. Tapping a row first
 * goes through the storage permission check of PermissionCheckFragment, then opens a
 * ContentViewFragment on top if the content's files are downloaded, or shows a warning if not.
 * Deleting removes both the stored entry and its files. Rows whose list number is "0" load a
 * thumbnail through Glide and offer only deletion; other rows build a thumbnail from their video
 * file.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.activities.AddContentsActivity;
import kr.calbeza.aiplayer.movie.api.Category;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.data.ContentDAO;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;
import kr.calbeza.aiplayer.movie.utils.RealPathUtil;
import kr.calbeza.aiplayer.movie.utils.SpacesItemDecoration;

public class ContentListFragment extends PermissionCheckFragment implements View.OnClickListener {

    public static final String TAG = ContentListFragment.class.getSimpleName();

    /**
     * Shared by the add and edit launches; onActivityResult reloads only for this code.
     */
    private static final int REQUEST_CODE = 123;

    private static final String KEY_CATEGORY = "CATEGORY";

    /**
     * The permissions checked before a content is opened.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Stores the category in the arguments; onViewCreated reads it back under the same key.
     */
    public static ContentListFragment newInstance(Category category) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_CATEGORY, category);
        ContentListFragment fragment = new ContentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the arguments in onViewCreated; loadContents and the add and edit launches use its
     * number.
     */
    private Category mCategory;

    private Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_list, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, the method returns before the titles, the adapter and the add button
        // are set up.
        if(args == null) {
            return;
        }

        this.mCategory = (Category)args.getSerializable(KEY_CATEGORY);

        ((TextView)view.findViewById(R.id.content_list_main_title)).setText(this.mCategory.getMainTitle());
        ((TextView)view.findViewById(R.id.content_list_sub_title)).setText(this.mCategory.getSubTitle());

        RecyclerView recyclerView = view.findViewById(R.id.content_list_recycler);
        recyclerView.setAdapter(this.mAdapter = new Adapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.default_margin)));

        view.findViewById(R.id.add).setOnClickListener(this);

        // Fills the list for the first time.
        loadContents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed AddContentsActivity leaves the current list untouched.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            loadContents();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.add) {
            onAddButtonClick();
        }
    }

    /**
     * Replaces all rows with the contents stored under this category's number. It does nothing
     * while detached.
     */
    private void loadContents() {
        if(getActivity() == null) {
            return;
        }
        List<Content> contents = new ArrayList<>();
        contents.addAll(0, ContentDAO.list(getActivity(), this.mCategory.getNo()));
        this.mAdapter.clear();
        this.mAdapter.addAll(contents);
        this.mAdapter.notifyDataSetChanged();
    }

    private void onAddButtonClick() {
        // Guests get a toast instead of the add screen.
        if(UserDAO.isGuest()) {
            Toast.makeText(getActivity(), R.string.add_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // createIntentForLocal starts the add flow for a new local content in this category.
        Intent intent = AddContentsActivity.createIntentForLocal(getActivity(), this.mCategory.getNo());
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void onEditButtonClick(Content content) {
        // createIntent carries the existing content so AddContentsActivity can edit it.
        Intent intent = AddContentsActivity.createIntent(getActivity(), this.mCategory.getNo(), content);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The opening logic runs inside the listener that checkAndRequestPermission calls back, after
     * the check for PERMISSIONS.
     */
    public void onContentItemClick(final Content content) {
        checkAndRequestPermission(new OnPermissionCheckListener() {
            @Override
            public void onPermissionChecked() {
                // Opens the viewer only if ContentFileUtils reports the content's files as
                // downloaded.
                if(ContentFileUtils.isDownloaded(getActivity(), content)) {
                    if(getFragmentManager() == null) {
                        return;
                    }
                    // Added over this list with the content title as the back-stack name, so back
                    // returns here.
                    getFragmentManager()
                            .beginTransaction()
                            .add(getId(), ContentViewFragment.newInstance(mCategory, content))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .addToBackStack(content.getTitle())
                            .commit();
                    return;
                } if(getActivity() != null) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.warning)
                            .setMessage(R.string.msg_download_not_have_file)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        }, PERMISSIONS);
    }

    public void showContentMenuDialog(final Content content) {
        if(getActivity() == null) {
            return;
        }
        // Contents with list number "0" get a one-item menu, so any choice means delete. In the
        // other menu, 0 means edit and 1 means delete.
        if(content.getListNo().equals("0")){
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.content)
                    .setItems(new String[]{getString(R.string.del_content)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showContentDeleteDialog(content);
                        }
                    })
                    .show();
        }else{
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.content)
                    .setItems(new String[]{getString(R.string.edit_content), getString(R.string.del_content)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                onEditButtonClick(content);
                            } else if (which == 1) {
                                showContentDeleteDialog(content);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * After confirmation, removes the content through ContentDAO, deletes its files, and reloads
     * the list.
     */
    public void showContentDeleteDialog(final Content content) {
        if(getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.del_content)
                .setMessage(R.string.del_content_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentDAO.remove(getActivity(), content);
                        ContentFileUtils.deleteContentFiles(getActivity(), content);
                        loadContents();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Caches the views of one view_item_content row.
     */
    private class Holder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView date;
        private TextView title;
        private TextView language;
        private View more;

        private Holder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_content, parent, false));
            this.image = itemView.findViewById(R.id.content_item_image);
            this.date = itemView.findViewById(R.id.content_item_date);
            this.title = itemView.findViewById(R.id.content_item_title);
            this.language = itemView.findViewById(R.id.content_item_language);
            this.more = itemView.findViewById(R.id.content_item_more);
        }
    }

    /**
     * Holds the contents currently displayed; the fragment refills it through clear and addAll.
     */
    private class Adapter extends RecyclerView.Adapter<Holder> {

        private List<Content> list = new ArrayList<>();

        private void clear() {
            this.list.clear();
        }

        private void addAll(List<Content> contents) {
            this.list.addAll(contents);
        }

        @Override
        public int getItemCount() {
            return this.list.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(parent);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The two branches differ only in how the thumbnail is produced; text and listeners
            // are the same.
            final Content content = this.list.get(position);
            if(content.getListNo().equals("0")){
                // Glide loads the image from the raw path that RealPathUtil derives from the
                // stored thumbnail.
                Glide.with(getActivity())
                        .load(RealPathUtil.getRawPath(content.getThumbnail()))
                        .into(holder.image);
                // Shows up to the first two characters of the main language, upper-cased:
                // "english" becomes "EN", "k" becomes "K", and an empty value stays empty.
                String language = content.getMainLang().substring(0, Math.min(content.getMainLang().length(), 2));
                holder.title.setText(content.getTitle());
                holder.date.setText(content.getDate());
                holder.language.setText(language.toUpperCase());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onContentItemClick(content);
                    }
                });
                holder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContentMenuDialog(content);
                    }
                });
            }else {
                // ThumbnailUtils decodes a frame from the video path synchronously during the
                // bind. It returns null when no frame can be made, which leaves the image empty.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(content.getVideo(),MediaStore.Video.Thumbnails.MINI_KIND);
                holder.image.setImageBitmap(thumbnail);
                String language = content.getMainLang().substring(0, Math.min(content.getMainLang().length(), 2));
                holder.title.setText(content.getTitle());
                holder.date.setText(content.getDate());
                holder.language.setText(language.toUpperCase());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onContentItemClick(content);
                    }
                });
                holder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContentMenuDialog(content);
                    }
                });
            }
        }
    }
}
