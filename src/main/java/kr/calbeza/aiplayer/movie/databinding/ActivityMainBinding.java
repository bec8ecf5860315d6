/*
 * Holds the main screen's views: the drawer layout, the menu and title texts, the content
 * container and the binding of the included navigation view. Registering the navigation binding
 * with setContainedBinding makes this binding its container, so the child's rebind requests go
 * through it.
 */
package kr.calbeza.aiplayer.movie.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView menu;

  @NonNull
  public final ViewMainNavigationBinding navigation;

  @NonNull
  public final TextView title;

  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, DrawerLayout drawerLayout, TextView menu,
      ViewMainNavigationBinding navigation, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.drawerLayout = drawerLayout;
    this.menu = menu;
    this.navigation = navigation;
    setContainedBinding(this.navigation);
    this.title = title;
  }
}
