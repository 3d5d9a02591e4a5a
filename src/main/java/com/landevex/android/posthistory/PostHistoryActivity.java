/*
 * Shows the user's post history as a list that grows by pages of 30. The post IDs come from the
 * local history file that PostHistoryManager loads. Each request sends a comma-joined ID list
 * through OkHttp, and the JSON answer is parsed into LocalPost items. onCreate only checks storage
 * (and permissions before Android Q) and sets reloadNeeded. onResume then loads the file, picks
 * the empty or list layout, and requests the first page. Scrolling to the bottom asks for more
 * while no request is running and pages remain. Each result takes its read flags from the local
 * entries and is then sorted and shown on the main thread.
 */
package com.landevex.android.posthistory;

import app.posthistory.PostHistoryComparator;
import app.posthistory.PostHistoryListAdapter;
import app.posthistory.PostHistoryManager;
import app.utils.AppState;
import app.utils.BundleState;
import app.utils.DialogHelper;
import app.utils.DialogUtils;
import app.utils.PermissionChecker;
import app.utils.StorageUtils;
import api.ApiRequests;
import appinfo.ParkingPrefs;
import parking.json.ParkingJsonParser;
import app.postdata.FileBean;
import app.postdata.LocalPost;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.landevex.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PostHistoryActivity extends AppCompatActivity implements AbsListView.OnScrollListener {

    private static final String TAG = "PostHistoryActivity";
    /**
     * printLog writes to Logcat only while DEBUG is true, and it starts false.
     */
    private static boolean DEBUG = false;

    /**
     * Shows a notice sent with the server's answer. The negative button, titled by the caller,
     * turns off one of two ParkingPrefs flags so the same notice stops appearing. The positive
     * button, labelled cancel, only dismisses.
     */
    public static class ConfirmDialogFragment extends DialogFragment {
        /**
         * These are static, so every instance shares the type and prefs of the latest newInstance
         * call. The click handler reads them when pressed, not when the dialog was built.
         */
        private static int buttonType;
        private static ParkingPrefs prefs;

        public static ConfirmDialogFragment newInstance(Context context, Object titleId, Object msgId, String buttonTitle, int type, ParkingPrefs prefs) {
            // 1: negative button: setPhErrorDialog1(false)
            // 2: negative button: setPhErrorDialog2(false)
            buttonType = type;
            ConfirmDialogFragment.prefs = prefs;
            ConfirmDialogFragment frag = new ConfirmDialogFragment();
            Bundle args = new Bundle();
            // An Integer is taken as a string resource ID and looked up. Any other object goes
            // through String.valueOf, which is how errStr[0]'s notice text becomes the message.
            String titleStr = (titleId instanceof Integer) ? context.getString((int) titleId) : String.valueOf(titleId);
            String msgStr = (msgId instanceof Integer) ? context.getString((int) msgId) : String.valueOf(msgId);
            args.putString("title", titleStr);
            args.putString("message", msgStr);
            args.putString("button_name", buttonTitle);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogUtils.setShown(true);
            FragmentActivity activity = getActivity();
            // With cancelling turned off, the two buttons are the only way to close the dialog.
            setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            return builder.setTitle(getArguments().getString("title"))
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                    .setNegativeButton(getArguments().getString("button_name"), (dialog, which) -> onDialogButton(dialog, which))
                    .create();
        }

        /**
         * Type 1 clears PhErrorDialog1 and type 2 clears PhErrorDialog2. loadNextPage checks those
         * flags before showing each notice, so clearing one hides it on later loads. Any other
         * type only dismisses.
         */
        private static void onDialogButton(DialogInterface dialog, int which) {
            switch (buttonType) {
                case 1: {
                    prefs.setPhErrorDialog1(false);
                    break;
                }
                case 2: {
                    prefs.setPhErrorDialog2(false);
                    break;
                }
            }
            dialog.dismiss();
        }

        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private ParkingPrefs prefs;
    private PostHistoryListAdapter adapter;
    private ListView listView;
    /**
     * Filled with LocalPost items by the parser. It is replaced with a fresh list on every
     * response and handed to the adapter on the main thread.
     */
    private ArrayList posts;

    private AlertDialog progressDialog;
    /**
     * Set by checkPostFile or onSettingsResult and used in onResume, which clears it first so an
     * ordinary resume does not reload.
     */
    private boolean reloadNeeded;
    /**
     * Stays true from the start of loadNextPage until a response is handled. onScroll asks for no
     * page while it is set, so requests do not overlap.
     */
    private boolean loading;
    private int totalCount;
    /**
     * Sets how many history IDs the next request sends: buildPostIdList sends the first
     * nextPageNumber × 30 and then increments it.
     */
    private int nextPageNumber;
    /**
     * Counted apart from nextPageNumber. onScroll compares it with pageCount to stop asking once
     * every page of 30 has been requested.
     */
    private int currentPage;
    private int pageCount;
    private String postIds;

    /**
     * Registered in a field initializer, so it exists before the activity reaches STARTED, as the
     * Activity Result API requires. The adapter uses it to launch a screen whose result
     * onSettingsResult handles.
     */
    private final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onSettingsResult
            );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android Q the file check runs at once. On older versions it runs here only when
        // PermissionChecker reports every permission held; otherwise it waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            checkPostFile();
        } else {
            PermissionChecker permissionChecker = new PermissionChecker(this, 2, 3);
            if (permissionChecker.hasAllPermissions()) {
                checkPostFile();
            }
        }
        // checkPostFile only sets reloadNeeded. The actual load, which uses prefs, runs later
        // in onResume, after this assignment.
        prefs = new ParkingPrefs(this, Context.MODE_PRIVATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 32 with at least one result is handled. The first result decides:
        // granted runs the file check, and denied closes the screen.
        if (requestCode == 32 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPostFile();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                finish();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the same slots onSaveInstanceState writes: 0 and 1 always, 2 and 3 only when
        // spot index is 1, and 10 always.
        BundleState.restoreState(savedInstanceState, 0);
        BundleState.restoreState(savedInstanceState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.restoreState(savedInstanceState, 2);
            BundleState.restoreState(savedInstanceState, 3);
        }
        BundleState.restoreState(savedInstanceState, 10);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadNeeded) {
            reloadNeeded = false;
            // The data directory must exist before loadHistory reads the file. On failure, or on a
            // read error, a dialog is shown and the method returns before any layout is set.
            if (StorageUtils.makeDataDir(this)) {
                try {
                    PostHistoryManager.loadHistory();
                } catch (IOException e) {
                    String errMsg = getString(R.string.alert_o21);
                    errMsg = errMsg.concat(getString(R.string.pub_please_again));
                    DialogHelper.showDialog(this, R.string.alert_o22,errMsg,
                            "PostHistoryActivity",
                            "onCreate()",
                            "",
                            "postHistoryファイルから読み取り時にエラー\n" + e.getMessage(),
                            "",
                            true);
                    reloadNeeded = false;
                    return;
                }
            } else {
                String errMsg = getString(R.string.alert_o21).concat("[200]");
                errMsg = errMsg.concat(getString(R.string.pub_please_again));
                DialogHelper.showDialog(this, R.string.alert_r,errMsg,
                        "PostHistoryActivity",
                        "onCreate()",
                        "",
                        "投稿履歴ファイル作成できず[200]",
                        "",
                        true);
                reloadNeeded = false;
                return;
            }
            // Counts local history entries, not server posts. Zero shows the no-data layout and
            // sends no request at all.
            totalCount = PostHistoryManager.getFileBeans().size();
            if (totalCount == 0) {
                setContentView(R.layout.posthistory_nodata);
            } else {
                setContentView(R.layout.posthistory_activity);
                setupList();
                // For example, 61 entries give 61 / 30 = 2.03, which rounds up to 3 pages, while
                // exactly 60 gives 2.
                pageCount = (int)Math.ceil((double) totalCount / 30);   // デバイスの投稿履歴ファイルの件数に基づき計算
                // Starts at 1 because the loadNextPage call just below covers the first page;
                // onScroll counts later pages from here.
                currentPage = 1;
                loadNextPage();
            }
            // This runs after setContentView, so findViewById searches whichever layout was just
            // chosen.
            setupToolbar();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The slots written here mirror those read back in onRestoreInstanceState.
        BundleState.saveState(outState, 0);
        BundleState.saveState(outState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.saveState(outState, 2);
            BundleState.saveState(outState, 3);
        }
        BundleState.saveState(outState, 10);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do Nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list has no bottom to reach, so nothing is requested.
        if (totalItemCount == 0) return;
        // The last row is on screen when first visible plus visible count equals the total. For
        // example, 30 items with the first visible at 25 and 5 visible give 30, so the next page
        // loads.
        if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
            if (!loading && pageCount > currentPage) {
                loadNextPage();
                // Incremented as soon as loadNextPage returns, while the request is still in
                // flight. With 3 pages, pages 2 and 3 are each asked for once.
                currentPage++;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    private void onSettingsResult(ActivityResult result) {
        // Whatever the result code, the next onResume reloads only if PostHistoryManager is
        // enabled. ImagePreview's restore for byte images also sets it enabled.
        if (PostHistoryManager.isEnabled()) {
            reloadNeeded = true;
        } else {
            reloadNeeded = false;
        }
    }

    private static void printLog(String msg) {
        if (DEBUG) Log.d("SampleApp#" + TAG, msg);
    }

    private void setupList() {
        // The Intent extra sets the starting multiplier, defaulting to 1, so the first request
        // sends at most 30 IDs.
        nextPageNumber = getIntent().getIntExtra("key_intent_post_history", 1);
        listView = findViewById(R.id.lv_main);
        listView.setOnScrollListener(this);
        listView.setItemsCanFocus(false);
        // The adapter is created here but attached to listView only when the first response is
        // shown on the main thread.
        adapter = new PostHistoryListAdapter(this, settingsLauncher);
        PostHistoryManager.setLastIndex(-1);
    }

    private void loadNextPage() {
        // The progress dialog cannot be cancelled, so it blocks input until a callback dismisses
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.view_progress_bar);
        builder.setCancelable(false);
        progressDialog = builder.create();
        progressDialog.show();

        loading = true;

        // Saves the first visible row and its pixel offset, which is negative when the row is
        // partly scrolled off. After the adapter is reset with the longer list, the view returns
        // to the same spot.
        int topPosition = listView.getFirstVisiblePosition();
        int topOffset = 0;
        if (listView.getChildCount() > 0) {
            View firstChild = listView.getChildAt(0);
            topOffset = firstChild.getTop();
        }
        final int finalTopPosition = topPosition;
        final int finalTopOffset = topOffset;
        // Must run before the request is built, since it fills postIds and advances
        // nextPageNumber.
        buildPostIdList();
        // OkHttp runs these callbacks on a background thread, so the list and adapter changes are
        // posted to the main looper further down.
        ApiRequests.createDefaultClient()
                .newCall(ApiRequests.buildPostHistoryRequest(postIds))
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        progressDialog.dismiss();
                        // The screen stays, so a later scroll may ask again.
                        loading = false;
                        final String message = PostHistoryActivity.this.getString(R.string.alert_o21) + "[106]" + PostHistoryActivity.this.getString(R.string.pub_please_again);
                        final String errorMessage = "OkHttp通信失敗";
                        DialogHelper.showDialog(PostHistoryActivity.this,
                                R.string.alert_o22,
                                message,
                                "PostHistoryActivity",
                                "getHistoryData#OkHttp#onSuccess()",
                                "",
                                errorMessage,
                                e.getMessage(),
                                false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        progressDialog.dismiss();

                        String res;
                        try {
                            // string() reads the whole body. A null body throws
                            // NullPointerException here, which gets its own error code.
                            res = response.body().string();
                        } catch (NullPointerException e) {
                            final String message = PostHistoryActivity.this.getString(R.string.alert_o21) + "[107]" + PostHistoryActivity.this.getString(R.string.pub_please_again);
                            final String errorMessage = "通信エラー[NullPointerException]";
                            DialogHelper.showDialog(PostHistoryActivity.this,
                                    R.string.alert_o22,
                                    message,
                                    "PostHistoryActivity",
                                    "getHistoryData#OkHttp#onResponse()",
                                    "",
                                    errorMessage,
                                    e.getMessage(),
                                    true);
                            return;
                        } catch (UnsupportedOperationException e) {
                            final String message = PostHistoryActivity.this.getString(R.string.alert_o21) + "[104]" + PostHistoryActivity.this.getString(R.string.pub_please_again);
                            final String errorMessage = "通信エラー[UnsupportedOperationException]";
                            DialogHelper.showDialog(PostHistoryActivity.this,
                                    R.string.alert_o22,
                                    message,
                                    "PostHistoryActivity",
                                    "getHistoryData#OkHttp#onResponse()",
                                    "",
                                    errorMessage,
                                    e.getMessage(),
                                    true);
                            return;
                        }

                        // An empty body is reported as its own error and nothing is parsed.
                        if (res.equals("")) {
                            final String message = PostHistoryActivity.this.getString(R.string.alert_o21) + "[105]" + PostHistoryActivity.this.getString(R.string.pub_please_again);
                            final String errorMessage = "res == [空欄]";
                            DialogHelper.showDialog(PostHistoryActivity.this,
                                    R.string.alert_o22,
                                    message,
                                    "PostHistoryActivity",
                                    "getHistoryData#OkHttp#onResponse()",
                                    "",
                                    errorMessage,
                                    "",
                                    true);
                            return;
                        }
                        posts = new ArrayList<LocalPost>();
                        // The parser fills posts and returns two strings. errStr[0] holds a status
                        // or notice text, and errStr[1] holds a JSON error text; empty text in
                        // either means nothing to report there.
                        String[] errStr = ParkingJsonParser.parsePostHistory(res, posts);
                        // err1 and err2 stop processing with an error dialog. err3 and any other
                        // non-empty text only show a notice, and the list still loads.
                        if (errStr[0].equals("err1")) {
                            final String message = PostHistoryActivity.this.getString(R.string.alert_o23) + "[100]" + PostHistoryActivity.this.getString(R.string.pub_please_again);
                            final String errorMessage = "error-100";
                            DialogHelper.showDialog(PostHistoryActivity.this,
                                    R.string.alert_o22,
                                    message,
                                    "PostHistoryActivity",
                                    "getHistoryData#OkHttp#onResponse()",
                                    "",
                                    errorMessage,
                                    "",
                                    true);
                            return;
                        } else if (errStr[0].equals("err2")) {
                            final String message = PostHistoryActivity.this.getString(R.string.alert_o23) + "[101]" + PostHistoryActivity.this.getString(R.string.pub_please_again);
                            final String errorMessage = "error-101";
                            DialogHelper.showDialog(PostHistoryActivity.this,
                                    R.string.alert_o22,
                                    message,
                                    "PostHistoryActivity",
                                    "getHistoryData#OkHttp#onResponse()",
                                    "",
                                    errorMessage,
                                    "",
                                    true);
                            return;
                        } else if (errStr[0].equals("err3")) {
                            // Shown only while PhErrorDialog1 is true; the button of this type-1
                            // dialog clears that flag.
                            if (prefs.getPhErrorDialog1()) {
                                String buttonTitle = PostHistoryActivity.this.getString(R.string.pub_do_not_display_again);
                                buttonTitle = buttonTitle.concat(PostHistoryActivity.this.getString(R.string.ph_note_deletion));
                                ConfirmDialogFragment.newInstance(PostHistoryActivity.this, R.string.alert_o22, R.string.pub_reference_deletion_msg, buttonTitle, 1, prefs)
                                        .show(getSupportFragmentManager(), "dialog");
                            }
                        } else {    // メッセージがある場合は、お知らせダイアログを表示
                            // Any other non-empty errStr[0] is itself the notice text, shown only
                            // while PhErrorDialog2 is true.
                            if (!errStr[0].equals("")) {
                                if (prefs.getPhErrorDialog2()) {
                                    String buttonTitle = PostHistoryActivity.this.getString(R.string.pub_do_not_display_again);
                                    buttonTitle = buttonTitle.concat(PostHistoryActivity.this.getString(R.string.ph_note_deletion));
                                    ConfirmDialogFragment.newInstance(PostHistoryActivity.this, R.string.alert_o22, errStr[0], buttonTitle, 2, prefs)
                                            .show(getSupportFragmentManager(), "dialog");
                                }
                            }
                        }

                        // Checked after the notices, so a notice can appear together with this
                        // JSON error, and the list is then left as it was.
                        if (!errStr[1].equals("")) {
                            final String message = PostHistoryActivity.this.getString(R.string.alert_o23) + "[102]" + PostHistoryActivity.this.getString(R.string.pub_please_again);
                            final String errorMessage = "JSONエラー\n" + errStr[1];
                            DialogHelper.showDialog(PostHistoryActivity.this,
                                    R.string.alert_o22,
                                    message,
                                    "PostHistoryActivity",
                                    "getHistoryData#OkHttp#onResponse()",
                                    "",
                                    errorMessage,
                                    "",
                                    true);
                            return;
                        }

                        // The server's answer carries no read flag, so each post takes the read flag
                        // of the local post history entries; the file keeps what the user has read.
                        boolean needToUpdate = false;
                        // Every server post is matched against every local entry by ID, so the
                        // cost grows as posts × entries; for example, 30 posts and 90 entries make
                        // 2700 comparisons. A post with no matching entry keeps the flag the
                        // parser gave it.
                        for (LocalPost post : (ArrayList<LocalPost>)posts) {
                            for (FileBean entry : (ArrayList<FileBean>)PostHistoryManager.getFileBeans()) {
                                printLog("post.postID: "+post.getPostId()+", entry.postID: "+entry.getId());
                                if (post.getPostId().equals(entry.getId())) { // 同じ投稿IDのみ
                                    if (post.getReadFlag() != entry.getReadFlag()) { // trueとfalseの場合のみ
                                        post.setReadFlag(entry.getReadFlag());
                                        needToUpdate = true;
                                    }
                                }
                            }
                        }
                        try {
                            // The file is rewritten only when some flag was copied and
                            // serializeFileBeans returns non-empty text.
                            if (needToUpdate && !PostHistoryManager.serializeFileBeans().equals("")) {
                                StorageUtils.writeText(new File(StorageUtils.getDataDir()), PostHistoryManager.serializeFileBeans(), false);
                            }
                        } catch (IOException e) {
                            final String errorMsg = getString(R.string.alert_o56).concat(getString(R.string.pub_please_again));
                            DialogHelper.showDialog(PostHistoryActivity.this.getApplicationContext(), R.string.alert_o22,
                                    errorMsg,
                                    "PostHistoryActivity",
                                    "updateAlreadyRead()", "", "既読に更新 -> ファイル書き込みでエラー\n" + e.getMessage(), "", true);

                        }
                        Handler handler = new Handler(Looper.getMainLooper());
                        try {
                            // Each response replaces the whole list, because every request sends
                            // IDs from the first entry on. Sorting posts in place and notifying
                            // the adapter redraws the rows in comparator order, and
                            // setSelectionFromTop puts back the row saved before the request.
                            handler.post(() -> {
                                adapter.setItems(posts);
                                listView.setAdapter(adapter);
                                Comparator comparator = new PostHistoryComparator();
                                Collections.sort(posts, comparator);
                                adapter.notifyDataSetChanged();
                                listView.setSelectionFromTop(finalTopPosition, finalTopOffset);
                            });
                        } catch (Exception e) {
                            // 表示エラー発生時
                        }
                        // This is cleared right after posting, as in onFailure. The early returns
                        // above leave loading true, so onScroll requests no further pages.
                        loading = false;
                    }
                });
    }

    private void buildPostIdList() {

        // For example, with nextPageNumber 2 and totalCount 45, the limit of 60 is capped to 45,
        // so the IDs at indexes 0 to 44 are sent.
        int fileReadMax = nextPageNumber * 30;
        if (totalCount < fileReadMax) {
            fileReadMax = totalCount;
        }

        postIds = "";
        // IDs are joined with commas and no trailing comma, so three entries give "a,b,c". The
        // list always starts at index 0, not at the new page.
        for (int i = 0; i < fileReadMax; i++) {
            postIds = postIds.concat(((FileBean) PostHistoryManager.getFileBeans().get(i)).getId())
                             .concat(i == (fileReadMax - 1) ? "" : ",");
        }
        nextPageNumber++;
    }

    private void checkPostFile() {
        // checkStorage returns empty text when storage is usable. Otherwise its text is shown in a
        // dialog and reloadNeeded is left unchanged, so onResume loads nothing.
        String storageError = StorageUtils.checkStorage(PostHistoryActivity.this);
        if (!storageError.equals("")) {
            DialogUtils.MessageDialog.newInstance(PostHistoryActivity.this, R.string.alert_05, storageError, true)
                    .show(getSupportFragmentManager(), "dialog");
        } else {
            reloadNeeded = true;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tb_main);
        setSupportActionBar(toolbar);
        // Guarded by a null check, this enables the up arrow that onSupportNavigateUp handles.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

}
