package com.belrinix.piccool.activity;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.EditAbleActivity;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.fragment.MediaFragment;

import java.util.List;
import java.util.Map;

public class RecycleBinActivity extends EditAbleActivity {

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
        contentFragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putString(GalleryActivity.TYPE_KEY, MediaFragment.RECYCLE_MODE);
        contentFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.content, contentFragment, MediaFragment.RECYCLE_MODE).commit();

        setTitle("回收站");
    }

    @Override
    public void updateMenu(int count) {
        super.updateMenu(count);
        if (menu != null) {
            if (count == 0) {
                menu.findItem(R.id.menu_item_camera).setVisible(false);
                menu.findItem(R.id.menu_item_order).setVisible(false);
                menu.findItem(R.id.menu_item_filter).setVisible(false);
            }
            menu.findItem(R.id.menu_item_copy).setVisible(false);
        }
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
