/*
 * Serializable bookmark: the chapter index and begin that BookInfo also holds, plus a label and a
 * time.
 */
package com.tormevex.tbook.online.data;

import java.io.Serializable;

public class BookMark implements Serializable {
    private int chapterIndex;
    private int begin;
    private String label;
    /**
     * Written only through setTime. No getter reads it back, but serialization and gson still
     * carry it.
     */
    private long time;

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
