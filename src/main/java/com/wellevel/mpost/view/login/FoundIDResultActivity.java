/*
 * Shows the email address passed under the "MEMBERID" extra and sends the user onward. The OK
 * button opens the main login screen and the findid2 layout opens password recovery, both with
 * CLEAR_TOP, while the back button only closes this screen. Every handled click ends with
 * finish().
 */
package com.wellevel.mpost.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevel.mpost.R;

public class FoundIDResultActivity extends Activity implements OnClickListener {

	String logTag = "MPost : FoundIDResultActivity";

	/* Interface*/
	Button topBackButton;
	Button okButton;
	TextView foundIdText;
	LinearLayout findIdLayout;
	
	String memberId;	// 찾아낸 이메일
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// No new screen is started here; falling through to finish() is what returns to the
		// previous screen.
		case R.id.toppre2:
			// 이전 단계로 뒤로 가기
			break;
		case R.id.okbtn2:
			// 확인
			intent = new Intent(this, MainLoginActivity.class);
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));			
			break;
		case R.id.findid2:
			// 비밀번호 찾기로 넘어감
			intent = new Intent(this, FindPWActivity.class);
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		default:
			// Unknown views return early so that finish() is skipped.
			return;
		}
		// 현재 액티비티를 닫기

		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showid);

		Intent intent = getIntent();
		memberId = intent.getStringExtra("MEMBERID");

		findIdLayout = (LinearLayout) findViewById(R.id.findid2);
		topBackButton = (Button) findViewById(R.id.toppre2);
		okButton = (Button) findViewById(R.id.okbtn2);
		okButton.setOnClickListener(this);
		findIdLayout.setOnClickListener(this);
		topBackButton.setOnClickListener(this);

		/* Interface */
		foundIdText = (TextView) findViewById(R.id.getid);
		// A null or empty extra leaves the text view with its layout default.
		if (memberId != null && !memberId.equals("")) {		// 찾아낸 이메일을 출력
			foundIdText.setText(memberId);
		}
	}

}
