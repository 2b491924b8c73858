/*
 * Checks the first screen after launch: today's date in the app's own format, and four empty plan
 * slots with their blank labels and hidden info buttons. It also checks that the menu's calendar
 * item swaps in the calendar until Back brings the plan screen back.
 */
package team.gimolaro.everydayplancecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTodayAndBlankPlansAndTheMenuOpensTheCalendar() {
        start();

        String today = new SimpleDateFormat(string("plan_check_date_format"), Locale.getDefault()).format(new Date());
        assertEquals(today, text(view("plan_check_date")));
        for (int n = 1; n <= 4; n++) {
            assertEquals(string("str_plan_" + n + "_blank"), text(view("plan_" + n)));
            assertEquals(View.INVISIBLE, view("plan_" + n + "_info").getVisibility());
        }
        // Prints the first screen's texts to the test output; nothing is asserted on this line.
        System.out.println("First screen: " + text(view("plan_check_date")) + " | " + text(view("plan_1")) + " | "
                + text(view("plan_2")) + " | " + text(view("plan_3")) + " | " + text(view("plan_4")));

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(string("menu_calendar"), menu.getItem(0).getTitle().toString());
        // Calls the handler directly, as a tap on the item would.
        activity.onOptionsItemSelected(menu.getItem(0));
        idle();
        assertTrue(view("calendar_view").isShown());

        activity.onBackPressed();
        idle();
        assertTrue(view("plan_1").isShown());
    }
}
