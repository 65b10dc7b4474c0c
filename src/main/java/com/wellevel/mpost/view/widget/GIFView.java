/*
 * Plays an animated GIF, decoded from a byte array with android.graphics.Movie and centered in the
 * view. After loadGif and setPlay(true), each onDraw sets the frame time from the first drawn
 * frame and draws the movie. While the duration is non-zero it calls invalidate() again to keep
 * the animation going. setPlay itself does not redraw.
 */
package com.wellevel.mpost.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class GIFView extends View {
	final String tag = GIFView.class.getSimpleName();
	View view = null;

	Movie movie = null;
	long startTime = 0;
	boolean playing = false;
	
	int offsetX = 0;
	int offsetY = 0;

	
	
	public GIFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = this;
	}

	public GIFView(Context context) {
		super(context);
		view = this;
	}

	
	/**
	 * A movie at least as large as the view is pinned to 0; otherwise it is centered, e.g. a
	 * 100-pixel movie in a 400-pixel view gets offset 150.
	 */
	private void centerMovie() {
		if (movie == null) return;
		if (movie.width() == 0 || movie.height() == 0) return;		

		if (movie.width() >= view.getWidth()) 	offsetX = 0;
		else									offsetX = (view.getWidth() - movie.width()) / 2;
		
		if (movie.height() >= view.getHeight()) offsetY = 0;
		else									offsetY = (view.getHeight() - movie.height()) / 2;		
	}
	
	public void loadGif(Context context, byte[] pArray) {
		Log.d(tag, "loadGIFArray()");
		try {
			movie = Movie.decodeByteArray(pArray, 0, pArray.length);
		} catch (Exception e) {
			Log.e(tag, "exception : "+e);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (movie == null) return;
		if (playing == false) return;
		
		long now = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = now;
		}
		// Elapsed time wraps at the duration, e.g. 2500 ms into a 1000 ms movie shows frame time
		// 500.
		int relTime = movie.duration() != 0 ? (int) ((now - startTime) % movie.duration()) : 0;
		movie.setTime(relTime);
		centerMovie();				
		movie.draw(canvas, offsetX, offsetY);
		if (movie.duration() != 0) invalidate();
	}

	public void setPlay(boolean p) {
		playing = p;
	}
}
