/*
 * Shows the stored purchase state and starts the billing flow for the product id when Buy is
 * tapped, then listens for the result. Only a successful update whose purchases include that
 * product sets isPurchased and disables the button. Any other result shows the not-purchased text.
 */
package bible.louis.segond.gratuit.audio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Buys R.string.product_id through the billing client. Only a paid answer naming that product
 * stores isPurchased, which hides the ad footers.
 */
public class RemoveAdsActivity extends BaseActivity implements PurchasesUpdatedListener {

    private SharedPreferences prefs;
    private TextView status;
    private Button buy;
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);

        prefs = AppUtils.INSTANCE.getPreferences(this);
        status = findViewById(R.id.remove_ads_status);
        buy = findViewById(R.id.remove_ads_buy);

        // The activity itself receives the purchase updates through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();

        // Only the stored flag decides the first screen; the billing client is not asked here.
        if (prefs.getBoolean("isPurchased", false)) {
            showPurchased();
        } else {
            status.setText(R.string.remove_ads_offer);
        }

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingClient.launchBillingFlow(RemoveAdsActivity.this, getString(R.string.product_id));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A user cancel, an error, a null list or purchases of other products all fall through to
        // the not-purchased text below.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(getString(R.string.product_id))) {
                    prefs.edit().putBoolean("isPurchased", true).apply();
                    showPurchased();
                    // Returning on the first match keeps the not-purchased text from overwriting
                    // the purchased one.
                    return;
                }
            }
        }
        status.setText(R.string.remove_ads_not_purchased);
    }

    private void showPurchased() {
        status.setText(R.string.remove_ads_purchased);
        buy.setEnabled(false);
    }
}
