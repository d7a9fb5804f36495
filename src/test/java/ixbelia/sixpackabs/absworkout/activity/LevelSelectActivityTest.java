/*
 * Follows the level chooser into the main screen. Picking a level closes the chooser, and its
 * started intent builds the main screen, whose pager page and day list must then belong to that
 * level.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectActivityTest {

    @Test
    public void choosingALevelShowsThatLevelsDays() {
        LevelSelectActivity choice = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
        // Row 2 is the advanced level; page index 2 and the 8 exercises checked below follow from
        // it.
        shadowOf((ListView) choice.findViewById(R.id.listview)).performItemClick(2);
        assertTrue(choice.isFinishing());
        Intent next = shadowOf(choice).getNextStartedActivity();

        // The chooser's own intent carries the choice into the main screen.
        LWIndexActivity index = Robolectric.buildActivity(LWIndexActivity.class, next).setup().get();
        assertEquals(2, ((ViewPager) index.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView days = index.findViewById(R.id.recycler_view);
        assertEquals(30 + 1, days.getAdapter().getItemCount()); // and the footer
        // day 1 of the advanced plan has 8 exercises (6 for beginners)
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intro = shadowOf(index).getNextStartedActivity();
        // The intro screen receives the day's exercise list as a serializable extra under listKey.
        assertEquals(8, ((List<?>) intro.getSerializableExtra(LWActionIntroActivity.listKey)).size());
    }
}
