/*
 * Builds its layout in code from four fixed-size views whose ids are looked up by name, and ties
 * the SDK to the lifecycle. onStart starts tracking and asks the bubble service to show the
 * bubble, onResume marks two views sensitive, and onStop stops tracking. clicks counts taps on the
 * button, so tests can check that touches still reach the app.
 */
package io.draveza.example.older;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.draveza.service.Draveza;
import io.draveza.service.DravezaService;

/** First page: a button, a text field and two views kept out of screenshots. */
public class MainActivity extends Activity {
    public int clicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button tap = new Button(this);
        // Ids are resolved by name from the package's resources; getIdentifier returns 0 for a
        // name that does not exist.
        tap.setId(id("tap"));
        tap.setText("Tap");
        tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
            }
        });
        layout.addView(tap, new LinearLayout.LayoutParams(200, 100));
        EditText note = new EditText(this);
        note.setId(id("note"));
        note.setText("typed text");
        layout.addView(note, new LinearLayout.LayoutParams(200, 100));
        TextView secret = new TextView(this);
        secret.setId(id("secret"));
        secret.setText("secret");
        layout.addView(secret, new LinearLayout.LayoutParams(200, 100));
        TextView secretById = new TextView(this);
        secretById.setId(id("secret_by_id"));
        secretById.setText("secret too");
        layout.addView(secretById, new LinearLayout.LayoutParams(200, 100));
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Draveza.activityStart(this, new ExampleApi());
        // Called on every start; SessionTest expects the close request to carry a life-cycle limit
        // of 1000 after this call with 1.
        Draveza.setSessionEndTime(1);
        // VIEW with what 1 is the same Intent that BubbleServiceTest uses to show the bubble; what
        // 2 hides it.
        startService(new Intent(this, DravezaService.class).putExtra("oper", "VIEW").putExtra("what", 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One view is passed directly and the other by id, so both makeViewSensitive overloads
        // that SensitiveViewTest checks are used.
        Draveza.makeViewSensitive(findViewById(id("secret")));
        Draveza.makeViewSensitive(id("secret_by_id"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Draveza.activityStop(this);
    }

    int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
