/*
 * Base for the Robolectric UI tests. Before each test it resets the shared static state; start
 * then builds MainActivity through its lifecycle. The helpers find views by resource name, click
 * inside dialogs and create plans through the real screens. Each helper that clicks runs the main
 * looper afterwards, so posted work has finished before a test asserts.
 */
package team.gimolaro.everydayplancecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import team.gimolaro.everydayplancecker.data.PlanData;
import team.gimolaro.everydayplancecker.fragments.CalendarFragment;

/**
 * Starts MainActivity as the app does and clears the state that the app keeps in static fields,
 * which outlive one test in Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void clearStaticState() throws Exception {
        // Starts from a fresh empty PlanData so plans from an earlier test do not carry over.
        PlanData.setInstance(new PlanData());
        // Resets the calendar cell's shared selection flags to four unselected slots.
        CalendarCellView.selectedPlans = new boolean[4];
        // The flag is private and static in CalendarFragment, so reflection sets it back to true
        // before each test.
        Field first = CalendarFragment.class.getDeclaredField("isFirst");
        first.setAccessible(true);
        first.set(null, true);
    }

    protected void start() {
        // setup drives the activity through create, start and resume, so the first fragment
        // transaction is committed; idle then runs whatever that posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends View> T view(String id) {
        // Looks views up by resource name, so tests need no R constants; the cast to T is
        // unchecked and fails only where the view is used.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    protected static Dialog click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        idle();
        return dialog;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected String string(String name, Object... args) {
        return String.format(activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName())), args);
    }

    /**
     * Makes a plan through the empty slot's button and the new plan dialog.
     */
    protected void newPlan(int slot, String name, int goal) {
        // Tapping an empty slot's button opens the new plan dialog, which latestDialog then
        // returns.
        view("plan_" + slot).performClick();
        idle();
        Dialog dialog = latestDialog();
        ((TextView) view(dialog, "new_plan_name")).setText(name);
        // Assumes the goal field starts at 1, so goal minus one up-clicks reach it; for example,
        // goal 3 takes two clicks.
        for (int i = 1; i < goal; i++) click(dialog, "new_plan_goal_up");
        click(dialog, "new_plan_ok");
    }
}
