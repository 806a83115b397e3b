/*
 * Drives the Products tab, the fourth page of MainActivity's pager found by its
 * FragmentPagerAdapter tag. It checks the category shown first, sharing a product photo, and
 * switching to the Exclusive category. The description panel starts invisible and becomes visible
 * once the cover flow holds two products and the product image is set. Sharing starts the Facebook
 * share activity with a bitmap whose pixels show both the logo and the product photo, and the
 * result is handed back to MainActivity.
 */
package th.co.wellatix.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import th.co.wellatix.AppTestCase;
import th.co.wellatix.R;
import th.co.wellatix.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Products tab's categories and details, and sharing the product photo with the logo. */
public class ProductsFragmentTest extends AppTestCase {

    @Test
    public void categoriesShowTheirProductsAndSharePhotoWithLogo() {
        // setup() creates, starts and resumes the activity before the tab is selected.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(3).select();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 3 is the fourth tab.
        View root = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView();
        FancyCoverFlow coverFlow = (FancyCoverFlow) root.findViewById(R.id.coverflow);
        ImageView image = (ImageView) root.findViewById(R.id.image_product);
        TextView name = (TextView) root.findViewById(R.id.name_text);
        TextView price = (TextView) root.findViewById(R.id.price_text);

        // Nothing stored yet: the empty category hides the panel until the products arrive.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.full_product_description_container).getVisibility());
        // Both the two products and the image are awaited; checking the count alone could find no
        // drawable yet.
        waitUntil(() -> coverFlow.getAdapter().getCount() == 2 && image.getDrawable() != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.full_product_description_container).getVisibility());
        assertEquals("Iced Green Tea", name.getText().toString());
        assertEquals("35", price.getText().toString());

        // The photo goes to the Facebook app (stand-in) with the logo drawn at its top left.
        shadowOf(main).clickMenuItem(R.id.action_share);
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        Bitmap photo = share.intent.<Bitmap>getParcelableArrayListExtra("com.facebook.widget.photos").get(0);
        // Pixel (80, 40) lies in the logo and must be white; pixel (300, 300) lies in the product
        // photo and must have the given colour.
        assertEquals(Color.WHITE, photo.getPixel(80, 40));
        assertEquals(Color.parseColor("#689F38"), photo.getPixel(300, 300));
        ShareActivity facebook = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        // The Facebook activity's result is delivered to MainActivity by hand; the assertion
        // expects it to log "Success!" under the "Activity" tag.
        shadowOf(main).receiveResult(share.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertTrue(ShadowLog.getLogsForTag("Activity").stream().anyMatch(log -> log.msg.equals("Success!")));

        // Exclusive moves the arrow; its first product has no price, which hides the price.
        root.findViewById(R.id.btn_exclusive_category).performClick();
        waitUntil(() -> "Water Refill".equals(name.getText().toString()));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.img_arrow_1).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_arrow_3).getVisibility());
        assertEquals(View.INVISIBLE, price.getVisibility());
        // The Exclusive category holds three products.
        assertEquals(3, coverFlow.getAdapter().getCount());
        controller.pause();
    }
}
