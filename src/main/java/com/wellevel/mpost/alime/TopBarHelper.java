/*
 * Static helpers that show the activity's top bar and fill in its title and two buttons. Both
 * methods look views up by fixed ids, so the activity's layout must contain them.
 */
package com.wellevel.mpost.alime;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevel.mpost.R;

public final class TopBarHelper {
	
	/**
	 * visible takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public static void setTopBarVisibility(Activity activity, int visible){
		RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.alime_rl_top);
		rl.setVisibility(visible);
	}
	
	public static void setupTopBar(Activity activity, String topTitle, int leftResId, int leftStringResId, int rightResId, int rightStringResId, View.OnClickListener listener){
		setTopBarVisibility(activity, View.VISIBLE);
		
		TextView title = (TextView) activity.findViewById(R.id.txt_top_title);
		title.setText(topTitle == null ? "" : topTitle);

		Button leftButton = (Button) activity.findViewById(R.id.btn_top_left);
		Button rightButton = (Button) activity.findViewById(R.id.btn_top_right);

		// -1 means no button: it is made INVISIBLE and keeps its space. A background with a text
		// id of -1 keeps the button's current text.
		if(leftResId == -1){
			leftButton.setVisibility(View.INVISIBLE);
		} else {
			leftButton.setBackgroundResource(leftResId);
			if(leftStringResId != -1){
				leftButton.setText(activity.getResources().getString(leftStringResId));
			}
		}
		if(rightResId == -1){
			rightButton.setVisibility(View.INVISIBLE);
		} else {
			rightButton.setBackgroundResource(rightResId);
			if(rightStringResId != -1){
				rightButton.setText(activity.getResources().getString(rightStringResId));
			}
		}
		
		// One listener serves both buttons, so it must tell them apart by the clicked view; a null
		// listener leaves any existing listeners in place.
		if(listener != null){
			leftButton.setOnClickListener(listener);
			rightButton.setOnClickListener(listener);
		}
	}
}
