/*
 * Shows the draft post kept in NaviPreferences as four cells (location on a map, first photo,
 * capacity, memo) and uploads it when the send button is enabled. onCreate checks storage, binds
 * the views, requests the map and builds the toolbar; onResume hands the map to MapHelper again
 * and calls refreshViews, which redraws every cell from the shared preferences. Tapping a cell
 * opens the screen that edits it, and those screens write their results back to the same shared
 * state. The mode from AppSettings (0, 1 or 2) picks the titles, which cells can be tapped and
 * which labels are shown. sendPost enqueues an OkHttp upload whose callback checks the reply for
 * error patterns and then, on the main thread, prepends a record to the post history file.
 */
package com.landevex.android.post;

import app.utils.AppState;
import app.utils.BundleState;
import app.utils.DialogHelper;
import app.utils.DialogUtils;
import app.utils.PermissionChecker;
import app.utils.RegexUtils;
import app.utils.StorageUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import api.ApiRequests;
import effects.MapSelector;
import map.MapHelper;
import navi.NaviPreferences;
import session.PhotoSessionState;
import settings.AppSettings;
import appinfo.ParkingPrefs;

import com.landevex.android.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Also serves as the map-ready callback, the click listener for the cells and send button, and the
 * listener for the side navigation menu.
 */
public class PostTop extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {


	/**
	 * Assigned in setupToolbar; the options menu and the navigation listener use it to open and
	 * close the end-side drawer.
	 */
	private DrawerLayout drawerLayout;
	/**
	 * Created anew on each send attempt and dismissed by whichever network callback runs first.
	 */
	private AlertDialog progressDialog;


	/**
	 * These view fields are looked up in bindViews, called from initState in onCreate, so they
	 * exist before refreshViews first runs from onResume.
	 */
	private RelativeLayout mapContainer;
	private RelativeLayout photoContainer;
	/**
	 * Only one of the two is shown, and only once a location is set: the special one in mode 2,
	 * the regular one otherwise.
	 */
	private LinearLayout regularActionLayout, specialActionLayout;
	
	private ImageView photoImage;
	private ImageView sendDisabledImage, sendButton;
	private ImageView tipImage;

	private LinearLayout noLocationLayout;
	private LinearLayout photoPlaceholder;
	private LinearLayout photoInfoLayout;

	// 交差点モードでも使用するビュー
	private TextView locationLabel;
	private TextView photoLabel;

	/**
	 * Picked the same way as the action layouts: mode 2 shows specialCountLayout, other modes show
	 * countLayout.
	 */
	private LinearLayout countLayout, specialCountLayout;
	private TextView countText;

	private LinearLayout memoLayout;
	private TextView memoText;
	private TextView memoLabel;


	/**
	 * 権限チェック
	 */
	private void checkStoragePermission() {
		// Android 10未満では権限を確認してからストレージチェック
		if (Build.VERSION.SDK_INT < 29) {
			// Below API 29 the storage check runs only when the checker reports every permission
			// held; otherwise onRequestPermissionsResult runs the same check once the grants
			// arrive.
			PermissionChecker permissionChecker = new PermissionChecker(this, 51, 2);
			if (permissionChecker.hasAllPermissions()) {
				checkStorage();
			}
		} else {
			checkStorage();
		}
	}


	/**
	 * ストレージチェック
	 */
	private void checkStorage() {
		logDebug("---checkStorage");
		// An empty string means the storage is usable; any other text is the message shown in the
		// error dialog.
		String storageErrStr = StorageUtils.checkStorage(this);
		if (!storageErrStr.equals("")) {
			DialogUtils.MessageDialog dialog = DialogUtils.MessageDialog.newInstance(this, R.string.error, storageErrStr, true);
			dialog.show(getSupportFragmentManager(), "dialog");
		} else {
			logDebug("StorageUtils.getFldImgPath(): " + StorageUtils.getImagePath());
			// Removes leftover files matching the photo pattern, because sendPost uploads every
			// file in this folder that matches the same pattern.
			StorageUtils.deleteFiles(StorageUtils.getImagePath(), "(photo_signboard_)");
		}
	}

