/*
 * Holds the navigation drawer's four text views (about, teacher, subtitle and logout), which the
 * main screen reaches through its navigation field. Each is set once by the subclass constructor.
 */
package kr.calbeza.aiplayer.movie.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ViewMainNavigationBinding extends ViewDataBinding {
  @NonNull
  public final TextView about;

  @NonNull
  public final TextView logout;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView teacher;

  protected ViewMainNavigationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView about, TextView logout, TextView subtitle, TextView teacher) {
    super(_bindingComponent, _root, _localFieldCount);
    this.about = about;
    this.logout = logout;
    this.subtitle = subtitle;
    this.teacher = teacher;
  }
}
