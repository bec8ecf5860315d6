/*
 * Builds the login screen binding from an inflated view tree. A static table maps each view ID to
 * a slot in a bindings array, mapBindings fills that array from the root, and the private
 * constructor casts each slot into the matching field of ActivityLoginBinding. The layout has no
 * variables or observed fields, so the dirty-flag cycle only sets and clears a single bit.
 */
package kr.calbeza.aiplayer.movie.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import kr.calbeza.aiplayer.movie.R;

public class ActivityLoginBindingImpl extends ActivityLoginBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root LinearLayout and these IDs take slots 1 to 8, which is why
        // mapBindings is asked for 9 slots and the casts below read those indices.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.login_id_holder, 1);
        sViewsWithIds.put(R.id.id, 2);
        sViewsWithIds.put(R.id.login_password_holder, 3);
        sViewsWithIds.put(R.id.password, 4);
        sViewsWithIds.put(R.id.login, 5);
        sViewsWithIds.put(R.id.link_join, 6);
        sViewsWithIds.put(R.id.link_find, 7);
        sViewsWithIds.put(R.id.link_pay, 8);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (EditText) bindings[2]
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            , (Button) bindings[5]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            , (EditText) bindings[4]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the one dirty bit and requests a rebind, so a first executeBindings follows.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return false;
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
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
