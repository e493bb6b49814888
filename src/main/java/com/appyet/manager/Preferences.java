/*
 * Copies the article list style from the bundled data file's settings into a field. load must run
 * first, because getArticleListStyle returns null until then.
 */
package com.appyet.manager;

import com.appyet.metadata.Metadata;

import app.core.constant.Constants;

/**
 * The reading preferences, with the bundled data file's values.
 */
public class Preferences {
    private Metadata metadata;
    private Constants.ArticleListStyle articleListStyle;

    public Preferences(Metadata metadata) {
        this.metadata = metadata;
    }

    public void load() {
        // valueOf throws IllegalArgumentException when the stored string names no constant.
        articleListStyle = Constants.ArticleListStyle.valueOf(metadata.MetadataSetting.ArticleListStyle);
    }

    public Constants.ArticleListStyle getArticleListStyle() {
        return articleListStyle;
    }
}
