/*
 * Collects a user name and password, checks both locally, and gives them to a SignInTask, which
 * asks the app's forum manager to sign in to the module read from the intent. The task's result
 * either closes the screen with RESULT_OK for the caller or leaves it open with a toast, so the
 * user can correct the fields and tap again.
 */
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
 * Signs the user in to the forum module ARG_MODULE_ID with a user name and password. The forum
 * manager keeps the session, the credentials and the user's store; the activity then returns
 * RESULT_OK. A refusal shows the server's message and stays; an empty field is refused here.
 */
public class ForumSignInActivity extends AppCompatActivity {

    private ApplicationContext appContext;
    /**
     * 0 when the intent carries no ARG_MODULE_ID extra; it is read once and used by every sign-in
     * attempt.
     */
    private long moduleId;
    private EditText userNameView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_sign_in);
        setTitle(R.string.sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        userNameView = findViewById(R.id.forum_sign_in_user);
        passwordView = findViewById(R.id.forum_sign_in_password);

        findViewById(R.id.forum_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed, so a name of only spaces becomes empty and is
                // refused, while spaces in the password are sent as typed.
                String userName = userNameView.getText().toString().trim();
                String password = passwordView.getText().toString();
                if (userName.isEmpty() || password.isEmpty()) {
                    Toast.makeText(ForumSignInActivity.this, R.string.forum_sign_in_missing, Toast.LENGTH_LONG).show();
                    return;
                }
                // Each accepted tap starts a new task holding the values read at that moment.
                new SignInTask(userName, password).execute();
            }
        });
    }

    /**
     * Inner rather than static, so the task can use the activity's appContext and moduleId and
     * call setResult and finish on it.
     */
    private class SignInTask extends BackgroundTask<Void, Void, ForumService.ActionResult> {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        public ForumService.ActionResult doInBackground(Void... params) {
            // The sign-in call is made here rather than in the click handler.
            return appContext.forumManager.signIn(moduleId, userName, password);
        }

        @Override
        public void onPostExecute(ForumService.ActionResult result) {
            if (result.success) {
                setResult(RESULT_OK);
                finish();
            } else {
                // TextUtils.isEmpty is true for both null and "", so a refusal without a server
                // message still shows the standard error text.
                Toast.makeText(ForumSignInActivity.this, TextUtils.isEmpty(result.message) ? getString(R.string.standard_error_message) : result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
