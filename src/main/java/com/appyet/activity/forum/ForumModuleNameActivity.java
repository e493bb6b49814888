package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.learn.nepali.to.english.R;

/**
 * The forum screens the app names but does not build (messages, people, sign up, settings): each
 * shows the name of the module ARG_MODULE_ID and nothing more.
 */
public class ForumModuleNameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_module);
        long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        TextView nameView = findViewById(R.id.forum_module_name);
        nameView.setText(((ApplicationContext) getApplicationContext()).moduleManager.getModule(moduleId).getName());
    }
}
