/*
 * Wraps one title-less Dialog built from the mpost_dialog layout. The constructor finds the
 * content text and three buttons once; callers then set the text, enable any buttons with optional
 * callbacks, and call show. setCancelable(false) keeps the back key from closing the dialog, so a
 * button or dismiss() closes it. Every button runs its callback with "" and then dismisses.
 */
package com.wellevel.mpost.common.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;

public class DialogHelper {
	private Context context;
	private Dialog dialog;
	private TextView contentView;
	private Button cancelButton;
	private Button confirmButton;	
	private Button otherButton;

	public DialogHelper(Context context) {
		this.context = context;
		this.dialog = new Dialog(context);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.mpost_dialog);
		this.dialog.setCancelable(false);
		this.contentView = (TextView)this.dialog.findViewById(R.id.Txt_Contents);
		this.confirmButton = (Button)this.dialog.findViewById(R.id.btn_Confirm);
		this.cancelButton = (Button)this.dialog.findViewById(R.id.btn_Cancel);
		// Buttons that no setter enables keep the visibility the layout gives them.
		this.otherButton = (Button)this.dialog.findViewById(R.id.btn_Other);
	}
	
	public Dialog getDialog() {
		return this.dialog;
	}

	public void setContentText(int resId) {
		this.contentView.setText(this.context.getString(resId));
	}
	
	public void setContentText(String txt) {
		this.contentView.setText(txt);
	}

	public void setConfirmButton(int resId, final ResultCallback callback) {
		// A resId of 0, or a resource that resolves to empty text, leaves the button as the layout
		// defines it, with no listener.
		String txt = resId != 0 ? this.context.getString(resId) : null ;
		if(resId != 0 && txt != null && txt.length() > 0)
			setConfirmButton(txt, callback) ;
	}
	
	public void setConfirmButton(String txt, final ResultCallback callback ) {
		// Null or empty text keeps the layout's label, but the button is still made visible and
		// wired.
		if(txt != null && txt.length() > 0)
			confirmButton.setText(txt);
		this.confirmButton.setVisibility(View.VISIBLE);
		this.confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it sees the dialog still showing; with a
				// null callback the click only closes the dialog.
				if(callback != null) callback.onResult("");
				dismiss();
			}
		});
	}

	public void setCancelButton(int resId, final ResultCallback callback) {
		String txt = resId != 0 ? this.context.getString(resId) : null ;
		if(resId != 0 && txt != null && txt.length() > 0)
			setCancelButton(txt, callback) ;
	}

	public void setCancelButton(String txt, final ResultCallback callback) {
		if(txt != null && txt.length() > 0)
			cancelButton.setText(txt);
		this.cancelButton.setVisibility(View.VISIBLE);
		this.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(callback != null) callback.onResult("");
				dismiss();
			}
		});
	}

	//다른 버튼 
	public void setOtherButton(int resId, final ResultCallback callback) {
		String txt = resId != 0 ? this.context.getString(resId) : null ;
		if(resId != 0 && txt != null && txt.length() > 0)
			setOtherButton(txt, callback) ;
	}
	
	public void setOtherButton(String txt, final ResultCallback callback) {
		if(txt != null && txt.length() > 0)
			otherButton.setText(txt);
		this.otherButton.setVisibility(View.VISIBLE);
		this.otherButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(callback != null) callback.onResult("");
				dismiss();
			}
		});
	}

	public void show() {
		if(this.dialog == null || this.dialog.isShowing())
			return;

		// new Handler() binds to the calling thread's Looper, so show() must be called from a
		// thread that has one, usually the main thread; the actual show runs on that thread's next
		// loop pass.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				dialog.show();
			}
		});
		
	}

	public void dismiss() {
		if(this.dialog == null || !this.dialog.isShowing())
			return;

		this.dialog.dismiss();
	}
	
	public void addOtherView(View view)
	{
		// A ScrollView takes a single direct child and throws IllegalStateException on a second
		// addView, so this works at most once per dialog.
		ScrollView scroll = (ScrollView)dialog.findViewById(R.id.Sc_otherView);
		scroll.addView(view);
		
	}	
}
