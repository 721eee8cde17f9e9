// Stand-in for the Play billing client (com.android.billingclient.api; the real library only talks to Google Play's
// billing service, which is on no machine here).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {

    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> products = new ArrayList<>(0);

        private Builder() {
        }

        public Builder setProductList(@NonNull List<Product> products) {
            this.products = new ArrayList<>(products);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        final String productId;
        final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String productType;

            private Builder() {
            }

            public Builder setProductId(@NonNull String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(@NonNull String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * Builds without checks. The real build() throws IllegalArgumentException when the
             * product id or the product type was not set.
             */
            public Product build() {
                return new Product(productId, productType);
            }
        }
    }
}
