/*
 * A serializable book record that gson turns to and from JSON. BookHSQLDataMan stores it as a JSON
 * column, and BookData, BookMall and BooksList wrap it in a datas field.
 */
package com.tormevex.tbook.online.data;

import java.io.Serializable;
import java.util.List;

public class Book implements Serializable {
    private Long id;
    private String name;
    /**
     * Null in the books that listFavoriteSimpleBook returns, because it drops the chapter list
     * from each one.
     */
    private List<BookChapter> chapters;
    private Integer chapterNum;
    private Integer chapterAt;
    /**
     * Boxed so that it can be missing from stored JSON; listFavoriteSimpleBook turns a null here
     * into 0.
     */
    private Integer newMsgType;
    private Long updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public List<BookChapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<BookChapter> chapters) {
        this.chapters = chapters;
    }

    public Integer getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(Integer chapterNum) {
        this.chapterNum = chapterNum;
    }

    public void setChapterAt(Integer chapterAt) {
        this.chapterAt = chapterAt;
    }

    public Integer getNewMsgType() {
        return newMsgType;
    }

    public void setNewMsgType(Integer newMsgType) {
        this.newMsgType = newMsgType;
    }

    public Long getUpdateTime() {
        return updateTime;
    }
}
