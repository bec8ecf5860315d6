/*
 * Runs the main screen: a fragment container that starts on the category list, a title view, and a
 * navigation drawer with external links and logout. A back-stack listener resets the title to the
 * app name whenever the container holds something other than a ContentViewFragment. Back presses
 * follow a fixed order. An open drawer is closed first, otherwise a back-stack entry is popped,
 * and at the root the user is asked to confirm exit. Tapping the title acts as an up button only
 * while something is on the back stack.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import kr.calbeza.aiplayer.movie.App;
import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.databinding.ActivityMainBinding;
import kr.calbeza.aiplayer.movie.fragments.CategoryListFragment;
import kr.calbeza.aiplayer.movie.fragments.ContentViewFragment;

public class MainActivity extends AppCompatActivity {
	/**
	 * View Binding
	 */
	private ActivityMainBinding mBinding;

	//*******************************************************************************
	//
	// Callback
	//
	//*******************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// View Binding
		mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);

		// Menu Button Listener
		mBinding.menu.setOnClickListener(this::onViewClicked);

		// Title Button Listener
		mBinding.title.setOnClickListener(this::onViewClicked);
		// A scrolling movement method lets a title longer than the view be scrolled inside the
		// TextView instead of being cut off.
		mBinding.title.setMovementMethod(new ScrollingMovementMethod());

		// Navigation Drawer Item Listeners
		mBinding.navigation.about.setOnClickListener(this::onViewClicked);
		// Each drawer item shares onViewClicked, which dispatches on the view id.
		mBinding.navigation.teacher.setOnClickListener(this::onViewClicked);
		mBinding.navigation.subtitle.setOnClickListener(this::onViewClicked);
		mBinding.navigation.logout.setOnClickListener(this::onViewClicked);

		// init Content Fragment
		initFragment();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overridden so that any setTitle call on this activity writes into the bound title view
		// rather than the action bar.
		mBinding.title.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		mBinding.title.setText(titleId);
	}

	@Override
	public void onBackPressed() {
		// The drawer is checked before the back stack so that the first back press only closes the
		// drawer.
		if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
			mBinding.drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			// The initial category fragment is added without addToBackStack, so a count of 0 means
			// the root screen. The dialog has only an OK button, so dismissing it keeps the
			// activity open.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.msg_app_exit)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
						.show();
			} else {
				super.onBackPressed();
			}
		}
	}

	public void onViewClicked(View view) {
		switch (view.getId()) {
			// Menu Open
			case R.id.menu: {
				if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
					mBinding.drawerLayout.closeDrawer(GravityCompat.START);
				} else {
					mBinding.drawerLayout.openDrawer(GravityCompat.START);
				}
			}
			break;

			// 선생님 연구소 게시판
			case R.id.teacher: {
				// The drawer is closed before the browser is launched, so it is already shut when
				// the user returns.
				mBinding.drawerLayout.closeDrawer(GravityCompat.START);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.LINK_TEACHER)));
			}
			break;

			// 자막 게시판
			case R.id.subtitle: {
				mBinding.drawerLayout.closeDrawer(GravityCompat.START);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.LINK_SUBTITLE)));
			}
			break;

			// 앱 소개
			case R.id.about: {
				mBinding.drawerLayout.closeDrawer(GravityCompat.START);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.LINK_INTRO)));
			}
			break;

			// 로그 아웃
			case R.id.logout: {
				// remove User Data
				UserDAO.clear();

				// finish Current Activity
				finish();

				// restart from Splash
				startActivity(new Intent(this, SplashActivity.class));
			}
			break;

			// Title Button
			case R.id.title: {
				// This goes through onBackPressed so that an open drawer is closed instead of a
				// fragment being popped.
				if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
					onBackPressed();
				}
			}
			break;
		}
	}

	//*******************************************************************************
	//
	// Private
	// - Init Fragment
	//
	//*******************************************************************************
	private void initFragment() {
		// Listener for Fragment Stack Changed
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			// This runs after every back-stack change. A ContentViewFragment keeps the title it
			// set, and any other fragment, including none, falls back to the app name.
			Fragment fragmentFound = getSupportFragmentManager().findFragmentById(mBinding.container.getId());
			if (!(fragmentFound instanceof ContentViewFragment)) {
				setTitle(R.string.app_name);
			}
		});

		// init Category Fragment
		getSupportFragmentManager()
				.beginTransaction()
				.replace(mBinding.container.getId(), new CategoryListFragment(), CategoryListFragment.TAG)
				.commit();
	}
}
