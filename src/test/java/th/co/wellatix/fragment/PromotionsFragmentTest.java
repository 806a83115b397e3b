package th.co.wellatix.fragment;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.facebook.widget.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import backend.StubServer;
import th.co.wellatix.AppTestCase;
import th.co.wellatix.R;
import th.co.wellatix.activity.MainActivity;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Promotions tab, its timer, its one-hour cache and sharing the shown image to Facebook. */
public class PromotionsFragmentTest extends AppTestCase {

    @Test
    public void promotionsShowAdvanceAndShareToFacebook() throws Exception {
        ActivityController<MainActivity> controller;
        synchronized (StubServer.class) { // the stand-in answers only once the image check is done
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            ((TabLayout) controller.get().findViewById(R.id.tablayout)).getTabAt(1).select();
            shadowOf(controller.get()).clickMenuItem(R.id.action_share);
            assertEquals(controller.get().getString(R.string.loading), ShadowToast.getTextOfLatestToast());
        }
        MainActivity main = controller.get();
        View root = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        FancyCoverFlow coverFlow = (FancyCoverFlow) root.findViewById(R.id.coverflow);
        ImageView image = (ImageView) root.findViewById(R.id.image);

        waitUntil(() -> coverFlow.getAdapter().getCount() == 3 && image.getDrawable() != null);
        assertEquals(View.GONE, root.findViewById(R.id.progress).getVisibility());

        // The Facebook app (stand-in) answers MainActivity, which hands the result on to the tab.
        shadowOf(main).clickMenuItem(R.id.action_share);
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        Activity facebook = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        shadowOf(main).receiveResult(share.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertEquals(main.getString(R.string.share_promotion_success), ShadowToast.getTextOfLatestToast());

        // The timer moves on from the last promotion to the first.
        coverFlow.setSelection(2);
        waitUntil(() -> coverFlow.getSelectedItemPosition() == 0);

        // After an hour the promotions are fetched again; a failed download shows its readable error.
        synchronized (StubServer.class) {
            server().addProperty("promotions", "unavailable");
        }
        DatabaseManager.getInstance(main).saveCacheEndpoint(APIManager.Url.PROMOTIONS_URL + "?lang=" + APIManager.LANG,
                new Date(System.currentTimeMillis() - 61 * 60 * 1000));
        controller.pause().resume();
        waitUntil(() -> main.getString(R.string.error_parse_json).equals(latestDialogMessage()));
        controller.pause();
    }
}
