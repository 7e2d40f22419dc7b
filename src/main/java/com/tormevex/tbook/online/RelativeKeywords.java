package com.tormevex.tbook.online;

import java.io.Serializable;
import java.util.List;

/**
 * The words the server suggests for a typed keyword.
 */
public class RelativeKeywords implements Serializable {
    private List<String> datas;
}
