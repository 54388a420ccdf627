/*
 * Comment counts; the total is an int, while the other four are longs.
 */
package com.bh.services;

public interface CommentsStatsService {
    int getAllCommentsSize();

    long getFooterCommentsSize();

    long getInlineCommentsSize();

    long getInlineUNRESCommentsSize();

    long getInlineRESCommentsSize();
}