	/**
	 * 各種アラートダイアログ
	 */
	private void showAlertDialog(int title, int message) {
		// The dialog cannot be cancelled, so the user must pick a button. Both buttons set mode 0.
		// Reset stays on this screen and starts a new, empty post, and finish closes it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		// Called after a successful send, so in modes 1 and 2 only the finish button is offered.
		dialog.setTitle(title);
		dialog.setMessage(message);

		// [リセット] 通常モードの時のみ表示
		if (AppSettings.getMode() == 0) 
			dialog.setPositiveButton(R.string.reset_and_finish, (_dialog, which) -> {
				// startNewPost clears the draft and the matching photos are deleted, so the
				// refreshViews call that follows shows every cell empty and the send button
				// disabled.
				_dialog.dismiss();
				AppSettings.setMode(0);
				NaviPreferences.startNewPost(0);
				StorageUtils.deleteFiles(StorageUtils.getImagePath(), "(photo_signboard_)");
				refreshViews();
			});

		// [投稿画面終了]
		dialog.setNegativeButton(R.string.finish, (_dialog, which) -> {
			_dialog.dismiss();
			AppSettings.setMode(0);
			finish();
		});
		dialog.show();
	}


	/**
	 * Routes the toolbar's up arrow through onBackPressed, so an unsaved draft gets the same
	 * confirmation.
	 */
	private void onToolbarNavigationClick(View view) {
		onBackPressed();
	}

