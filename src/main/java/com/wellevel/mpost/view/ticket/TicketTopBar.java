package com.wellevel.mpost.view.ticket;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevel.mpost.R;

@Deprecated
public final class TicketTopBar {

	/**
	 * The activity's layout must contain ticket_rl_top, or this throws a NullPointerException.
	 */
	public static void setTopBarVisibility(Activity activity, int visibility) {
		RelativeLayout topLayout = (RelativeLayout) activity.findViewById(R.id.ticket_rl_top);
		topLayout.setVisibility(visibility);
	}

	/**
	 * Top Bar의 GUI 요소를 설정한다.
	 *
	 * @param activity
	 *            Top Bar를 가진 Activity 클래스의 객체
	 * @param titleId
	 *            타이틀에 할당할 String 리소스 ID <br>
	 *            '-1' 값을 할당하면 타이틀을 비움
	 * @param bgLeftId
	 *            왼쪽 버튼의 DrawableId <br>
	 *            '-1' 값을 할당하면 왼쪽 버튼을 숨김
	 * @param textLeftId
	 *            왼쪽 버튼의 String 리소스 ID <br>
	 *            변경이 필요하지 않을경우 '-1' 값을 할당 (xml의 리소스 값 사용)
	 * @param leftListener
	 *            왼쪽 버튼의 클릭 리스너 <br>
	 *            변경이 필요하지 않을경우 'null' 값을 할당 (xml의 리소스 값 사용)
	 */
	public static void setupTopBar(Activity activity, int titleId, int bgLeftId, int textLeftId, View.OnClickListener leftListener) {
		// Setup always makes the bar visible, even if it was hidden earlier.
		setTopBarVisibility(activity, View.VISIBLE);

        TextView title = (TextView) activity.findViewById(R.id.txt_top_title);
        title.setText(titleId == -1 ? "" : activity.getResources().getString(titleId));

		Button left = (Button) activity.findViewById(R.id.btn_top_left);
		if (bgLeftId == -1) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			left.setVisibility(View.INVISIBLE);
		} else {
			Drawable drawable = activity.getResources().getDrawable(bgLeftId);
			left.setBackgroundDrawable(drawable);
			// The text is applied only when the button is shown.
			if (textLeftId != -1)
				left.setText(activity.getResources().getString(textLeftId));
		}

		// A null listener keeps the listener already set.
		if (leftListener != null)
			left.setOnClickListener(leftListener);
	}

}
