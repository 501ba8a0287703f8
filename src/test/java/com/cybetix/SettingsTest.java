/*
 * Walks the user center and settings screens of MainNewActivity the way taps would. It checks that
 * each row starts the expected activity, that the share dialog's four grid items answer as on a
 * phone without the sharing apps, that help pages load their URLs, and that the alarm popup shows
 * its tip. userCenter opens the main screen on its fourth bottom tab; open taps a view, takes the
 * intent started from the source activity, asserts its class and builds that activity with the
 * intent; settings chains the two. closesWithBack checks a screen's title and that its left image
 * finishes it. The helpers are static and package-private, so other classes in this package can
 * reach them.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cybetix.common.ShareUtil;
import com.cybetix.electronicthermometer.R;
import com.cybetix.view.activity.AboutActivity;
import com.cybetix.view.activity.AlarmDialogActivity;
import com.cybetix.view.activity.AlarmSettingActivity;
import com.cybetix.view.activity.ChangePasswordActivity;
import com.cybetix.view.activity.FeedBackActivity;
import com.cybetix.view.activity.FollowActivity;
import com.cybetix.view.activity.HelpActivity;
import com.cybetix.view.activity.HelpExplainActivity;
import com.cybetix.view.activity.HelpKnowledgeActivity;
import com.cybetix.view.activity.MainNewActivity;
import com.cybetix.view.activity.SettingActivity;
import com.cybetix.view.activity.StateMentActivity;
import com.cybetix.view.custom.BottomControlPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.server();
    }

    /** The main screen with the user center tab chosen, as a person gets there. */
    static Activity userCenter() {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        ((BottomControlPanel) main.findViewById(R.id.bottom_layout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the view and builds the screen it starts, checking that it is the expected one. */
    static <T extends Activity> T open(Activity from, Runnable tap, Class<T> type) {
        tap.run();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the captured intent hands its extras to the new screen, while the source
        // activity stays alive for further taps.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        // Taps the view with that id in the source activity.
        return open(from, () -> from.findViewById(id).performClick(), type);
    }

    static SettingActivity settings() {
        return open(userCenter(), R.id.rowSetting, SettingActivity.class);
    }

    private static void click(AdapterView<?> list, int position) {
        // Passes the row's view, its position and the position as the id, as a tap on that row
        // would; the row must already be laid out for getChildAt.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void closesWithBack(Activity screen, int title) {
        // Compares the title with the string resource, so the screen is identified by its title as
        // well as by its class.
        assertEquals(screen.getString(title), ((TextView) screen.findViewById(R.id.textTitle)).getText().toString());
        screen.findViewById(R.id.imgLeft).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        SettingActivity settings = settings();
        AdapterView<?> list1 = settings.findViewById(R.id.list1);
        AdapterView<?> list2 = settings.findViewById(R.id.list2);
        open(settings, () -> click(list1, 0), AlarmSettingActivity.class);
        open(settings, () -> click(list1, 1), FeedBackActivity.class);
        // The statement and about screens also check that their left image closes them.
        closesWithBack(open(settings, () -> click(list2, 0), StateMentActivity.class), R.string.statement);
        AboutActivity about = open(settings, () -> click(list2, 1), AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.textVersion)).getText().toString().startsWith("版本号："));
        closesWithBack(about, R.string.about);
        open(settings, () -> click(settings.findViewById(R.id.list3), 0), ChangePasswordActivity.class);

        // The third row of the second list opens a share dialog whose grid holds four items.
        click(list2, 2);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals(4, ((GridView) share.findViewById(R.id.gridview)).getCount());

        // The third row of the first list shows a ProgressDialog, which must close again without
        // any user action.
        click(list1, 2);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        Harness.waitUntil(() -> !loading.isShowing());
    }

    @Test
    public void shareGridAnswersAsAPhoneWithoutTheApps() throws Exception {
        SettingActivity settings = settings();
        click(settings.findViewById(R.id.list2), 2);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Idles the looper so the grid's items are laid out before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // Items 0 and 1 give the same not-installed toast. The reset between them makes the second
        // assert need a new toast, not the first.
        click(grid, 0);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(grid, 1);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // QQ's stand-in answers with an error, which the code's listener shows no message for.
        click(grid, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset, the third item shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
        click(grid, 3);
        // The fourth item answers with the hint for an unsupported API.
        assertEquals(settings.getString(R.string.weibosdk_demo_not_support_api_hint), ShadowToast.getTextOfLatestToast());

        // a later settings screen shares through itself, not through the closed one
        settings.finish();
        SettingActivity later = settings();
        click(later.findViewById(R.id.list2), 2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.gridview), 0);
        // ShareUtil keeps one static instance; its private context field, read by reflection, must
        // be the later screen once that screen has shared.
        Field shareContext = ShareUtil.class.getDeclaredField("context");
        shareContext.setAccessible(true);
        assertSame(later, shareContext.get(ShareUtil.shareUtil));
    }

    @Test
    public void helpRowsLoadTheirPagesAndFollowCloses() {
        Activity main = userCenter();
        HelpActivity help = open(main, R.id.rowHelp, HelpActivity.class);
        HelpKnowledgeActivity knowledge = open(help, R.id.layKnowledge, HelpKnowledgeActivity.class);
        // Each help page's WebView must have last loaded the page for its row.
        assertEquals("http://helpserver.example/Wap/Help/index.aspx",
                shadowOf((WebView) knowledge.findViewById(R.id.webView)).getLastLoadedUrl());
        closesWithBack(knowledge, R.string.knowledge);
        HelpExplainActivity explain = open(help, R.id.layExplain, HelpExplainActivity.class);
        assertEquals("http://helpserver.example/Wap/Help/Help.aspx",
                shadowOf((WebView) explain.findViewById(R.id.webView)).getLastLoadedUrl());
        closesWithBack(explain, R.string.use);
        // The help screen and the follow screen each close through their left image.
        closesWithBack(help, R.string.help);
        closesWithBack(open(main, R.id.rowFollow, FollowActivity.class), R.string.follow);
    }

    @Test
    public void alarmPopupShowsItsTipAndClosesOnATap() {
        // AlarmDialogActivity reads the tip text from the TIPSTR extra.
        Intent intent = new Intent().putExtra(AlarmDialogActivity.TIPSTR, "当前体温38.5℃");
        Activity popup = Robolectric.buildActivity(AlarmDialogActivity.class, intent).setup().get();
        assertEquals("当前体温38.5℃", ((TextView) popup.findViewById(R.id.textTip)).getText().toString());
        // A tap anywhere on the popup layout finishes the activity.
        popup.findViewById(R.id.layoutPopAlarm).performClick();
        assertTrue(popup.isFinishing());
    }
}
