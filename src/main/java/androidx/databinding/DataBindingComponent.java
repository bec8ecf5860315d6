package androidx.databinding;

/**
 * The component that bindings receive. The app's layouts use no binding adapters, so it declares
 * none.
 */
public interface DataBindingComponent {
}
