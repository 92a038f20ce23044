/*
 * Lets another app pick an image or video through a folder browser and get back the chosen item's
 * URI. onCreate turns the incoming intent's MIME type into a filter on the shared
 * MediaStoreRepository before initViews adds the folder fragment. The filter is held by that
 * singleton, so it stays set after this screen closes. When a screen opened with request code 100
 * reports success, its data URI is passed back with read permission and this activity finishes.
 */
package com.belrinix.piccool.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BaseActivity;
import com.belrinix.piccool.data.MediaStoreRepository;
import com.belrinix.piccool.fragment.MediaFragment;
import com.belrinix.piccool.fragment.PickMediaFolderFragment;

public class PickMediaFolderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_media);

        // media type filter: 1 = images, 2 = videos, 0 = everything
        String type = getIntent().getType();
        if (type != null && type.startsWith("image")) {
            MediaStoreRepository.getInstance().setMediaTypeFilter(1);
        } else if (type != null && type.startsWith("video")) {
            MediaStoreRepository.getInstance().setMediaTypeFilter(2);
        } else {
            MediaStoreRepository.getInstance().setMediaTypeFilter(0);
        }
    }

    @Override
    protected void initViews() {
        PickMediaFolderFragment fragment = new PickMediaFolderFragment();
        fragment.setArguments(new Bundle());
        // The FOLDER_MODE tag lets the fragment be looked up again later. The empty Bundle gives
        // it an arguments object with no keys set.
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, MediaFragment.FOLDER_MODE).commit();

        setTitle("选择");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 100) {
            Intent result = new Intent();
            result.setData(data.getData());
            // Gives the calling app read access to the returned URI.
            result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, result);

            finish();
        } else {
            // A cancelled result or any other request code goes to the base handling, and this
            // activity stays open.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
