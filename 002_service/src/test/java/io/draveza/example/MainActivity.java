package io.draveza.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** First screen: a button that opens the other activity. */
public class MainActivity extends Activity {
    public Button button;
    public int clicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        button = new Button(this);
        button.setId(getResources().getIdentifier("open_pager", "id", getPackageName()));
        button.setText("Open pager");
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clicks++;
            }
        });
        root.addView(button, new LinearLayout.LayoutParams(-1, 300));
        setContentView(root);
    }

    public AlertDialog showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Hello").setMessage("A dialog").create();
        dialog.show();
        return dialog;
    }
}
