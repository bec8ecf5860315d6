/*
 * Builds the main screen binding from its view tree, with the navigation drawer's layout included
 * as a child binding. mapBindings fills five slots: the root DrawerLayout in 0, the menu, title
 * and container views in 1 to 3, and the included binding in 4. Each step of the binding cycle
 * here also forwards to the navigation binding. Invalidating, checking for pending work, executing
 * and setting the lifecycle owner therefore reach both.
 */
package kr.calbeza.aiplayer.movie.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;

import kr.calbeza.aiplayer.movie.R;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five slots in total. setIncludes on the root (index 0) records that view_main_navigation
        // fills slot 4.
        sIncludes = new IncludedLayouts(5);
        sIncludes.setIncludes(0,
            new String[] {"view_main_navigation"},
            new int[] {4},
            new int[] {R.layout.view_main_navigation});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.menu, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.container, 3);
    }

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[3]
            , (DrawerLayout) bindings[0]
            , (TextView) bindings[1]
            , (ViewMainNavigationBinding) bindings[4]
            , (TextView) bindings[2]
            );
        // The root is the drawer layout itself, so its tag is cleared through that field before
        // setRootTag stores this binding on the root.
        this.drawerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        navigation.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // With no pending work of its own, the answer comes from the navigation binding.
        return navigation.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        navigation.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the child's pending bindings within this same batch.
        executeBindingsOn(navigation);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
