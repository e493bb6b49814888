/*
 * Shows a StatisticsFragment in the activity's content view and passes it the module id from the
 * intent (0 if the extra is missing).
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.forum.account.StatisticsFragment;

import com.learn.nepali.to.english.R;

/**
 * The board statistics of the forum module ARG_MODULE_ID, shown by a StatisticsFragment.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.statistics);

        // On recreation the fragment manager restores the fragment added earlier, so adding
        // another here would stack two copies.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            StatisticsFragment fragment = new StatisticsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
