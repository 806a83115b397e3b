/*
 * Shows one store's details: name, address, an optional street-view photo, and a grid of its
 * services with the pharmacy service left out. The store is looked up in the database by the id in
 * the launching intent, and its services are filtered once into mServices, which the inner grid
 * adapter and the tap overlay both index by position. Tapping a grid cell fills a floating
 * description panel, places it over the dimmed grid and shows it; tapping the panel's icon hides
 * it again. The options menu opens driving directions to the store, and each resume reports a
 * screen view to analytics.
 */
package th.co.wellatix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Locale;

import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.R;
import th.co.wellatix.helper.UnitHelper;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.model.GMStore;
import th.co.wellatix.model.StoreService;

public class StoreActivity extends AppCompatActivity{

    public static final String TAG = StoreActivity.class.getSimpleName();
    /**
     * Intent extra key for the store's integer database id; onCreate falls back to -1 when the
     * extra is absent.
     */
    public static final String EXTRA_GMSTORE_ID = "id";

    private GMStore mStore;

    /**
     * Services shown in the grid, in the store's order minus the pharmacy entry; a grid position
     * is used directly as an index here.
     */
    private ArrayList<StoreService> mServices;

    private Tracker tracker;

    private ScrollView mScrollView;
    private GridView mStoreServiceGrid;
    /**
     * Floating panel showing the tapped service's icon, title and description; it stays hidden
     * until a cell is tapped.
     */
    private RelativeLayout mServiceContainerLayout;
    private ImageView mServiceImage;
    private TextView mServiceTitleText;
    private TextView mServiceDescriptionText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);


        WellaTixApplication app = (WellaTixApplication) getApplication();
        tracker = app.getDefaultTracker();

        int storeId = getIntent().getIntExtra(EXTRA_GMSTORE_ID, -1);

        mStore = DatabaseManager.getInstance(this).getGMStore(storeId);

        // Filled before the adapter is attached so getCount sees the final list; a store with no
        // service list gives an empty grid.
        mServices = new ArrayList<>();
        //Get service
        if(mStore.getStoreService() != null){
            for(StoreService service : mStore.getStoreService()){
                // The pharmacy service is recognised by its name string resource and kept out of
                // the grid.
                if(service.getNameRes() != R.string.pharmacy_service){
                    mServices.add(service);
                }
            }
        }

        mScrollView = (ScrollView) findViewById(R.id.scroll_container);
        ImageView storeImage = (ImageView) findViewById(R.id.image_store);
        TextView nameText = (TextView) findViewById(R.id.text_name);
        TextView addressText = (TextView) findViewById(R.id.text_address);

        mStoreServiceGrid = (GridView) findViewById(R.id.gridview);
        StoreServiceGridAdapter serviceAdapter = new StoreServiceGridAdapter();
        mStoreServiceGrid.setAdapter(serviceAdapter);
        mStoreServiceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showServiceDescription(view, position);
            }
        });
        mServiceContainerLayout = (RelativeLayout) findViewById(R.id.layout_service_container);
        mServiceImage = (ImageView) findViewById(R.id.image_service);
        // The panel's icon doubles as its close control.
        mServiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideServiceDescription();
            }
        });
        mServiceTitleText = (TextView) findViewById(R.id.text_service_title);
        mServiceDescriptionText = (TextView) findViewById(R.id.text_service_descript);


        //Custom Actionbar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setCustomView(R.layout.actionbar_wellatix);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        nameText.setText(mStore.getName());
        addressText.setText(mStore.getAddress());


        // Only stores flagged for street view with a non-null URL load a remote image, with the
        // default store drawable as placeholder; other stores keep the layout's own image.
        if(mStore.isStreetView() && mStore.getStreetViewURL(this) != null){
            UrlImageViewHelper.setUrlDrawable(storeImage, mStore.getStreetViewURL(this), R.drawable.img_store_default);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.direction, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the two items handled here, otherwise whatever the base class reports.
        boolean isOpenOptionItem = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_direction) {
            openDirection();
        }else if(id == android.R.id.home){
            // Up in the action bar simply closes this screen and returns to whatever launched it.
            finish();
        }else {
            isOpenOptionItem = super.onOptionsItemSelected(item);
        }

        return isOpenOptionItem;
    }

    /**
     * Feeds mServices to the grid, one cell per service with its name and icon resources; a cell
     * view handed back by the grid is reused instead of inflated again.
     */
    class StoreServiceGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mServices == null ? 0 : mServices.size();
        }

        @Override
        public StoreService getItem(int position) {
            return mServices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if(view == null){
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                view = inflater.inflate(R.layout.item_store_service, parent,false);
            }

            TextView serviceText = (TextView) view.findViewById(R.id.text_service);
            ImageView serviceImage = (ImageView) view.findViewById(R.id.image_service);

            StoreService service = mServices.get(position);

            serviceText.setText(service.getNameRes());
            serviceImage.setImageResource(service.getIconRes());

            return view;
        }
    }

    /**
     * Fills the panel from the tapped service, lines its top up with the tapped cell and its icon
     * with the cell's left position, then shows it over the grid dimmed to 30% opacity.
     */
    private void showServiceDescription(View serviceView, int position){

        StoreService storeService = mServices.get(position);

        //Set service image, name and description
        mServiceImage.setImageResource(storeService.getIconRes());
        mServiceTitleText.setText(storeService.getNameRes());
        mServiceDescriptionText.setText(storeService.getDescriptRes());

        //Get location in window
        int[] parentLocations = new int[2];
        serviceView.getLocationInWindow(parentLocations);


        mStoreServiceGrid.setAlpha(0.3f);

        //Set layout margin to coordinate
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int scrollY = mScrollView.getScrollY();
        // Turns the cell's window Y into an offset from the top of the scrolled content by
        // removing the status and action bar heights and adding back the scroll. Example: cell at
        // window y 900, bars of 75 and 168, scrollY 300 gives 900 - 75 - 168 + 300 = 957.
        int marginTop = parentLocations[1] - UnitHelper.getStatusBarHeight() - UnitHelper.getActionBarHeight(this) + scrollY;


        layoutParams.setMargins(0,marginTop,0,0);
        mServiceContainerLayout.setLayoutParams(layoutParams);

        mServiceContainerLayout.setVisibility(View.VISIBLE);

        //Set icon margin to start position of service icon
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.service_icon_square),(int)this.getResources().getDimension(R.dimen.service_icon_square));
        // The left margin is the cell's window X, so the panel icon starts where the tapped cell
        // starts horizontally; this holds when the panel itself begins at the window's left edge.
        iconParams.setMargins(parentLocations[0],0,0,0);
        mServiceImage.setLayoutParams(iconParams);
    }

    private void hideServiceDescription(){
        // Restores full opacity and takes the panel out of layout; its contents stay until the
        // next tap replaces them.
        mStoreServiceGrid.setAlpha(1.0f);
        mServiceContainerLayout.setVisibility(View.GONE);
    }

    private void openDirection(){
        // Locale.US keeps a dot as decimal separator whatever the device locale, and %.6f fixes
        // six decimals, so 13.75 and 100.5 become 13.750000,100.500000 in the destination
        // parameter.
        Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "https://maps.google.com/maps?f=d&daddr=%.6f,%.6f", mStore.getLatitude(), mStore.getLongitude()));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // ACTION_VIEW lets whichever installed app handles the link, such as a maps app or a
        // browser, open the route.
        startActivity(mapIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from directions, so each return is counted as
        // another view.
        tracker.setScreenName("Store Detail");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
