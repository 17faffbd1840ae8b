/*
 * Checks two thumbnail adapters under Robolectric with native graphics. One test builds rows
 * through getView and reads the badge's visibility before and after a premium purchase is recorded
 * straight into the application's billing source. The other lays out a RecyclerView and checks
 * that binding rows leaves the list's own id untouched.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.postermaker.main.MainApplication;
import com.quareto.android_module_billing.BillingDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import app.res.IdResources;
import app.res.StringResources;
import app.templates.FontLoader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailAdapterTest {

    private static int badge(ThumbnailAdapter adapter, int position) {
        // A null convertView makes the adapter build a fresh row, so each call reflects the
        // current purchase state.
        View row = adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return row.findViewById(IdResources.thumbnailBadge).getVisibility();
    }

    @Test
    public void premiumBadgeShowsFromTheTenthItemUntilPremiumIsBought() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ThumbnailAdapter adapter = new ThumbnailAdapter(app, FontLoader.backgroundPaths, "Background", null, 0, app);
        assertEquals(FontLoader.backgroundPaths.length, adapter.getCount());
        // Positions are zero-based: 8 is the ninth item and shows no badge, while 9 is the tenth
        // and does.
        assertEquals(View.GONE, badge(adapter, 8));
        assertEquals(View.VISIBLE, badge(adapter, 9));

        // The private billingDataSource field is read by reflection, so a purchase of the primary
        // premium SKU can be recorded without a real billing flow.
        Field billing = MainApplication.class.getDeclaredField("billingDataSource");
        billing.setAccessible(true);
        ((BillingDataSource) billing.get(app)).recordPurchase(app.getString(StringResources.premiumSkuPrimary));
        assertEquals(View.GONE, badge(adapter, 9));
    }

    @Test
    public void thumbnailRowsLeaveTheListsOwnId() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        int id = View.generateViewId();
        list.setId(id);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new adapters.ThumbnailAdapter(app, FontLoader.backgroundNames));
        // An exact 400x800 measure followed by a layout makes the list create and bind more than
        // one row before its id is compared.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        assertTrue(list.getChildCount() > 1);
        assertEquals(id, list.getId());
    }
}
