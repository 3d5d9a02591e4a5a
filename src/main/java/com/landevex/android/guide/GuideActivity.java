/*
 * Full-screen overlay that positions five tip images beside areas described by HighlightProvider.
 * It closes on the close button, on back, or as soon as it is paused. Each place method turns a
 * Highlight's left, top, width and height into top-left margins for one image, and setTipMargins
 * applies them. Saved state is written and restored through BundleState, but a restored instance
 * finishes at once.
 */
package com.landevex.android.guide;

import app.utils.AppState;
import app.utils.BundleState;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.landevex.android.R;

import highlight.Highlight;
import highlight.HighlightProvider;

public class GuideActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fullscreen__highlight);

		findViewById(R.id.img_cls_hlt).setOnClickListener(v -> onCloseClicked(v));
	}

	private void onCloseClicked(View v) {
		finish();
	}

	/**
	 * Places each tip image next to its highlighted area once the view sizes are known.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {


		// The list must hold at least five highlights; indices 0 to 4 map to the top, left, side,
		// right and bottom tips in that order.
		placeTopTip(HighlightProvider.getHighlights().get(0));
		placeLeftTip(HighlightProvider.getHighlights().get(1));
		placeSideTip(HighlightProvider.getHighlights().get(2));
		placeRightTip(HighlightProvider.getHighlights().get(3));
		placeBottomTip(HighlightProvider.getHighlights().get(4));
	}

	private void placeTopTip(Highlight highlight) {
		ImageView img_top = findViewById(R.id.spot_name_tap);
		// Centres the image over the highlight: left + width - width/2 is the highlight's middle,
		// minus half the image. With left 100, width 50 and an image 40 wide, the margin is 125 -
		// 20 = 105.
		int marginLeft =
				(highlight.getLeft() + highlight.getWidth() - highlight.getWidth() / 2)
						- (img_top.getWidth() - img_top.getWidth() / 2);
		// The image's bottom edge lands on the highlight's top edge.
		int marginTop = (highlight.getTop() - img_top.getHeight());
		setTipMargins(img_top, marginLeft, marginTop);
	}

	private void placeLeftTip(Highlight highlight) {
		ImageView img_l = findViewById(R.id.img_txt_left);
		int marginLeft = 5;
		int marginTop = (highlight.getTop() - highlight.getHeight() / 4 - img_l.getHeight());
		setTipMargins(img_l, marginLeft, marginTop);
	}

	private void placeSideTip(Highlight highlight) {
		ImageView img_side = findViewById(R.id.img_txt_side);
		// Puts the image's right edge on the highlight's left edge, with its vertical centre a
		// fifth of the way down the highlight.
		int marginLeft = (highlight.getLeft() - img_side.getWidth());
		int marginTop =
				(highlight.getTop() + highlight.getHeight() / 5 - img_side.getHeight() / 2);
		setTipMargins(img_side, marginLeft, marginTop);
	}

	private void placeRightTip(Highlight highlight) {
		ImageView img_r = findViewById(R.id.coming_update);

		// This tip only appears when the spot index is 1; INVISIBLE keeps its space in the layout.
		if (AppState.getSpotIndex() == 1) {
			img_r.setVisibility(View.VISIBLE);
			int marginLeft = (highlight.getLeft() + highlight.getWidth() - img_r.getWidth());
			int marginTop = (highlight.getTop() - highlight.getHeight() / 2 - img_r.getHeight());
			setTipMargins(img_r, marginLeft, marginTop);
		} else {
			img_r.setVisibility(View.INVISIBLE);
		}
	}

	private void placeBottomTip(Highlight highlight) {
		ImageView img_b = findViewById(R.id.img_txt_btm);
		int marginLeft = (highlight.getLeft() - img_b.getWidth() / 6);
		int marginTop = (highlight.getTop() - img_b.getHeight() / 2 - img_b.getHeight() / 4);
		setTipMargins(img_b, marginLeft, marginTop);
	}

	private void setTipMargins(ImageView v, int marginLeft, int marginTop) {
		// Fresh WRAP_CONTENT params replace whatever the layout file set, so any RelativeLayout
		// rules on the image are dropped and only these margins position it.
		RelativeLayout.LayoutParams lp =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(marginLeft, marginTop, 0, 0);
		v.setLayoutParams(lp);
	}

	/**
	 * onRestoreInstanceState やサイズ制限などによってアプリが終了された後に、予期せず再び開始されたとき
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		final int INDEX_stop = 0;
		BundleState.restoreState(savedInstanceState, INDEX_stop);

		final int INDEX_spot = 1;
		BundleState.restoreState(savedInstanceState, INDEX_spot);


		final int selectedSpotIndex = AppState.getSpotIndex();
		if (selectedSpotIndex == 1) {
			final int INDEX_history = 2;
			BundleState.restoreState(savedInstanceState, INDEX_history);

			final int INDEX_fav = 3;
			BundleState.restoreState(savedInstanceState, INDEX_fav);
		}

		// A recreated guide closes right after restoring the shared state.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		final int INDEX_stop = 0;
		BundleState.saveState(outState, INDEX_stop);

		final int INDEX_spot = 1;
		BundleState.saveState(outState, INDEX_spot);



		// Same indices and condition as onRestoreInstanceState; unlike the Street View screen,
		// index 4 is not saved here.
		final int selectedSpotIndex = AppState.getSpotIndex();
		if (selectedSpotIndex == 1) {
			final int INDEX_history = 2;
			BundleState.saveState(outState, INDEX_history);

			final int INDEX_fav = 3;
			BundleState.saveState(outState, INDEX_fav);
		}

	}


	/**
	 * Called when the activity has detected the user's press of the back
	 * key. The default implementation simply finishes the current activity,
	 * but you can override this to do whatever you want.
	 */
	@Override
	public void onBackPressed() {

		finish();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// The guide never survives leaving the foreground, since pausing always finishes it.
		finish();
	}



}
