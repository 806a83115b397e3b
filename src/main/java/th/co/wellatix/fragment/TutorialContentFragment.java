/*
 * Shows one tutorial page made of a single image and a description string. newInstance stores both
 * resource ids in the fragment's arguments, onCreate copies them into fields, and onCreateView
 * applies them to the inflated layout. Because the ids live in the arguments Bundle, a fragment
 * that the system recreates through the empty constructor still gets them back.
 */
package th.co.wellatix.fragment;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import th.co.wellatix.R;

public class TutorialContentFragment extends Fragment {

    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE = "image";

    /**
     * Set from the arguments in onCreate; stays 0 if the fragment was built without newInstance.
     */
    @DrawableRes
    private int mImageRes;

    @StringRes
    private int mDescriptionRes;

    public TutorialContentFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method.
     *
     * @param imageRes       drawable id
     * @param descriptionRes string id
     * @return A new instance of fragment TutorialContentFragment.
     */
    public static TutorialContentFragment newInstance(@DrawableRes int imageRes, @StringRes int descriptionRes) {
        TutorialContentFragment fragment = new TutorialContentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, imageRes);
        args.putInt(ARG_DESCRIPTION, descriptionRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay 0, so newInstance is the supported way to build this
        // fragment.
        if (getArguments() != null) {
            mImageRes = getArguments().getInt(ARG_IMAGE);
            mDescriptionRes = getArguments().getInt(ARG_DESCRIPTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_content, container, false);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.tutorial_image);
        imageView.setImageResource(mImageRes);

        TextView descriptionText = (TextView) rootView.findViewById(R.id.tutorial_description);
        // The string id is resolved here against the current resources, so the text follows the
        // active locale.
        descriptionText.setText(getString(mDescriptionRes));

        return rootView;
    }

}
