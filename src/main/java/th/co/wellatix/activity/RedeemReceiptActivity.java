package th.co.wellatix.activity;

import android.os.Bundle;

import th.co.wellatix.R;
import th.co.wellatix.fragment.RedeemReceiptFragment;

public class RedeemReceiptActivity extends BaseActivity {

	public static final String EXTRA_RECEIPT_REFERENCE_CODE = "receipt_reference_code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem_receipt);

		// The reference code is null when the extra is absent and is passed to the fragment as is.
		// A recreated screen keeps the fragment it restored.
		String referenceCode = getIntent().getStringExtra(EXTRA_RECEIPT_REFERENCE_CODE);
		if (savedInstanceState == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.redeem_receipt_content, RedeemReceiptFragment.newInstance(referenceCode))
				.commit();
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
}
