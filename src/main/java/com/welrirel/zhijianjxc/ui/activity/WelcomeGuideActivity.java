/*
 * Decides between the guide, the agreement dialog and MainActivity using two flags stored through
 * CommonConst. onCreate builds one pager page per string in R.array.guide_pages unless the skip
 * flag is set. The last page's button sets that flag and then calls askAgreement, the same method
 * the skip path uses, which either moves on at once or shows the dialog.
 */
package com.welrirel.zhijianjxc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.adapter.GuideViewPagerAdapter;
import com.welrirel.zhijianjxc.ui.view.AgreementDialog;
import com.welrirel.zhijianjxc.util.CommonConst;

import java.util.ArrayList;
import java.util.List;

/**
 * The welcome guide and the user agreement. The guide pages show until the boot page is skipped
 * (leaving the last page skips it); the agreement asks until it is accepted. Accepting goes on to
 * MainActivity, refusing leaves the app. With both done it goes straight on to MainActivity.
 */
public class WelcomeGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so on this path the activity has no layout of its own
        // behind the dialog.
        if (CommonConst.isSkipBootPage(this)) {
            askAgreement();
            return;
        }
        setContentView(R.layout.activity_welcome_guide);
        String[] texts = getResources().getStringArray(R.array.guide_pages);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            View page = LayoutInflater.from(this).inflate(R.layout.item_guide_page, null);
            ((TextView) page.findViewById(R.id.guide_text)).setText(texts[i]);
            View enter = page.findViewById(R.id.btn_enter);
            // Only the last page's button is made visible and gets a listener; the other pages'
            // buttons keep whatever the layout gives them.
            if (i == texts.length - 1) {
                enter.setVisibility(View.VISIBLE);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before the agreement is asked, so a user who refuses
                        // still skips the guide on the next launch and goes straight to the
                        // dialog.
                        CommonConst.setSkipBootPage(WelcomeGuideActivity.this, true);
                        askAgreement();
                    }
                });
            }
            pages.add(page);
        }
        ((ViewPager) findViewById(R.id.viewPager)).setAdapter(new GuideViewPagerAdapter(pages));
    }

    private void askAgreement() {
        if (CommonConst.isAgreeUserContract(this)) {
            enterHomeActivity();
            return;
        }
        // The agreement text is formatted with the names of the user agreement and the privacy
        // policy filled into R.string.agreement_content.
        String content = getString(R.string.agreement_content, getString(R.string.user_agreement), getString(R.string.user_privacy_policy));
        new AgreementDialog(this, getString(R.string.agreement_title), content)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any click other than tv_dialog_ok counts as refusing and closes this
                        // activity without setting the flag.
                        if (view.getId() == R.id.tv_dialog_ok) {
                            CommonConst.setAgreeUserContract(WelcomeGuideActivity.this, true);
                            enterHomeActivity();
                        } else {
                            finish();
                        }
                    }
                })
                .show();
    }

    private void enterHomeActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here means pressing Back in MainActivity does not return to the guide.
        finish();
    }
}
