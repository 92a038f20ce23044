/*
 * Shows one group of media in a MediaFragment, choosing the layout by whether the bottom bar is
 * enabled and passing the intent extras on as the fragment's arguments. The title comes from the
 * folder extra.
 */
package com.belrinix.piccool.activity;

import android.os.Bundle;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.EditAbleActivity;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.fragment.MediaFragment;

import java.io.File;

/**
 * 一个分组（文件夹、日期、隐藏文件夹或目录）的媒体列表
 */
public class MediaActivity extends EditAbleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MediaRepository.getInstance().isBottomBarEnabled()) {
            setContentView(R.layout.activity_v_fragment);
        } else {
            setContentView(R.layout.activity_fragment);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The extras are TYPE_KEY and FOLDER_KEY, exactly the arguments MediaFragment reads.
        contentFragment = new MediaFragment();
        contentFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.content, contentFragment, getIntent().getStringExtra(GalleryActivity.TYPE_KEY)).commit();

        // A folder id is "bucket$piccool$name", a date or a directory path.
        String folder = getIntent().getStringExtra(GalleryActivity.FOLDER_KEY);
        // With the separator present, the title is the text after its first occurrence; otherwise
        // it is the last path segment, e.g. /sdcard/DCIM/Camera gives Camera.
        setTitle(folder.contains(Media.FOLDER_SPLIT) ? folder.substring(folder.indexOf(Media.FOLDER_SPLIT) + Media.FOLDER_SPLIT.length()) : new File(folder).getName());
    }
}
