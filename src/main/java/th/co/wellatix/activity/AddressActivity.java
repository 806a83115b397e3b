/*
 * Lets the user edit a six-part contact address (name, address, district, province, postcode and
 * phone), prefilled from and saved back to the shared APIAuthentication instance. onCreate binds
 * the widgets and listeners, then copies any stored non-empty values into the fields. Each field
 * shows an inline error when it loses focus while empty. The province field opens a sorted
 * pick-list dialog on focus or click. Saving re-checks every field at once, then either stores all
 * six values and closes the screen, or shows a warning dialog and stays open.
 */
package th.co.wellatix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import th.co.wellatix.R;
import th.co.wellatix.manager.webservice.APIAuthentication;

public class AddressActivity extends BaseActivity implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        TextView.OnEditorActionListener {
    /**
     * Shared store that supplies the prefilled values in updateUserAddressView; assigned once in
     * onCreate.
     */
    private APIAuthentication auth;
    /**
     * Province names from the items_province array resource. They are sorted in place the first
     * time the selector opens, so later reads see the sorted order.
     */
    private String[] mProvinces;
    /**
     * Each input layout pairs with the EditText of the same name and carries that field's inline
     * error through updateErrorTextInputLayout.
     */
    private TextInputLayout mNameInputLayout;
    private TextInputLayout mAddressInputLayout;
    private TextInputLayout mDistrictInputLayout;
    private TextInputLayout mProvinceInputLayout;
    private TextInputLayout mPostcodeInputLayout;
    private TextInputLayout mPhoneInputLayout;
    private EditText mNameEditText;
    private EditText mAddressEditText;
    private EditText mDistrictEditText;
    private EditText mProvinceEditText;
    private EditText mPostcodeEditText;
    private EditText mPhoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        // The action bar can be absent under a no-action-bar theme. The Up arrow enabled here is
        // handled by BaseActivity.onOptionsItemSelected, which finishes the screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        auth = APIAuthentication.getInstance(this);

        // Must run before updateUserAddressView, which writes into the EditText fields assigned
        // here.
        bindWidget();

