/*
 * Shows the recycle bin by hosting a MediaFragment in recycle mode, using the editing behaviour
 * inherited from EditAbleActivity. The layout variant follows the bottom-bar setting. updateMenu
 * runs the base menu logic and then hides items that do not apply here.
 */
package com.belrinix.piccool.activity;

import android.os.Bundle;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.EditAbleActivity;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.fragment.MediaFragment;

public class RecycleBinActivity extends EditAbleActivity {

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
        // contentFragment is the inherited field, so the base class can reach this fragment. The
        // same mode string goes into the arguments under GalleryActivity.TYPE_KEY and is also used
        // as the fragment tag.
        contentFragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putString(GalleryActivity.TYPE_KEY, MediaFragment.RECYCLE_MODE);
        contentFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.content, contentFragment, MediaFragment.RECYCLE_MODE).commit();

        setTitle("回收站");
    }

    @Override
    public void updateMenu(int state) {
        super.updateMenu(state);
        // menu is null until the options menu has been created, so earlier calls only run the base
        // logic.
        if (menu != null) {
            // In state 0 the camera, sort and filter items are hidden. The copy item is hidden in
            // every state.
            if (state == 0) {
                menu.findItem(R.id.menu_item_camera).setVisible(false);
                menu.findItem(R.id.menu_item_order).setVisible(false);
                menu.findItem(R.id.menu_item_filter).setVisible(false);
            }
            menu.findItem(R.id.menu_item_copy).setVisible(false);
        }
    }
}
