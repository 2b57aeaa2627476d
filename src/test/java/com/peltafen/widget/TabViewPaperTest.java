package com.peltafen.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabViewPaperTest {

    @Test
    public void tabsFollowThePagerAndAClickSelectsItsPage() {
        Application context = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
            @Override public CharSequence getPageTitle(int position) { return position == 0 ? "Trips" : "Fees"; }
            @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(context);
                container.addView(page);
                return page;
            }
        });
        TabViewPaper strip = new TabViewPaper(context);
        strip.setViewPager(pager);

        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Fees", ((TextView) tabs.getChildAt(1)).getText().toString());
        int active = ContextCompat.getColor(context, R.color.tab_strip_active_text);
        assertEquals(active, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }
}
