/*
 * Checks both ways the app can start: a guest reaches the four-tab guest home with its config
 * loaded, and a saved login reaches the logged-in home for that phone.
 */
package com.google.lzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.activity.searchhome.CarMesterInfoActivity;
import com.google.lzl.common.TYTApplication;

import org.junit.Test;

public class StartupTest extends AppTest {
    @Test
    public void guestStartLoadsConfigAndOpensGuestHome() {
        BeforeLoginActivity home = start(BeforeLoginActivity.class);
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(java.util.List.of("找货", "发货", "服务", "我的")));
        // 300 is the default start distance the loaded config marks as the default.
        assertEquals(300 + "", ((TYTApplication) home.getApplication()).getCommonResources().getStartDistanceDefaultValue().getDistance());
    }

    @Test
    public void savedLoginOpensLoggedInHome() {
        loggedIn("13900000001", 1);
        CarMesterInfoActivity home = start(CarMesterInfoActivity.class);
        assertEquals("13900000001", ((TYTApplication) home.getApplication()).getPersonInfo().getCellPhone());
    }
}
