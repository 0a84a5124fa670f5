/*
 * Hosts a ReleaseCommendFragment in the content container of comend_activity and names the page
 * for analytics.
 */
package com.google.lzl.activity;

import android.os.Bundle;

import com.google.lzl.R;
import com.google.lzl.activity.releasehome.ReleaseCommendFragment;

public class CommedActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so analytics uses this name from the first onResume.
        setActivityName("有奖推荐");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comend_activity);
        ReleaseCommendFragment commendFragment = new ReleaseCommendFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content, commendFragment)
                .show(commendFragment).commit();

    }
}
