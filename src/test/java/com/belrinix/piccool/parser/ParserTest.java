/*
 * Tests the web parser feature under Robolectric. It covers the parser menu switch, the source
 * editor that stores sources as S rows, tab grids and galleries fed by a MockWebServer site,
 * PageRequest's option syntax, HtmlParser's selector rules, ImageSource tab inheritance across
 * parcelling, and the headers GlideUrlBuilder adds. serve maps request paths to bodies and records
 * every request. Because images load asynchronously, awaitRequests pumps Fixtures.settle until the
 * expected paths arrive. The dialog helpers collect views by walking the latest AlertDialog's view
 * tree, so field indexes follow layout order.
 */
package com.belrinix.piccool.parser;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.belrinix.piccool.Fixtures;
import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.MainActivity;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.S;
import com.belrinix.piccool.data.net.RetrofitClient;
import com.belrinix.piccool.parser.base.GalleryActivity;
import com.belrinix.piccool.parser.base.GlideUrlBuilder;
import com.belrinix.piccool.parser.base.MediaAdapter;
import com.belrinix.piccool.parser.base.ParserFilterActivity;
import com.belrinix.piccool.parser.base.TabActivity;
import com.belrinix.piccool.parser.core.ElementIterator;
import com.belrinix.piccool.parser.core.HtmlParser;
import com.belrinix.piccool.parser.core.PageRequest;
import com.belrinix.piccool.parser.entity.ImageSource;
import com.belrinix.piccool.parser.entity.Media;
import com.bumptech.glide.load.model.GlideUrl;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    /**
     * Rules are selector@attribute strings written in single-quoted, unquoted-key JSON that Gson
     * accepts. An abs: prefix resolves the attribute against the source URL. itemImgHeader
     * supplies headers for thumbnail requests.
     */
    private static final String RULES = "listImg:'li',itemImgUrl:'img@src',itemImgName:'a@title',pageUrl:'a@href',itemPageImgUrl:'i@abs:data-src',"
            + "totalPage:'span.total',pageImgUrl:'.pic img@src',pageNextUrl:'a.next@href',pageTotalImg:'#count',itemImgHeader:{'X-Key':'k'}";
    private MockWebServer server;
    /**
     * Synchronized because the dispatcher runs on server threads while the test thread reads. seen
     * keeps only the last request for each path, and paths keeps the order and any repeats.
     */
    private final Map<String, RecordedRequest> seen = Collections.synchronizedMap(new HashMap<>());
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    @After
    public void tearDown() throws Exception {
        // server stays null in tests that never call serve.
        if (server != null) server.shutdown();
    }

    /**
     * The arguments alternate path and body, and an odd count throws
     * ArrayIndexOutOfBoundsException. Unregistered paths get a 404. The returned base URL ends in
     * '/'.
     */
    private String serve(String... pathsAndBodies) throws Exception {
        Map<String, String> pages = new HashMap<>();
        for (int i = 0; i < pathsAndBodies.length; i += 2) pages.put(pathsAndBodies[i], pathsAndBodies[i + 1]);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                seen.put(request.getPath(), request);
                String body = pages.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        return server.url("/").toString();
    }

    private void awaitRequests(String... expected) {
        // Stops early once every expected path is seen, and otherwise gives up after 20 settle
        // rounds before asserting.
        for (int i = 0; i < 20 && !paths.containsAll(Arrays.asList(expected)); i++) Fixtures.settle();
        assertTrue(paths.containsAll(Arrays.asList(expected)));
    }

    private static ImageSource source(String json) {
        return new Gson().fromJson(json, ImageSource.class);
    }

    /**
     * Pre-order walk: a view is added before its children, so indexes match layout order.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    private static List<EditText> fields() {
        return views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class, new ArrayList<>());
    }

    private static void save() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fires the long-click listener for position 0 directly, then clicks item which in the first
     * list of the options dialog. In these tests item 0 opens the editor and item 2 deletes.
     */
    private static void longClickAndPick(ListView list, int which) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0).performItemClick(null, which, 0);
    }

    @Test
    public void parserSwitchShowsTheMenuItemThatOpensParserFilter() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Fixtures.settle();
        MenuItem parser = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_parser);
        assertTrue(parser.isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_item_parser);
        assertEquals(ParserFilterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MediaRepository.getInstance().setParserEnabled(false);
        // Pause and resume make the activity re-read the switch, which hides the item.
        controller.pause().resume();
        assertFalse(parser.isVisible());
    }

    @Test
    public void parserFilterAddsEditsOpensAndDeletesSources() {
        ParserFilterActivity activity = Robolectric.buildActivity(ParserFilterActivity.class).setup().get();
        // Menu item id 1 opens an empty source dialog. Saving it empty shows the rule-error toast
        // and stores nothing.
        shadowOf(activity).clickMenuItem(1);
        save();
        assertEquals("规则错误", ShadowToast.getTextOfLatestToast());
        assertTrue(App.getDaoSession().getSDao().loadAll().isEmpty());
        shadowOf(activity).clickMenuItem(1);
        List<EditText> fields = fields();
        fields.get(0).setText("图源");
        fields.get(1).setText("pics.test");
        // Focusing the list field shows a suggestion popup, and clicking its "li" entry fills that
        // field.
        fields.get(2).requestFocus();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (TextView item : views(popup, TextView.class, new ArrayList<>())) if (item.getText().toString().equals("li")) item.performClick();
        // Field 12 holds tab lines in the form title=url.
        fields.get(12).setText("最新=list_{page}.html");
        save();
        List<S> rows = App.getDaoSession().getSDao().loadAll();
        assertEquals("图源", rows.get(0).getK());
        ImageSource saved = source(rows.get(0).getV());
        assertEquals("http://pics.test/", saved.getUrl());
        assertEquals("li", saved.getListImg());
        assertEquals("list_{page}.html", saved.getTabs().get(0).getUrl());

        ListView list = activity.findViewById(R.id.lv_source);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("图源", ((ImageSource) open.getParcelableExtra(TabActivity.EXTRA_SOURCE)).getTitle());

        longClickAndPick(list, 0);
        fields = fields();
        assertEquals("li", fields.get(2).getText().toString());
        fields.get(0).setText("图源二");
        // Field 7 is the header JSON. Invalid JSON is rejected, and the reopened dialog keeps what
        // was typed.
        fields.get(7).setText("{bad");
        save();
        assertEquals("规则错误", ShadowToast.getTextOfLatestToast());
        fields = fields();
        assertEquals("{bad", fields.get(7).getText().toString());
        fields.get(7).setText("{'X-Key':'k'}");
        save();
        rows = App.getDaoSession().getSDao().loadAll();
        // Editing replaces the existing row rather than adding one, and the list adapter shows the
        // new title.
        assertEquals(1, rows.size());
        assertEquals("图源二", rows.get(0).getK());
        assertEquals("k", source(rows.get(0).getV()).getItemImgHeaderMap().get("X-Key"));
        assertEquals("图源二", list.getAdapter().getItem(0));

        longClickAndPick(list, 2);
        save();
        assertTrue(App.getDaoSession().getSDao().loadAll().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    private TabActivity tab() throws Exception {
        // list_1 sets totalPage to 2 and hides its items inside an HTML comment, which the tab's
        // replace regex strips (replacement defaults to "") so G1 and G2 parse. On list_2, G3 has
        // no page link but has two data-src images, and the last li has no image or title. g1
        // reports 4 images and links to a second page.
        String base = serve("/list_1.html", "<span class='total'>2</span><!--<ul><li><a href='/g1.html' title='G1'><img src='t1.jpg'></a></li>"
                        + "<li><a href='g2.html' title='G2'><img src='/t2.jpg'></a></li></ul>-->",
                "/list_2.html", "<ul><li><a title='G3'><img src='t3.jpg'><i data-src='p3a.jpg'></i><i data-src='p3b.jpg'></i></a></li><li><a href='g4.html'></a></li></ul>",
                "/g1.html", "<div class='pic'><img src='i1.jpg'><img src='/i2.jpg'></div><b id='count'>4</b><a class='next' href='g1_2.html'>next</a>",
                "/g1_2.html", "<div class='pic'><img src='i3.jpg'><img src='i4.jpg'></div>");
        ImageSource source = source("{title:'图源',url:'" + base + "'," + RULES
                + ",tabs:[{title:'最新',url:'list_{page}.html {\"replace\":{\"regex\":\"<!--|-->\"}}'}]}");
        TabActivity activity = Robolectric.buildActivity(TabActivity.class, new Intent().putExtra(TabActivity.EXTRA_SOURCE, source)).setup().get();
        Fixtures.settle();
        return activity;
    }

    @Test
    public void tabGridListsPagesUntilTotalPageAndPullReloadsFromTheFirst() throws Exception {
        RecyclerView grid = tab().findViewById(R.id.rv_media);
        List<Media> data = ((MediaAdapter) grid.getAdapter()).getData();
        Media first = data.get(0);
        Fixtures.pull(grid);
        // Pulling reloads from the first page, replacing the item objects.
        assertNotSame(first, data.get(0));
        List<String> names = new ArrayList<>();
        for (Media media : data) names.add(media.getDesplayName());
        assertEquals(Arrays.asList("G1", "G2", "G3"), names);
        List<String> pages = new ArrayList<>();
        for (String path : paths) if (path.startsWith("/list")) pages.add(path);
        // Only the list pages up to totalPage (2) are requested, and the untitled li adds no item.
        assertEquals(Arrays.asList("/list_1.html", "/list_2.html"), pages);
        awaitRequests("/t1.jpg", "/t2.jpg", "/t3.jpg");
        RecordedRequest thumbnail = seen.get("/t2.jpg");
        // Thumbnail requests carry the rule's itemImgHeader and, as Referer, the source URL.
        assertEquals("k", thumbnail.getHeader("X-Key"));
        assertEquals(server.url("/").toString(), thumbnail.getHeader("Referer"));
    }

    @Test
    public void galleryFollowsNextPagesOrShowsItsFixedList() throws Exception {
        TabActivity activity = tab();
        RecyclerView grid = activity.findViewById(R.id.rv_media);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Fixtures.settle();
        // The total comes from pageTotalImg (#count = 4). Jumping to item 9 clamps to the end and
        // makes the gallery follow a.next to g1_2, reaching 4 / 4.
        assertEquals("1 / 4", gallery.getTitle().toString());
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(9);
        Fixtures.settle();
        assertEquals("4 / 4", gallery.getTitle().toString());
        awaitRequests("/i1.jpg", "/i2.jpg", "/i3.jpg", "/i4.jpg");

        // G3 has no page URL, so the gallery shows its fixed itemPageImgUrl list of two.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(9);
        Fixtures.settle();
        assertEquals("2 / 2", gallery.getTitle().toString());
        awaitRequests("/p3a.jpg", "/p3b.jpg");

        // An empty image list ends in the rule-error toast.
        Robolectric.buildActivity(GalleryActivity.class, new Intent().putStringArrayListExtra("pageImgUrls", new ArrayList<>())).setup();
        assertEquals("规则错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageRequestReadsPageVariablesAndOptions() throws Exception {
        String base = serve("/s_3_v.html", "ok");
        // Options follow the URL after a space as JSON. {page} and the {k} variable fill both URL
        // and body, and a body turns the request into a POST.
        PageRequest request = new PageRequest(base + "s_{page}_{k}.html {\"headers\":{\"Referer\":\"http://a.com/\"},\"body\":\"p={page}\",\"replace\":{\"regex\":\"<!--\"}}",
                "", 3, Collections.singletonMap("k", "v"));
        assertEquals(base + "s_3_v.html", request.getUrl());
        assertEquals("<!--", request.getReplaceRule().regex);
        assertEquals("", request.getReplaceRule().replacement);
        assertEquals("ok", RetrofitClient.getParser().requestHtml(request.getUrl(), request.getBody(), request.getHeaders()).blockingFirst().string());
        RecordedRequest sent = seen.get("/s_3_v.html");
        assertEquals("POST", sent.getMethod());
        assertEquals("p=3", sent.getBody().readUtf8());
        assertEquals("http://a.com/", sent.getHeader("Referer"));
        // An explicit body argument wins over the body option.
        assertEquals("q", new PageRequest("http://a.com/ {\"body\":\"p\"}", "q", 1, null).getBody());

        // Text after the space that is not JSON stays in the URL, and headers, body and replace
        // regex are left null.
        PageRequest plain = new PageRequest("http://a.com/q= {page}", null, 2, null);
        assertEquals("http://a.com/q= 2", plain.getUrl());
        assertNull(plain.getHeaders());
        assertNull(plain.getBody());
        assertNull(plain.getReplaceRule().regex);
    }

    @Test
    public void htmlParserRulesReadTextAttributesAndTheIteratedItem() {
        ImageSource source = source("{url:'http://a.com/',tabs:[{url:'x'}]}");
        source.handleSubs();
        HtmlParser parser = HtmlParser.create().setTabs(source.getTabs().get(0))
                .parse("<ul><li><a href='/x/1.html'>One</a><img src='a.jpg'></li><li><a href='2.html'>Two</a></li></ul>");
        // A rule without @ reads text, and a missing element reads as "". An empty rule gives an
        // empty list.
        assertEquals("One", parser.getString("li a"));
        assertEquals(Arrays.asList("/x/1.html", "2.html"), parser.getStrings("a@href"));
        assertEquals("http://a.com/a.jpg", parser.getString("img@abs:src"));
        assertEquals("", parser.getString("p@href"));
        assertTrue(parser.getStrings("").isEmpty());
        ElementIterator items = parser.iterate("li");
        // next(parser) scopes later rules to the current item, so the second li has no img and
        // gives "".
        items.next(parser);
        assertEquals("One", parser.getString("a"));
        items.next(parser);
        assertEquals("Two", parser.getString("a"));
        assertEquals("", parser.getString("img@src"));
        assertFalse(items.hasNext());
        parser.iterate("a").next(parser);
        // A bare @href reads the attribute of the current item itself.
        assertEquals("2.html", parser.getString("@href"));
        assertNull(parser.iterate("").getElements());
        assertFalse(parser.iterate("").hasNext());
    }

    @Test
    public void handleSubsFillsMissingTabRulesAfterParcelling() {
        ImageSource source = source("{url:'http://a.com/',listImg:'li',itemImgUrl:'img@src',itemImgHeader:{'X-Key':'k'},"
                + "tabs:[{url:'new/{page}.html',listImg:''},{url:'http://b.com/{page}',itemImgUrl:'i@src',itemImgHeader:{'X-Tab':'t'}}]}");
        Parcel parcel = Parcel.obtain();
        source.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        source = ImageSource.CREATOR.createFromParcel(parcel);
        // After a parcel round trip, handleSubs resolves tab URLs against the source URL and fills
        // rules a tab lacks from the source. An explicit empty listImg stays "", and a tab with
        // its own headers keeps only those.
        source.handleSubs();
        ImageSource.Tabs first = source.getTabs().get(0), second = source.getTabs().get(1);
        assertEquals("http://a.com/new/{page}.html", first.getUrl());
        assertEquals("http://a.com/", second.getHost());
        assertEquals("", first.getListImg());
        assertEquals("img@src", first.getItemImgUrl());
        assertEquals(Collections.singletonMap("X-Key", "k"), first.getItemImgHeaderMap());
        assertEquals("http://b.com/{page}", second.getUrl());
        assertEquals("li", second.getListImg());
        assertEquals("i@src", second.getItemImgUrl());
        // Variables survive parcelling of a single tab.
        second.putVariable("a", "1");
        parcel = Parcel.obtain();
        second.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ImageSource.Tabs back = ImageSource.Tabs.CREATOR.createFromParcel(parcel);
        back.putVariable("b", "2");
        assertEquals("1", back.getVariableMap().get("a"));
        assertEquals(Collections.singletonMap("X-Tab", "t"), back.getItemImgHeaderMap());

        // Relative paths resolve against the page URL's directory. A path starting with / resolves
        // against the tab host (a.com), not the page's host. An absolute URL, even with an
        // upper-case scheme, is returned unchanged, and null gives "".
        assertEquals("http://a.com/x/p.jpg", first.handleUrl("http://a.com/x/list.html", "p.jpg"));
        assertEquals("http://a.com/x/p.jpg", first.handleUrl("http://a.com/x/", "p.jpg"));
        assertEquals("http://a.com/p.jpg", first.handleUrl("http://b.com/x/", "/p.jpg"));
        assertEquals("HTTP://c.com/p", first.handleUrl("http://a.com/", "HTTP://c.com/p"));
        assertEquals("", first.handleUrl("http://a.com/", null));
    }

    @Test
    public void glideUrlBuilderAddsDefaultRuleAndUrlHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "http://r.com/");
        // The options JSON is cut from the URL. Headers combine Referer from the map, Host from
        // the image URL, Cookie from the options, and default User-Agent and Accept-Language.
        GlideUrl url = GlideUrlBuilder.build("http://a.com/", "http://img.a.com/1.jpg {\"headers\":{\"Cookie\":\"c=1\"}}", headers);
        assertEquals("http://img.a.com/1.jpg", url.toStringUrl());
        assertEquals("http://r.com/", url.getHeaders().get("Referer"));
        assertEquals("img.a.com", url.getHeaders().get("Host"));
        assertEquals("c=1", url.getHeaders().get("Cookie"));
        assertTrue(url.getHeaders().get("User-Agent").contains("Mobile"));
        assertTrue(url.getHeaders().get("Accept-Language").startsWith("zh-CN"));
        assertEquals("b.com", GlideUrlBuilder.build("http://a.com/", "http://b.com/2.jpg", headers).getHeaders().get("Host"));
        // Without a header map, Referer falls back to the first argument.
        assertEquals("http://a.com/", GlideUrlBuilder.build("http://a.com/", "http://b.com/2.jpg", null).getHeaders().get("Referer"));
    }
}
