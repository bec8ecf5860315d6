/*
 * Holds direct references to the login screen's views: the ID and password fields with their
 * labels, the login button and the join, find and pay links. The activity can then reach them
 * without looking up views by ID.
 */
package kr.calbeza.aiplayer.movie.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final EditText id;

  @NonNull
  public final TextView linkFind;

  @NonNull
  public final TextView linkJoin;

  @NonNull
  public final TextView linkPay;

  @NonNull
  public final Button login;

  @NonNull
  public final TextView loginIdHolder;

  @NonNull
  public final TextView loginPasswordHolder;

  @NonNull
  public final EditText password;

  /**
   * Passes the binding component, root view and count of observed fields up to ViewDataBinding,
   * then stores each view once in its final field.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText id, TextView linkFind, TextView linkJoin, TextView linkPay, Button login,
      TextView loginIdHolder, TextView loginPasswordHolder, EditText password) {
    super(_bindingComponent, _root, _localFieldCount);
    this.id = id;
    this.linkFind = linkFind;
    this.linkJoin = linkJoin;
    this.linkPay = linkPay;
    this.login = login;
    this.loginIdHolder = loginIdHolder;
    this.loginPasswordHolder = loginPasswordHolder;
    this.password = password;
  }
}
