package com.belrinix.piccool.parser.core;

import org.jsoup.select.Elements;

/**
 * Walks the elements a list rule matched; next moves the parser onto each in turn.
 */
public class ElementIterator {
    private final Elements elements;
    private int index;

    ElementIterator(Elements elements) {
        this.elements = elements;
    }

    public Elements getElements() {
        return elements;
    }

    public boolean hasNext() {
        // null elements, from an empty rule, mean no items.
        return elements != null && index < elements.size();
    }

    public void next(HtmlParser htmlParser) {
        // Rules read after this are relative to this element until the next call. Check hasNext
        // first.
        htmlParser.setContext(elements.get(index++));
    }
}