	/**
	 * レイアウトに反映
	 */
	private void refreshViews() {
		// 地図
		if (NaviPreferences.getLat() != 0 && NaviPreferences.getLng() != 0) {
			// 位置取得済み
			if (MapHelper.getMarker() != null)
				updateMapLocation();

			// The location counts as set only when both coordinates are nonzero: lat 35.0 with lng
			// 0 takes the no-location branch. The map camera moves here only if MapHelper already
			// holds a marker; otherwise onMapReady does it.
			mapContainer.setVisibility(View.VISIBLE);
			noLocationLayout.setVisibility(View.GONE);
			if (AppSettings.getMode() == 2) {
				regularActionLayout.setVisibility(View.GONE);
				specialActionLayout.setVisibility(View.VISIBLE);
			} else {
				regularActionLayout.setVisibility(View.VISIBLE);
				specialActionLayout.setVisibility(View.GONE);
			}
		} else {
			// 未取得
			mapContainer.setVisibility(View.GONE);
			noLocationLayout.setVisibility(View.VISIBLE);

			regularActionLayout.setVisibility(View.GONE);
			specialActionLayout.setVisibility(View.GONE);
		}
		// 地図タイトル
		locationLabel.setText(AppSettings.getMode() == 2 ? R.string.post_intersection_selected : R.string.post_map_read);

		// 写真
		if (NaviPreferences.getPhotoNames().size() > 0) {
			photoContainer.setVisibility(View.VISIBLE);
			photoPlaceholder.setVisibility(View.GONE);
			photoInfoLayout.setVisibility(View.VISIBLE);

			// Only the first photo name is used as the thumbnail. decodeFile returns null for a
			// missing or unreadable file, so the image is then cleared.
			Bitmap bitmap = BitmapFactory.decodeFile(StorageUtils.getImagePath().concat("/").concat(NaviPreferences.getPhotoNames().get(0)));

			photoImage.setImageBitmap(bitmap);
			// The cast binds to density before the multiplication: density 2.75 gives (int) 2.75 =
			// 2, so the padding is 6 px, not 8.
			int p = (int) getResources().getDisplayMetrics().density * 3;
			photoImage.setPadding(p, p, p, p);
		} else {
			photoContainer.setVisibility(View.GONE);
			photoPlaceholder.setVisibility(View.VISIBLE);
			photoInfoLayout.setVisibility(View.GONE);
			photoLabel.setText(AppSettings.getMode() == 2 ? R.string.post_photo_intersection : R.string.post_photo_read);
		}

		// 台数
		if (NaviPreferences.getCapacity() > 0) {
			if (AppSettings.getMode() == 2) {
				countLayout.setVisibility(View.GONE);
				specialCountLayout.setVisibility(View.VISIBLE);
			} else {
				countLayout.setVisibility(View.VISIBLE);
				specialCountLayout.setVisibility(View.GONE);
			}
			// For example, capacity 5 with the plus flag set reads "5台以上"; without the flag it
			// reads "5台".
			countText.setText(String.valueOf(NaviPreferences.getCapacity()).concat("台").concat(NaviPreferences.isCapacityPlus() ? "以上" : ""));
			countText.setTextSize(19);
		} else {
			// INVISIBLE rather than GONE keeps the space these layouts take, so the cell does not
			// change height.
			countLayout.setVisibility(View.INVISIBLE);
			specialCountLayout.setVisibility(View.INVISIBLE);
			countText.setText(R.string.post_count_read);
			countText.setTextSize(14);
		}

		// メモ
		memoLabel.setText(AppSettings.getMode() == 2 ? R.string.memo_intersection : R.string.memo);
		// getMemo is compared with equals, so it must not return null. The filled memo becomes one
		// ellipsized line at the larger size, and the hint text below undoes each of those
		// settings.
		if (!NaviPreferences.getMemo().equals("")) {
			memoLayout.setVisibility(View.VISIBLE);
			memoText.setText(NaviPreferences.getMemo());
			memoText.setEllipsize(TextUtils.TruncateAt.END);
			memoText.setSingleLine(true);
			memoText.setPadding(5, 0, 5, 0);
			memoText.setTextSize(19);
		} else {
			memoLayout.setVisibility(View.INVISIBLE);
			memoText.setText(AppSettings.getMode() == 2 ? R.string.post_memo_intersection_read : R.string.post_memo_read);
			memoText.setEllipsize(null);
			memoText.setSingleLine(false);
			memoText.setPadding(0,0,0,0);
			memoText.setTextSize(14);
		}

		// 投稿ボタン
		sendButton.setEnabled(NaviPreferences.canSend());
		// The same canSend result decides both whether the button is enabled and which of the two
		// images is visible.
		if (NaviPreferences.canSend()) {
			sendDisabledImage.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);

			ParkingPrefs preferences = new ParkingPrefs(this, Context.MODE_PRIVATE);
			// The tip appears while the stored counter is 0, 1 or 2, and each display raises it by
			// one. Every refreshViews with sending allowed counts, including those from onResume,
			// so the tip stops after three showings.
			if (preferences.getGuidePostSendButton() < 3) {
				MapSelector.showTip(findViewById(R.id.tip_post_send));
				preferences.setGuidePostSendButton(preferences.getGuidePostSendButton() + 1);
			}
		} else {
			sendDisabledImage.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The body is empty, so every debug message is discarded, although callers still build their
	 * strings.
	 */
	private static void logDebug(String message) {
	}

	/**
	 * 投稿処理
	 */
	private void sendPost() {
		File imgPathFld = new File(StorageUtils.getImagePath());

		// The upload takes every matching file in the image folder, not just the names held in
		// NaviPreferences.
		ArrayList<File> photoFiles = StorageUtils.listMatching(imgPathFld, "(photo_signboard_)");
		
		// Both conditions must hold: canSend true and at least one matching photo file on disk.
		// Either failure shows the missing-data dialog, and nothing is sent.
		if (!NaviPreferences.canSend() || photoFiles.size() == 0) {
			DialogUtils.MessageDialog missingParamsDialog = DialogUtils.MessageDialog.newInstance(this, R.string.send_err, getString(R.string.post_info_missing_data), false);
			missingParamsDialog.show(getSupportFragmentManager(), "dialog");
		} else {
			AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(PostTop.this);
			progressDialogBuilder.setView(R.layout.alert_pbar);
			// The progress dialog cannot be cancelled, so the screen stays blocked until a
			// callback or the null-request path dismisses it.
			progressDialogBuilder.setCancelable(false);
			progressDialog = progressDialogBuilder.create();
			progressDialog.show();

			// 投稿リクエスト生成
			Request request = ApiRequests.buildPostParkRequest(PostTop.this, photoFiles);
			// When no request can be built, the spinner is dismissed and the method returns
			// without any message.
			if (request == null) {
				progressDialog.dismiss();
				return;
			}

			PostTop activity = this;
			// enqueue runs the upload off the main thread, and OkHttp calls onFailure or
			// onResponse on a background thread.
			ApiRequests.createLongClient().newCall(request).enqueue(new Callback() {


				@Override
				public void onFailure(Call call, IOException e) {
					progressDialog.dismiss();
					// Transport failures get code a122, which is added to the contact text shown
					// to the user.
					String linkText = getString(R.string.error_link_contact).concat(" [a122]").concat(getString(R.string.error_link_repc));
					DialogHelper.showDialog(activity, R.string.send_err, linkText, "PostTop", "sendPost#OkHttp#onFailure()", "", "OkHttp通信失敗", e.getMessage(), false);
				}


				@Override
				public void onResponse(Call call, Response response) throws IOException {
					progressDialog.dismiss();

					String res;

					try {
						// Reading the body: a null body raises NullPointerException (code a102),
						// and UnsupportedOperationException maps to a103.
						res = response.body().string();
					} catch (NullPointerException e) {
						// [a102] NullPointerException
						String linkText = getString(R.string.error_link_contact).concat(" [a102]").concat(getString(R.string.error_link_repc));
						DialogHelper.showDialog(activity, R.string.send_err, linkText, "PostTop", "sendPost#OkHttp#onSuccess()", "", "通信エラー[NullPointerException]", e.getMessage(), false);

						return;
					} catch (UnsupportedOperationException e) {
						// [a103] UnsupportedOperationException
						String linkText = getString(R.string.error_link_contact).concat(" [a103]").concat(PostTop.this.getString(R.string.error_link_repc));
						DialogHelper.showDialog(activity, R.string.send_err, linkText, "PostTop", "sendPost#OkHttp#onSuccess()", "", "通信エラー[UnsupportedOperationException]", e.getMessage(), false);

						return;
					}

					// An empty reply is treated as an error with code a101.
					if (res.equals("")) {
						// [a101] 空のレスポンス
						String linkText = getString(R.string.error_link_contact).concat(" [a101]").concat(PostTop.this.getString(R.string.error_link_repc));
						DialogHelper.showDialog(activity, R.string.send_err, linkText, "PostTop", "sendPost#OkHttp#onSuccess()", "", "res == [空欄]", "", false);
						return;
					}

					ArrayList<String> errors = RegexUtils.findGroups(res, "通信エラー");
					// This dialog fires only when findGroups returns exactly two entries and the
					// first is nonempty. Unlike the next check it does not return, so the reply is
					// still parsed for errorNum and may go on to handleResponse.
					if (errors.size() == 2 && !errors.get(0).equals("")) {
						// [s + エラー番号]
						String linkText = getString(R.string.error_link_contact).concat(" [s".concat(errors.get(1)).concat("]")).concat(getString(R.string.error_link_repc));
						DialogHelper.showDialog(activity, R.string.send_err, linkText, "PostTop", "sendPost#OkHttp#onSuccess()", "", errors.get(0), "", false);
					}

					// The quote class accepts a straight or curly double quote. The code reads
					// index 1 as the error number and index 2 as the text, so a reply containing
					// errorNum=205,errorStr="x" shows the contact text, a newline and x, and logs
					// "205[x]".
					ArrayList<String> parts = RegexUtils.findGroups(res, "(errorNum=(\\d+),errorStr=[\"|”](.*?)[\"|”])");

					if (parts.size() == 3 && !parts.get(0).equals("")) {
						String msg;
						switch (parts.get(1)) {
						// Error 101 has its own fixed message; every other number shows the
						// server's text after the contact line.
						case "101":
							msg = getString(R.string.send_err_101);
							break;
						default:
							msg = getString(R.string.error_link_contact).concat("\n").concat(parts.get(2));
							break;
						}

						// サーバーから返ったエラー
						DialogHelper.showDialog(activity, R.string.send_err, msg, "PostTop", "sendPost#OkHttp#onSuccess()", "", parts.get(1).concat("[".concat(parts.get(2)).concat("]")), "", false);
						return;
					}

					// handleResponse changes views and shows dialogs, so it is posted to the main
					// looper rather than run on the OkHttp thread.
					Handler handler = new Handler(Looper.getMainLooper());

					try {
						handler.post(() -> handleResponse(res, activity));
					} catch (Exception err) {
						// Reached only if posting to the handler throws; then just the success
						// toast for the current mode is shown.
						Toast.makeText(activity, AppSettings.getMode() == 2 ? R.string.send_post_intersection_succeeded_message : R.string.send_post_succeeded_message, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}


	/**
	 * Runs on the main thread after a reply with no error markers. The post ID is everything after
	 * "postedID=" up to the end of the input.
	 */
	private void handleResponse(String str, Context context) {
		// 投稿IDを取得
		String postID = RegexUtils.extractMatch(str, "postedID=(.*?)$", false);

		// postIDが取得できなかった場合
		if (postID.equals("")) {
			// [112] 投稿IDが空文字で返る
			AppSettings.setMode(AppSettings.getMode() >= 1 ? 1 : 0);
			refreshViews();
			DialogHelper.showDialog(context, R.string.send_post_succeeded_title, context.getString(R.string.error_link_ini_wrerr).concat(context.getString(R.string.error_link_repc)), "PostTop", "sendPost#OkHttp#onSuccess()", "", "投稿IDが空文字で返る[112]", "", false);
			return;
		}

		FileWriter fileWriter;

		logDebug("postID: " + postID);

		// The history file is written only if makeDataDir reports success; otherwise error 110 is
		// shown.
		if (StorageUtils.makeDataDir(context)) {
			try {
				// 投稿履歴を読み取り
				String read = StorageUtils.readText(new File(StorageUtils.getDataDir()));

				logDebug("contents: " + read);

				// 投稿履歴を書き込み
				fileWriter = new FileWriter(new File(StorageUtils.getDataDir()), false);

				// Each record is "id,lat,lng,1,0" followed by the ∴ separator: postID 987 at 35.1,
				// 139.2 gives "987,35.1,139.2,1,0∴", written in front of the older history so the
				// newest post comes first.
				str = postID.concat(",") + NaviPreferences.getLat() + "," + NaviPreferences.getLng() + ",1,0" + "∴";
				if (!read.equals("")) {
					// 新しい投稿を先頭に追加
					str = str.concat(read);
				}

				try {
					fileWriter.write(str);
				} finally {
					// The finally block closes the writer even when write throws; that IOException
					// then reaches the catch for error 111.
					fileWriter.close();
				}
			} catch (IOException err) {
				// [111] 投稿履歴ファイルに書き込みできず
				AppSettings.setMode(AppSettings.getMode() >= 1 ? 1 : 0);
				refreshViews();
				DialogHelper.showDialog(context, R.string.send_post_succeeded_title, context.getString(R.string.error_link_ini_wrerr).concat(context.getString(R.string.error_link_repc)), "PostTop", "sendPost#OkHttp#onSuccess()", "", "投稿履歴ファイルに書き込みできず[111]", "", false);
				return;
			}

			// The success dialog is reached only after the history is written, and it uses the
			// intersection strings in mode 2.
			showAlertDialog(AppSettings.getMode() == 2 ? R.string.send_post_intersection_succeeded_title : R.string.send_post_succeeded_title, AppSettings.getMode() == 2 ? R.string.send_post_intersection_succeeded_message : R.string.send_post_succeeded_message);
		} else {
			// [110] 投稿履歴ファイル作成できず
			AppSettings.setMode(AppSettings.getMode() >= 1 ? 1 : 0);
			refreshViews();
			DialogHelper.showDialog(context, R.string.send_post_succeeded_title, context.getString(R.string.error_link_ini_rderr).concat(context.getString(R.string.error_link_repc)), "PostTop", "sendPost#OkHttp#onSuccess()", "", "投稿完了->投稿履歴ファイル作成できず[110]", "", false);
		}
	}

	/**
	 * 初期化
	 *
	 */
	private void initState() {
		// 通常モード
		if (AppSettings.getMode() == 0) {
			// In mode 0 only the capacity is reset here. Location, photos and memo keep whatever
			// NaviPreferences already holds.
			NaviPreferences.setCapacity(0);
		}

		// onCreate checks this flag before calling initState, so a later onCreate that finds it
		// still set calls finish.
		AppSettings.setFinish(true);

		// Must run before refreshViews, which reads every field that bindViews assigns.
		bindViews();
	}

	/**
	 * マップ位置の設定
	 */
	private void updateMapLocation() {
		LatLng latLng = new LatLng(NaviPreferences.getLat(), NaviPreferences.getLng());
		// Zooms to 14 on the stored coordinates and then places the marker there.
		MapHelper.moveCamera(latLng, 14f, -1, -1, 2);
		MapHelper.addMarker(latLng);
	}


	/**
	 * OptionsMenu、Drawerの初期化
	 */
	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar_post);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// タイトル
		TextView toolbarTitle = findViewById(R.id.toolbar_post_title);

		// The title follows the mode: 1 shows the edit title, 2 the intersection title, and any
		// other value the normal post title.
		switch (AppSettings.getMode()) {
			case 1:
				toolbarTitle.setText(R.string.nav_post_edit);
				break;
			case 2:
				toolbarTitle.setText(R.string.nav_post_intersection);
				break;
			default:
				toolbarTitle.setText(R.string.nav_post);
				break;
		}


		drawerLayout = findViewById(R.id.drawer_post);
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		actionBarDrawerToggle.syncState();
		// With the drawer indicator turned off the toolbar shows the up arrow; the drawer is
		// opened from the options menu item on the end side instead.
		actionBarDrawerToggle.setDrawerIndicatorEnabled(false);

		NavigationView navigationView = findViewById(R.id.navigation_post);
		navigationView.setNavigationItemSelectedListener(this);
		toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);
	}


	private void bindViews() {
		// All four cells and the send button share this activity's onClick, which switches on the
		// view ID.
		findViewById(R.id.cell_post_map).setOnClickListener(this);
		findViewById(R.id.cell_post_photo).setOnClickListener(this);
		findViewById(R.id.cell_post_capacity).setOnClickListener(this);
		findViewById(R.id.cell_post_memo).setOnClickListener(this);

		sendDisabledImage = findViewById(R.id.img_post_send_disabled);
		sendButton = findViewById(R.id.img_post_send);
		sendButton.setOnClickListener(this);



		mapContainer = findViewById(R.id.map_container);
		noLocationLayout = findViewById(R.id.nolocation_layout);

		// 画面上部[通常][交差点]でわかれる
		regularActionLayout = findViewById(R.id.body_layout);
		specialActionLayout = findViewById(R.id.special_info);


		photoContainer = findViewById(R.id.photo_container);
		photoImage = findViewById(R.id.img_post_photo);
		photoPlaceholder = findViewById(R.id.photo_placeholder);
		photoInfoLayout = findViewById(R.id.photo_info_layout);

		// 交差点モードでも使用するビュー
		locationLabel = findViewById(R.id.post_map_read);
		photoLabel = findViewById(R.id.post_photo_read);


		countLayout = findViewById(R.id.post_capacity_layout);
		specialCountLayout = findViewById(R.id.special_capacity);
		countText = findViewById(R.id.post_capacity_read);

		memoLayout = findViewById(R.id.post_memo_layout);
		memoText = findViewById(R.id.post_memo_read);
		memoLabel = findViewById(R.id.post_memo_read_title);


		tipImage = findViewById(R.id.tip_post_send);
	}


	/**
	 * デバイスの戻るボタン処理
	 *
	 * 未入力なら終了、入力済みなら編集中止の確認ダイアログを表示
	 */
	@Override
	public void onBackPressed() {
		// The draft counts as empty only when both coordinates are 0 and there are no photos, no
		// capacity and no memo. Then the screen closes straight away; any filled field brings up
		// the confirmation, whose Yes resets the mode and finishes.
		if (NaviPreferences.getLat() == 0 && NaviPreferences.getLng() == 0 && NaviPreferences.getPhotoNames().size() <= 0 && NaviPreferences.getCapacity() <= 0 && NaviPreferences.getMemo().equals("")) {
			finish();
		} else {
			MessageDialogFragment messageDialog = MessageDialogFragment.newInstance(this, R.string.cancel_edit, R.string.cancel_edit_message, 1);
			messageDialog.show(getSupportFragmentManager(), "dialog");
		}
	}


	/**
	 * 各項目・投稿ボタンのクリック処理
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;

		switch (view.getId()) {
			// 「地図」＞ PostMap
			case R.id.cell_post_map:
				// In mode 2 the map and capacity cells do nothing when tapped, because no intent
				// is created for them.
				if (AppSettings.getMode() != 2) intent = new Intent(this, PostMap.class);
				break;

			// 「写真」＞ PostPhoto
			case R.id.cell_post_photo:
				intent = new Intent(this, PostPhoto.class);
				break;

			// 「駐車台数」＞ PostCapacity
			case R.id.cell_post_capacity:
				if (AppSettings.getMode() != 2) intent = new Intent(this, PostCapacity.class);
				break;

			// 「メモ」＞ PostMemo
			case R.id.cell_post_memo:
				intent = new Intent(this, PostMemo.class);
				break;

			// 投稿
			case R.id.img_post_send:
				// Sending runs in place; no intent is created, so the check below skips
				// startActivity.
				sendPost();
				break;
		}

		if (intent != null)
			startActivity(intent);
	}


	/**
	 * Confirmation dialog for discarding the draft. Title and message are stored as strings in the
	 * arguments so they survive the fragment being recreated.
	 */
	public static class MessageDialogFragment extends DialogFragment {
		public static MessageDialogFragment newInstance(Context context, Object title, Object message, int type) {
			MessageDialogFragment fragment = new MessageDialogFragment();

			Bundle args = new Bundle();
			// An Integer argument is read as a string resource ID, and any other object is turned
			// into text with String.valueOf.
			args.putString("title", title instanceof Integer ? context.getString((int) title) : String.valueOf(title));
			args.putString("message", message instanceof Integer ? context.getString((int) message) : String.valueOf(message));
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The shared shown flag is set while the dialog is open and cleared by either button.
			DialogUtils.setShown(true);

			Activity activity = getActivity();
			setCancelable(false);
			return new AlertDialog.Builder(activity)
					.setTitle(getArguments().getString("title")).setMessage(getArguments().getString("message"))
					.setPositiveButton(R.string.yes, (d, which) -> onDialogOk(activity, d, which))
					.setNegativeButton(R.string.no, (d, which) -> onDialogCancel(d, which)).create();
		}

		/**
		 * Yes resets the mode to 0 and finishes the host activity; the draft data itself is not
		 * cleared here.
		 */
		private static void onDialogOk(final Activity activity, DialogInterface dialog, int which) {
			DialogUtils.setShown(false);
			AppSettings.setMode(0);
			activity.finish();
		}

		private static void onDialogCancel(DialogInterface dialog, int which) {
			DialogUtils.setShown(false);
			dialog.dismiss();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_post);
		logDebug("== onCreate ==\n -> PostUtils.isFinish(): " + AppSettings.isFinish());
		// finish does not return early, so the rest of onCreate still runs after it.
		if (AppSettings.isFinish()) {
			finish();
		}

		checkStoragePermission();

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_post);
		// The map arrives later through onMapReady; the views are bound in initState before then.
		mapFragment.getMapAsync(this);

		initState();
		setupToolbar();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.toolbar, menu);
		return true;
	}


	// 画面を閉じた時
	@Override
	protected void onDestroy() {
		super.onDestroy();
		logDebug("---onDestroy");
		// The shared bitmap is recycled and its reference cleared, so no other screen draws a
		// recycled bitmap.
		if (PhotoSessionState.getBitmap() != null) {
			PhotoSessionState.getBitmap().recycle();
			PhotoSessionState.setBitmap(null);
		}
		AppSettings.setMode(0);
	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Runs from onCreate's request and again from each onResume; the camera is moved even with
		// coordinates 0,0, when refreshViews keeps the map hidden.
		MapHelper.configureMap(this, googleMap);
		MapHelper.enableLocation();

		updateMapLocation();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toolbar右のdrawerアイコン
		if (item.getItemId() == R.id.menu_toolbar_others) {
			// The menu item toggles the end-side drawer: it closes it when open and opens it
			// otherwise.
			if (drawerLayout.isDrawerOpen(GravityCompat.END))
				drawerLayout.closeDrawer(GravityCompat.END);
			else
				drawerLayout.openDrawer(GravityCompat.END);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	// 画面が背景になる時
	@Override
	public void onPause() {
		super.onPause();

		// Pauses the shared MapSelector while this screen is in the background.
		MapSelector.pause();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked. The storage steps run only when the read
		// storage, write storage and fine location permissions are all granted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			logDebug("result -> PERMISSION_GRANTED");
			logDebug("checkSelfPermission READ_EXTERNAL_STORAGE: " + checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE));
			logDebug("checkSelfPermission WRITE_EXTERNAL_STORAGE: " + checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
			logDebug("checkSelfPermission ACCESS_FINE_LOCATION: " + checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION));

			if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				String storageError = StorageUtils.checkStorage(this);
				if (!storageError.equals("")) {
					DialogUtils.MessageDialog dialog = DialogUtils.MessageDialog.newInstance(this, R.string.error, storageError, true);
					dialog.show(getSupportFragmentManager(), "dialog");
				} else {
					StorageUtils.deleteFiles(StorageUtils.getImagePath(), "(photo_signboard_)");
				}
			}
		} else {
			logDebug("result -> Not PERMISSION_GRANTED, requestCode: " + requestCode);

			// Denial with request code 31 or 32 shows a toast and closes the screen; other codes
			// are ignored.
			switch (requestCode) {
				case 31:
					Toast.makeText(this, getString(R.string.alert_permission_denied_1).concat(getString(R.string.alert_permission_denied_2)).concat(getString(R.string.post_top_page)), Toast.LENGTH_LONG).show();
					finish();
					break;

				case 32:
					Toast.makeText(this, getString(R.string.alert_permission_denied_storage).concat(getString(R.string.alert_permission_denied_2)).concat(getString(R.string.post_top_page)), Toast.LENGTH_LONG).show();
					finish();
					break;
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Slots 0 and 1 are always restored, and slots 2 and 3 only when the spot index is 1; this
		// must match onSaveInstanceState.
		BundleState.restoreState(savedInstanceState, 0);
		BundleState.restoreState(savedInstanceState, 1);

		if (AppState.getSpotIndex() == 1) {
			BundleState.restoreState(savedInstanceState, 2);
			BundleState.restoreState(savedInstanceState, 3);
		}

		// After restoring, the mode is reset and the screen closes instead of rebuilding the post
		// screen.
		AppSettings.setMode(0);

		DialogUtils.setShown(false);
		finish();
	}

	// 画面が最前面になる時
	@Override
	public void onResume() {
		super.onResume();
		// PostMap hands MapHelper its own map, so this screen's map is handed over again on return.
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_post)).getMapAsync(this);

		// Redraws every cell, so changes made on the edit screens show when the user returns.
		refreshViews();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the same slots that onRestoreInstanceState reads back; change both together.
		BundleState.saveState(outState, 0);
		BundleState.saveState(outState, 1);

		if (AppState.getSpotIndex() == 1) {
			BundleState.saveState(outState, 2);
			BundleState.saveState(outState, 3);
		}
	}




	@Override
	protected void onStart() {
		super.onStart();
	}

	// 画面が見えなくなる時
	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}


	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}


	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		// The information and FAQ items open AppState pages 2 and 3. The drawer is closed after
		// any selection, including items not listed here.
		switch (menuItem.getItemId()) {
			case R.id.navigation_post_information:
				AppState.openInformation(this, 2);
				break;
			case R.id.navigation_post_faq:
				AppState.openInformation(this, 3);
				break;
		}

		if (drawerLayout.isDrawerOpen(GravityCompat.END))
			drawerLayout.closeDrawer(GravityCompat.END);
		return true;
	}
}
