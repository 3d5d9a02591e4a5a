/*
 * Shows the details of one post. onResume takes the post either from the launching intent or,
 * after the activity was recreated, from PostHistoryManager's selected item, and on the first
 * resume fills the toolbar and detail rows. An error code of 0 shows time, type, status, comment,
 * address, capacity, memo, thumbnails and map; any other code shows only the code and message.
 * Thumbnails are fetched with asynchronous OkHttp calls and added on the main thread to a
 * container held by PostHistoryManager. Tapping a thumbnail fetches a derived URL and opens
 * ImagePreview with the bytes.
 */
package com.landevex.android.posthistory;

import app.utils.AppState;
import app.utils.BundleState;
import app.utils.DateUtils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import api.ApiRequests;

import app.posthistory.PostHistoryManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.landevex.android.R;
import com.landevex.android.post.photo.ImagePreview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import model.ImageItem;
import app.postdata.LocalPost;

import map.MapHelper;

public class PostHistoryInfoActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * True from onCreate until the first onResume, so the views are filled once per instance even
     * though onResume runs on every return to the screen.
     */
    private boolean needsViewSetup;
    /**
     * Built in populateViews only when the post has images; loadThumbnails and downloadImage show
     * it, so both depend on that build having run first.
     */
    private AlertDialog loadingDialog;

    /**
     * Assigned on every onResume; onMapReady and downloadImage read it from here.
     */
    private LocalPost postHistoryInfo;
    private ImageView imageView;
    /**
     * Raw list of ImageItem, one per signboard image, whose index equals its position in the list.
     */
    private ArrayList imageItems;

    /**
     * Enables up navigation and sets the title, treating the literal text "null" as no title.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ((TextView)findViewById(R.id.texttoolbar_title)).setText(postHistoryInfo.getTitle().equals("null") ? "" : postHistoryInfo.getTitle());
    }

    /**
     * The time row starts gone and the usage label invisible, so they only appear when the success
     * branch fills them.
     */
    private void populateViews() {
        LinearLayout layoutTime = findViewById(R.id.linearTime);
        layoutTime.setVisibility(View.GONE);

        TextView textUsage = findViewById(R.id.postUsageLabel);
        textUsage.setVisibility(View.INVISIBLE);
        TextView textCode = findViewById(R.id.textCode);
        LinearLayout layoutComment = findViewById(R.id.linearComment);
        TextView textComment = findViewById(R.id.textComment);
        LinearLayout layoutCategory = findViewById(R.id.linearCategory);
        LinearLayout layoutArtist = findViewById(R.id.linearArtist);
        LinearLayout layoutSeat = findViewById(R.id.linearSeat);
        LinearLayout layoutMemo = findViewById(R.id.linearMemo);
        LinearLayout layoutImage = findViewById(R.id.linearImage);
        RelativeLayout layoutMap = findViewById(R.id.linearMap);

        // Error code 0 is the success path; any other value takes the error branch at the end.
        if (postHistoryInfo.getErrorCode() == 0) {

            // A posted time of 0 leaves the time row hidden.
            if (postHistoryInfo.getPostedTime() != 0) {
                layoutTime.setVisibility(View.VISIBLE);
                TextView textTime = findViewById(R.id.textTime);
                textTime.setText(DateUtils.formatEpochJapanese(postHistoryInfo.getPostedTime()));
            }

            textUsage.setVisibility(View.VISIBLE);
            textUsage.setText(PostHistoryManager.getPostedTypeLabel(this, postHistoryInfo.getPostedType()));
            textCode.setText(PostHistoryManager.getStatusLabel(this, postHistoryInfo.getStatus()));

            if (postHistoryInfo.getComment().equals("null") || postHistoryInfo.getComment().equals("")) {
                // INVISIBLE keeps the row's space, whereas the other empty rows below use GONE and
                // collapse.
                layoutComment.setVisibility(View.INVISIBLE);
            } else {
                textComment.setText(postHistoryInfo.getComment());
            }

            layoutCategory.setVisibility(View.VISIBLE);

            if (postHistoryInfo.getAddress().equals("null") || postHistoryInfo.getAddress().equals("")) {
                layoutArtist.setVisibility(View.GONE);
            } else {
                layoutArtist.setVisibility(View.VISIBLE);
                TextView textArtist = findViewById(R.id.textArtist);
                textArtist.setText(postHistoryInfo.getAddress());
            }

            // Capacity 0 hides the row; for example capacity 3 shows "3台" when the option is 0 and
            // "3台以上" for any other option.
            if (postHistoryInfo.getCapacity() == 0) {
                layoutSeat.setVisibility(View.GONE);
            } else {
                layoutSeat.setVisibility(View.VISIBLE);
                TextView textSeat = findViewById(R.id.textSeat);
                String strSeat = String.valueOf(postHistoryInfo.getCapacity()) +
                        (postHistoryInfo.getCapacityOpt() == 0 ? "台" : "台以上");
                textSeat.setText(strSeat);
            }

            if (postHistoryInfo.getMemo().equals("null") || postHistoryInfo.getMemo().equals("")) {
                layoutMemo.setVisibility(View.GONE);
            } else {
                layoutMemo.setVisibility(View.VISIBLE);
                TextView textMemo = findViewById(R.id.textMemo);
                textMemo.setText(postHistoryInfo.getMemo());
            }

            if (postHistoryInfo.getSignboardImages().size() == 0) {
                layoutImage.setVisibility(View.GONE);
            } else {
                layoutImage.setVisibility(View.VISIBLE);

                LinearLayout imageEachLine = findViewById(R.id.imageViewList);

                AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(this);
                progressDialogBuilder.setView(R.layout.loading);
                progressDialogBuilder.setCancelable(false);
                // The dialog must exist before loadThumbnails, which shows it straight away.
                loadingDialog = progressDialogBuilder.create();

                //画像ごとの情報を作成してサムネイルを読み込む
                imageItems = new ArrayList();
                for (int i=0; i< postHistoryInfo.getSignboardImages().size(); i++){
                    ImageItem imageItem = new ImageItem();
                    imageItem.setIndex(i);
                    imageItem.setImageId(postHistoryInfo.getSignboardImages().get(i).getName());
                    String url = postHistoryInfo.getSignboardImages().get(i).getUrl();
                    // An empty URL is not copied, so the item keeps whatever URL ImageItem starts
                    // with.
                    if (!url.equals("")) {
                        imageItem.setUrl(url);
                    }
                    imageItems.add(imageItem);
                }
                loadThumbnails(this, imageEachLine, imageItems);
            }

            layoutMap.setVisibility(View.VISIBLE);
            // The map image toggles the map type through onClick.
            imageView = findViewById(R.id.imageMap);
            imageView.setOnClickListener(this);

        } else {
            // For example error code 5 shows as "エラー[5]", the error message takes the comment
            // text, and the category and map sections are hidden.
            textCode.setText("エラー[" + String.valueOf(postHistoryInfo.getErrorCode()) + "]");
            textComment.setText(postHistoryInfo.getErrorMessage());

            layoutCategory.setVisibility(View.GONE);
            layoutMap.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(final View v) {
        // Only the map image is registered with this listener, so other ids are ignored.
        if (v.getId() == R.id.imageMap) {
            MapHelper.toggleMapType(imageView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_history_info);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // The map fragment's view is made non-clickable, so taps go to the map image that onClick
        // handles instead.
        mapFragment.getView().setClickable(false);

        // Disabled here so the first onResume reads the post from the intent, unless
        // onRestoreInstanceState re-enables it on recreation.
        PostHistoryManager.setEnabled(false);

        //画面の表示はonResumeで情報を取得してから行う
        needsViewSetup = true;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        MapHelper.configureMap(this, map);
        // Uses the post held in postHistoryInfo, which onResume assigns.
        MapHelper.showPostLocation(map, postHistoryInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores keys 0, 1, 10 and 11 always, and 2 and 3 only when the spot index is 1: the
        // same set onSaveInstanceState writes, so both methods must stay in step.
        BundleState.restoreState(savedInstanceState, 0);
        BundleState.restoreState(savedInstanceState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.restoreState(savedInstanceState, 2);
            BundleState.restoreState(savedInstanceState, 3);
        }
        BundleState.restoreState(savedInstanceState, 10);
        BundleState.restoreState(savedInstanceState, 11);

        // Enabling makes the following onResume take the post stored in the manager by
        // onSaveInstanceState.
        PostHistoryManager.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PostHistoryManager.isEnabled()) {
            postHistoryInfo = PostHistoryManager.getSelectedItem();
        } else {
            // Fresh start: the post arrives as a serialized LocalPost extra.
            postHistoryInfo = (LocalPost) getIntent().getSerializableExtra("key_intent_post_history_info");

            PostHistoryManager.setEnabled(false);
        }

        // Views are built here rather than in onCreate because the post is only known once
        // onResume has chosen its source.
        if (needsViewSetup) {
            needsViewSetup = false;
            setupToolbar();
            populateViews();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleState.saveState(outState, 0);
        BundleState.saveState(outState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.saveState(outState, 2);
            BundleState.saveState(outState, 3);
        }
        BundleState.saveState(outState, 10);
        // The current post is put in the manager so that, after recreation, onResume can read it
        // back as the selected item.
        PostHistoryManager.setSelectedItem(postHistoryInfo);
        BundleState.saveState(outState, 11);
    }

    //前の画面に戻る
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button and returns to the previous screen.
        onBackPressed();
        return true;
    }

    private void loadThumbnails(Context context, LinearLayout layout, ArrayList itemList) {

        // The manager's row list is reset and a new container added to the layout before any
        // request, so the callbacks only need to append views.
        PostHistoryManager.resetRowViews();
        PostHistoryManager.createContainer(context);
        layout.addView(PostHistoryManager.getContainer());

        loadingDialog.show();

        // Receives one entry for each response whose body cannot be read.
        ArrayList<Integer> errList = new ArrayList<>();

        for (int i = 0; i < itemList.size(); i++) {

            // Copied into a final local so the callback can use it as the view id that matches the
            // item's index.
            final int thumbId = i;

            //非同期処理で取得
            ApiRequests.createDefaultClient().newCall(ApiRequests.buildGetRequest(((ImageItem) itemList.get(i)).getUrl())).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp callbacks run off the main thread, so the UI work is posted to the
                    // main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    try {
                        handler.post(() -> {
                            loadingDialog.dismiss();
                            PostHistoryManager.clearRowViews();
                        });

                    } catch (Exception e2) {
                        Log.d("test", "err[try]: " + e2.getMessage());
                    }

                    // The failure is logged only when its message is not empty.
                    if (!Objects.equals(e.getMessage(), "")) {
                        Log.d("test", "err[onFailure]: " + e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    loadingDialog.dismiss();

                    //読み込んだ画像をインスタンス取得してbyteフォーマットに変換
                    byte[] imgBytes = new byte[0];
                    int len = 0;
                    try {
                        imgBytes = Objects.requireNonNull(response.body()).bytes();
                        len = imgBytes.length;
                    } catch (IOException e) {
                        errList.add(1);
                    }

                    ImageView imageView = new ImageView(context);
                    ViewGroup.MarginLayoutParams viewParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 10 pixels of margin on the left and top spaces the thumbnails.
                    viewParams.setMargins(10, 10, 0, 0);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // The bytes read are decoded, whether or not the server declared their length.
                    Bitmap bmp = BitmapFactory.decodeByteArray(imgBytes, 0, len, options);

                    imageView.setLayoutParams(viewParams);
                    // The view id equals the item index so the click handler below can find its
                    // item.
                    imageView.setId(thumbId);
                    imageView.setImageBitmap(bmp);
                    imageView.setOnClickListener(v -> {
                        for (ImageItem item : (ArrayList<ImageItem>) itemList) {

                            // The URL needs at least six characters for the substrings below.
                            int length = item.getUrl().length();
                            if (v.getId() == item.getIndex()) {
                                //URL末尾4文字の直前2文字を除いたURLで画像を取得する
                                String urlChecked = item.getUrl().substring(0, length - 6).concat(item.getUrl().substring(length - 4));
                                PostHistoryInfoActivity.startImageDownload(PostHistoryInfoActivity.this, context, urlChecked);
                            }

                        }
                    });

                    // The row list is updated on the callback thread, while the container, being a
                    // view, is changed on the main thread.
                    PostHistoryManager.addRowView(imageView);
                    Handler handler = new Handler(Looper.getMainLooper());

                    try {
                        handler.post(() -> PostHistoryManager.addToContainer(imageView));
                    } catch (Exception e2) {
                    }

                }

            });

        } //loopここまで

        // When the number of recorded read failures equals the number of items, the full-failure
        // message shows; when it is smaller but above zero, the partial one shows.
        if (itemList.size() == errList.size()) {
            Toast.makeText(context,
                    "画像の取得に失敗しました",
                    Toast.LENGTH_LONG).show();
        } else if (errList.size() > 0) {
            Toast.makeText(context,
                    "一部の画像の取得に失敗しました",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Fetches the full image bytes and opens ImagePreview with them; the loading dialog covers the
     * request.
     */
    private void downloadImage(Context context, String url) {

        loadingDialog.show();

        //非同期処理で取得
        ApiRequests.createDefaultClient().newCall(ApiRequests.buildGetRequest(url)).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingDialog.dismiss();

                //読み込んだ画像をインスタンス取得してbyteフォーマットに変換
                byte[] imgBytes;
                try {
                    imgBytes = Objects.requireNonNull(response.body()).bytes();
                } catch (IOException e) {
                    //toastはメインスレッドで表示する
                    Handler handler = new Handler(Looper.getMainLooper());
                    try {
                        // showError creates a Toast, so it is posted to the main looper as well.
                        handler.post(() -> showError(context));
                    } catch (Exception e2) {
                    }
                    return;
                }

                // The post is stored as the selected item before ImagePreview opens.
                PostHistoryManager.setSelectedItem(postHistoryInfo);

                Intent intent = new Intent(context, ImagePreview.class);
                // The image goes as a byte array extra with an empty path, together with type 2.
                intent.putExtra("post_img_type", 2);
                intent.putExtra("post_img_path", "");
                intent.putExtra("post_img_byte", imgBytes);
                context.startActivity(intent);

            }

        });

    }

    /**
     * A static entry point that lets the thumbnail click lambda start the download on the given
     * activity.
     */
    private static void startImageDownload(PostHistoryInfoActivity activity, Context context, String url) {
        activity.downloadImage(context, url);
    }

    private static void showError(Context context) {

        Toast.makeText(context,
                "画像の取得に失敗しました",
                Toast.LENGTH_LONG).show();

    }


}
