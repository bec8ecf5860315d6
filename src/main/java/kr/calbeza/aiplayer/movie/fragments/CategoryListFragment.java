/*
 * Lists the stored categories in a RecyclerView and lets the user add, edit or delete them through
 * AlertDialogs. Tapping a row stacks a ContentListFragment for that category over this one in the
 * same container. Every add, edit or delete is followed by loadCategories, which re-reads the full
 * list from CategoryDAO and replaces the adapter's rows. The adapter is created in onViewCreated,
 * so loadCategories and the dialog callbacks depend on the view having been created. Guests cannot
 * add categories, and a category whose number is "0" offers only deletion.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.Category;
import kr.calbeza.aiplayer.movie.data.CategoryDAO;
import kr.calbeza.aiplayer.movie.data.ContentDAO;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;
import kr.calbeza.aiplayer.movie.utils.SpacesItemDecoration;

public class CategoryListFragment extends Fragment implements View.OnClickListener{

    public static final String TAG = CategoryListFragment.class.getSimpleName();

    /**
     * Set in onViewCreated; loadCategories dereferences it, so it must not run before the view
     * exists.
     */
    private Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categoy_list, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.category_list_recycler);
        // Assigning the field inline makes it available to the loadCategories call at the end of
        // this method.
        recyclerView.setAdapter(this.adapter = new Adapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The dimension resource is converted to whole pixels before it is used as the gap between
        // rows.
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.default_margin)));

        view.findViewById(R.id.category_list_add).setOnClickListener(this);

        // Fills the list for the first time; later refreshes come from the dialog callbacks.
        loadCategories();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.category_list_add) {
            showAddCategoryDialog();
        }
    }

    /**
     * Rebuilds the rows from scratch: reads every category from CategoryDAO, clears the adapter,
     * adds them all and redraws. It does nothing while the fragment is detached, for example when
     * a dialog button fires after the activity has gone.
     */
    private void loadCategories() {
        if(getActivity() == null) {
            return;
        }
        List<Category> categories = new ArrayList<>();
        // Inserting at index 0 of an empty list gives the same order as a plain addAll.
        categories.addAll(0, CategoryDAO.list(getActivity()));
        this.adapter.clear();
        this.adapter.addAll(categories);
        // The whole backing list was swapped, so a full redraw is used rather than per-item
        // notifications.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Opens the contents of one category. Nothing happens if the fragment has no FragmentManager,
     * for example after it is detached.
     */
    private void onCategoryItemClick(Category category) {
        if(getFragmentManager() == null) {
            return;
        }
        getFragmentManager()
                .beginTransaction()
                .add(getId(), ContentListFragment.newInstance(category))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(ContentListFragment.TAG)
                .commit();
    }

    private void onMoreClick(final Category cate) {
        if(getActivity() == null) {
            return;
        }
        // A category numbered "0" gets a one-item menu, so any choice there means delete. In the
        // two-item menu below, index 0 means edit.
        if(cate.getNo().equals("0"))
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.category)
                    .setItems(new String[]{getString(R.string.del_category)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showDeleteCategoryDialog(cate);
                        }
                    })
                    .show();
        } else{
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.category)
                    .setItems(new String[]{getString(R.string.edit_category), getString(R.string.del_category)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // `which` is the index in the items array: 0 is edit, 1 is delete.
                            if (which == 0) {
                                showEditCategoryDialog(cate);
                            } else if (which == 1) {
                                showDeleteCategoryDialog(cate);
                            }
                        }
                    })
                    .show();
        }
    }

    private void showAddCategoryDialog() {
        // Guests get a toast and no dialog.
        if(UserDAO.isGuest()) {
            Toast.makeText(getActivity(), R.string.add_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog inflates dialog_categry_put itself, so its input fields are looked up through
        // the dialog inside the button callback.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_category)
                .setView(R.layout.dialog_categry_put)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = (AlertDialog)dialog;

                        TextInputLayout titleLayout = alert.findViewById(R.id.title);
                        TextInputLayout subTitleLayout = alert.findViewById(R.id.subtitle);
                        // The new number is the current millisecond count as a decimal string; for
                        // example, 12345 becomes "12345". The date is today in the default locale
                        // format, the colour is fixed white, and the two other fields are null.
                        Category category = new Category(titleLayout.getEditText().getText().toString(),
                                subTitleLayout.getEditText().getText().toString(),
                                SimpleDateFormat.getDateInstance().format(new Date()),
                                null,
                                null,
                                "#ffffffff",
                                System.currentTimeMillis() + "");
                        // The success toast is shown before CategoryDAO.put runs.
                        Toast.makeText(getActivity(), R.string.msg_success, Toast.LENGTH_SHORT).show();
                        CategoryDAO.put(getActivity(), category);
                        loadCategories();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Reuses the add layout but keeps the category's existing number instead of generating one.
     * The date is reset to today and the colour to white on every edit.
     */
    private void showEditCategoryDialog(final Category category) {
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.edit_category)
                .setView(R.layout.dialog_categry_put)
                .setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = (AlertDialog)dialog;

                        TextInputLayout titleLayout = alert.findViewById(R.id.title);
                        TextInputLayout subTitleLayout = alert.findViewById(R.id.subtitle);

                        Category editCategory = new Category(titleLayout.getEditText().getText().toString(),
                                subTitleLayout.getEditText().getText().toString(),
                                SimpleDateFormat.getDateInstance().format(new Date()),
                                null,
                                null,
                                "#ffffffff",
                                category.getNo());
                        Toast.makeText(getActivity(), R.string.msg_success, Toast.LENGTH_SHORT).show();
                        CategoryDAO.put(getActivity(), editCategory);
                        loadCategories();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // An AlertDialog inflates its content view only when it is shown, so the fields below can
        // be found only after show().
        alert.show();

        TextInputLayout titleLayout = alert.findViewById(R.id.title);
        TextInputLayout subTitleLayout = alert.findViewById(R.id.subtitle);
        // Pre-fills the fields with the current titles; the positive button reads whatever the
        // user leaves in them.
        titleLayout.getEditText().setText(category.getMainTitle());
        subTitleLayout.getEditText().setText(category.getSubTitle());
    }

    /**
     * After confirmation, removes the category through CategoryDAO, deletes the files of the
     * contents listed under its number, and reloads the list.
     */
    private void showDeleteCategoryDialog(final Category category) {
        if(getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.del_category)
                .setMessage(R.string.del_category_msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CategoryDAO.remove(getActivity(), category);
                        // ContentFileUtils receives the content list looked up by the category's
                        // number.
                        ContentFileUtils.deleteCategoryFiles(getActivity(), ContentDAO.list(getActivity(), category.getNo()));
                        loadCategories();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Inflates one view_item_category row and keeps references to its title, subtitle and "more"
     * views.
     */
    private class Holder extends RecyclerView.ViewHolder {

        private TextView mainTitle;
        private TextView subTitle;
        private View more;

        private Holder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_category, parent, false));
            this.mainTitle = itemView.findViewById(R.id.category_item_main_title);
            this.subTitle = itemView.findViewById(R.id.category_item_sub_title);
            this.more = itemView.findViewById(R.id.category_item_more);
        }
    }

    /**
     * Owns the rows currently shown; the fragment changes them only through clear and addAll,
     * followed by notifyDataSetChanged.
     */
    private class Adapter extends RecyclerView.Adapter<Holder> {

        private List<Category> list = new ArrayList<>();

        private void clear() {
            this.list.clear();
        }

        private void addAll(List<Category> categories) {
            this.list.addAll(categories);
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
            // Listeners are set again on every bind, so a recycled holder always acts on the
            // category now at its position.
            final Category category = this.list.get(position);
            holder.mainTitle.setText(category.getMainTitle());
            holder.subTitle.setText(category.getSubTitle());

            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMoreClick(category);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCategoryItemClick(category);
                }
            });
        }
    }
}
