package team.gimolaro.everydayplancecker;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import team.gimolaro.everydayplancecker.fragments.CalendarFragment;
import team.gimolaro.everydayplancecker.fragments.PlanCheckFragment;
import team.gimolaro.everydayplancecker.utils.UtilOfFile;

/**
 * Shows the plan check screen; the menu item puts the calendar in its place until Back.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Assigned only on a first start, in onCreate; the system restoring the screen leaves it null.
     */
    private PlanCheckFragment planCheckFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A screen that the system restores keeps the fragments that it had.
        if(savedInstanceState == null) {
            planCheckFragment = new PlanCheckFragment();
            // The fragment replaces android.R.id.content, the activity's root view, so the
            // activity sets no layout of its own.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, planCheckFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // This is the only item, so onOptionsItemSelected does not check which item was picked.
        menu.add(R.string.menu_calendar);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The calendar's dismiss handler redraws the plan buttons through planCheckFragment, which
        // is null on a restored screen.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new CalendarFragment(planCheckFragment))
                .addToBackStack(null)
                .commit();
        return true;
    }

    @Override
    protected void onPause() {
        // Every pause writes the whole plan data before super.onPause, so changes made on any
        // screen or dialog reach the file.
        UtilOfFile.savePlanDataToFile(this);
        super.onPause();
    }
}
