/*
 * Wraps the article list at field position 0; ArticleListFragment treats null and empty alike as
 * no articles.
 */
package com.peltafen.sdriver.article;

import java.util.List;

import unnamed.FieldIndex;

public class ArticleResponse {

    @FieldIndex(index = 0)
    public List<Article> articles;

}
