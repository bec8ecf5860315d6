package kr.calbeza.aiplayer.movie.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.API;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.databinding.ActivitySplashBinding;

/**
 * Entry screen. After INTERVAL ms it logs in again with the stored credentials and goes to Main or
 * to Login.
 */
public class SplashActivity extends AppCompatActivity {
	/**
	 * View Binding
	 */
	private ActivitySplashBinding mBinding;

	/**
	 * Handler
	 */
	private Handler mHandler = new Handler();

	/**
	 * Callback
	 */
	private Runnable mCallback = () -> checkUser();

	/**
	 * Splash Show Interval
	 */
	private static final int INTERVAL = 2500;

	//*******************************************************************************
	//
	// Callback
	//
	//*******************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// View Binding
		mBinding = DataBindingUtil.setContentView(this, R.layout.activity_splash);

		// hide Progress
		mBinding.progress.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		// Posting here and removing in onStop means that leaving before 2500 ms cancels
		// navigation. Coming back restarts the full delay, unless the stored login is already
		// being checked (the progress shows then).
		super.onStart();

		// after INTERVAL move to SignIn or Main
		if (mBinding.progress.getVisibility() != View.VISIBLE) {
			mHandler.postDelayed(mCallback, INTERVAL);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// cancel Callback
		mHandler.removeCallbacks(mCallback);
	}

	//*******************************************************************************
	//
	// Private
	//
	//*******************************************************************************

	/**
	 * 자동 로그인 처리
	 * <p>
	 * - 저장된 ID 존재하는지 여부 검사
	 * - 저장된 ID 존재할 경우 로그인 시도
	 * - 로그인 성공 하면 Main
	 */
	private void checkUser() {
		if (UserDAO.isLogin()) {
			mBinding.progress.setVisibility(View.VISIBLE);
			// A null response, a rejected login or a network error all lead to the login screen.
			// Stored credentials are not cleared here.
			API.login(UserDAO.getId(), UserDAO.getPassword(), (login, error) -> {
				if (login != null && login.isSuccessful()) {
					// The login log is sent only after a successful automatic login, and its
					// result is not awaited.
					API.loggingForLogin();

					// Main
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				} else {
					// Sign In
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
					finish();
				}
			});
		} else {
			// Sign In
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			finish();
		}
	}
}
