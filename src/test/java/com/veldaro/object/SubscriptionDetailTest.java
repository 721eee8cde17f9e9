package com.veldaro.object;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.veldaro.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SubscriptionDetailTest {

    private static long secondsFromNow(long seconds) {
        return System.currentTimeMillis() / 1000 + seconds;
    }

    private static SubscriptionDetail parse(String json) throws Exception {
        SubscriptionDetail detail = new SubscriptionDetail();
        detail.getDetail(new JSONObject(json));
        return detail;
    }

    @Test
    public void activeUntilExpiryUnlessARenewalIsPending() throws Exception {
        assertTrue(parse("{subscription_active:true, expire_date:" + secondsFromNow(3600) + "}").isSubscriptionActive());
        assertFalse(parse("{subscription_active:true, expire_date:" + secondsFromNow(-3600) + "}").isSubscriptionActive());
        assertTrue(parse("{subscription_active:true, expire_date:" + secondsFromNow(-3600)
                + ", pending_renewal:{auto_renew_product_id:'m', expected_expire_date:" + secondsFromNow(3600) + "}}")
                .isSubscriptionActive());
        assertFalse(parse("{subscription_active:true, expire_date:" + secondsFromNow(-7200)
                + ", pending_renewal:{auto_renew_product_id:'m', expected_expire_date:" + secondsFromNow(-3600) + "}}")
                .isSubscriptionActive());
        assertFalse(parse("{subscription_active:false, expire_date:" + secondsFromNow(3600) + "}").isSubscriptionActive());
    }
}
