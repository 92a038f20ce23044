package com.belrinix.piccool.activity;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.EditAbleActivity;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.fragment.MediaFragment;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 一个分组（文件夹、日期、隐藏文件夹或目录）的媒体列表
 */
public class MediaActivity extends EditAbleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MediaRepository.getInstance().isConfirmDelete()) {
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
        setTitle(folder.contains(Media.FOLDER_SPLIT) ? folder.substring(folder.indexOf(Media.FOLDER_SPLIT) + Media.FOLDER_SPLIT.length()) : new File(folder).getName());
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        final int position = data.getIntExtra("pos", 0);
        final MediaFragment fragment = (MediaFragment) contentFragment;
        fragment.scrollToPosition(position);
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                names.clear();
                sharedElements.clear();
                View view = fragment.getThumbnailView(position);
                if (view != null) {
                    names.add(view.getTransitionName());
                    sharedElements.put(view.getTransitionName(), view);
                    setExitSharedElementCallback(null);
                }
            }
        });
        postponeEnterTransition();
        fragment.deferTransition();
    }
}
