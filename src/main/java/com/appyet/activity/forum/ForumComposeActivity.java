package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.helper.BackgroundTask;
import app.core.service.ForumService;

import com.appyet.context.ApplicationContext;
import com.learn.nepali.to.english.R;

/**
 * A form that posts a title and a message (and a recipient, where the subclass shows that field)
 * to the forum module ARG_MODULE_ID in the background. On success it returns result code 1, on
 * which the list that started it reloads; a refusal shows the server's message and stays.
 */
public abstract class ForumComposeActivity extends AppCompatActivity {

    protected ApplicationContext appContext;
    protected long moduleId;
    protected EditText recipientView;
    private EditText titleView;
    private EditText bodyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_compose);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        recipientView = findViewById(R.id.forum_compose_recipient);
        titleView = findViewById(R.id.forum_compose_title);
        bodyView = findViewById(R.id.forum_compose_body);

        findViewById(R.id.forum_compose_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PostTask(recipientView.getText().toString(), titleView.getText().toString(), bodyView.getText().toString()).execute();
            }
        });
    }

    /**
     * Sends the form to the server; runs in the background.
     */
    protected abstract ForumService.ActionResult post(String recipient, String title, String body);

    private class PostTask extends BackgroundTask<Void, Void, ForumService.ActionResult> {
        private final String recipient;
        private final String title;
        private final String body;

        PostTask(String recipient, String title, String body) {
            this.recipient = recipient;
            this.title = title;
            this.body = body;
        }

        @Override
        public ForumService.ActionResult doInBackground(Void... params) {
            return post(recipient, title, body);
        }

        @Override
        public void onPostExecute(ForumService.ActionResult result) {
            if (result.success) {
                setResult(1);
                finish();
            } else {
                Toast.makeText(ForumComposeActivity.this, TextUtils.isEmpty(result.message) ? getString(R.string.standard_error_message) : result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
