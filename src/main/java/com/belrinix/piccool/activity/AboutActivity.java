/*
 * Shows the app's version and a support text. initViews colours both text views with the theme
 * text colour and writes the version name and code from AppUtils. It then asks the support service
 * for the rest, and shows a failure message if that request errors.
 */
package com.belrinix.piccool.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BackActivity;
import com.belrinix.piccool.data.net.RetrofitClient;
import com.belrinix.piccool.theme.ThemeManager;
import com.common.android.utils.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AboutActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("关于");
        TextView versionView = findViewById(R.id.tv_version);
        TextView supportView = findViewById(R.id.tv_support);
        versionView.setTextColor(ThemeManager.getInstance().getTextColor());
        supportView.setTextColor(ThemeManager.getInstance().getTextColor());
        versionView.setText("版本 " + AppUtils.getVersionName() + " (" + AppUtils.getVersionCode() + ")");
        // The request runs on the RxJava IO scheduler and its result is delivered on the main
        // thread, where setText must be called; an error replaces the text instead of reaching a
        // caller.
        RetrofitClient.getInstance().getSupportService().fetchSupport()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(supportView::setText, err -> supportView.setText("加载失败"));
    }
}
