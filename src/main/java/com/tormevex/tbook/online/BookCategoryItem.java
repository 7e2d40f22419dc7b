package com.tormevex.tbook.online;

import java.io.Serializable;

/**
 * A hot word: its text.
 */
public class BookCategoryItem implements Serializable {
    private String name;
}
