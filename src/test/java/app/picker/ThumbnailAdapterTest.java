package app.picker;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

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
        View row = adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return row.findViewById(IdResources.thumbnailBadge).getVisibility();
    }

    @Test
    public void premiumBadgeShowsFromTheTenthItemUntilPremiumIsBought() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ThumbnailAdapter adapter = new ThumbnailAdapter(app, FontLoader.backgroundPaths, "Background", null, 0, app);
        assertEquals(FontLoader.backgroundPaths.length, adapter.getCount());
        assertEquals(View.GONE, badge(adapter, 8));
        assertEquals(View.VISIBLE, badge(adapter, 9));

        Field billing = MainApplication.class.getDeclaredField("billingDataSource");
        billing.setAccessible(true);
        ((BillingDataSource) billing.get(app)).recordPurchase(app.getString(StringResources.premiumSkuPrimary));
        assertEquals(View.GONE, badge(adapter, 9));
    }
}
