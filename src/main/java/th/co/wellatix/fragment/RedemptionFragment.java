/*
 * Runs the redemption tab: three section labels each swap a fresh child fragment into the
 * redemption_content container and mark their own arrow, while a sign-in prompt or the section
 * menu is shown depending on whether APIAuthentication reports an authenticated user. The view
 * first opens on the products section and may launch the tutorial once. Visibility is refreshed on
 * each resume, so a sign-in done in SignInActivity shows up when the user returns. The options
 * menu opens a bottom sheet whose entries depend on the same authentication state. mContext, set
 * in onAttach, must be an Activity, because several methods cast it to one.
 */
package th.co.wellatix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.R;
import th.co.wellatix.activity.SettingActivity;
import th.co.wellatix.activity.SignInActivity;
import th.co.wellatix.activity.TutorialActivity;
import th.co.wellatix.dialog.TermsAndConditionsDialog;
import th.co.wellatix.helper.AnalyticsHelper;
import th.co.wellatix.manager.webservice.APIAuthentication;

public class RedemptionFragment extends Fragment implements View.OnClickListener {
    private static String TAG = RedemptionFragment.class.getSimpleName();
    private static final String SCREEN_NAME = "Redeem";
    /**
     * Assigned in onAttach and used from onCreate on, so only lifecycle callbacks after attachment
     * may read it.
     */
    private Context mContext;

    private WellaTixApplication mApplication;
    private LinearLayout authLayout;
    private RelativeLayout menuLayout;
    private FragmentManager fragmentManager;
    private ImageView arrow1Image, arrow2Image, arrow3Image;
    /**
     * Shared by shouldShowTutorial, updateAuthView and protectNotLoginWithT1C; showBottomSheet
     * looks up its own instance instead.
     */
    private APIAuthentication auth = APIAuthentication.getInstance(mContext);

