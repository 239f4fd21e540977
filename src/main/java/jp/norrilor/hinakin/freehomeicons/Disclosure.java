package jp.norrilor.hinakin.freehomeicons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells that the app reads the list of installed apps to show them on the widget. Accept returns
 * RESULT_OK with the extra the configuration looks for; Reject and back return RESULT_CANCELED.
 */
public class Disclosure extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.disclosure);
        findViewById(R.id.disclosure_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("jp.norrilor.hinakin.freehomeicons.DISCLOSURE", "ACCEPT");
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.disclosure_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
