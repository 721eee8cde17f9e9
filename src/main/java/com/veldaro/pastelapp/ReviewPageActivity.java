package com.veldaro.pastelapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldaro.fragment.CommentFragment;
import com.veldaro.helper.Utils;
import com.veldaro.manager.BillingManager;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.pastelkeyboard.R;

/**
 * All reviews of one pack: CommentFragment in "more" mode, which pages through the comments as the
 * list scrolls. Started from the "more" entry of a pack page with the "packId" extra.
 */
public class ReviewPageActivity extends AppCompatActivity implements BillingProvider {

    private KeyboardPack mSelectedPack;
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

        // The pack comes from the store list, as on the pack page. A copy is filled with the
        // detail (star counts), so the store's own entry is left as it is.
        int packId = getIntent().getIntExtra("packId", 0);
        KeyboardPack storePack = StoreManager.getInstance(this).getKeyboardPackDetailWithPackId(packId);
        if (storePack == null) {
            finish();
            return;
        }
        mSelectedPack = (KeyboardPack) Utils.cloneObject(storePack);

        StoreManager.getInstance(this).getKeyboardPackDetail(mSelectedPack, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                progressBarLoading.setVisibility(View.GONE);
                mSelectedPack = (KeyboardPack) result;
                addCommentFragment();
            }

            @Override
            public void onError(APIError error) {
                progressBarLoading.setVisibility(View.GONE);
                Utils.showDialog(ReviewPageActivity.this, error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
            }
        });
    }

    private void addCommentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("fragment_comment") == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            CommentFragment fragmentComment = new CommentFragment(mSelectedPack, CommentFragment.COMMENT_MODE_MORE);
            fragmentTransaction.add(R.id.fragment_comment_container, fragmentComment, "fragment_comment");
            // The detail can arrive after the state is saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * CommentFragment checks the purchased and downloaded packs through this. Both lists live in
     * the shared BillingManager, so no billing client of its own is needed here.
     */
    @Override
    public BillingManager getBillingManager() {
        return BillingManager.getInstance();
    }
}
