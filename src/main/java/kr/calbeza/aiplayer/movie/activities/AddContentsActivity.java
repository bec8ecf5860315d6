/*
 * Provides the screen for creating or editing one content item: a title, a video file, and up to
 * two subtitle files with their languages. The caller launches it through one of the createIntent
 * methods, which set the category, an optional existing Content and a LOCAL/SERVER type; onCreate
 * reads these into cateNo, listNo and isLocal. Each file view first passes
 * checkAndRequestPermission, then opens a chooser whose result onActivityResult sends to
 * moveToInternalStorage. That method copies the file on a background thread into a folder named by
 * listNo and, for subtitles, parses languages into the shared maps and lists and rebuilds the
 * radio buttons. The add button checks the required fields, and for local items save() reads those
 * views and lists back into a new Content stored through ContentDAO.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.data.ContentDAO;
import kr.calbeza.aiplayer.movie.utils.ContentTextUtils;

public class AddContentsActivity extends AppCompatActivity {
    private static final String KEY_CATE = "CATE";
    private static final String KEY_DATA = "DATA";
    private static final String KEY_TYPE = "TYPE";
    private static final String TYPE_LOCAL = "LOCAL";
    private static final String TYPE_SERVER = "SERVER";
    /**
     * The language codes offered by mLangClickListener, and the set that hasLangNot compares
     * against case-insensitively.
     */
    private static final String[] LANG_ARRAY = {"ko", "en", "cn", "jp"};
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] and grantResults[1] as the
     * results for these two entries in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shared by the first request and the retry from showPermissionDialog, so both answers arrive
     * at the same branch of onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CODE = 231;
    private String cateNo;
    /**
     * Identifies the item and names the external-files folder that picked files are copied into;
     * an edited item keeps its stored value, a new one gets the current time in milliseconds as a
     * string.
     */
    private String listNo;
    /**
     * The thumbnail handed to Content in save(); in the code shown it is set only from an existing
     * item in onCreate.
     */
    private String selectedImage;
    private Content content;
    /**
     * Filled by moveToInternalStorage from the parsed main subtitle; the keys are the languages,
     * and because this is a LinkedHashMap they keep the order in which subtitleParse returned
     * them.
     */
    Map<String, LinkedHashMap<Integer, String>> mainLangList = new LinkedHashMap<>();
    Map<String, LinkedHashMap<Integer, String>> subLangList = new LinkedHashMap<>();
    /**
     * Stays false unless KEY_TYPE equals "LOCAL" ignoring case; it decides which views the add
     * button reads and whether save() or upload() runs.
     */
    private boolean isLocal;

    /**
     * Opens the screen in edit mode because KEY_DATA is set; the type comes from
     * content.isLocal(), so content must not be null.
     */
    public static Intent createIntent(Context context,
                                      String cateNo,
                                      Content content) {
        Intent intent = new Intent(context, AddContentsActivity.class);
        intent.putExtra(KEY_CATE, cateNo);
        intent.putExtra(KEY_DATA, content);
        intent.putExtra(KEY_TYPE, content.isLocal() ? TYPE_LOCAL : TYPE_SERVER);
        return intent;
    }

    /**
     * No KEY_DATA is set, so onCreate treats this as a new item and creates a fresh listNo.
     */
    public static Intent createIntentForLocal(Context context,
                                              String cateNo) {
        Intent intent = new Intent(context, AddContentsActivity.class);
        intent.putExtra(KEY_CATE, cateNo);
        intent.putExtra(KEY_TYPE, TYPE_LOCAL);
        return intent;
    }

    public static Intent createIntentForServer(Context context,
                                               String cateNo) {
        Intent intent = new Intent(context, AddContentsActivity.class);
        intent.putExtra(KEY_CATE, cateNo);
        intent.putExtra(KEY_TYPE, TYPE_SERVER);
        return intent;
    }

    /**
     * The callback from the most recent checkAndRequestPermission call; onRequestPermissionsResult
     * runs it after a grant, so a newer check replaces a pending one.
     */
    private OnPermissionCheckListener listener;

    /**
     * Lists LANG_ARRAY in a dialog and writes the chosen code into the clicked view, which must be
     * a TextView for the cast to hold.
     */
    private View.OnClickListener mLangClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            new AlertDialog.Builder(AddContentsActivity.this)
                    .setItems(LANG_ARRAY, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((TextView) v).setText(LANG_ARRAY[which]);
                        }
                    })
                    .setPositiveButton(R.string.close, null)
                    .show();
        }
    };

    /**
     * Opens the FishBun album with Glide loading, camera allowed and exactly one image required
     * (min and max count both 1).
     */
    private View.OnClickListener mImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FishBun.with(AddContentsActivity.this)
                    .setImageAdapter(new GlideAdapter())
                    .setIsUseDetailView(false)
                    .setCamera(true)
                    .setMaxCount(1)
                    .setMinCount(1)
                    .startAlbum();
        }
    };

    /**
     * For local items it reads the file views, otherwise the link and text views. Title, video and
     * main subtitle are required, while the sub subtitle may stay empty; for example, an empty
     * title only shows the toast and nothing is stored.
     */
    private View.OnClickListener mAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = ((TextView) findViewById(R.id.con_title)).getText().toString();
            String videoPath = isLocal ? ((TextView) findViewById(R.id.con_video_file)).getText().toString() : ((TextView) findViewById(R.id.con_video_link)).getText().toString();
            String mainPath = isLocal ? ((TextView) findViewById(R.id.con_main_file)).getText().toString() : ((TextView) findViewById(R.id.con_main_text)).getText().toString();
            String subPath = isLocal ? ((TextView) findViewById(R.id.con_sub_file)).getText().toString() : ((TextView) findViewById(R.id.con_sub_text)).getText().toString();
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(mainPath)) {
                Toast.makeText(AddContentsActivity.this, R.string.upload_not_enough_msg, Toast.LENGTH_SHORT).show();
            } else {
                if (isLocal) {
                    save();
                } else {
                    upload();
                }
            }
        }
    };

    /**
     * Language keys of the main and sub subtitles; onCreate replaces them with the stored lists,
     * moveToInternalStorage clears and refills them in place, and save() passes them to Content.
     */
    private List<String> mLangList = new ArrayList<>();
    private List<String> sLangList = new ArrayList<>();

    /**
     * Rebuilds the group's buttons from list. The checked button is defaultLang when list contains
     * it, otherwise the first entry, so the "" passed after parsing selects the first language;
     * for ["ko","en"] with default "en", "en" is checked. An empty list leaves the group empty.
     */
    private void createRadioLayout(final RadioGroup group, List<String> list, String defaultLang) {
        group.removeAllViews();

        boolean hasDefault = list.contains(defaultLang);

        for (String lang : list) {
            RadioButton button = new RadioButton(this);
            button.setText(lang);
            if (!hasDefault) {
                button.setChecked(lang.equals(list.get(0)));
            } else {
                button.setChecked(lang.equals(defaultLang));
            }
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // When a button becomes checked, every sibling is unchecked so at most one
                    // stays selected; the sibling listeners then fire with isChecked false and do
                    // nothing, so the calls don't loop.
                    for (int i = 0; i < group.getChildCount(); ++i) {
                        if (isChecked && !compoundButton.equals(group.getChildAt(i))) {
                            ((RadioButton) group.getChildAt(i)).setChecked(false);
                        }
                    }
                }
            });
            group.addView(button);
        }
    }

    /**
     * Callback run once every requested permission is held, either right away or after the system
     * prompt grants them.
     */
    public interface OnPermissionCheckListener {
        void onPermissionChecked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contents);
        cateNo = getIntent().getStringExtra(KEY_CATE);
        // Edit mode: the link and file versions of each field get the same stored value, so
        // whichever set the add button reads is already filled.
        if (getIntent().hasExtra(KEY_DATA)) {
            content = (Content) getIntent().getSerializableExtra(KEY_DATA);
            listNo = content.getListNo();
            ((TextView) findViewById(R.id.con_title)).setText(content.getTitle());
            ((TextView) findViewById(R.id.con_video_link)).setText(content.getVideo());
            ((TextView) findViewById(R.id.con_video_file)).setText(content.getVideo());
            ((TextView) findViewById(R.id.con_main_text)).setText(content.getMainTitleUrl());
            ((TextView) findViewById(R.id.con_main_file)).setText(content.getMainTitleUrl());
            // Preselects the stored main language, or the first one if the stored language is not
            // in the list.
            createRadioLayout(findViewById(R.id.main_lang_group), content.getMainLangList(), content.getMainLang());
            ((TextView) findViewById(R.id.con_sub_text)).setText(content.getSubtitleUrl());
            ((TextView) findViewById(R.id.con_sub_file)).setText(content.getSubtitleUrl());
            createRadioLayout(findViewById(R.id.sub_lang_group), content.getSubLangList(), content.getSubLang());
            selectedImage = content.getThumbnail();
            // Keeping the stored lists means save() writes them back unchanged when no new
            // subtitle is picked.
            mLangList = content.getMainLangList();
            sLangList = content.getSubLangList();
        } else {
            listNo = System.currentTimeMillis() + "";
        }
        // Without a KEY_TYPE extra, isLocal keeps its default false.
        if (getIntent().hasExtra(KEY_TYPE)) {
            isLocal = TYPE_LOCAL.equalsIgnoreCase(getIntent().getStringExtra(KEY_TYPE));
        }
        findViewById(R.id.con_add).setOnClickListener(mAddClickListener);
        // The three text inputs are hidden here, which leaves the file views as the fields on
        // screen.
        findViewById(R.id.con_video_link).setVisibility(View.GONE);
        findViewById(R.id.con_main_text).setVisibility(View.GONE);
        findViewById(R.id.con_sub_text).setVisibility(View.GONE);
        // Each file view follows the same order: the permission check first, then the matching
        // picker, whose request code onActivityResult routes.
        findViewById(R.id.con_video_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndRequestPermission(new OnPermissionCheckListener() {
                    @Override
                    public void onPermissionChecked() {
                        pickVideo();
                    }
                }, PERMISSIONS);
            }
        });
        findViewById(R.id.con_main_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndRequestPermission(new OnPermissionCheckListener() {
                    @Override
                    public void onPermissionChecked() {
                        pickMainSubtitle();
                    }
                }, PERMISSIONS);
            }
        });
        findViewById(R.id.con_sub_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndRequestPermission(new OnPermissionCheckListener() {
                    @Override
                    public void onPermissionChecked() {
                        pickSubSubtitle();
                    }
                }, PERMISSIONS);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 111, 222 and 333 match pickVideo, pickMainSubtitle and pickSubSubtitle. The video
        // passes nulls because it carries no language data, while each subtitle passes its own
        // group, map and list.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            moveToInternalStorage(data.getData(), new String[] { "mp4" }, findViewById(R.id.con_video_file), null, null, null);
        }
        if (requestCode == 222 && resultCode == RESULT_OK) {
            moveToInternalStorage(data.getData(), new String[] { "smi" }, findViewById(R.id.con_main_file), findViewById(R.id.main_lang_group), mainLangList, mLangList);
        }
        if (requestCode == 333 && resultCode == RESULT_OK) {
            moveToInternalStorage(data.getData(), new String[] { "smi" }, findViewById(R.id.con_sub_file), findViewById(R.id.sub_lang_group), subLangList, sLangList);
        }
    }

    /**
     * The Handler is created on the calling UI thread, so every runnable posted from the worker
     * touches views on that thread. The non-cancelable dialog is shown before the thread starts
     * and is dismissed in both the success and the failure branch.
     */
    private void moveToInternalStorage(final Uri uri, final String[] validExtensions, final TextView view, final RadioGroup group, final Map<String, LinkedHashMap<Integer, String>> langList, final List<String> list) {
        final Handler handler = new Handler();
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.msg_wait));
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        final Context context = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = null;
                try {
                    // For content URIs the name comes from the provider's DISPLAY_NAME; when that
                    // yields nothing, the URI path is used instead.
                    if (uri.getScheme().equals("content")) {
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (fileName == null) {
                        fileName = uri.getPath();
                    }
                    // Keeps only the last segment, so "/storage/x/clip.mp4" becomes "clip.mp4" and
                    // no directory part reaches the destination path.
                    int cut = fileName.lastIndexOf('/');
                    if (cut != -1) {
                        fileName = fileName.substring(cut + 1);
                    }
                    if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                        throw new Exception(getString(R.string.file_error_extension, TextUtils.join(", ", validExtensions)));
                    }
                    // Passes when the name ends in "." and validExtensions[0], e.g. "clip.mp4";
                    // the full list is only shown in the error text.
                    if (!fileName.endsWith("." + validExtensions[0])) {
                        throw new Exception(getString(R.string.file_error_extension, TextUtils.join(", ", validExtensions)));
                    }
                    // One folder per listNo; picking a file with the same name deletes and
                    // replaces the earlier copy.
                    File file = new File(getExternalFilesDir(listNo), fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    InputStream in = getContentResolver().openInputStream(uri);
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    int len;
                    // A length of -1 means the size is unknown, in which case the dialog switches
                    // to indeterminate and the percent is ignored.
                    long length = ContentTextUtils.getInputLength(in);
                    while((len=in.read(buf))!=-1){
                        out.write(buf,0,len);
                        // The percent is the copied size over the total times 100; for example,
                        // 1024 of 4096 bytes gives 25.
                        final float percent = ((float) file.length() / (float) length) * 100;
                        if (length == -1) {
                            if (!dialog.isIndeterminate()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setIndeterminate(true);
                                        dialog.setProgressNumberFormat(null);
                                        dialog.setProgressPercentFormat(null);
                                    }
                                });
                            }
                        } else {
                            // Posts only when the whole-number percent differs from what the
                            // dialog shows, so at most about one update per percent reaches the UI
                            // thread.
                            if (dialog.getProgress() != (int) percent) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setProgress((int) percent);
                                    }
                                });
                            }
                        }
                    }
                    in.close();
                    out.close();
                    // Subtitle only: the map and list are cleared and refilled in place, so the
                    // fields passed in hold the new languages, and the radio group is rebuilt with
                    // the first language checked.
                    if ("smi".equals(validExtensions[0])) {
                        langList.clear();
                        langList.putAll(ContentTextUtils.subtitleParse(file));
                        list.clear();
                        list.addAll(langList.keySet());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                createRadioLayout(group, new ArrayList<>(langList.keySet()), "");
                            }
                        });
                    }
                    // The view receives the copy's path, which is what the add button checks and
                    // save() stores.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setText(file.getPath());
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing the view makes the add button's empty check block saving until a
                    // valid file is picked again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setText("");
                            dialog.dismiss();
                            // the video picker passes no language group, map or list
                            if (langList != null) {
                                langList.clear();
                            }
                            if (list != null) {
                                list.clear();
                            }
                            if (group != null) {
                                createRadioLayout(group, new ArrayList<String>(), "");
                            }
                            Toast.makeText(context, getString(R.string.msg_failure) + "(" + e.getMessage() + ")", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults indexes 0 and 1 follow the order of PERMISSIONS.
        // An interrupted request delivers empty arrays and counts as cancelled.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0) {
            // Both grants are needed; a denial of either shows the explanation dialog instead of
            // calling the listener.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionChecked();
            } else {
                showPermissionDialog(permissions);
            }
        }
    }

    /**
     * Stores the listener before anything else. If any permission is denied, all of them are
     * requested together and the method returns; only when every one is held does the listener run
     * at once.
     */
    protected void checkAndRequestPermission(OnPermissionCheckListener listener, String... permissions) {
        this.listener = listener;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
                return;
            }
        }
        listener.onPermissionChecked();
    }

    /**
     * After a denial, pressing OK requests the permissions again. If the system would no longer
     * prompt for one that is still denied, it opens this app's settings page instead; cancel does
     * nothing.
     */
    private void showPermissionDialog(final String... permissions) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.permission)
                .setMessage(R.string.msg_permission_request)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean showable = true;
                        for (String permission : permissions) {
                            // True only if the system still allows asking for every permission
                            // not yet granted.
                            showable = showable && (ActivityCompat.checkSelfPermission(AddContentsActivity.this, permission) == PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.shouldShowRequestPermissionRationale(AddContentsActivity.this, permission));
                        }
                        if (showable) {
                            ActivityCompat.requestPermissions(AddContentsActivity.this, permissions, REQUEST_PERMISSION_CODE);
                        } else {
                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Accepts any MIME type; the ".mp4" ending is enforced later in moveToInternalStorage. The two
     * subtitle pickers below differ only in their request code.
     */
    private void pickVideo() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, null), 111);
    }

    private void pickMainSubtitle() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, null), 222);
    }

    private void pickSubSubtitle() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, null), 333);
    }

    private void upload() {

    }

    /**
     * Called only for local items, so it reads the file views. The checked language is the last
     * checked button found, or "" when none is. The size comes from File.length of the video path.
     * The date uses the default locale's date format. After ContentDAO.put it returns RESULT_OK
     * and closes.
     */
    private void save() {
        String title = ((TextView) findViewById(R.id.con_title)).getText().toString();
        String videoPath = ((TextView) findViewById(R.id.con_video_file)).getText().toString();
        String mainPath = ((TextView) findViewById(R.id.con_main_file)).getText().toString();
        String mainLang = "";
        for (int i = 0; i < ((RadioGroup) findViewById(R.id.main_lang_group)).getChildCount(); ++i) {
            RadioButton radio = (RadioButton) ((RadioGroup) findViewById(R.id.main_lang_group)).getChildAt(i);
            if (radio.isChecked()) {
                mainLang = radio.getText().toString();
            }
        }
        String subPath = ((TextView) findViewById(R.id.con_sub_file)).getText().toString();
        String subLang = "";
        for (int i = 0; i < ((RadioGroup) findViewById(R.id.sub_lang_group)).getChildCount(); ++i) {
            RadioButton radio = (RadioButton) ((RadioGroup) findViewById(R.id.sub_lang_group)).getChildAt(i);
            if (radio.isChecked()) {
                subLang = radio.getText().toString();
            }
        }
        Content content = new Content(cateNo,
                listNo,
                title,
                SimpleDateFormat.getDateInstance().format(new Date()),
                selectedImage,
                Content.TYPE_MP4,
                new File(videoPath).length() + "",
                "no",
                videoPath,
                mLangList,
                mainLang,
                mainPath,
                sLangList,
                subLang,
                subPath);
        ContentDAO.put(this, content);
        Toast.makeText(this, R.string.msg_success, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns true when lang matches no entry of LANG_ARRAY ignoring case; for example, "EN" gives
     * false and "fr" gives true.
     */
    private boolean hasLangNot(String lang) {
        for (String language : LANG_ARRAY) {
            if (language.equalsIgnoreCase(lang)) {
                return false;
            }
        }
        return true;
    }
}