    public RedemptionFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the manifest's application class to be WellaTixApplication.
        mApplication = (WellaTixApplication) mContext.getApplicationContext();
        // The child manager nests the section fragments inside this fragment, so its transactions
        // only touch this fragment's redemption_content container.
        fragmentManager = getChildFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_redemption, container, false);
        authLayout = (LinearLayout) rootView.findViewById(R.id.redemption_auth_layout);
        final Button t1cLoginButton = (Button) rootView.findViewById(R.id.redemption_t1c_login_button);
        t1cLoginButton.setOnClickListener(this);

        menuLayout = (RelativeLayout) rootView.findViewById(R.id.redemption_menu_layout);

        TextView section1Text = (TextView) rootView.findViewById(R.id.redemption_section_1_text);
        section1Text.setOnClickListener(this);
        TextView section2Text = (TextView) rootView.findViewById(R.id.redemption_section_2_text);
        section2Text.setOnClickListener(this);
        TextView section3Text = (TextView) rootView.findViewById(R.id.redemption_section_3_text);
        section3Text.setOnClickListener(this);

        arrow1Image = (ImageView) rootView.findViewById(R.id.redemption_section_1_arrow);
        arrow2Image = (ImageView) rootView.findViewById(R.id.redemption_section_2_arrow);
        arrow3Image = (ImageView) rootView.findViewById(R.id.redemption_section_3_arrow);

        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The products section is the default; each new view gets a fresh RedeemProductFragment
        // and its arrow.
        replaceRedeemProductsFragment();

        // Runs after the default section is set, so the tutorial activity opens over a populated
        // screen.
        shouldShowTutorial();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sign-in happens in a separate activity, so resuming is the point where a new login
        // becomes visible here.
        updateAuthView();

        protectNotLoginWithT1C();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive while the fragment is not added, before onCreate has set
        // mApplication; such calls send no screen event.
        if (isVisibleToUser && isAdded()) {
            AnalyticsHelper.instance(mApplication).gaTrackScreen(SCREEN_NAME);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the action_settings item from this menu is handled below; other items fall through
        // to the superclass.
        inflater.inflate(R.menu.help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            case R.id.action_settings:
                showBottomSheet();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed are ignored; the three section labels and the login button are the only
        // views given this listener.
        switch (v.getId()) {
            case R.id.redemption_t1c_login_button:
                startT1CLoginActivity();

                break;
            case R.id.redemption_section_1_text:
                replaceRedeemProductsFragment();
                break;
            case R.id.redemption_section_2_text:
                replaceRedeemCashFragment();
                break;
            case R.id.redemption_section_3_text:
                replaceCustomerFragment();
                break;
        }
    }

    /**
     * Each section method shows its own arrow, hides the other two and replaces the content; for
     * example, tapping section 2 leaves only arrow2 visible and shows a RedeemCashFragment. When
     * called on the main thread, runOnUiThread runs the block at once.
     */
    private void replaceRedeemProductsFragment() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                arrow1Image.setVisibility(View.VISIBLE);
                arrow2Image.setVisibility(View.GONE);
                arrow3Image.setVisibility(View.GONE);

                // A new instance is created on every switch, so a section keeps no state when the
                // user leaves and returns; commit applies the change asynchronously.
                fragmentManager.beginTransaction()
                        .replace(R.id.redemption_content, new RedeemProductFragment())
                        .commit();
            }
        });
    }

    private void replaceRedeemCashFragment() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                arrow1Image.setVisibility(View.GONE);
                arrow2Image.setVisibility(View.VISIBLE);
                arrow3Image.setVisibility(View.GONE);

                fragmentManager.beginTransaction()
                        .replace(R.id.redemption_content, new RedeemCashFragment())
                        .commit();

            }
        });
    }

    private void replaceCustomerFragment() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                arrow1Image.setVisibility(View.GONE);
                arrow2Image.setVisibility(View.GONE);
                arrow3Image.setVisibility(View.VISIBLE);

                fragmentManager.beginTransaction()
                        .replace(R.id.redemption_content, new RedeemHistoryFragment())
                        .commit();
            }
        });
    }

    /**
     * Started through the context rather than startActivityForResult, so no result comes back; the
     * outcome is picked up by updateAuthView in onResume.
     */
    private void startT1CLoginActivity() {
        mContext.startActivity(new Intent(mContext, SignInActivity.class));
    }

    private void showBottomSheet() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final APIAuthentication auth = APIAuthentication.getInstance(mContext);

                // A signed-in user gets menu_rewards, anyone else menu_rewards_without_login; the
                // listener handles every action id either sheet may contain.
                int sheetId = auth.isAuthenticated() ? R.menu.menu_rewards : R.menu.menu_rewards_without_login;

                new BottomSheet.Builder(mContext, R.style.BottomSheet_StyleDialog)
                        .sheet(sheetId)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichID) {
                                switch (whichID) {
                                    case R.id.my_account_action:
                                        goToSetting();
                                        break;
                                    case R.id.tutorial_action:
                                        startTutorialActivity();
                                        break;
                                    case R.id.terms_and_conditions_action:
                                        showTermsAndConditions();
                                        break;
                                    // The layouts are not toggled here; updateAuthView only runs
                                    // again on the next onResume.
                                    case R.id.logout_action:
                                        AnalyticsHelper.instance(mApplication).trackLogout();
                                        auth.logout();
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });
    }

    private void goToSetting() {
        startActivity(new Intent(mContext, SettingActivity.class));
    }

    private void startTutorialActivity() {
        startActivity(new Intent(mContext, TutorialActivity.class));
    }

    /**
     * Shown with the child manager so the dialog belongs to this fragment.
     */
    private void showTermsAndConditions() {
        TermsAndConditionsDialog dialog = TermsAndConditionsDialog.getInstance(false);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * The flag is cleared before the activity starts, so the tutorial opens at most once, even if
     * the view is created again.
     */
    private void shouldShowTutorial() {
        if(auth.isFirstTimeTutorial()){
            auth.setFirstTimeTutorial(false);
            startTutorialActivity();
        }
    }

    /**
     * Exactly one of the two layouts is visible at a time: the section menu for an authenticated
     * user, otherwise the sign-in prompt.
     */
    private void updateAuthView() {
        if (auth.isAuthenticated()) {
            authLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            authLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
        }
    }

    private void protectNotLoginWithT1C() {
        if (auth.isAuthenticated() && auth.getUser() != null) {
            if(auth.getUser().getT1cNo().equals("")){
            }
        }
    }
}
