package com.appyet.manager;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appyet.metadata.Metadata;
import com.google.android.material.card.MaterialCardView;
import com.learn.nepali.to.english.R;

/**
 * The app's colours, from the theme part of the bundled data file.
 */
public class ThemeManager {
    private Context context;
    private Metadata metadata;

    public ThemeManager(Context context, Metadata metadata) {
        this.context = context;
        this.metadata = metadata;
    }

    public boolean isDarkTheme() {
        return metadata.ThemeSetting.IsDarkTheme;
    }

    public Metadata.ThemeSetting getThemeSetting() {
        return metadata.ThemeSetting;
    }

    public int getAccentColor() {
        return Color.parseColor(metadata.ThemeSetting.AccentColor);
    }

    public int getPrimaryColor() {
        return Color.parseColor(metadata.ThemeSetting.PrimaryColor);
    }

    public int getPrimaryTextColor() {
        return Color.parseColor(metadata.ThemeSetting.PrimaryTextColor);
    }

    public int getProgressColor() {
        return Color.parseColor(metadata.ThemeSetting.ProgressColor);
    }

    public int getDownloadedColor() {
        return Color.parseColor(metadata.ThemeSetting.DownloadedColor);
    }

    /**
     * Colours a feed item row: the title in the title colour, dimmed to the footer colour once the
     * item is read; every other text in the footer colour; the card in the card colour, or, in a
     * row without a card, the frame in the list background. Any view may be null, since the row
     * layouts differ.
     */
    public void applyListItemTheme(boolean isRead, TextView title, TextView pubDate, TextView snippet, TextView podcastText, TextView subtitle, TextView commentsText, TextView authorText, TextView categoryText, MaterialCardView card, RelativeLayout frame, String viewStyle) {
        boolean dark = isDarkTheme();
        int titleColor = context.getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title);
        int footerColor = context.getResources().getColor(dark ? R.color.theme_dark_footer : R.color.theme_light_footer);

        if (title != null) {
            title.setTextColor(isRead ? footerColor : titleColor);
        }
        for (TextView text : new TextView[]{pubDate, snippet, podcastText, subtitle, commentsText, authorText, categoryText}) {
            if (text != null) {
                text.setTextColor(footerColor);
            }
        }
        if (card != null) {
            card.setCardBackgroundColor(context.getResources().getColor(dark ? R.color.card_background_dark : R.color.card_background_light));
        } else if (frame != null) {
            frame.setBackgroundColor(context.getResources().getColor(dark ? R.color.main_background_dark : R.color.main_background_light));
        }
    }
}
