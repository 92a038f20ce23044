/*
 * Shows a themed dialog for choosing a folder, starting at a given path or at the external root.
 * Tapping a folder in the grid lists it on an io thread and shows it on the main thread; tapping
 * an entry with status 1 goes back a level through the history stack kept by MediaBrowser, which
 * also remembers each level's scroll offset. currentPath changes only when a listing is shown, and
 * it is what the positive button reports. The neutral button opens a name prompt that creates a
 * folder under currentPath, then shows the picker again and reloads it.
 */
package com.belrinix.piccool.view;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.adapter.FileAdapter;
import com.belrinix.piccool.data.MediaBrowser;
import com.belrinix.piccool.data.MediaDiffCallback;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.common.android.utils.FileUtils;
import com.common.android.utils.SizeUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderPickerDialog {
    TextView pathView;
    FileAdapter adapter;
    FastScrollRecyclerView recyclerView;
    /**
     * Starts at the external root unless the path constructor gives another.
     */
    private String currentPath = MediaBrowser.externalRoot;
    android.support.v7.app.AlertDialog dialog;
    /**
     * Used both for the grid and for the scroll-offset sum when leaving a level, so the two must
     * stay in step.
     */
    private int spanCount = 2;

    public FolderPickerDialog() {
    }

    public FolderPickerDialog(String path) {
        this.currentPath = path;
    }

    public void show(Activity activity, FolderSelectListener listener) {
        // The history stack is shared through MediaBrowser, so it is emptied on every show to drop
        // levels left by an earlier picker.
        MediaBrowser.getInstance().getHistoryStack().clear();
        adapter = new FileAdapter();
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_folder, null);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.rv_folder);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setPadding(0, 0, 0, SizeUtils.dp2px(36.0F));

        pathView = (TextView) rootView.findViewById(R.id.tv_path);

        adapter.setOnItemClickListener((holder, view, position) -> {
            Media item = adapter.getItem(position);
                if (item.getStatus() == 1) {
                    // At the external root the back entry does nothing.
                    if (!currentPath.equals(MediaBrowser.externalRoot)) {
                        // At least two levels are needed so that one remains to peek at after the
                        // pop.
                        if (MediaBrowser.getInstance().getHistoryStack().size() > 1) {
                            MediaBrowser.getInstance().getHistoryStack().pop();
                            MediaBrowser.BrowseLevel level = MediaBrowser.getInstance().getHistoryStack().peek();
                            List<Media> items = level.items;
                            currentPath = level.path;
                            displayMedia(items);

                            // Scrolls down by the offset that was saved when this level was left.
                            recyclerView.scrollBy(0, level.scrollPosition);
                        }
                    }
                } else {
                    String path = item.getFolderDir();

                    // GridLayoutManager extends LinearLayoutManager, so this cast holds.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    View firstView = linearLayoutManager.findViewByPosition(firstPosition);
                    int viewHeight = firstView.getHeight();
                    // The offset is the rows above the first visible item times the row height,
                    // less the first view's top; with spanCount 2, firstPosition 5, rows 200 high
                    // and a top of -50 it is 2 times 200 plus 50, which is 450.
                    int scrollHeight = viewHeight * (firstPosition / spanCount);
                    int scrollOffset = scrollHeight - firstView.getTop();
                    // Saved on the level being left, so going back can restore it with scrollBy.
                    MediaBrowser.getInstance().getHistoryStack().peek().scrollPosition = scrollOffset;

                    // Listing runs on a background scheduler and the display happens on the main
                    // thread. An error is only logged, and the current path stays as shown.
                    Observable.create((ObservableEmitter<List<Media>> emitter) ->
                            emitter.onNext(MediaBrowser.getInstance().listFolders(path)))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(list -> {
                                // The path is taken only once the listing arrives, so the label
                                // and the positive button keep the old path until then.
                                currentPath = path;
                                displayMedia(list);
                            }, Throwable::printStackTrace);
                }
            });

        // The first listing goes through navigateTo rather than listFolders.
        loadFolder(currentPath);

        dialog = ThemeManager.getInstance().createAlertBuilder(activity)
                .setTitle("\u9009\u62e9\u8def\u5f84")
                .setView(rootView)
                .setPositiveButton("\u786e\u5b9a", (dialog1, which) -> listener.onFolderSelected(currentPath))
                .setNegativeButton("\u53d6\u6d88", null)
                .setNeutralButton("\u65b0\u5efa", (dialog1, which) -> showCreateFolderDialog(activity))
                .create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showCreateFolderDialog(Activity activity) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_text_view, null);
        EditText editText = (EditText) rootView.findViewById(R.id.et_name);
        TextView ok = (TextView) rootView.findViewById(R.id.confirm);
        editText.setTextColor(ThemeManager.getInstance().getTextColor());
        ok.setTextColor(ThemeManager.getInstance().getTintColor());
        android.support.v7.app.AlertDialog dialog;
        if (ThemeManager.getInstance().isLightTheme()) {
            dialog = new KeyboardHidingDialog(activity, R.style.AlertDialogLight);
        } else {
            dialog = new KeyboardHidingDialog(activity, R.style.AlertDialogDark);
        }
        dialog.setView(rootView);
        dialog.show();
        editText.requestFocus();
        dialog.setOnDismissListener(dialog1 -> {
            // this.dialog is the picker, which closed when its neutral button was tapped; it is
            // shown again and reloaded so a newly created folder appears.
            this.dialog.show();
            loadFolder(currentPath);
        });
        android.support.v7.app.AlertDialog finalDialog = dialog;
        ok.setOnClickListener(v -> {
            String name = editText.getText().toString().trim();
            // A blank or all-space name does nothing and leaves the prompt open; otherwise the
            // folder is made under currentPath, and dismissing triggers the reshow above.
            if (!TextUtils.isEmpty(name)) {
                FileUtils.createOrExistsDir(new File(currentPath, name));
                finalDialog.dismiss();
            }
        });
    }

    private void loadFolder(String path) {
        Observable.create((ObservableEmitter<List<Media>> emitter) ->
                emitter.onNext(MediaBrowser.getInstance().navigateTo(path)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> displayMedia(list), Throwable::printStackTrace);
    }

    private void displayMedia(List<Media> list) {
        // The label is refreshed from currentPath, which must already hold the path of the list
        // being shown.
        pathView.setText(MediaBrowser.getInstance().displayPath(currentPath));
        // The old contents are kept for the diff, the data is replaced without notifying, and the
        // diff of old against the whole new contents, leading entries included, is dispatched.
        List<Media> oldData = new ArrayList<>(adapter.getData());

        adapter.getData().clear();
        // Below the root the list starts with a placeholder entry; at the root it starts with the
        // repository's folder list, and the listed items follow in both cases.
        if (currentPath.length() > MediaBrowser.externalRoot.length())
            adapter.getData().add(MediaBrowser.getInstance().newPlaceholderMedia());
        else
            adapter.getData().addAll(MediaRepository.getInstance().getFolderList(false));
        adapter.getData().addAll(list);
        android.support.v7.util.DiffUtil.calculateDiff(new MediaDiffCallback(oldData, adapter.getData()))
                .dispatchUpdatesTo(adapter);
    }

    public interface FolderSelectListener {
        void onFolderSelected(String path);
    }
}
