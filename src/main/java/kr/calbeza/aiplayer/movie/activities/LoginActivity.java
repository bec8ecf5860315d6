/*
 * Handles login: it wires the inputs and links through data binding and hides both field
 * placeholders while either input has focus. Pressing login checks the fields, shows a wait dialog
 * and sends the credentials through API.login. On success it stores the id and password in
 * UserDAO, logs the login, opens MainActivity and finishes; server error codes map to specific
 * toasts.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.API;
import kr.calbeza.aiplayer.movie.api.Login;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.databinding.ActivityLoginBinding;
import kr.calbeza.aiplayer.movie.utils.DialogUtils;

public class LoginActivity extends AppCompatActivity {

    private ActivityLoginBinding mBinding;

    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        // Both focus listeners ignore the event's own hasFocus and let onInputFocusChanged look at
        // both fields.
        mBinding.id.setOnFocusChangeListener((view, hasFocus) -> onInputFocusChanged());
        mBinding.password.setOnFocusChangeListener((view, hasFocus) -> onInputFocusChanged());
        mBinding.login.setOnClickListener(this::onViewClicked);
        mBinding.linkJoin.setOnClickListener(this::onViewClicked);
        mBinding.linkFind.setOnClickListener(this::onViewClicked);
        mBinding.linkPay.setOnClickListener(this::onViewClicked);
    }

    /**
     * The three links open web pages through ACTION_VIEW and the login button runs login(); any
     * other id is ignored.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.link_find:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/bbs/password_lost.php")));
                break;
            case R.id.link_join:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/bbs/register.php")));
                break;
            case R.id.link_pay:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/shop/item.php?it_id=1561086951")));
                break;
            case R.id.login:
                login();
                break;
        }
    }

    /**
     * Checks the current focus of both fields, so moving from the id field to the password field
     * keeps the placeholders hidden; they come back only when neither field has focus.
     */
    private void onInputFocusChanged() {
        if (mBinding.id.hasFocus() || mBinding.password.hasFocus()) {
            mBinding.loginIdHolder.setVisibility(View.GONE);
            mBinding.loginPasswordHolder.setVisibility(View.GONE);
        } else {
            mBinding.loginIdHolder.setVisibility(View.VISIBLE);
            mBinding.loginPasswordHolder.setVisibility(View.VISIBLE);
        }
    }

    private void login() {
        String id, password;
        // empty input logs in with the guest account
        if (mBinding.id.length() == 0 && mBinding.password.length() == 0) {
            id = "guest";
            password = "<GUEST_PASSWORD>";
        } else {
            id = mBinding.id.getText().toString();
            password = mBinding.password.getText().toString();
        }
        // Reached with an empty field only when exactly one was filled, e.g. a password with no id
        // shows the id prompt.
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(this, R.string.msg_id_input, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.msg_password_input, Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept in a field so the asynchronous callback can dismiss it.
        mProgressDialog = DialogUtils.showWaitProgress(this);
        API.login(id, password, (login, error) -> {
            // The dialog is dismissed first on every outcome; login and error are then checked
            // separately, so each can show its own toast.
            DialogUtils.dismiss(mProgressDialog);

            if (login != null) {
                if (login.isSuccessful()) {
                    // Credentials are stored only after the server reports success.
                    UserDAO.setId(id);
                    UserDAO.setPassword(password);
                    API.loggingForLogin();
                    Toast.makeText(this, R.string.msg_success, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    // Error codes are compared ignoring case; any unknown code falls through to
                    // the generic failure toast.
                    if (Login.ERROR_ID.equalsIgnoreCase(login.getError())) {
                        Toast.makeText(this, R.string.error_id_not_exist, Toast.LENGTH_SHORT).show();
                    } else if (Login.ERROR_PW.equalsIgnoreCase(login.getError())) {
                        Toast.makeText(this, R.string.error_pw_incorrect, Toast.LENGTH_SHORT).show();
                    } else if (Login.ERROR_PAID.equalsIgnoreCase(login.getError())) {
                        Toast.makeText(this, R.string.error_not_payed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.msg_failure, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            if (error != null) {
                Toast.makeText(this, R.string.msg_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