        updateUserAddressView();
    }

    @Override
    public void onClick(View v) {
        // Province taps open the pick-list even when the field already holds focus, where
        // onFocusChange would not fire again. The save button runs validation and storage.
        switch (v.getId()) {
            case R.id.contact_province_edittext: {
                initSelectorProvince();
                break;
            }
            case R.id.contact_save_button: {
                saveAddress();
                break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        switch (view.getId()) {
            case R.id.contact_phone_edittext: {
                // Only the Done action on the phone field hides the keyboard and drops focus.
                // Dropping focus also triggers the phone field's empty check in onFocusChange.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    view.clearFocus();
                }
                break;
            }
        }

        // Returning false leaves the action unconsumed, so the IME's default handling still runs.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Text fields are checked only when focus leaves them, so an untouched field shows no
        // error until save. An empty string sets error_input_contact, and any text, even spaces,
        // clears it.
        switch (v.getId()) {
            case R.id.contact_name_edittext: {
                if (!hasFocus) {
                    updateErrorTextInputLayout(
                            mNameInputLayout,
                            mNameEditText.getText().toString().equals("")
                                    ? getString(R.string.error_input_contact)
                                    : null
                    );
                }
                break;
            }
            case R.id.contact_address_edittext: {
                if (!hasFocus) {
                    updateErrorTextInputLayout(
                            mAddressInputLayout,
                            mAddressEditText.getText().toString().equals("")
                                    ? getString(R.string.error_input_contact)
                                    : null
                    );
                }
                break;
            }
            case R.id.contact_district_edittext: {
                if (!hasFocus) {
                    updateErrorTextInputLayout(
                            mDistrictInputLayout,
                            mDistrictEditText.getText().toString().equals("")
                                    ? getString(R.string.error_input_contact)
                                    : null
                    );
                }
                break;
            }
            case R.id.contact_province_edittext: {
                // Gaining focus tints the drop-down arrow dark green and opens the pick-list.
                // Losing focus, which the dialog's dismiss listener forces, restores the grey tint
                // and validates the chosen value.
                if (hasFocus) {
                    Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_drop_down);
                    // Wrapping lets DrawableCompat apply the tint on older API levels.
                    upArrow = DrawableCompat.wrap(upArrow);
                    DrawableCompat.setTint(upArrow, ContextCompat.getColor(this, R.color.primary_green_dark));
                    mProvinceEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null);

                    initSelectorProvince();
                } else {
                    Drawable downArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_drop_down);
                    downArrow = DrawableCompat.wrap(downArrow);
                    DrawableCompat.setTint(downArrow, ContextCompat.getColor(this, android.R.color.tertiary_text_dark));
                    mProvinceEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null);

                    updateErrorTextInputLayout(
                            mProvinceInputLayout,
                            mProvinceEditText.getText().toString().equals("")
                                    ? getString(R.string.error_input_contact)
                                    : null
                    );
                }
                break;
            }
            case R.id.contact_postcode_edittext: {
                if (!hasFocus) {
                    updateErrorTextInputLayout(
                            mPostcodeInputLayout,
                            mPostcodeEditText.getText().toString().equals("")
                                    ? getString(R.string.error_input_contact)
                                    : null
                    );
                }
                break;
            }
            case R.id.contact_phone_edittext: {
                if (!hasFocus) {
                    updateErrorTextInputLayout(
                            mPhoneInputLayout,
                            mPhoneEditText.getText().toString().equals("")
                                    ? getString(R.string.error_input_contact)
                                    : null
                    );
                }
                break;
            }
        }
    }

    /**
     * Looks up every view and registers this activity as their listener. The province field starts
     * with the grey arrow that onFocusChange later swaps on focus.
     */
    private void bindWidget() {
        // source
        mProvinces = getResources().getStringArray(R.array.items_province);

        // inputs
        mNameEditText = (EditText) findViewById(R.id.contact_name_edittext);
        mAddressEditText = (EditText) findViewById(R.id.contact_address_edittext);
        mDistrictEditText = (EditText) findViewById(R.id.contact_district_edittext);
        mProvinceEditText = (EditText) findViewById(R.id.contact_province_edittext);
        mPostcodeEditText = (EditText) findViewById(R.id.contact_postcode_edittext);
        mPhoneEditText = (EditText) findViewById(R.id.contact_phone_edittext);

        // input layouts
        mNameInputLayout = (TextInputLayout) findViewById(R.id.contact_input_layout_name);
        mAddressInputLayout = (TextInputLayout) findViewById(R.id.contact_input_layout_address);
        mDistrictInputLayout = (TextInputLayout) findViewById(R.id.contact_input_layout_district);
        mProvinceInputLayout = (TextInputLayout) findViewById(R.id.contact_input_layout_province);
        mPostcodeInputLayout = (TextInputLayout) findViewById(R.id.contact_input_layout_postcode);
        mPhoneInputLayout = (TextInputLayout) findViewById(R.id.contact_input_layout_phone);

        // province drop-down arrow
        Drawable downArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_drop_down);
        downArrow = DrawableCompat.wrap(downArrow);
        DrawableCompat.setTint(downArrow, ContextCompat.getColor(this, android.R.color.tertiary_text_dark));
        mProvinceEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null);

        // button
        Button btnSave = (Button) findViewById(R.id.contact_save_button);

        // attachListener
        btnSave.setOnClickListener(this);
        // The click and focus listeners both lead to initSelectorProvince; only the phone field
        // gets the editor-action listener.
        mProvinceEditText.setOnClickListener(this);
        mProvinceEditText.setOnFocusChangeListener(this);
        mNameEditText.setOnFocusChangeListener(this);
        mAddressEditText.setOnFocusChangeListener(this);
        mDistrictEditText.setOnFocusChangeListener(this);
        mPostcodeEditText.setOnFocusChangeListener(this);
        mPhoneEditText.setOnFocusChangeListener(this);
        mPhoneEditText.setOnEditorActionListener(this);
    }

    /**
     * Stored values replace the layout's initial text only when non-empty, so an empty stored
     * field keeps whatever the layout defines.
     */
    private void updateUserAddressView() {
        if (! auth.getNameOfUser().equals("")) {
            mNameEditText.setText(auth.getNameOfUser());
        }
        if (! auth.getAddressOfUser().equals("")) {
            mAddressEditText.setText(auth.getAddressOfUser());
        }
        if (! auth.getDistrictOfUser().equals("")) {
            mDistrictEditText.setText(auth.getDistrictOfUser());
        }
        if (! auth.getProvinceOfUser().equals("")) {
            mProvinceEditText.setText(auth.getProvinceOfUser());
        }
        if (! auth.getPostcodeOfUser().equals("")) {
            mPostcodeEditText.setText(auth.getPostcodeOfUser());
        }
        if (! auth.getPhoneNumberOfUser().equals("")) {
            mPhoneEditText.setText(auth.getPhoneNumberOfUser());
        }
    }

    /**
     * Shows the province list as a dialog; picking an item writes that name into the province
     * field.
     */
    private void initSelectorProvince() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        // sort item alphabetically
        Arrays.sort(mProvinces);

        // Sorting happens before setItems and on the same array the click handler indexes, so
        // which points at the displayed entry. For example, if the resource lists C, A, B, the
        // dialog shows A, B, C and which 1 yields B.
        dialog.setTitle(R.string.pick_province)
                .setItems(mProvinces, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String province = mProvinces[which];

                        mProvinceEditText.setText(province);

                        hideKeyboard();
                        mProvinceEditText.clearFocus();

                        dialog.dismiss();
                    }
                });
        // Runs on every dismissal, whether an item was picked, back was pressed or the user tapped
        // outside. In each case the province field loses focus, so onFocusChange resets its arrow
        // and checks it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboard();
                mProvinceEditText.clearFocus();
            }
        });

        dialog.show();

        // Hides any keyboard raised when the province field took focus.
        hideKeyboard();
    }

    /**
     * Writes go through the setters only after hasEmptyInput reports all six fields filled.
     * Otherwise nothing is stored and the screen stays open.
     */
    private void saveAddress() {
        if (! hasEmptyInput()) {
            APIAuthentication auth = APIAuthentication.getInstance(this);
            auth.setNameOfUser(mNameEditText.getText().toString());
            auth.setAddressOfUser(mAddressEditText.getText().toString());
            auth.setDistrictOfUser(mDistrictEditText.getText().toString());
            auth.setProvinceOfUser(mProvinceEditText.getText().toString());
            auth.setPostcodeOfUser(mPostcodeEditText.getText().toString());
            auth.setPhoneNumberOfUser(mPhoneEditText.getText().toString());

            // Closing returns to the previous screen without setting a result.
            finish();
        } else {
            buildDialogErrorInputData();
        }
    }

    private void buildDialogErrorInputData() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.txt_warning));
        dialog.setMessage(getString(R.string.error_save_contact));
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns true when any field is an empty string. It refreshes every layout's error first, so
     * all missing fields are flagged in one pass rather than stopping at the first. For example,
     * empty name and phone fields mark both layouts and return true.
     */
    private boolean hasEmptyInput() {
        String name = mNameEditText.getText().toString();
        String address = mAddressEditText.getText().toString();
        String district = mDistrictEditText.getText().toString();
        String province = mProvinceEditText.getText().toString();
        String postcode = mPostcodeEditText.getText().toString();
        String phone = mPhoneEditText.getText().toString();

        updateErrorTextInputLayout(
                mNameInputLayout,
                name.equals("")
                        ? getString(R.string.error_input_contact)
                        : null
        );
        updateErrorTextInputLayout(
                mAddressInputLayout,
                address.equals("")
                        ? getString(R.string.error_input_contact)
                        : null
        );
        updateErrorTextInputLayout(
                mDistrictInputLayout,
                district.equals("")
                        ? getString(R.string.error_input_contact)
                        : null
        );
        updateErrorTextInputLayout(
                mProvinceInputLayout,
                province.equals("")
                        ? getString(R.string.error_input_contact)
                        : null
        );
        updateErrorTextInputLayout(
                mPostcodeInputLayout,
                postcode.equals("")
                        ? getString(R.string.error_input_contact)
                        : null
        );
        updateErrorTextInputLayout(
                mPhoneInputLayout,
                phone.equals("")
                        ? getString(R.string.error_input_contact)
                        : null
        );

        if (name.equals("") || address.equals("") || district.equals("") || province.equals("")
                || postcode.equals("") || phone.equals("") ) {
            return true;
        }

        return false;
    }

    /**
     * A null message removes the error text and disables the error area, freeing its space; a
     * non-null message shows it.
     */
    private void updateErrorTextInputLayout(TextInputLayout textInputLayout, String errorMessage) {
        textInputLayout.setError(errorMessage);
        textInputLayout.setErrorEnabled(errorMessage != null);
    }

    /**
     * Uses the focused view's window token; with nothing focused it does nothing.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
