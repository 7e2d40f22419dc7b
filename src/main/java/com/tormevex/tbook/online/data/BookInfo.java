/*
 * Serializable pair of a chapter index and a begin value, the same pair that BookMark carries;
 * both ints stay 0 until set.
 */
package com.tormevex.tbook.online.data;

import java.io.Serializable;

public class BookInfo implements Serializable {
    private int chapterIndex;
    private int begin;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }
}
