/*
 * Shows the member id passed in the MEMBERID extra and offers three exits: back finishes, OK opens
 * Join_Main, and tapping the findid2 layout opens Find_pw, the last two with CLEAR_TOP and
 * finishing this screen.
 */
package com.wellevel.mpost.view.join;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevel.mpost.R;

public class FindidView extends Activity implements OnClickListener {
    
    String logTag = "MPost : FindidView";
    LinearLayout findIdLayout;
    
    String memberId;
    
    Button okButton, backButton;
    
    TextView idText;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showid);
        
        // 표시할 회원 아이디
        Intent intent = getIntent();
        
        memberId = intent.getStringExtra("MEMBERID");
        
        findIdLayout = (LinearLayout) findViewById(R.id.findid2);
        
        // Button 초기화
        backButton = (Button) findViewById(R.id.toppre2);
        okButton = (Button) findViewById(R.id.okbtn2);
        
        okButton.setOnClickListener(this);
        findIdLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        
        idText = (TextView)findViewById(R.id.getid);
        
        // A missing or empty extra leaves the layout's own text in the view.
        if (memberId != null && !memberId.equals("")) {
            idText.setText(memberId);
        }
            
    }
    
    @Override
    public void onClick(View v) {
        
        // The findid2 layout is registered as a click target in onCreate, so its id is handled
        // here alongside the two buttons.
        switch (v.getId()) {
            
            case R.id.toppre2:
                
                finish();
                break;
            
            case R.id.okbtn2:
                
                Intent intent = new Intent(FindidView.this, Join_Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
                
            case R.id.findid2:
                
                // The findid2 layout acts as a link to the password screen, with the same
                // CLEAR_TOP-and-finish pattern as OK.
                Intent intent1 = new Intent(FindidView.this, Find_pw.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
                break;
                
            default:
                break;
        }
    }
}
