package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTodaysQuotesFromTheDatabase() {
        DailyActivity daily = AppRunner.startApp();

        // First use shows four quotes from the database, the last page being today's.
        ViewPager pager = AppRunner.pager(daily);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        View page = AppRunner.currentPage(pager);
        assertEquals("Small steps taken daily outwalk great leaps taken once.",
                AppRunner.text(page, R.id.text_item));
        assertEquals("Courage Says", AppRunner.text(page, R.id.category_name));
        assertNotNull(((ImageView) page.findViewById(R.id.master_image)).getDrawable());
        assertEquals("Words of Wisdom", AppRunner.text(daily.getWindow().getDecorView(), R.id.top_title));
        String today = new SimpleDateFormat("MMM dd", Locale.US).format(new Date()).toUpperCase(Locale.US);
        assertEquals(today, AppRunner.text(daily.getWindow().getDecorView(), R.id.date));
    }
}
