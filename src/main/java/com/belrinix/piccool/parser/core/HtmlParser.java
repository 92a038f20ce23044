package com.belrinix.piccool.parser.core;

import android.text.TextUtils;

import com.belrinix.piccool.parser.entity.ImageSource;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule is a jsoup CSS selector, optionally followed by @attribute, e.g. {@code img@src}; without
 * one the text is taken, and {@code img@abs:src} gives the URL made absolute against the tab's
 * host. An empty selector ({@code @href}) means the current element. Rules are read relative to
 * the current element: the page, or the list item an ElementIterator moved to.
 */
public class HtmlParser {
    private ImageSource.Tabs tabs;
    private Element context;

    public static HtmlParser create() {
        return new HtmlParser();
    }

    public HtmlParser setTabs(ImageSource.Tabs tabs) {
        this.tabs = tabs;
        return this;
    }

    public HtmlParser parse(String html) {
        // The host is the base URI that abs: resolves against. With no host, relative URLs give ""
        // under abs:.
        context = Jsoup.parse(html, tabs.getHost() == null ? "" : tabs.getHost());
        return this;
    }

    void setContext(Element context) {
        this.context = context;
    }

    private Elements select(String selector) {
        // An empty selector stands for the current element itself.
        return selector.isEmpty() ? new Elements(context) : context.select(selector);
    }

    /**
     * Non-empty values of every match; empty for an empty rule.
     */
    public List<String> getStrings(String rule) {
        List<String> strings = new ArrayList<>();
        if (TextUtils.isEmpty(rule)) {
            return strings;
        }
        // lastIndexOf keeps an earlier '@' in the selector: "a[title*=@]@href" selects a[title*=@]
        // and reads href.
        int at = rule.lastIndexOf('@');
        for (Element element : select(at < 0 ? rule : rule.substring(0, at))) {
            // A missing attribute gives "" and is skipped.
            String value = at < 0 ? element.text() : element.attr(rule.substring(at + 1));
            if (!value.isEmpty()) {
                strings.add(value);
            }
        }
        return strings;
    }

    /**
     * The first match, or "" when none.
     */
    public String getString(String rule) {
        List<String> strings = getStrings(rule);
        return strings.isEmpty() ? "" : strings.get(0);
    }

    public ElementIterator iterate(String rule) {
        // parse must have run first. Iterating moves the context onto the items, and it stays on
        // the last item afterwards, so page-level rules need a new parse.
        return new ElementIterator(TextUtils.isEmpty(rule) ? null : select(rule));
    }
}
