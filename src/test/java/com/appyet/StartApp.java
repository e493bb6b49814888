package com.appyet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.learn.nepali.to.english.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.home.list.HomeListAdapter;
import forumserver.ForumServer;

/**
 * The README's start command (not a test): runs the forum server replacement, points the forum
 * module at it, starts MainActivity and prints the texts on screen, top to bottom.
 * -Dmodule=ID taps that module's row on the home list first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ForumServer server = ForumServer.start();
        try {
            ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
            app.appSettings.setForumUrl(2, server.url());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            String module = System.getProperty("module");
            if (module != null) {
                RecyclerView home = main.findViewById(R.id.home_list);
                HomeListAdapter adapter = (HomeListAdapter) home.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (!adapter.getItem(i).type.startsWith("_") && adapter.getItem(i).id == Long.parseLong(module)) {
                        home.findViewHolderForAdapterPosition(i).itemView.performClick();
                    }
                }
            }
            // lets the background loads finish and the screen lay out
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
            print(main.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
