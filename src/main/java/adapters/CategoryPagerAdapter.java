/*
 * Supplies a fragment pager with one CategoryFragment2 tab per entry in categoryNames, and passes
 * each name to its fragment under "categoryName". The constructor builds every fragment up front
 * and stores it by tab position. Because of that, getItem and getFragment normally return the same
 * stored instance, and the tab count and titles come from the same name array.
 */
package adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import app.image.ExceptionLogger;
import app.picker.CategoryFragment2;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds the prebuilt fragments. Index i matches categoryNames[i].
     */
    ArrayList fragments = new ArrayList<>();
    String[] categoryNames = {"Shopping", "Restaurants", "Real", "Interior",
            "GYA", "Dance", "Tattoo", "Wedding", "offer", "sale",
            "banner", "sports", "ribbon", "birth", "decorat",
            "party", "music", "festival", "love", "college", "circle","coffee",
            "cares", "nature", "word", "hallow", "animal", "cartoon",
            "shape", "white", "easter", "food"
    };

    public CategoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // Builds every tab eagerly, so getFragment can reach a tab's fragment before the pager has
        // asked for it.
        for (int i = 0; i < categoryNames.length; i++) {
            String name = categoryNames[i];
            Fragment fragment = new CategoryFragment2();
            Bundle args = new Bundle();
            args.putString("categoryName", name);
            fragment.setArguments(args);
            fragments.add(i, fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        try {
            Fragment fragment = (Fragment) fragments.get(position);
            if (fragment != null) return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "IndexOutOfBoundsException");
        }
        // Fallback for when the stored fragment is null or the lookup threw. It builds a fresh
        // fragment, and only this path also passes the position as text under "positionIs", e.g.
        // position 3 gives "3".
        String name = categoryNames[position];
        Fragment fragment = new CategoryFragment2();
        Bundle args = new Bundle();
        args.putString("categoryName", name);
        args.putString("positionIs", position+"");
        fragment.setArguments(args);
        fragments.add(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return categoryNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categoryNames[position];
    }
}
