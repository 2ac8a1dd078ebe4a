/*
 * Walks the debug screen in one pass. After a logout the login label shows the logged-out text. A
 * typed URL is sent on as the url query parameter of the next started link. The guide button
 * starts the guide deep link and finishes the screen.
 */
package com.calmeren.mtzp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeren.mtzp.R;
import com.meituan.passport.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app debug screen: login state, opening a web page by URL, going to the guide. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void showsStateAndOpensPages() {
        // Logging out first keeps the label from depending on login state left behind by another
        // test.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).logout();
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("未登录", ((TextView) activity.findViewById(R.id.login_state)).getText().toString());

        ((EditText) activity.findViewById(R.id.url)).setText("https://jobs.example/help");
        activity.findViewById(R.id.goto_url).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The typed URL is not the intent's data itself. It travels inside the launched link as
        // its url query parameter.
        assertEquals("https://jobs.example/help", web.getData().getQueryParameter("url"));

        activity.findViewById(R.id.goto_guide).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        // The guide link uses the app's own scheme and host with the guide path.
        assertEquals("imantou://i-mantou.meituan.com/guide", guide.getDataString());
        assertTrue(activity.isFinishing());
    }
}
