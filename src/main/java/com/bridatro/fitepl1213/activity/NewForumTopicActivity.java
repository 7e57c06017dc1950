/*
 * Edits a forum topic's title and body without any network work of its own. onCreate pre-fills
 * both fields and keeps the article type from the extras. done hands the edited text and the
 * unchanged type back to the caller in the result intent with RESULT_OK.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class NewForumTopicActivity extends Activity {

    private EditText mTopicTitle, mTopicContent;
    private String articleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_new_forum_topic);

        mTopicTitle = findViewById(R.id.topic_title);
        mTopicContent = findViewById(R.id.topic_content);

        Bundle b = getIntent().getExtras();

        if (b!=null){
            mTopicTitle.setText(b.getString("title"));
            mTopicContent.setText(b.getString("body"));
            articleType = b.getString("articletype");
        }

        // Open keyboard
        mTopicTitle.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    public void done(View view){

        // No validation happens here; NewsActivity's onActivityResult drops a result in which
        // either string is empty.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("title", mTopicTitle.getText().toString());
        returnIntent.putExtra("body", mTopicContent.getText().toString());
        // The type is echoed back exactly as received, so it is null when the caller passed no
        // "articletype" extra.
        returnIntent.putExtra("articletype", articleType);
        setResult(Activity.RESULT_OK, returnIntent);

        finish();

    }


}
