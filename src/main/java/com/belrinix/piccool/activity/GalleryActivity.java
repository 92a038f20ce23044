/*
 * Shows a swipeable full-screen pager of media items. It is opened either by another app's intent,
 * which carries a single URI that is widened to its folder when possible, or from inside the app
 * with a list type, folder and start index. onCreate builds one MediaPagerAdapter whose list the
 * rest of the class reads and edits. Menu actions work on adapter.getCurrentMedia(), while moves,
 * crops and repository removals change adapter.getMediaList() and then call notifyDataSetChanged
 * and updateTitle. Taps toggle the toolbar, system bars and floating menu, or turn pages when the
 * click helper is on. The menu views are looked up in onCreateOptionsMenu, so code that touches
 * them first checks for null.
 */
package com.belrinix.piccool.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.media.ExifInterface;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.common.android.utils.ToastUtils;
import com.belrinix.piccool.R;
import com.belrinix.piccool.adapter.MediaPagerAdapter;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.BackActivity;
import com.belrinix.piccool.data.MediaBrowser;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.data.net.RetrofitClient;
import com.belrinix.piccool.fragment.MediaFragment;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.util.DateFormatUtils;
import com.belrinix.piccool.util.ShareHelper;
import com.belrinix.piccool.view.DialogHelper;
import com.belrinix.piccool.view.FolderPickerDialog;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GalleryActivity extends BackActivity {

    /**
     * True while the controls are hidden. The tap handler reads it to decide between showing and
     * hiding, and the fade-out listener reads it so it does not hide a menu that was shown again.
     */
    private boolean barHidden;
    @BindView(R.id.media_pager)
    ViewPager mediaPager;
    private MediaPagerAdapter adapter;
    /**
     * List mode passed in TYPE_KEY for internal launches. It stays null for intent launches, so
     * the recycle-bin checks in the menu code are false there.
     */
    String listType;
    /**
     * Kept in step by onConfigurationChanged. hideControls and showControls do nothing while it is
     * landscape.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Request code for CropActivity. onActivityResult compares against this field, not a constant,
     * so both sides must use it.
     */
    int requestCode = 100;
    /**
     * Set from Media.setUri for intent launches. When false, onCreateOptionsMenu hides delete,
     * move, copy and rename, and the detail action only shows a toast.
     */
    boolean hasRealPath = true;
    protected View floatMenuLayout;
    protected FloatingActionButton fab;
    protected FABRevealMenu fabMenu;
    protected TextView detailView;
    /**
     * Repository callback that drops removed items from the pager's own list. It is registered
     * only in the internal-launch path of onCreate and unregistered in onDestroy.
     */
    MediaRepository.ChangeListener mediaListener = new MediaRepository.ChangeListener() {
        @Override
        public void onItemsRemoved(List<Media> items) {
            boolean update = false;
            for (Media media : items) {
                // The remove call comes before the OR, so every item is removed even after update
                // is already true. It is not skipped by short-circuit evaluation.
                update = adapter.getMediaList().remove(media) || update;
            }
            // A redraw happens only when at least one removed item was in this pager's list.
            if (update) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Extra keys read in onCreate: the list mode, the folder or date key passed to the repository,
     * and the start position.
     */
    public static String TYPE_KEY = "type";
    public static String FOLDER_KEY = "folder";
    public static String INDEX_KEY = "index";
    /**
     * X and Y of the latest ACTION_DOWN. The item click listener uses the X value to choose
     * between paging and toggling the controls.
     */
    private float[] touchPoint = new float[2];

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Records the down position before passing the event on. By the time a child view reports a
     * click, touchPoint already holds where that tap began.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchPoint[0] = ev.getX();
            touchPoint[1] = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the enter transition until startPostponedEnterTransition is called on this
        // activity.
        postponeEnterTransition();
        // This flag selects an alternate layout whose toolbar sits at the bottom. That is why the
        // padding goes under the toolbar and the height adds the navigation bar height.
        if (MediaRepository.getInstance().isBottomBarEnabled()) {
            setContentView(R.layout.activity_v_gallery);
            int navigationBarHeight = ThemeManager.getTintedNavigationBarHeight(this);
            toolbar.setPadding(0, 0, 0, navigationBarHeight);
            toolbar.getLayoutParams().height = navigationBarHeight + App.getActionBarHeight();
        } else {
            setContentView(R.layout.activity_gallery);
        }
        // intentCall separates launches from another app (any intent with an action) from internal
        // launches that use the extras. Only one of the two setup blocks below runs.
        boolean intentCall = false;
        int startIndex = 0;
        if (getIntent().getAction() != null) {
            intentCall = true;
            startIndex = getIntent().getIntExtra(GalleryActivity.INDEX_KEY, 0);
            // Without data there is nothing to show, so the screen closes. The early return leaves
            // the adapter null and skips all listener setup below.
            if (getIntent().getData() == null) {
                ToastUtils.show("wrong data");
                finish();
                return;
            }
            Media openedMedia = new Media();
            // Any MIME type that starts with "video", in any case, marks the item with type "3". A
            // missing or other type gets "1".
            if (getIntent().getType() != null && getIntent().getType().toLowerCase().startsWith("video")) {
                openedMedia.setMediaType("3");
            } else {
                openedMedia.setMediaType("1");
            }
            // setUri also reports whether a real file path was found. That flag drives the menu
            // restrictions.
            hasRealPath = openedMedia.setUri(getContext(), getIntent().getData());
            // With status 0 the item's folder is loaded and searched for the same display name.
            // For any other status, a one-item list is shown with no folder context.
            if (openedMedia.getStatus() == 0) {
                List<Media> list = MediaRepository.getInstance().getFolderMediaList(openedMedia.getFolderDir());
                for (int i = 0; i < list.size(); i++) {
                    Media media = list.get(i);
                    // The first item whose display name matches becomes the start page. Example: a
                    // match at index 5 makes the pager, the adapter position and startIndex all 5,
                    // and the title reads "6 / n".
                    if (media.getDesplayName().equals(openedMedia.getDesplayName())) {
                        adapter = new MediaPagerAdapter(getActivity(), list);
                        adapter.setTransitionDisabled(true);
                        mediaPager.setAdapter(adapter);
                        mediaPager.setCurrentItem(i);
                        adapter.setCurrentPosition(i);
                        updateTitle();
                        startIndex = i;
                        break;
                    }
                }
            } else {
                List<Media> list = new ArrayList<>();
                list.add(openedMedia);
                setTitle(openedMedia.getDesplayName());
                adapter = new MediaPagerAdapter(getActivity(), list);
                adapter.setTransitionDisabled(true);
                mediaPager.setAdapter(adapter);
            }
            // This is reached when the folder search found no matching name. The pager then falls
            // back to the single opened item, just like the non-zero status branch.
            if (adapter == null) {
                List<Media> list = new ArrayList<>();
                list.add(openedMedia);
                setTitle(openedMedia.getDesplayName());
                adapter = new MediaPagerAdapter(getActivity(), list);
                adapter.setTransitionDisabled(true);
                mediaPager.setAdapter(adapter);
            }

        }

        if (!intentCall) {
            listType = getIntent().getStringExtra(TYPE_KEY);
            String folderDir = getIntent().getStringExtra(FOLDER_KEY);
            final int idx = getIntent().getIntExtra(INDEX_KEY, 0);
            // The list mode picks the data source. An unknown or missing type falls through to
            // plain folder media for folderDir. For TIME_MODE the folder extra is passed as the
            // date key.
            if (MediaFragment.ALL_MODE.equals(listType)) {
                adapter = new MediaPagerAdapter(getActivity(), MediaRepository.getInstance().getAllMedia());
            } else if (MediaFragment.HIDDEN_MODE.equals(listType)) {
                adapter = new MediaPagerAdapter(getActivity(), MediaRepository.getInstance().getHiddenFolderMedia(folderDir));
            } else if (MediaFragment.TIME_MODE.equals(listType)) {
                adapter = new MediaPagerAdapter(getActivity(), MediaRepository.getInstance().getMediaByDate(folderDir));
            } else if (MediaFragment.FILE_MODE.equals(listType)) {
                adapter = new MediaPagerAdapter(getActivity(), MediaBrowser.getInstance().getCurrentSubs());
            } else if (MediaFragment.RECYCLE_MODE.equals(listType)) {
                adapter = new MediaPagerAdapter(getActivity(), MediaRepository.getInstance().getRecycledMedia());
            } else {//normal mode
                adapter = new MediaPagerAdapter(getActivity(), MediaRepository.getInstance().getFolderMedia(folderDir));
            }
            // The adapter is told the start position before it is attached. The pager is then
            // moved to the same index, so both agree before the first title update.
            adapter.setCurrentPosition(idx);
            mediaPager.setAdapter(adapter);

            mediaPager.setCurrentItem(idx);
            updateTitle();

            MediaRepository.getInstance().addListener(mediaListener);
            startIndex = idx;
        }
        // Edge-only swipe-back is on for every page except the first. onPageSelected keeps this in
        // step as the user pages.
        swipeBackHelper.setIsOnlyTrackingLeftEdge(startIndex != 0);
        // onControllerShown also makes the detail text unclickable. updateDetailText makes it
        // clickable again on the next title update.
        adapter.setControllerVisibilityListener(new MediaPagerAdapter.ControllerVisibilityListener() {
            @Override
            public void onControllerShown() {
                showControls();
                if (detailView != null) {
                    detailView.setClickable(false);
                }
            }

            @Override
            public void onControllerHidden() {
                hideControls();
            }
        });
        // With the click helper on, a tap in the left 30% goes back a page and a tap in the right
        // 70%+ goes forward, unless already at that end. Any other tap toggles the controls.
        // Example: on a 1080 px screen the limits are 324 and 756 px.
        adapter.setOnItemClickListener(position -> {
            if (MediaRepository.getInstance().isClickHelperEnabled()) {
                if (touchPoint[0] < App.getScreenWidth() * 0.3 && position > 0) {
                    mediaPager.setCurrentItem(position - 1, true);
                } else if (touchPoint[0] > App.getScreenWidth() * 0.7 && position < adapter.getCount() - 1) {
                    mediaPager.setCurrentItem(position + 1, true);
                } else {
                    if (barHidden) {
                        showControls();
                    } else {
                        hideControls();
                    }
                }
            } else {
                if (barHidden) {
                    showControls();
                } else {
                    hideControls();
                }
            }
        });

        mediaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Keeps the adapter's notion of the current item in step with the pager.
                // getCurrentMedia, which every menu action uses, depends on it.
                adapter.setCurrentPosition(position);
                updateTitle();
                swipeBackHelper.setIsOnlyTrackingLeftEdge(position != 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * With the bottom-bar layout, the status bar gets a translucent primary color and the
     * navigation bar becomes transparent. Otherwise the status bar uses a fixed color resource.
     */
    @Override
    protected void applyStatusBarStyle() {
        super.applyStatusBarStyle();
        if (MediaRepository.getInstance().isBottomBarEnabled()) {
            int primaryColor = ThemeManager.getInstance().getPrimaryColor();
            int tintColor = ThemeManager.getInstance().makeTranslucent(primaryColor);
            immersionBar.statusBarColorInt(tintColor).transparentNavigationBar().init();
        } else {
            immersionBar.statusBarColor(R.color.transplant).init();
        }
        swipeBackHelper.setIsNavigationBarOverlap(true);
    }

    /**
     * The app bar always gets a translucent version of the primary color over the themed
     * background.
     */
    @Override
    public void applyThemeBackground(boolean gradientAware) {
        super.applyThemeBackground(gradientAware);
        appBar.setBackgroundColor(ThemeManager.getInstance().makeTranslucent(ThemeManager.getInstance().getPrimaryColor()));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_gallery_options, menu);
        // Without a real path, file operations on the item are hidden from both menus, because
        // buildFabMenuItems copies only visible items.
        if (!hasRealPath) {
            menu.findItem(R.id.menu_item_delete).setVisible(false);
            menu.findItem(R.id.menu_item_move).setVisible(false);
            menu.findItem(R.id.menu_item_copy).setVisible(false);
            menu.findItem(R.id.menu_item_rename).setVisible(false);
        }
        // In recycle-bin mode, edit-type actions are hidden as well. Delete stays visible and
        // takes the confirm-only path in onOptionsItemSelected.
        if (MediaFragment.RECYCLE_MODE.equals(listType)) {
            menu.findItem(R.id.menu_item_crop).setVisible(false);
            menu.findItem(R.id.menu_item_edit).setVisible(false);
            menu.findItem(R.id.menu_item_open).setVisible(false);
            menu.findItem(R.id.menu_item_use).setVisible(false);
            menu.findItem(R.id.menu_item_copy).setVisible(false);
            menu.findItem(R.id.menu_item_rename).setVisible(false);
        }
        // These views are found only here. Until the menu is created they are null, and
        // updateDetailText and the control toggles check for that.
        floatMenuLayout = findViewById(R.id.layout_float_menu);
        fab = findViewById(R.id.fab);
        fabMenu = findViewById(R.id.fabMenu);
        detailView = findViewById(R.id.tv_detail);

        // With a tinted navigation bar and the top toolbar layout, the floating menu is padded by
        // the navigation bar height so it sits above that bar.
        if (ThemeManager.isNavigationBarTinted(getActivity()) && !MediaRepository.getInstance().isBottomBarEnabled()) {
            floatMenuLayout.setPadding(0, 0, 0, ImmersionBar.getNavigationBarHeight(getActivity()));
        }

        if (MediaRepository.getInstance().isBottomDetailEnabled()) {
            detailView.setVisibility(View.VISIBLE);
            detailView.setTextColor(ThemeManager.getInstance().getTranslucentPrimaryColor());
            // A tap on the detail text runs the same code as the Detail menu item.
            detailView.setOnClickListener(v -> onOptionsItemSelected(menu.findItem(R.id.menu_item_detail)));
            updateDetailText();
        }

        if (MediaRepository.getInstance().isFloatMenuEnabled()) {
            // The floating menu is set up after 300 ms. The items are rebuilt from this menu at
            // that moment, so visibility changes made above are already in place.
            new Handler().postDelayed(() -> {
                floatMenuLayout.setVisibility(View.VISIBLE);
                fabMenu.bindAncherView(fab);
                fab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getInstance().getPrimaryColor()));
                fabMenu.setMenuItems(buildFabMenuItems(menu));
                fabMenu.setMenuBackground(ThemeManager.getInstance().getPrimaryColor());
                // The tapped floating item's id is looked up in the options menu, so each floating
                // item runs the same case in onOptionsItemSelected as its toolbar twin.
                fabMenu.setOnFABMenuSelectedListener((view, position) -> {
                    onOptionsItemSelected(menu.findItem(fabMenu.getItemByIndex(position).getId()));
                });
            }, 300);
        } else {
            floatMenuLayout.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Turns each visible options item into a floating menu item with the same title and id and no
     * icon. A null menu gives an empty list.
     */
    private ArrayList<com.hlab.fabrevealmenu.model.FABMenuItem> buildFabMenuItems(Menu menu) {
        ArrayList<com.hlab.fabrevealmenu.model.FABMenuItem> items = new ArrayList<>();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    com.hlab.fabrevealmenu.model.FABMenuItem fabItem =
                            new com.hlab.fabrevealmenu.model.FABMenuItem(item.getTitle().toString(),
                                    (Drawable) null);
                    fabItem.setId(item.getItemId());
                    items.add(fabItem);
                }
            }
        }
        return items;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // If there is no current item, or it has neither a path nor a URI string, every action is
        // consumed and does nothing.
        if (adapter.getCurrentMedia() == null || (adapter.getCurrentMedia().getPath() == null
                && adapter.getCurrentMedia().getUriString() == null)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_item_detail: {
                if (!hasRealPath) {
                    ToastUtils.show("无法获取真实路径");
                    return true;
                }
                View dlgView = getLayoutInflater().inflate(R.layout.dialog_media_detail, null);
                TextView detailPath = dlgView.findViewById(R.id.tv_path);
                TextView detailMime = dlgView.findViewById(R.id.tv_mime);
                TextView detailSize = dlgView.findViewById(R.id.tv_size);
                TextView detailResolution = dlgView.findViewById(R.id.tv_resolution);
                TextView detailDate = dlgView.findViewById(R.id.tv_date);
                // In recycle-bin mode a fixed label replaces the file path in the dialog.
                if (MediaFragment.RECYCLE_MODE.equals(listType)) {
                    detailPath.setText("回收站");
                } else {
                    detailPath.setText(adapter.getCurrentMedia().getPath());
                }
                detailMime.setText(adapter.getCurrentMedia().getMime());
                detailSize.setText(adapter.getCurrentMedia().getSizeFormat());
                detailResolution.setText(adapter.getCurrentMedia().getResolution());
                detailDate.setText(DateFormatUtils.format(adapter.getCurrentMedia().getDateModified()));
                ExifInterface exifInterface = adapter.getCurrentMedia().getExifInterface();
                // A missing orientation tag reads as ORIENTATION_NORMAL, so it shows as 0 degrees.
                int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                String make = exifInterface.getAttribute("Make");
                String model = exifInterface.getAttribute("Model");
                String flash = exifInterface.getAttribute("Flash");
                String lati = exifInterface.getAttribute("GPSLatitude");
                String longti = exifInterface.getAttribute("GPSLongitude");
                String latiRef = exifInterface.getAttribute("GPSLatitudeRef");
                String longtiRef = exifInterface.getAttribute("GPSLongitudeRef");
                String expose = exifInterface.getAttribute("ExposureTime");
                String aperture = exifInterface.getAttribute("ApertureValue");
                String iso = exifInterface.getAttribute("ISOSpeed");
                String wb = exifInterface.getAttribute("WhiteBalance");
                String fl = exifInterface.getAttribute("FocalLength");
                String date = exifInterface.getAttribute("DateTime");
                int degree;
                // EXIF orientation codes
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    // Any other orientation value, including flipped or transposed ones, shows as
                    // 0.
                    default:
                        degree = 0;
                        break;
                }
                ((TextView) dlgView.findViewById(R.id.tv_o)).setText(degree + "");

                // Each optional EXIF field hides both its value view and its label view when the
                // tag is missing or empty, so the dialog lists only tags that are present.
                if (!TextUtils.isEmpty(make)) {
                    ((TextView) dlgView.findViewById(R.id.tv_make)).setText(make);
                } else {
                    dlgView.findViewById(R.id.tv_make).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.name_make).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(model)) {
                    ((TextView) dlgView.findViewById(R.id.tv_model)).setText(model);
                } else {
                    dlgView.findViewById(R.id.tv_model).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.name_model).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(flash)) {
                    ((TextView) dlgView.findViewById(R.id.tv_flash)).setText(flash);
                } else {
                    dlgView.findViewById(R.id.tv_flash).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.name_flash).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(expose)) {
                    ((TextView) dlgView.findViewById(R.id.tv_expose)).setText(expose);
                } else {
                    dlgView.findViewById(R.id.tv_expose).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.name_expose).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(aperture)) {
                    ((TextView) dlgView.findViewById(R.id.tv_aperture)).setText(aperture);
                } else {
                    dlgView.findViewById(R.id.tv_aperture).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.name_aperture).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(iso)) {
                    ((TextView) dlgView.findViewById(R.id.tv_iso)).setText(iso);
                } else {
                    dlgView.findViewById(R.id.tv_iso).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.name_iso).setVisibility(View.GONE);
                }
                // White balance "0" gets one fixed label. Every other non-empty value gets the
                // other one.
                if (!TextUtils.isEmpty(wb)) {
                    ((TextView) dlgView.findViewById(R.id.tv_wb)).setText(wb.equals("0") ? "自动" : "手动");
                } else {
                    dlgView.findViewById(R.id.tv_wb).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.name_wb).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(fl)) {
                    ((TextView) dlgView.findViewById(R.id.tv_fl)).setText(fl);
                } else {
                    dlgView.findViewById(R.id.tv_fl).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.name_fl).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(date)) {
                    ((TextView) dlgView.findViewById(R.id.tv_datetime)).setText(date);
                } else {
                    dlgView.findViewById(R.id.tv_datetime).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.name_datetime).setVisibility(View.GONE);
                }
                // A location row is shown only when both latitude and longitude are present. A
                // missing hemisphere reference leaves the value positive.
                if (!TextUtils.isEmpty(lati) && !TextUtils.isEmpty(longti)) {
                    try {
                        TextView gpsView = dlgView.findViewById(R.id.tv_gps);
                        // Malformed rational text makes Double.parseDouble throw
                        // NumberFormatException, a subclass of IllegalArgumentException. In that
                        // case the catch below hides the location row.
                        float longitude = parseGpsCoordinate(longti, longtiRef);
                        float latitude = parseGpsCoordinate(lati, latiRef);
                        // The coordinate pair is built longitude first, then latitude. The
                        // reverse-geocode request takes them in that order.
                        final String point = longitude + "," + latitude;
                        // The request runs on the IO scheduler and its result arrives on the main
                        // thread, so the row can be updated directly. The dialog shows right away,
                        // and the row fills in later.
                        RetrofitClient.getParser().get("https://restapi.amap.com/v3/geocode/regeo?key=YOUR_AMAP_KEY&poitype=&radius=1000&extensions=base&batch=false&roadlevel=1&location=" + point)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(response -> {
                                    // The address comes from regeocode.formatted_address in the
                                    // JSON response.
                                    JSONObject json = new JSONObject(response.string());
                                    JSONObject res = json.getJSONObject("regeocode");
                                    gpsView.setText(res.getString("formatted_address"));
                                }, throwable -> {
                                    // On a network or parsing error, the row shows the raw
                                    // "longitude,latitude" pair followed by a fixed note.
                                    gpsView.setText(point + "(联网获取位置信息)");
                                });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        dlgView.findViewById(R.id.tv_gps).setVisibility(View.GONE);
                        dlgView.findViewById(R.id.name_gps).setVisibility(View.GONE);
                    }
                } else {
                    dlgView.findViewById(R.id.tv_gps).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.name_gps).setVisibility(View.GONE);
                }
                // The dialog has only a dismiss button. Closing it does not cancel the pending
                // location request.
                AlertDialog.Builder builder = ThemeManager.getInstance().createAlertBuilder(getContext());
                builder.setTitle("详情").setView(dlgView).setPositiveButton("返回", null);
                builder.create().show();
                return true;
            }
            case R.id.menu_item_use: {
                // The use, open and edit cases all send the current URI and MIME type through a
                // chooser. They differ only in the intent action and title.
                Intent intentToUse = new Intent(Intent.ACTION_ATTACH_DATA);
                intentToUse.setDataAndType(adapter.getCurrentMedia().getUri(),
                        adapter.getCurrentMedia().getMimeType());
                // Grants the chosen app read access to the URI. Without it, targets outside this
                // app could not open content URIs.
                intentToUse.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intentToUse, "使用"));
                return true;
            }
            case R.id.menu_item_open: {
                Intent intentToOpen = new Intent(Intent.ACTION_VIEW);
                intentToOpen.setDataAndType(adapter.getCurrentMedia().getUri(),
                        adapter.getCurrentMedia().getMimeType());
                intentToOpen.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intentToOpen, "打开"));
                return true;
            }
            case R.id.menu_item_edit: {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setDataAndType(adapter.getCurrentMedia().getUri(),
                        adapter.getCurrentMedia().getMimeType());
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "编辑"));
                return true;
            }
            case R.id.menu_item_rotate: {
                // A quarter turn clockwise, kept as the EXIF orientation (1, 6, 3, 8: 0, 90, 180, 270
                // degrees); a format that can't save it is refused before the cached EXIF changes.
                Media media = adapter.getCurrentMedia();
                // The index comes from the next quarter turn in degrees. Example: 90 degrees gives
                // (90+90)%360/90 = 2, which is ROTATE_180. 270 degrees gives 360%360/90 = 0, which
                // is NORMAL.
                String turned = String.valueOf(new int[]{ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270}[(media.readPictureDegree() + 90) % 360 / 90]);
                try {
                    // The orientation tag is written to the file on disk. Any failure to open or
                    // save it shows the toast and leaves the item as it was.
                    ExifInterface exif = new ExifInterface(media.getPath());
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, turned);
                    exif.saveAttributes();
                } catch (Exception e) {
                    ToastUtils.show("只支持图片");
                    return true;
                }
                // The item's cached EXIF gets the same value as the file. The pager then redraws
                // the page and the detail text is refreshed.
                media.getExifInterface().setAttribute(ExifInterface.TAG_ORIENTATION, turned);
                media.replaceWH();
                adapter.notifyDataSetChanged();
                updateDetailText();
                return true;
            }
            // Palette and crop accept only image items, so each one checks isImg first and shows a
            // toast otherwise.
            case R.id.menu_item_palette: {
                if (!adapter.getCurrentMedia().isImg()) {
                    ToastUtils.show("只支持图片类型");
                    return true;
                }
                Intent intent = new Intent(getContext(), PaletteActivity.class);
                intent.putExtra("path", adapter.getCurrentMedia().getPath());
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                return true;
            }
            case R.id.menu_item_crop: {
                if (!adapter.getCurrentMedia().isImg()) {
                    ToastUtils.show("只支持图片");
                    return true;
                }
                Intent intent = new Intent(getContext(), CropActivity.class);
                intent.putExtra("path", adapter.getCurrentMedia().getPath());
                // The result comes back in onActivityResult under the same requestCode field.
                startActivityForResult(intent, requestCode);
                return true;
            }
            case R.id.menu_item_delete: {
                // The mode is read from the launch intent here, not from listType. The recycle-bin
                // check also works when the menu is rebuilt.
                if (getIntent() != null && MediaFragment.RECYCLE_MODE.equals(getIntent().getStringExtra(TYPE_KEY))) {
                    ThemeManager.getInstance().createAlertBuilder(getContext())
                            .setMessage("确认清除？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确认", (dialog, which) -> {
                                // Recycle-bin items are always removed with true, after a
                                // confirm-only dialog.
                                adapter.removeCurrentMedia(true);
                                updateTitle();
                            }).create().show();
                } else if (!MediaRepository.getInstance().isDeleteAlertEnabled()) {
                    // With the delete alert off, the item is deleted at once, without asking which
                    // delete mode to use.
                    adapter.deleteCurrentMedia();
                    updateTitle();
                } else {
                    AlertDialog.Builder builder = ThemeManager.getInstance().createAlertBuilder(getContext());
                    View checkLayout = getLayoutInflater().inflate(R.layout.dialog_delete_alert, null);
                    RadioGroup type = checkLayout.findViewById(R.id.rg_type);
                    ThemeManager.getInstance().tintRadioGroup(type);
                    // The radio group starts on the mode saved in the repository, so the last
                    // choice is preselected.
                    if (MediaRepository.getInstance().isUseRecycleBin()) {
                        type.check(R.id.rb_recycle);
                    } else {
                        type.check(R.id.rb_delete);
                    }
                    AppCompatCheckBox cb = checkLayout.findViewById(R.id.cb_no);
                    ThemeManager.getInstance().tintCheckBox(cb);
                    // The "don't ask again" box starts unchecked here, because this branch is
                    // reached only while the delete alert is on.
                    cb.setChecked(!MediaRepository.getInstance().isDeleteAlertEnabled());
                    builder
                            .setTitle("确认删除？")
                            .setView(checkLayout)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确认", (dialog, which) -> {
                                RadioButton del = checkLayout.findViewById(R.id.rb_delete);
                                // The selected mode is saved for next time before the removal
                                // runs. The removal gets true exactly when the delete option, not
                                // the recycle option, is checked.
                                MediaRepository.getInstance().setUseRecycleBin(!del.isChecked());
                                adapter.removeCurrentMedia(del.isChecked());
                                updateTitle();
                                // Checking the box turns the delete alert off, so later deletes take the
                                // no-dialog branch.
                                if (cb.isChecked()) {
                                    MediaRepository.getInstance().setDeleteAlertEnabled(false);
                                }
                            }).create().show();
                }
                return true;
            }

            case R.id.menu_item_move: {
                moveMedia();
                return true;
            }

            case R.id.menu_item_copy: {
                copyMedia();
                return true;
            }
            case R.id.menu_item_rename: {
                showRenameDialog();
                return true;
            }
            // Images pass 0 and videos pass 1 to ShareHelper. An item that is neither does
            // nothing, but the action still counts as handled.
            case R.id.menu_item_share:
                if (adapter.getCurrentMedia().isImg()) {
                    ShareHelper.shareFile(getActivity(), adapter.getCurrentMedia().getPath(), 0);
                } else if (adapter.getCurrentMedia().isVideo()) {
                    ShareHelper.shareFile(getActivity(), adapter.getCurrentMedia().getPath(), 1);
                }
                return true;
            // Ids not handled here, such as the toolbar's home button, go to the base activity.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens an input dialog pre-filled with the current display name. Empty input is ignored, and
     * any other name goes to the repository's rename for the current item.
     */
    private void showRenameDialog() {
        new DialogHelper().showInputDialog(getActivity(), "重命名", adapter.getCurrentMedia().getDesplayName(), name -> {
            if (!TextUtils.isEmpty(name)) {
                MediaRepository.getInstance().renameMedia(adapter.getCurrentMedia(), name);
            }
        });
    }

    /**
     * Slides the app bar out by the toolbar height, hides the system bars and fades out the
     * floating menu. The slide is down for a bottom toolbar and up for a top toolbar.
     */
    private void hideControls() {
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            appBar.animate()
                    .translationY(MediaRepository.getInstance().isBottomBarEnabled() ? toolbar.getHeight() : -toolbar.getHeight())
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(200)
                    .start();
            // immersionBar can be null here. Only the bar hiding is skipped then, and the rest of
            // the method still runs.
            if (immersionBar != null) {
                immersionBar.hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
            barHidden = true;
            if (fabMenu != null) {
                // The view's animator keeps this listener for later animations too. The barHidden
                // check stops the fade-in from showControls from hiding the layout when it ends.
                floatMenuLayout.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (barHidden) {
                            floatMenuLayout.setVisibility(View.GONE);
                        }
                    }
                }).setDuration(200).start();
            }
        }
    }

    /**
     * The reverse of hideControls: the app bar slides back to offset 0, full-screen is cleared,
     * the bars show and the floating menu fades in.
     */
    private void showControls() {
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            appBar.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(200)
                    .start();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (immersionBar != null) {
                immersionBar.hideBar(BarHide.FLAG_SHOW_BAR).init();
            }
            barHidden = false;
            if (fabMenu != null) {
                // The view is made visible before the fade-in starts, because hideControls may
                // have set it to GONE at the end of its fade.
                floatMenuLayout.setVisibility(View.VISIBLE);
                floatMenuLayout.animate().alpha(1).setDuration(200).start();
            }
        }

    }

    /**
     * Moves the current item to a folder the user picks. Choosing the item's own folder does
     * nothing.
     */
    public void moveMedia() {
        new FolderPickerDialog().show(getActivity(), path -> {
            List<Media> from = new ArrayList<>();
            from.add(adapter.getCurrentMedia());
            List<Media> to = new ArrayList<>();

            if (path.equals(from.get(0).getFolderDir())) {
                return;
            }
            File dir = new File(path);
            // The names already in the target folder are gathered so the new item can be named
            // without clashing with them.
            String[] dirNames = dir.list();
            Set<String> nameSet = new HashSet<>();
            for (String name : dirNames) {
                nameSet.add(name);
            }
            for (Media in : from) {
                Media newMedia = new Media();
                String fileName = in.getPath().substring(in.getPath().lastIndexOf("/") + 1);
                String displayName = in.getDesplayName();
                // If the file name differs from the display name, the display name becomes the new
                // file name. Example: "/a/b/IMG_1.jpg" moved to "/c" becomes "/c/IMG_1.jpg" when
                // both names match.
                if (!fileName.equals(displayName)) {
                    newMedia.setPath(path + "/" + displayName);
                } else {
                    newMedia.setPath(path + in.getPath().substring(in.getPath().lastIndexOf("/")));
                }
                newMedia.name(nameSet);
                to.add(newMedia);
                // Each new name is added to the set, so later items in the same batch are also
                // checked against it.
                nameSet.add(newMedia.getDesplayName());
            }
            // The item leaves this pager's list before the repository move runs, so the title
            // count drops at once.
            adapter.getMediaList().remove(adapter.getCurrentMedia());
            adapter.notifyDataSetChanged();
            updateTitle();
            MediaRepository.getInstance().restoreMedia(from, to);
        });
    }

    /**
     * Copies the current item into a picked folder. The pager list is left as it is.
     */
    public void copyMedia() {
        new FolderPickerDialog().show(getActivity(), path -> {
            List<Media> from = new ArrayList<>();
            from.add(adapter.getCurrentMedia());
            List<Media> to = new ArrayList<>();

            // A copy into the same folder starts from the source item and is checked against the
            // names in the adapter's list. Another folder uses that folder's listing instead.
            if (path.equals(from.get(0).getFolderDir())) {
                for (Media in : from) {
                    Media newMedia = new Media(in);
                    newMedia.name(adapter.getMediaList());
                    to.add(newMedia);
                }
            } else {
                File dir = new File(path);
                String[] dirNames = dir.list();
                Set<String> nameSet = new HashSet<>();
                for (String name : dirNames) {
                    nameSet.add(name);
                }
                for (Media in : from) {
                    Media newMedia = new Media();
                    // Keeps the source file name. Example: "/a/b/IMG.jpg" copied to "/c" starts as
                    // "/c/IMG.jpg" before name checking.
                    newMedia.setPath(path + in.getPath().substring(in.getPath().lastIndexOf("/")));
                    newMedia.name(nameSet);
                    to.add(newMedia);
                }
            }
            MediaRepository.getInstance().copyMedia(from, to);

        });
    }

    /**
     * onResume and onPause resume and pause the current video. Both skip when the screen closed in
     * onCreate before an adapter existed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeCurrentVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseCurrentVideo();
        }
    }

    /**
     * Unregisters the repository callback and releases the players before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        MediaRepository.getInstance().removeListener(mediaListener);
        if (adapter != null) {
            adapter.setControllerVisibilityListener(null);
            adapter.releasePlayers();
        }
        super.onDestroy();
    }

    /**
     * Records the new orientation before the adapter sees the change. Control toggles check this
     * field.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        if (adapter != null) adapter.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back is offered to the adapter first. When it returns true the screen closes, with the
     * return transition if that is enabled. When it returns false the press is consumed here. The
     * default handling runs only without an adapter.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.onBackPressed()) {
            if (MediaRepository.getInstance().isTransitionEnabled()) {
                finishAfterTransition();
            } else {
                finish();
            }
        } else if (adapter == null) {
            super.onBackPressed();
        }
    }

    /**
     * The title is the 1-based position over the total, for example item index 0 of 12 gives "1 /
     * 12". The detail text is refreshed with it.
     */
    private void updateTitle() {
        setTitle(mediaPager.getCurrentItem() + 1 + " / " + adapter.getCount());
        updateDetailText();
    }

    private void updateDetailText() {
        // The overlay text is refreshed only when the bottom-detail switch is on and the view has
        // been looked up in onCreateOptionsMenu, which happens after onCreate.
        if (detailView != null && adapter != null && MediaRepository.getInstance().isBottomDetailEnabled()) {
            // The overlay shows three lines: display name, resolution and formatted size.
            Media media = adapter.getCurrentMedia();
            detailView.setText(media.getDesplayName() + "\n"
                    + media.getResolution() + "\n"
                    + media.getSizeFormat());
            detailView.setClickable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful crop results are handled.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            String path = data.getStringExtra("path");
            Media cropped = new Media();
            cropped.setPath(path);
            // The cropped file is inserted at the current index. The new item takes the current
            // position and the original moves one place to the right.
            adapter.getMediaList().add(mediaPager.getCurrentItem(), cropped);
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    /**
     * Returns the current index as "pos" so the caller can line up with it. The shared elements
     * are remapped to the current page's view so the exit animation targets the page being shown.
     */
    @Override
    public void finishAfterTransition() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("pos", mediaPager.getCurrentItem());
        setResult(RESULT_OK, returnIntent);
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                names.clear();
                sharedElements.clear();
                // When the current page has no transition view, both collections stay empty and no
                // shared element is animated.
                View view = adapter.getCurrentTransitionView();
                if (view != null) {
                    names.add(view.getTransitionName());
                    sharedElements.put(view.getTransitionName(), view);
                }
            }
        });
        setResult(RESULT_OK, returnIntent);
        super.finishAfterTransition();
    }

    //度分秒有理数格式，如  47/1,27/1,311693/10000

    private float parseGpsCoordinate(String coord, String ref) {
        // Reads degrees, minutes and seconds, each as a numerator/denominator pair. Example:
        // "47/1,27/1,311693/10000" gives 47 + 27/60 + 31.1693/3600 ≈ 47.45866, or about -47.45866
        // with ref "S".
        String[] parts = coord.split(",");
        String degreePart = parts[0];
        double degrees = Double.parseDouble(degreePart.split("/")[0].trim()) / Double.parseDouble(degreePart.split("/")[1].trim());
        String minutePart = parts[1];
        double minutes = Double.parseDouble(minutePart.split("/")[0].trim()) / Double.parseDouble(minutePart.split("/")[1].trim());
        String secondPart = parts[2];
        double seconds = Double.parseDouble(secondPart.split("/")[0].trim()) / Double.parseDouble(secondPart.split("/")[1].trim());
        // Minutes are divided by 60 and seconds by 3600 to turn them into decimal degrees before
        // the sign is applied.
        double v = degrees + minutes / 60 + seconds / 3600;
        // The hemisphere reference decides the sign. Any value other than S or W, including N, E
        // and a missing reference, leaves it positive.
        if ("S".equals(ref) || "W".equals(ref)) {//南纬、西经取负
            v = -v;
        }
        return (float) v;
    }
}
