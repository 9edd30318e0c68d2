/*
 * Builds a DrawerLayout in code whose content is a full-size ViewPager with one TextView page per
 * title and whose start-side panel is a 600-pixel-wide menu holding a single "Settings" item.
 * Tapping the item closes the drawer at once, without animation. The pager and its titles go to
 * Draveza.setViewPager at the end of onCreate. Tests drive the public pager, drawer and item
 * fields directly.
 */
package io.draveza.example;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.draveza.service.Draveza;

/** Second screen: a ViewPager of three titled pages under a DrawerLayout, all built in code. */
public class PagerActivity extends Activity {
    /**
     * Order matters: index i is both the adapter position and the title Draveza is given for that
     * page.
     */
    public static final String[] TITLES = {"News", "Sports", "Weather"};
    public ViewPager pager;
    public DrawerLayout drawer;
    public TextView item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawer = new DrawerLayout(this);
        pager = new ViewPager(this);
        pager.setId(getResources().getIdentifier("pager", "id", getPackageName()));
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return TITLES.length; }
            // The page view itself is the key instantiateItem returns, so identity is the whole
            // test.
            public boolean isViewFromObject(View view, Object o) { return view == o; }
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(PagerActivity.this);
                page.setText(TITLES[position]);
                container.addView(page);
                return page;
            }
            // The key is the page view, so the cast is sound and removing it undoes
            // instantiateItem's addView.
            public void destroyItem(ViewGroup container, int position, Object o) { container.removeView((View) o); }
        });
        // -1 is MATCH_PARENT for both width and height.
        drawer.addView(pager, new DrawerLayout.LayoutParams(-1, -1));
        LinearLayout menu = new LinearLayout(this);
        item = new TextView(this);
        item.setId(getResources().getIdentifier("settings", "id", getPackageName()));
        item.setText("Settings");
        item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START, false);
            }
        });
        menu.addView(item, new LinearLayout.LayoutParams(-1, 200));
        // Gravity.START in the layout params is what makes the menu the drawer panel; its height
        // is -1, matching the parent.
        drawer.addView(menu, new DrawerLayout.LayoutParams(600, -1, Gravity.START));
        setContentView(drawer);
        // The titles are handed over in adapter order, so page 0 is "News".
        Draveza.setViewPager(pager, TITLES);
    }
}
