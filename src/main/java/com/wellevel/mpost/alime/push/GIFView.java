/*
 * Plays an animated image by decoding a byte array into a Movie and drawing one frame on each draw
 * pass, centred when the image is smaller than the view. loadGif must supply the movie and
 * setPlay(true) must be called before onDraw renders anything. onDraw picks the frame from the
 * time elapsed since the first playing draw, then invalidates the view to keep the animation
 * going.
 */
package com.wellevel.mpost.alime.push;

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

	/**
	 * Zero means no frame has been drawn yet. The first playing draw sets it, and nothing resets
	 * it afterwards.
	 */
	long startTime	= 0;
	boolean playing = false;
	int offsetX 	= 0;
	int offsetY 	= 0;

	public GIFView(Context context) 
	{
		super(context);		
		this.view = this;
	}

	public GIFView(Context context, AttributeSet attributeSet) 
	{
		super(context, attributeSet);
		this.view = this;
	}
	
	// Centers the movie inside the view when it is smaller than the view.
	private void updateOffsets() 
	{
		if (this.movie != null && this.movie.width() != 0 && this.movie.height() != 0)
		{
			// Example: a movie 100 wide in a view 300 wide gives offsetX (300 - 100) / 2 = 100. A
			// movie as wide as the view or wider is drawn from the left edge.
			if (this.movie.width() >= view.getWidth())
				this.offsetX = 0;
			else
				this.offsetX = (view.getWidth() - this.movie.width()) / 2;
			
			if (this.movie.height() >= view.getHeight())
				this.offsetY = 0;
			else
				this.offsetY = (view.getHeight() - this.movie.height()) / 2;
		}
	}

	public void loadGif(Context context, byte[] buffer) 
	{
		Log.d(tag, "loadGIFArray()");

		try 
		{			
			// A null buffer throws at buffer.length and is caught. Any caught exception only logs
			// and leaves the previous movie in place.
			this.movie = Movie.decodeByteArray(buffer, 0, buffer.length);	
		}
		catch (Exception e) 
		{
			Log.e(tag, "exception : " + e);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		if (this.movie != null && this.playing) 
		{
			long currTime = SystemClock.uptimeMillis();
			if (this.startTime == 0) 
			{
				this.startTime = currTime;
			}

			// Example: with a duration of 1000 ms and 2500 ms elapsed, the frame time is 2500 %
			// 1000 = 500, so the animation loops. A zero duration always shows time 0 and also
			// avoids a modulo by zero.
			int relTime = this.movie.duration() != 0 ? (int) ((currTime - this.startTime) % this.movie.duration()) : 0;

			this.movie.setTime(relTime);
			// Offsets are recomputed on every draw, so they follow changes in the view's size.
			updateOffsets();
			this.movie.draw(canvas, this.offsetX, this.offsetY);
			// Requesting another draw is what drives the animation loop. A zero-duration movie is
			// drawn once and not redrawn continuously.
			if (this.movie.duration() != 0)
				this.invalidate();
		}
	}

	public void setPlay(boolean bPlay) 
	{
		this.playing = bPlay;
	}
}
