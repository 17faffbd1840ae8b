/*
 * Supplies a fragment pager with five TemplateFragment tabs: drafts, own templates, and free, sale
 * and sport templates. Two parallel lists drive it: titles holds the localized tab labels, and
 * categories holds the matching category key at the same index. The constructor builds one
 * fragment per index, with its key under "categoryName", and stores it. getItem and getFragment
 * return that stored instance, and the tab count follows the titles list.
 */
package adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import app.image.ExceptionLogger;
import app.res.StringResources;
import app.templates.TemplateFragment;

import java.util.ArrayList;

public class MyTemplatesPagerAdapter extends FragmentPagerAdapter {
    /**
     * Tab fragments by position, filled in the constructor.
     */
    ArrayList fragments;
    private Context context;
    private ArrayList titles = new ArrayList<>();
    private ArrayList categories = new ArrayList<>();
    private ArrayList placeholders = new ArrayList<>();

    public MyTemplatesPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        fragments = new ArrayList<>();
        titles.add(context.getResources().getString(StringResources.tab_my_draft));
        titles.add(context.getResources().getString(StringResources.tab_my_templates));
        titles.add(context.getResources().getString(StringResources.tab_free_templates));
        titles.add(context.getResources().getString(StringResources.tab_sale_templates));
        titles.add(context.getResources().getString(StringResources.tab_sport_templates));

        categories.add("MY_DRAFT");
        categories.add("MY_TEMP");
        categories.add("FREE_TEMP");
        categories.add("SALE_TEMP");
        categories.add("SPORT_TEMP");

        // Loops over titles but reads categories at the same index, so both lists must keep the
        // same length and order.
        for (int i = 0; i < titles.size(); i++) {
            String category = (String) categories.get(i);
            Fragment fragment = new TemplateFragment();
            Bundle args = new Bundle();
            args.putString("categoryName", category);
            fragment.setArguments(args);
            fragments.add(fragment);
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
        // Rebuilt only when the stored entry is null or the lookup threw. set replaces the entry
        // at that index rather than inserting, so the list stays aligned with the tabs.
        Fragment fragment = new TemplateFragment();
        Bundle args = new Bundle();
        args.putString("categoryName", (String) categories.get(position));
        fragment.setArguments(args);
        fragments.set(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

}
