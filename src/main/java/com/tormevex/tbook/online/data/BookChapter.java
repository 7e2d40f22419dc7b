/*
 * One chapter as gson reads it, either inside BookChapterData or as the whole body in
 * NewUrlChapterConvert.
 */
package com.tormevex.tbook.online.data;

import java.io.Serializable;

public class BookChapter implements Serializable {
    private Long chapter;
    private String title;
    /**
     * The converters replace this with cleaned text, decrypted first on the encrypted path, before
     * it is cached.
     */
    private String content;
    private Boolean newUrl;

    public Long getChapter() {
        return chapter;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNewUrl(Boolean newUrl) {
        this.newUrl = newUrl;
    }
}
