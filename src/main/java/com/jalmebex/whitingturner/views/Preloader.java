/*
 * Shows a sync screen with a progress bar and an image slideshow that changes every two seconds.
 * The activity and its bar are held in static fields so other code can update and close the
 * screen. Back presses and touches outside the window are ignored.
 */
package com.jalmebex.whitingturner.views;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalmebex.whitingturner.R;

public class Preloader extends Activity {

	public static Activity activity;
	public static ProgressBar progressBig;
	public ImageView gallery;
	public int[] imageArray;
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_preloader);

		// Static so code outside this activity can reach the screen and move the bar, whose range
		// is 0 to 100.
		activity = this;
		progressBig = (ProgressBar) findViewById(R.id.progressBarSync);
		progressBig.setMax(100);

		gallery = (ImageView) findViewById(R.id.imageGallery);
		imageArray = new int[]{R.drawable.img1, R.drawable.img2, R.drawable.img3};

		handler = new Handler();
		final Runnable runnable = new Runnable() {
			// Index of the next image; after img3 it wraps to 0, so the cycle runs img1, img2,
			// img3, img1 and so on.
			int count = 0;
			public void run() {
				gallery.setImageResource(imageArray[count]);
				count++;
				if (count > imageArray.length - 1)
					count = 0;
				// Reschedules itself, so the slideshow keeps running until onDestroy removes this
				// callback.
				handler.postDelayed(this, 2000);
			}
		};
		handler.postDelayed(runnable, 2000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_preloader, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Stops the slideshow, which would otherwise reschedule itself forever.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Left empty so the back key cannot close the screen during a sync.
	 */
	@Override
	public void onBackPressed() {
	}
}
