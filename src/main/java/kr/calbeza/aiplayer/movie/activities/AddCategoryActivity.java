/*
 * Screen for creating or editing a category that has a main title, a sub title, a background color
 * and an image. When a Category is passed in, onCreate fills the fields from it. onCreate also
 * reads whether the result is stored locally or sent to the server. The text watchers, the color
 * picker and the album result keep the selected* fields current. The add button checks that all
 * four values are set. Then save writes through CategoryDAO and closes at once, or upload sends
 * the data through API and reports the outcome in dialogs.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.API;
import kr.calbeza.aiplayer.movie.api.Category;
import kr.calbeza.aiplayer.movie.data.CategoryDAO;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddCategoryActivity extends AppCompatActivity implements ColorPickerDialogListener {

    /**
     * Extra keys shared by the createIntent methods and onCreate.
     */
    private static final String KEY_TYPE = "TYPE";
    private static final String KEY_DATA = "DATA";

    private static final String TYPE_SERVER = "SERVER";
    private static final String TYPE_LOCAL = "LOCAL";

    /**
     * Entry point for editing: passes the category and picks local or server storage from its
     * isLocal flag.
     */
    public static Intent createIntent(Context context, Category category) {
        Intent intent = new Intent(context, AddCategoryActivity.class);
        intent.putExtra(KEY_DATA, category);
        intent.putExtra(KEY_TYPE, category.isLocal() ? TYPE_LOCAL : TYPE_SERVER);
        return intent;
    }

    /**
     * A new category, with no KEY_DATA, so save gives it a fresh number.
     */
    public static Intent createIntentForLocal(Context context) {
        Intent intent = new Intent(context, AddCategoryActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_LOCAL);
        return intent;
    }

    public static Intent createIntentForServer(Context context) {
        Intent intent = new Intent(context, AddCategoryActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_SERVER);
        return intent;
    }

    private String selectedMainText;
    private String selectedSubText;
    private String selectedImage;
    /**
     * ARGB color. Here 0 means not chosen yet and blocks the add button; once set, its alpha is
     * always ff, so it is never 0 again.
     */
    private int selectedColor;
    /**
     * Defaults to false, so an intent without KEY_TYPE uploads to the server.
     */
    private boolean isLocal;

    /**
     * Non-null only when editing; save and upload both reuse its number.
     */
    private Category category = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);

        // 이전 화면에서 전달 받은 값들
        if (getIntent().hasExtra(KEY_DATA)) {
            category = (Category) getIntent().getSerializableExtra(KEY_DATA);
            selectedMainText = category.getMainTitle();
            selectedSubText = category.getSubTitle();
            selectedImage = category.getThumbnail();
            // Alpha is forced to ff so the color is opaque and non-zero; for example, getColorInt
            // 0x3366cc becomes 0xff3366cc.
            selectedColor = 0xff000000 | category.getColorInt();
        }

        // 로컬에 저장하는 지 서버에 업로드하는 지 구분
        if (getIntent().hasExtra(KEY_TYPE)) {
            // Case is ignored when the type string is compared.
            isLocal = TYPE_LOCAL.equalsIgnoreCase(getIntent().getStringExtra(KEY_TYPE));
        }

        initTextView();
        initColorView();
        initImageView();
        initAddView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 27: FishBun 앨범 요청 코드
        if (requestCode == 27 && resultCode == RESULT_OK) {
            // The album was started with a minimum and maximum count of 1, so the first entry is
            // the only picked image.
            List<Uri> imagePathList = data.getParcelableArrayListExtra("intent_path");
            // The picked Uri becomes a path string, the form that save stores and that upload
            // opens as a File.
            selectedImage = ContentFileUtils.getPath(this, imagePathList.get(0));
            Glide.with(this).load(selectedImage).into((ImageView) findViewById(R.id.cate_image_view));
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Alpha is forced to ff so Integer.toHexString later always yields eight digits.
        selectedColor = 0xff000000 | color;
        findViewById(R.id.cate_color_view).setBackgroundColor(color);
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Fills both titles from the loaded values and copies every edit back into selectedMainText
     * and selectedSubText.
     */
    private void initTextView() {
        ((EditText) findViewById(R.id.cate_main_title)).setText(selectedMainText);
        ((EditText) findViewById(R.id.cate_main_title)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedMainText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) findViewById(R.id.cate_sub_title)).setText(selectedSubText);
        ((EditText) findViewById(R.id.cate_sub_title)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedSubText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initColorView() {
        findViewById(R.id.cate_color_view).setBackgroundColor(selectedColor);
        findViewById(R.id.cate_color_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the current color with custom picking only and no presets. Because this
                // activity is the listener, the choice comes back through onColorSelected.
                ColorPickerDialog.newBuilder()
                        .setColor(selectedColor | 0xff000000)
                        .setDialogTitle(R.string.back_color)
                        .setSelectedButtonText(R.string.back_color_select)
                        .setAllowCustom(true)
                        .setAllowPresets(false)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .show(AddCategoryActivity.this);
            }
        });
    }

    private void initImageView() {
        // Shows the current image when one was loaded from the category.
        Glide.with(this).load(selectedImage).into((ImageView) findViewById(R.id.cate_image_view));
        findViewById(R.id.cate_image_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album picker for exactly one image with the camera allowed; the choice
                // comes back in onActivityResult.
                FishBun.with(AddCategoryActivity.this)
                        .setImageAdapter(new GlideAdapter())
                        .setIsUseDetailView(false)
                        .setCamera(true)
                        .setMaxCount(1)
                        .setMinCount(1)
                        .startAlbum();
            }
        });
    }

    private void initAddView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.cate_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are required. selectedColor is 0 only when no color was ever
                // picked or loaded, which also keeps the hex substring below from failing on a
                // short string.
                if (TextUtils.isEmpty(selectedMainText) || TextUtils.isEmpty(selectedSubText) || selectedColor == 0 || TextUtils.isEmpty(selectedImage)) {
                    Toast.makeText(AddCategoryActivity.this, R.string.upload_not_enough_msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isLocal) {
                    save();
                } else {
                    upload();
                }
            }
        });
    }

    private void save() {
        // The date is today in the default locale's date format, and selectedImage is passed
        // twice. Integer.toHexString of an opaque color gives ffRRGGBB, so substring(2, 8) drops
        // the alpha: 0xff3366cc becomes #3366cc. An edited category keeps its number, while a new
        // one gets the current time in milliseconds as a string.
        Category category = new Category(selectedMainText, selectedSubText, SimpleDateFormat.getDateInstance().format(new Date()),
                selectedImage, selectedImage, "#" + Integer.toHexString(selectedColor).substring(2, 8),
                this.category == null ? System.currentTimeMillis() + "" : this.category.getNo());
        CategoryDAO.put(this, category);

        Toast.makeText(this, R.string.msg_success, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    private void upload() {
        // Indeterminate and not cancelable, so the user waits until one of the callbacks dismisses
        // it.
        ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.msg_wait), true, false);
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dialog.dismiss();
                // RESULT_OK is set for any HTTP response, successful or not; only onFailure leaves
                // the result unset.
                setResult(RESULT_OK);
                if (response.isSuccessful()) {
                    // Fallback text kept if reading the body throws. It does not contain OK, so in
                    // that case the failure dialog is shown.
                    String body = "결과 파싱 에러";
                    try {
                        body = response.body().string();
                    } catch (Exception e) {
                        // Ignore
                    }

                    // Success is judged by the body text containing OK, not by the HTTP status
                    // alone.
                    if (body.contains("OK")) {
                        // The screen closes once the message is dismissed.
                        new AlertDialog.Builder(AddCategoryActivity.this)
                                .setMessage(R.string.msg_success)
                                .setPositiveButton(android.R.string.ok, null)
                                .setOnDismissListener(dialogInterface -> finish())
                                .show();
                    } else {
                        new AlertDialog.Builder(AddCategoryActivity.this)
                                .setMessage(R.string.msg_failure)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                } else {
                    // Fallback text shown if the error body cannot be read.
                    String errorBody = "결과 파싱 에러";
                    try {
                        errorBody = response.errorBody().string();
                    } catch (Exception e) {
                        // Ignore
                    }

                    new AlertDialog.Builder(AddCategoryActivity.this)
                            .setTitle("HTTP 실패")
                            .setMessage(errorBody)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                // Network or conversion failure: no result is set and the screen stays open, so
                // the user can retry.
                dialog.dismiss();
                new AlertDialog.Builder(AddCategoryActivity.this)
                        .setTitle(R.string.add_category)
                        .setMessage(R.string.upload_failure_msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                error.printStackTrace();
            }
        };

        // With no loaded category a new one is uploaded with its image file. When editing, the
        // existing number goes to editCategory instead.
        if (category == null) {
            API.uploadCategory(UserDAO.getId(), selectedMainText, selectedSubText, "#" + Integer.toHexString(selectedColor).substring(2, 8), new File(selectedImage), callback);
        } else {
            // When no file exists at selectedImage, null is sent in place of a file.
            File file = new File(selectedImage);
            API.editCategory(UserDAO.getId(), category.getNo(), selectedMainText, selectedSubText, "#" + Integer.toHexString(selectedColor).substring(2, 8),
                    !file.exists() ? null : file, callback);
        }
    }
}
