/*
 * Hosts a PickMediaFragment that receives the intent extras as its arguments. Extending
 * BaseActivity rather than BackActivity, it gets no back arrow or swipe-back from that class.
 */
package com.belrinix.piccool.activity;

import android.os.Bundle;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BaseActivity;
import com.belrinix.piccool.fragment.PickMediaFragment;

/**
 * 选择一个文件夹中的媒体，结果由 PickMediaFragment 设置
 */
public class PickMediaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_media);
    }

    @Override
    protected void initViews() {
        PickMediaFragment fragment = new PickMediaFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, GalleryActivity.FOLDER_KEY).commit();

        setTitle("选择");
    }
}
