/*
 * Edits a single comment and hands it back to the caller: a "comment" extra prefills the field,
 * Done returns RESULT_OK with the text under COMMENT_KEY added to the launching intent, and Back
 * returns RESULT_CANCELED with no data.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class CommentActivity extends Activity {

    /**
     * Output key only; the incoming text is read from the separate "comment" extra.
     */
    public static final String COMMENT_KEY = "COMMENT_KEY";

    private EditText comment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_comment);

        comment = findViewById(R.id.comment_edit);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("comment")) {
                comment.setText(extras.getString("comment"));
            }
        }
        comment.requestFocus();
    }

    @Override public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    public void done(View view) {
        setResult(Activity.RESULT_OK,
                getIntent().putExtra(COMMENT_KEY, comment.getText().toString()));
        finish();
    }

}
