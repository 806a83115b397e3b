/*
 * Renders one page of a tutorial whose content depends on a page number given to newInstance and
 * kept in the fragment's arguments. onCreate reads the number, and onCreateView looks up the
 * page's views and then calls setupUI. setupUI picks one page method for numbers 0 to 4, or
 * clearUI for any other value. Each page method hides the views that do not belong to it and sets
 * the description text, leaving every other view in whatever state the freshly inflated layout
 * gives it.
 */
package th.co.wellatix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import th.co.wellatix.R;

/**
 * Tutorial Screen
 */
public class TutorialFragment extends Fragment {

    /**
     * Arguments key for the page number, which survives recreation of the fragment.
     */
    private static final String ARG_PAGE = "page";
    /**
     * Zero-based page index that selects the setup branch; 0 is also the value when no arguments
     * were given.
     */
    private int mPageNumber;
    /**
     * View fields are filled in onCreateView and must be set before setupUI runs.
     */
    private LinearLayout mLuckyTicketLayout;
    private TextView mCheckInPointText;
    private TextView mWifiPointText;
    private TextView mSharePointText;
    private ImageView mCheckInImage;
    private ImageView mConnectWifiImage;
    private ImageView mShareImage;
    private TextView mDescriptionText;

    public TutorialFragment() {
    }

    public static TutorialFragment newInstance(int pageNumber) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPageNumber = getArguments().getInt(ARG_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        mLuckyTicketLayout = (LinearLayout) rootView.findViewById(R.id.layout_lucky_tickets);
        mCheckInPointText = (TextView) rootView.findViewById(R.id.check_in_point_text);
        mWifiPointText = (TextView) rootView.findViewById(R.id.connect_wifi_point_text);
        mSharePointText = (TextView) rootView.findViewById(R.id.share_point_text);
        mCheckInImage = (ImageView) rootView.findViewById(R.id.image_checkin);
        mConnectWifiImage = (ImageView) rootView.findViewById(R.id.image_connect_wifi);
        mShareImage = (ImageView) rootView.findViewById(R.id.image_shared);
        mDescriptionText = (TextView) rootView.findViewById(R.id.text_descript);
        setupUI();
        return rootView;
    }

    private void setupUI() {
        // Each page number maps to one setup method; for example, page 2 shows the Wi-Fi point
        // text and the third tutorial string.
        switch (mPageNumber) {
            case 0:
                luckyTickets();
                break;
            case 1:
                checkIn();
                break;
            case 2:
                connectWifi();
                break;
            case 3:
                share();
                break;
            case 4:
                doneTutorial();
                break;
            default:
                // Values outside 0 to 4 hide the images, the ticket layout and the description,
                // but not the three point texts.
                clearUI();
                break;
        }
    }

    private void clearUI() {
        mLuckyTicketLayout.setVisibility(View.INVISIBLE);
        mCheckInImage.setVisibility(View.INVISIBLE);
        mConnectWifiImage.setVisibility(View.INVISIBLE);
        mShareImage.setVisibility(View.INVISIBLE);
        mDescriptionText.setVisibility(View.INVISIBLE);
    }

    private void luckyTickets() {
        // The first page relies on the lucky-ticket layout being visible in the inflated layout,
        // since it only hides the other views.
        mCheckInPointText.setVisibility(View.INVISIBLE);
        mWifiPointText.setVisibility(View.INVISIBLE);
        mSharePointText.setVisibility(View.INVISIBLE);
        mCheckInImage.setVisibility(View.INVISIBLE);
        mConnectWifiImage.setVisibility(View.INVISIBLE);
        mShareImage.setVisibility(View.INVISIBLE);
        mDescriptionText.setText(R.string.tutorial_1);
    }

    private void checkIn() {
        // Only the check-in point text is made visible here; the check-in image keeps its state
        // from the inflated layout.
        mCheckInPointText.setVisibility(View.VISIBLE);
        mWifiPointText.setVisibility(View.INVISIBLE);
        mSharePointText.setVisibility(View.INVISIBLE);
        mLuckyTicketLayout.setVisibility(View.INVISIBLE);
        mConnectWifiImage.setVisibility(View.INVISIBLE);
        mShareImage.setVisibility(View.INVISIBLE);
        mDescriptionText.setText(R.string.tutorial_2);

    }

    private void connectWifi() {
        mCheckInPointText.setVisibility(View.INVISIBLE);
        // Shows only the Wi-Fi point text and hides the other points, the ticket layout and the
        // other images.
        mWifiPointText.setVisibility(View.VISIBLE);
        mSharePointText.setVisibility(View.INVISIBLE);
        mLuckyTicketLayout.setVisibility(View.INVISIBLE);
        mCheckInImage.setVisibility(View.INVISIBLE);
        mShareImage.setVisibility(View.INVISIBLE);
        mDescriptionText.setText(R.string.tutorial_3);
    }

    private void share() {
        mCheckInPointText.setVisibility(View.INVISIBLE);
        mWifiPointText.setVisibility(View.INVISIBLE);
        // Shows only the share point text and leaves the share image in its inflated state.
        mSharePointText.setVisibility(View.VISIBLE);
        mLuckyTicketLayout.setVisibility(View.INVISIBLE);
        mConnectWifiImage.setVisibility(View.INVISIBLE);
        mCheckInImage.setVisibility(View.INVISIBLE);
        mDescriptionText.setText(R.string.tutorial_4);
    }

    private void doneTutorial() {
        mCheckInPointText.setVisibility(View.INVISIBLE);
        mWifiPointText.setVisibility(View.INVISIBLE);
        mSharePointText.setVisibility(View.INVISIBLE);
        mLuckyTicketLayout.setVisibility(View.INVISIBLE);
        mConnectWifiImage.setVisibility(View.INVISIBLE);
        mCheckInImage.setVisibility(View.INVISIBLE);
        mShareImage.setVisibility(View.INVISIBLE);
        // The last page hides every other element and makes the description visible explicitly,
        // then sets its closing text.
        mDescriptionText.setVisibility(View.VISIBLE);
        mDescriptionText.setText(R.string.tutorial_5);
    }
}
