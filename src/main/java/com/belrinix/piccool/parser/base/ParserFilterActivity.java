/*
 * Lists stored image source rules by name and lets the user open, debug, add, edit or delete them.
 * Opening turns the stored JSON into an ImageSource and passes it to TabActivity, with a debug
 * flag set for the debug choice. Adding and editing share one form dialog, whose fields are
 * written back into the rule JSON. save checks that rule, converts it to an ImageSource and stores
 * it before the list is reloaded. A failed save reopens the form on the same rule object.
 */
package com.belrinix.piccool.parser.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.BackActivity;
import com.belrinix.piccool.data.entity.S;
import com.belrinix.piccool.parser.entity.ImageSource;
import com.belrinix.piccool.theme.ThemeAppCompatEditText;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.theme.ThemeTextInputEditText;
import com.belrinix.piccool.view.DialogHelper;
import com.belrinix.piccool.view.RuleSelectPopup;
import com.common.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 图源管理：图源规则以 ImageSource 的 JSON 存在 S 表（k 为名称，v 为 JSON）；点按打开，长按编辑、调试或删除
 */
public class ParserFilterActivity extends BackActivity {
    /**
     * KEYS and LABELS are index-aligned: field i edits rule key KEYS[i] and shows LABELS[i] as its
     * hint.
     */
    private static final String[] KEYS = {"title", "url", "listImg", "itemImgUrl", "itemImgName", "pageUrl", "itemPageImgUrl",
            "itemImgHeader", "totalPage", "pageImgUrl", "pageNextUrl", "pageTotalImg"};
    private static final String[] LABELS = {"名称", "网址", "图片列表", "缩略图地址", "图片名称", "图集页面网址", "列表中的图集图片",
            "图片请求头(JSON)", "总页数", "图集图片地址", "下一页网址", "图片总数"};
    private ListView listView;
    /**
     * Kept in the same order as the list rows, so a clicked position indexes straight into it;
     * loadSources replaces both together.
     */
    private List<S> sources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parser_filter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = findViewById(R.id.lv_source);
        listView.setOnItemClickListener((parent, view, position, id) -> open(sources.get(position), false));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            S s = sources.get(position);
            new DialogHelper().showListDialog(this, new String[]{"编辑", "调试", "删除"}, (dialog, which) -> {
                if (which == 0) {
                    // Edits a fresh JsonObject parsed from the stored text, so keys that have no
                    // form field stay in the rule passed to save.
                    showForm(s, new JsonParser().parse(s.getV()).getAsJsonObject());
                } else if (which == 1) {
                    open(s, true);
                } else {
                    ThemeManager.getInstance().createAlertBuilder(this)
                            .setTitle("删除 " + s.getK() + " ?")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确认", (confirmDialog, confirmWhich) -> {
                                // Deletes the row and reloads, so the list and sources match
                                // again.
                                App.getDaoSession().getSDao().delete(s);
                                loadSources();
                            }).show();
                }
            });
            return true;
        });
        loadSources();
    }

    private void loadSources() {
        sources = App.getDaoSession().getSDao().loadAll();
        List<String> titles = new ArrayList<>();
        for (S s : sources) {
            titles.add(s.getK());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(ThemeManager.getInstance().getTextColor());
                return view;
            }
        });
    }

    private void open(S s, boolean debug) {
        Intent intent = new Intent(this, TabActivity.class);
        intent.putExtra(TabActivity.EXTRA_SOURCE, new Gson().fromJson(s.getV(), ImageSource.class));
        intent.putExtra("debug", debug);
        startActivity(intent);
    }

    /**
     * Missing or null values give an empty field, strings give their text, and objects or arrays,
     * such as an itemImgHeader map, give their JSON text.
     */
    private static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /**
     * Edits rule, one field per key plus the tabs as "标题=地址" lines; a tab keeps the other rules
     * it had at its line number. The rule snippets go into the focused field.
     */
    private void showForm(S s, JsonObject rule) {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText[] fields = new EditText[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            fields[i] = new ThemeTextInputEditText(this);
            fields[i].setHint(LABELS[i]);
            fields[i].setText(text(rule.get(KEYS[i])));
            form.addView(fields[i]);
        }
        // A rule without tabs starts with an empty list, so every tab line becomes a new tab.
        JsonArray tabs = rule.has("tabs") ? rule.getAsJsonArray("tabs") : new JsonArray();
        StringBuilder lines = new StringBuilder();
        for (JsonElement tab : tabs) {
            lines.append(text(tab.getAsJsonObject().get("title"))).append('=').append(text(tab.getAsJsonObject().get("url"))).append('\n');
        }
        EditText tabsField = new ThemeAppCompatEditText(this);
        tabsField.setHint("分类，每行：标题=地址");
        // trim drops the newline after the last line.
        tabsField.setText(lines.toString().trim());
        form.addView(tabsField);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form);

        AlertDialog dialog = ThemeManager.getInstance().createAlertBuilder(this)
                .setTitle(s == null ? "添加图源" : "编辑图源")
                .setView(scrollView)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", (dialogInterface, which) -> {
                    for (int i = 0; i < KEYS.length; i++) {
                        String value = fields[i].getText().toString().trim();
                        // An empty field removes the key rather than storing an empty string.
                        if (value.isEmpty()) {
                            rule.remove(KEYS[i]);
                        } else {
                            rule.addProperty(KEYS[i], value);
                        }
                    }
                    JsonArray newTabs = new JsonArray();
                    for (String line : tabsField.getText().toString().split("\n")) {
                        // Blank lines are skipped and do not take up a tab position.
                        if (!line.trim().isEmpty()) {
                            // Only the first = splits, so "a=b=c" gives title a and url b=c; a
                            // line without = gets an empty url.
                            String[] parts = line.split("=", 2);
                            // The nth non-blank line updates the nth old tab object and keeps its
                            // other rules. With two old tabs and three lines, the third line gets
                            // a new object; with one line, the second old tab is dropped.
                            JsonObject tab = newTabs.size() < tabs.size() ? tabs.get(newTabs.size()).getAsJsonObject() : new JsonObject();
                            tab.addProperty("title", parts[0].trim());
                            tab.addProperty("url", parts.length > 1 ? parts[1].trim() : "");
                            newTabs.add(tab);
                        }
                    }
                    // The edits are written into rule itself, which save reuses when it reopens
                    // the form after an error.
                    rule.add("tabs", newTabs);
                    save(s, rule);
                }).create();
        RuleSelectPopup popup = new RuleSelectPopup(this, snippet -> {
            View focus = dialog.getCurrentFocus();
            if (focus instanceof EditText) {
                EditText field = (EditText) focus;
                // selectionStart is -1 when the field has no cursor, so the snippet then goes at
                // the start.
                field.getText().insert(Math.max(field.getSelectionStart(), 0), snippet);
            }
        });
        // The popup lives outside the dialog and would otherwise stay open after the dialog
        // closes.
        dialog.setOnDismissListener(dialogInterface -> popup.dismiss());
        dialog.show();
        // Shown after the dialog, so the dialog window's decor view is attached by the time it
        // anchors the popup.
        popup.showAtLocation(dialog.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * A rule that does not parse, or has no URL, is reported and its form opened again with the
     * text as entered.
     */
    private void save(S s, JsonObject rule) {
        ImageSource source;
        try {
            JsonElement header = rule.get("itemImgHeader");
            // A header typed as text is parsed into a JSON value before Gson reads the rule; a
            // header already held as an object or array is left as it is.
            if (header != null && header.isJsonPrimitive()) {
                rule.add("itemImgHeader", new JsonParser().parse(header.getAsString()));
            }
            source = new Gson().fromJson(rule, ImageSource.class);
            if (TextUtils.isEmpty(source.getUrl())) {
                // An empty URL is raised as a JsonParseException so that it shares the catch
                // below.
                throw new JsonParseException("url");
            }
        } catch (JsonParseException e) {
            ToastUtils.show("规则错误");
            showForm(s, rule);
            return;
        }
        source.setUrl(source.getUrl());
        if (s == null) {
            s = new S();
        }
        // The list name is the title, or the URL when the title is empty.
        s.setK(TextUtils.isEmpty(source.getTitle()) ? source.getUrl() : source.getTitle());
        s.setV(new Gson().toJson(source));
        // A new S is inserted; an S loaded from the DAO, with its id, replaces its existing row.
        App.getDaoSession().getSDao().insertOrReplace(s);
        loadSources();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, "添加").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 1 is the add action; it opens an empty form with no row, so saving inserts a new
        // one.
        if (item.getItemId() == 1) {
            showForm(null, new JsonObject());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
