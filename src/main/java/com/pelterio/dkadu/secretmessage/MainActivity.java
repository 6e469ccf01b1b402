package com.pelterio.dkadu.secretmessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The home screen: hide or seek a message, or a file, in CustomTabActivity.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.textBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openTabs("TEXT");
            }});
        findViewById(R.id.fileBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openTabs("FILE");
            }});
    }

    /**
     * CustomTabActivity reads the purpose extra: "FILE" opens the file pages, anything else opens
     * the message pages.
     */
    private void openTabs(String purpose) {
        Intent intent = new Intent(this, CustomTabActivity.class);
        intent.putExtra("purpose", purpose);
        startActivity(intent);
        // the tabs start a new MainActivity when they close
        finish();
    }
}
