/*
 * Robolectric tests of app start against a BackendServer started once per class. The start helper
 * builds LoadingActivity, pumps the main looper until the splash finishes, then builds whatever
 * screen it started, prints its name and saves a screenshot. With no saved user, the next screen
 * is LoginActivity; with a UserInfo saved through UserInfoSp, it is BookrackActivity. The third
 * test pauses the choreographer so the splash stays inside its delay, presses back, and checks
 * that nothing is started after two more seconds of fake time.
 */
package com.fennotix.arbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fennotix.arbook.Bean.UserInfo;
import com.fennotix.arbook.activity.bookrack.BookrackActivity;
import com.fennotix.arbook.activity.login.LoadingActivity;
import com.fennotix.arbook.activity.login.LoginActivity;
import com.fennotix.arbook.config.UserInfoSp;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.BackendServer;

/**
 * The README's start: the launcher screen against the back-end replacement, the splash passes, the
 * screen that follows is printed and drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @BeforeClass
    public static void startServer() {
        BackendServer.startForTests();
    }

    /** Starts the launcher screen and returns the one it leads to after the splash. */
    static Activity start() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> {
            // idleFor moves the fake clock 100 ms per round so the splash's delayed step can come
            // due; waitUntil's own idle only runs what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return loading.isFinishing();
        });
        Activity shown = AppTestSupport.openNext(loading);
        // Runs what the new screen posted during setup before it is printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + shown.getClass().getSimpleName() + ", screenshot "
                + AppTestSupport.screenshot(shown, "start-" + shown.getClass().getSimpleName()).getAbsolutePath());
        return shown;
    }

    @Test
    public void startsAtLoginWithNoStoredUser() throws Exception {
        assertEquals(LoginActivity.class, start().getClass());
    }

    @Test
    public void startsAtShelfAfterLogin() throws Exception {
        UserInfo user = new UserInfo("1", "", "13800000000", "");
        user.setType("self");
        // Storing the user before start lets the splash read it and choose the shelf.
        new UserInfoSp(RuntimeEnvironment.getApplication()).save(user);
        assertEquals(BookrackActivity.class, start().getClass());
    }

    @Test
    public void backOnTheSplashOpensNothing() {
        ShadowChoreographer.setPaused(true);// 时钟不随淡入动画的帧走，闪屏停在延时之内
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        // The splash's private handler is read by reflection so the test can wait until the
        // message named in the comment below is queued.
        Handler handler = ReflectionHelpers.getField(splash.get(), "handler");
        AppTestSupport.waitUntil(() -> handler.hasMessages(0x112));// 已排好去登录界面的消息
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        // Destroying first and then moving the clock two seconds lets any delayed message still
        // pending come due; none may start a screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
