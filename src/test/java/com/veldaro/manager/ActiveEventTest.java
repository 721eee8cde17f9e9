/*
 * Builds EventInfo entries around the current time, stores them with Setting.setEventInfoList, and
 * checks which one Setting.getActiveEventInfo picks. Each round changes one field and stores the
 * whole list again.
 */
package com.veldaro.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veldaro.object.EventInfo;
import com.veldaro.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rule that picks the season shown by the app and the keyboard from the stored event schedule. */
@RunWith(AppTestRunner.class)
public class ActiveEventTest {

    /**
     * One day in milliseconds, 86,400,000; because it is a long, products such as 5 * DAY are
     * computed in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void newYearCountdownFirstThenActiveEventInItsWindow() {
        long now = System.currentTimeMillis();
        EventInfo snow = event("snow", "active", now - DAY, now + DAY, null);
        EventInfo newYear = event("newyear", "active", now - DAY, now + 5 * DAY, new Date(now + DAY));
        // This window ended two days ago, so although it is marked active it is never the expected
        // pick.
        EventInfo pastHalloween = event("halloween", "active", now - 9 * DAY, now - 2 * DAY, null);

        Setting.setEventInfoList(new ArrayList<>(Arrays.asList(snow, newYear, pastHalloween)));
        assertEquals("newyear", Setting.getActiveEventInfo().getEventName());

        newYear.setCountDownEndDate(new Date(now - 1000));
        Setting.setEventInfoList(new ArrayList<>(Arrays.asList(snow, newYear, pastHalloween)));
        // Once the countdown end is one second in the past, newyear no longer wins, and snow,
        // active and inside its window, is chosen.
        assertEquals("snow", Setting.getActiveEventInfo().getEventName());

        snow.setStatus("inactive");
        Setting.setEventInfoList(new ArrayList<>(Arrays.asList(snow, newYear, pastHalloween)));
        // Newyear is still active and inside its window, yet with its countdown over and snow
        // inactive the expected result is null.
        assertNull(Setting.getActiveEventInfo());
    }

    private static EventInfo event(String name, String status, long start, long end, Date countdownEnd) {
        EventInfo event = new EventInfo();
        event.setEventName(name);
        event.setStatus(status);
        event.setStartDate(new Date(start));
        event.setEndDate(new Date(end));
        event.setCountDownEndDate(countdownEnd);
        return event;
    }
}
