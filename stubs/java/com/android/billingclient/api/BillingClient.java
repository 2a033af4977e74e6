// Stand-in for Google Play Billing's BillingClient: no Play Store here; it connects at once, lists the
// products in stubs/products.txt, and a purchase flow answers user-canceled unless a test set a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static Purchase pendingPurchase;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    // Test hook: the next purchase flow delivers this purchase instead of a cancel.
    public static void setPendingPurchase(String productId, String purchaseToken) {
        pendingPurchase = new Purchase(productId, purchaseToken);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(0, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get("stubs/products.txt"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            for (String line : lines) {
                String[] f = line.split("\\|");
                if (f[0].equals(product.productId)) {
                    found.add(new ProductDetails(f[0], f[1], f[2]));
                }
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(0, ""), new QueryProductDetailsResult(found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = pendingPurchase;
        pendingPurchase = null;
        if (purchase == null) {
            listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null);
        } else {
            listener.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(purchase));
        }
        return new BillingResult(0, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(new BillingResult(0, ""), params.purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
