/*
 * Parses server answers into SubscriptionDetail and checks the flags derived from them.
 * secondsFromNow builds timestamps in seconds against the current clock, so each case lands at
 * least an hour before or after now. The first test pins down when a plan counts as active:
 * subscription_active must be true, and then either expire_date is still ahead, or a pending
 * renewal has an expected expiry that is ahead or no expected expiry at all. The second test
 * covers the trial flags and the last-active date.
 */
package com.veldaro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.veldaro.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SubscriptionDetailTest {

    private static long secondsFromNow(long seconds) {
        // Whole seconds, as the server's dates are. The hour-wide margins in the cases keep them
        // clear of the clock moving during the run.
        return System.currentTimeMillis() / 1000 + seconds;
    }

    private static SubscriptionDetail parse(String json) throws Exception {
        SubscriptionDetail detail = new SubscriptionDetail();
        // getDetail fills the fresh object from the JSON, and parse hands it back for a single
        // check.
        detail.getDetail(new JSONObject(json));
        return detail;
    }

    @Test
    public void activeUntilExpiryUnlessARenewalIsPending() throws Exception {
        assertTrue(parse("{subscription_active:true, expire_date:" + secondsFromNow(3600) + "}").isSubscriptionActive());
        // The same answer with its expiry an hour in the past is no longer active.
        assertFalse(parse("{subscription_active:true, expire_date:" + secondsFromNow(-3600) + "}").isSubscriptionActive());
        // A past expiry is outweighed by a pending renewal whose expected expiry is an hour ahead.
        assertTrue(parse("{subscription_active:true, expire_date:" + secondsFromNow(-3600)
                + ", pending_renewal:{auto_renew_product_id:'m', expected_expire_date:" + secondsFromNow(3600) + "}}")
                .isSubscriptionActive());
        // When the expected expiry has also passed, the renewal no longer keeps the plan active.
        assertFalse(parse("{subscription_active:true, expire_date:" + secondsFromNow(-7200)
                + ", pending_renewal:{auto_renew_product_id:'m', expected_expire_date:" + secondsFromNow(-3600) + "}}")
                .isSubscriptionActive());
        // A future expiry is not enough while subscription_active is false.
        assertFalse(parse("{subscription_active:false, expire_date:" + secondsFromNow(3600) + "}").isSubscriptionActive());
    }

    @Test
    public void trialFlagAndLastActiveDateComeFromTheServerAnswer() throws Exception {
        // Only the text "1" marks a trial; with no is_trial at all a trial is assumed.
        assertTrue(parse("{subscription_active:true, expire_date:" + secondsFromNow(3600) + ", is_trial:'1'}").getIsTrialPeriod());
        // The text "0" is not a trial.
        assertFalse(parse("{subscription_active:true, expire_date:" + secondsFromNow(3600) + ", is_trial:'0'}").getIsTrialPeriod());
        assertTrue(parse("{subscription_active:true, expire_date:" + secondsFromNow(3600) + "}").getIsTrialPeriod());
        // A lapsed plan keeps its last active date (seconds from the server, milliseconds here) and the trial-used flag.
        SubscriptionDetail lapsed = parse("{subscription_active:false, last_subscription_active_date:1000, is_free_trial_pass:true}");
        // subscription_active false with no expire_date at all still parses, and reads as
        // inactive.
        assertFalse(lapsed.isSubscriptionActive());
        assertEquals(1000000L, lapsed.getLastSubscriptionActiveDate());
        assertTrue(lapsed.isPassTrialPeriod());
        // A pending renewal with no expected expiry keeps a past-due plan active.
        assertTrue(parse("{subscription_active:true, expire_date:" + secondsFromNow(-3600)
                + ", pending_renewal:{auto_renew_product_id:'m'}}").isSubscriptionActive());
    }
}
