/*
 * Checks that touches become user action events in four kinds of window: the activity's, a popup
 * menu's, an app-owned PopupWindow's and an overlay added through the runtime. ScreenActivity
 * stacks a button (id 1), a long-clickable label (id 2) and a two-row list (id 3), matching the
 * viewId filters in the event definitions. tap and swipe dispatch synthetic MotionEvents to a root
 * view, then idle the main looper so listeners and the delayed long-press check run. Each new
 * window gets a looper idle before it is touched. At the end the flushed lines are read once and
 * grouped by event name.
 */
package com.raldavio.runtime.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnetra.wearlauncher.R;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.RuntimeTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserActionsTest {

    /** A screen with a button showing an app string, a long-clickable label and a list. */
    public static class ScreenActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            Button button = new Button(this);
            button.setId(1);
            button.setText(R.string.card_more);
            // An empty listener is enough here. Setting it makes the button clickable, so the tap
            // below is delivered as a click.
            button.setOnClickListener(v -> { });
            // Width -1 is MATCH_PARENT. Heights of 150, 150 and 400 px stack the three views at
            // separate vertical positions, so each tap at a view's centre hits only that view.
            layout.addView(button, -1, 150);
            TextView label = new TextView(this);
            label.setId(2);
            label.setText("Jane's watch");
            // Returning true consumes the long press, so lifting the finger afterwards does not
            // also deliver a click.
            label.setOnLongClickListener(v -> true);
            layout.addView(label, -1, 150);
            ListView list = new ListView(this);
            list.setId(3);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"Alpha", "Beta"}));
            list.setOnItemClickListener((parent, view, position, id) -> { });
            layout.addView(list, -1, 400);
            setContentView(layout);
        }
    }

    @Test
    public void touchesOnTheWindowBecomeUserActionEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The container filter limits the click, long-press, item and menu events to this activity
        // class.
        String activity = "\"container\": {\"qualifiedName\": \"" + ScreenActivity.class.getName() + "\"}";
        // Loads argument 1 and returns it as the summary. The item event instead returns argument
        // 3, which gives "1" for the tapped second row.
        String widget = "{\"opCode\": \"load\", \"index\": 1}, {\"opCode\": \"return\"}";
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": ["
                + RuntimeTestSupport.event("clicked", "on_click", activity + ", \"member\": {\"viewId\": \"1\"}", "", widget) + ","
                + RuntimeTestSupport.event("held", "on_long_press", activity + ", \"member\": {\"viewId\": \"2\"}", "", widget) + ","
                + RuntimeTestSupport.event("picked", "on_item_click", activity + ", \"member\": {\"viewId\": \"3\"}", "",
                        "{\"opCode\": \"load\", \"index\": 3}, {\"opCode\": \"return\"}") + ","
                + RuntimeTestSupport.event("menu", "on_menu_item_selected", activity + ", \"member\": {\"viewId\": \"" + R.id.menuAbout + "\"}", "", widget) + ","
                + RuntimeTestSupport.event("hidden", "on_window_hidden", "", "", "{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"return\"}") + ","
                + RuntimeTestSupport.event("touched", "on_touch_action", "\"isUserAction\": true, \"includeUIScene\": true", "",
                        "{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"return\"}") + "]}");
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the window is found and its input watched
        View decor = screen.getWindow().getDecorView();

        tap(decor, screen.findViewById(1), 0);
        // The hold exceeds the long-press timeout by 100 ms. The delayed long-press check
        // therefore fires during tap's first idle, so the label gets a long click.
        tap(decor, screen.findViewById(2), ViewConfiguration.getLongPressTimeout() + 100);
        ListView list = screen.findViewById(3);
        // The list's second row, at position 1.
        tap(decor, list.getChildAt(1), 0);
        // A horizontal swipe at y 700 from x 100 to x 400. These two x values come back as touchX
        // and touchX2 in the swipe's uiScene.
        swipe(decor, 100, 700, 400, 700);
        PopupMenu popup = new PopupMenu(screen, screen.findViewById(1));
        popup.inflate(R.menu.menu_phone);
        popup.show();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the popup's window is found too
        // The popup's list view is fetched by reflection with setAccessible, so a tap can be sent
        // to one of its rows.
        Method menuList = PopupMenu.class.getDeclaredMethod("getMenuListView");
        menuList.setAccessible(true);
        ListView items = (ListView) menuList.invoke(popup);
        // The tap goes to the popup list's own root rather than the activity's decor, because the
        // popup has a window of its own. Index 4 follows the item order in menu_phone.
        tap(items.getRootView(), items.getChildAt(4), 0); // "About"
        popup.dismiss();
        // A popup's own touch interceptor still gets the touches.
        PopupWindow own = new PopupWindow(new TextView(screen), 200, 200);
        // Registers the PopupWindow with the runtime, as instrumented construction would, before
        // it gets its interceptor and is shown.
        RT.onInitPopupWindow(own, screen, null, 0, 0);
        List<MotionEvent> intercepted = new ArrayList<>();
        // add always returns true, so the interceptor returns false. Each touch is recorded but
        // not consumed, and normal handling continues.
        own.setTouchInterceptor((v, event) -> !intercepted.add(event));
        own.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(own.getContentView().getRootView(), own.getContentView(), 0);
        own.dismiss();
        // tap sends a down and an up, so both reached the app's own interceptor even though the
        // runtime watches the same window.
        assertEquals(2, intercepted.size());

        // A window added through the runtime is wrapped to be watched, and removed the same way.
        TextView overlay = new TextView(screen);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION);
        // The activity window's token lets a TYPE_APPLICATION overlay be added on top of it.
        params.token = decor.getWindowToken();
        RT.do_addView(screen.getWindowManager(), overlay, params);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The runtime placed a wrapper between the overlay and the window manager, so the wrapper
        // shows up as the overlay's parent.
        View wrapper = (View) overlay.getParent();
        assertTrue(wrapper.getClass().getName().endsWith("InterceptTouchWindowView") && wrapper.isAttachedToWindow());
        // Removal is asked for with the overlay itself, yet it is the wrapper that leaves the
        // window.
        RT.do_removeView(screen.getWindowManager(), overlay);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(wrapper.isAttachedToWindow());
        // Adding the same overlay again checks that it can be attached once its earlier wrapper
        // was removed.
        RT.do_addView(screen.getWindowManager(), overlay, params); // added again after its removal
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(overlay.isAttachedToWindow());
        RT.do_removeView(screen.getWindowManager(), overlay);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<JSONObject> lines = RuntimeTestSupport.flushedLines(app);
        // The button shows an app string: it is named by that string's resource.
        assertEquals("[card_more]", summaries(lines, "clicked").toString());
        assertEquals(1, summaries(lines, "held").size());
        assertEquals("[1]", summaries(lines, "picked").toString());
        assertEquals(1, summaries(lines, "menu").size());
        assertEquals(4, summaries(lines, "hidden").size()); // the popups' windows and the added one, twice
        JSONObject swipe = null;
        for (JSONObject line : lines) {
            // Taps and the swipe all produce touched lines. The loop keeps the last one whose
            // summary starts with onSwipe. optString gives an empty string when the summary is
            // missing, which does not match.
            if (line.getString("eventName").equals("touched") && line.optString("summary").startsWith("onSwipe")) {
                swipe = line;
            }
        }
        assertNotNull(swipe);
        assertTrue(swipe.getBoolean("isUserAction"));
        // uiScene is stored as a JSON string inside the line, so it is parsed a second time.
        JSONObject scene = new JSONObject(swipe.getString("uiScene"));
        assertEquals(100, scene.getInt("touchX"));
        assertEquals(400, scene.getInt("touchX2"));
    }

    /**
     * Collects the summaries of the lines with this event name, skipping any line that has
     * recordingStartTimestamp. A line without a summary adds null, which still counts in size().
     */
    private static List<String> summaries(List<JSONObject> lines, String eventName) {
        List<String> summaries = new ArrayList<>();
        for (JSONObject line : lines) {
            if (eventName.equals(line.optString("eventName")) && !line.has("recordingStartTimestamp")) {
                summaries.add(line.optString("summary", null));
            }
        }
        return summaries;
    }

    /**
     * Sends a down and then an up at the centre of target, in window coordinates, through the
     * given root view. For example, a target at (0, 150) that is 320 by 150 px is hit at (160,
     * 225). Between the two events the looper idles for holdMillis so timed callbacks such as long
     * press can fire. A final idle runs anything the up posted, such as click handlers.
     */
    private static void tap(View decor, View target, long holdMillis) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        // The up keeps the down time and takes the current uptime, which the paused main looper
        // moved forward by holdMillis during the idle.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends one down, one move and one up, with event times set directly 50 ms apart instead of by
     * idling. Only the final idle runs posted work.
     */
    private static void swipe(View decor, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        ShadowLooper.idleMainLooper();
    }
}
