/*
 * Shows and edits the excluded directories kept by MediaRepository. A tap on a row asks whether to
 * remove that directory, and the add button opens a folder picker whose choice is added unless
 * already listed. After each change the adapter is notified so the list redraws.
 */
package com.belrinix.piccool.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BackActivity;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.view.FolderPickerDialog;

public class ExcludeFolderActivity extends BackActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclude_folder);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("排除文件夹");
        ListView listView = findViewById(R.id.lv_folder);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MediaRepository.getInstance().getExcludedDirs()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row's text is recoloured with ThemeManager's text colour whenever a row is
                // bound, recycled rows included.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(ThemeManager.getInstance().getTextColor());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String path = adapter.getItem(position);
            ThemeManager.getInstance().createAlertBuilder(getContext())
                    .setMessage("不再排除 " + path + " ？")
                    .setPositiveButton("确认", (dialog, which) -> {
                        MediaRepository.getInstance().removeExcludedDir(path);
                        // The adapter was built on the list getExcludedDirs returned and redraws
                        // from that list.
                        adapter.notifyDataSetChanged();
                    })
                    .setNegativeButton("取消", null)
                    .create().show();
        });
        findViewById(R.id.btn_add).setOnClickListener(v -> new FolderPickerDialog().show(getActivity(), path -> {
            // Picking a folder already in the list does nothing, so it never appears twice.
            if (!MediaRepository.getInstance().getExcludedDirs().contains(path)) {
                MediaRepository.getInstance().addExcludedDir(path);
                adapter.notifyDataSetChanged();
            }
        }));
    }
}
