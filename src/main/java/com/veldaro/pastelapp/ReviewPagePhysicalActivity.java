/*
 * Fetches one shop product's detail through StoreManager, then adds CommentProductFragment for it
 * under the "fragment_comment" tag. The progress bar is hidden when either callback arrives. On an
 * error a dialog is shown and no fragment is added, so the page stays empty. The activity also
 * serves as the BillingProvider that the fragment requires of its host.
 */
package com.veldaro.pastelapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldaro.fragment.CommentProductFragment;
import com.veldaro.helper.Utils;
import com.veldaro.manager.BillingManager;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.PhysicalProductItem;
import com.veldaro.pastelkeyboard.R;

/**
 * All reviews of one shop product: CommentProductFragment in "more" mode. Started from the "more"
 * entry of a product page with the product id in the "packId" extra.
 */
public class ReviewPagePhysicalActivity extends AppCompatActivity implements BillingProvider {

    private PhysicalProductItem mSelectedProduct;
    private ProgressBar progressBarLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_reviews));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBarLoading = (ProgressBar) findViewById(R.id.progress_review_page);

        // The product detail carries the rating summary the fragment draws above the comments.
        int productId = getIntent().getIntExtra("packId", 0);
        // The detail arrives through the callback; mSelectedProduct is set only in onResult, so
        // the fragment can be built only from there.
        StoreManager.getInstance(this).getPhysicalProductDetail(productId, null, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                progressBarLoading.setVisibility(View.GONE);
                // The result is cast straight to PhysicalProductItem, which is what this request
                // is expected to return.
                mSelectedProduct = (PhysicalProductItem) result;
                addCommentFragment();
            }

            @Override
            public void onError(APIError error) {
                progressBarLoading.setVisibility(View.GONE);
                Utils.showDialog(ReviewPagePhysicalActivity.this, error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
            }
        });
    }

    private void addCommentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreate, onCreate fetches the detail again while the old fragment is restored;
        // the tag lookup finds it, so only one comment list is shown.
        if (fragmentManager.findFragmentByTag("fragment_comment") == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            CommentProductFragment fragmentComment = new CommentProductFragment(mSelectedProduct, CommentProductFragment.COMMENT_MODE_MORE);
            fragmentTransaction.add(R.id.fragment_comment_container, fragmentComment, "fragment_comment");
            // The detail can arrive after the state is saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * CommentProductFragment requires its host to be a BillingProvider.
     */
    @Override
    public BillingManager getBillingManager() {
        // Returns the shared singleton; this screen creates no billing connection of its own.
        return BillingManager.getInstance();
    }
}
