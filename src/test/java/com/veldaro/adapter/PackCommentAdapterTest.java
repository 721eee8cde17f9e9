/*
 * Checks that a comment row reused for a different comment drops the styling of the one it showed
 * before. The test builds a single row, binds it to a subscriber's comment and then to a
 * non-subscriber's, as a scrolling list would. It then asserts that neither the comment body nor
 * the display image is left with a background.
 */
package com.veldaro.adapter;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.object.CommentDetail;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rows of a review list, which the list hands from one comment to the next as it scrolls. */
@RunWith(AppTestRunner.class)
public class PackCommentAdapterTest {

    @Test
    public void rowOfASubscriberShowsTheNextCommentPlain() {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<CommentDetail> comments = new ArrayList<>();
        comments.add(comment("Mika", true));
        comments.add(comment("Nok", false));
        PackCommentAdapter adapter = new PackCommentAdapter(app, comments, null);
        // A single holder is created, using the view type of position 0, and is then bound to both
        // positions, the way a RecyclerView recycles one row while scrolling.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(0));

        // The order matters: the subscriber is bound first, so any background set for that comment
        // has to be cleared when the same row is bound to the plain comment.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertNull(row.itemView.findViewById(R.id.commentDetail).getBackground());
        assertNull(row.itemView.findViewById(R.id.diaplayImage).getBackground());
    }

    /**
     * The comment id and display name are both set from the given name, and every other field is
     * fixed, so the two comments differ only in name and subscription flag.
     */
    private static CommentDetail comment(String name, boolean subscriber) {
        CommentDetail comment = new CommentDetail();
        comment.setCommentId(name);
        comment.setDisplayName(name);
        comment.setComment("So soft");
        comment.setRating(5);
        comment.setModifiedDate("2026-12-01");
        comment.setSubscriptionActive(subscriber);
        return comment;
    }
}
