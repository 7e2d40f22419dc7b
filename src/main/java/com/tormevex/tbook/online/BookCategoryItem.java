package com.tormevex.tbook.online;

import java.io.Serializable;

/**
 * A hot word: its text and the category code it leads to.
 */
public class BookCategoryItem implements Serializable {
    private String name;
    private String code;

    public String getName() {
        return name;
    }
}
