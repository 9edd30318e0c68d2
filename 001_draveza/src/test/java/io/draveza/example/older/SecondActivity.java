/*
 * A plain page that only calls activityStart and activityStop. Tests use it to move from
 * MainActivity to a second tracked page and back, and it never starts the bubble service.
 */
package io.draveza.example.older;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import io.draveza.service.Draveza;

/** Second page. */
public class SecondActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Second");
        setContentView(text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Draveza.activityStart(this, new ExampleApi());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Draveza.activityStop(this);
    }
}
