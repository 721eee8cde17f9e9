package com.veldaro.manager;

import static org.junit.Assert.assertEquals;

import com.veldaro.testing.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** How a cute font turns text: a character's own entry first, then its lower-case one; anything else stays, and all of it without a font. */
@RunWith(AppTestRunner.class)
public class UnicodeFontMangerTest {

    @Test
    public void mapsExactThenLowerCaseAndKeepsTheRest() throws Exception {
        JSONObject fonts = UnicodeFontManger.getInstance(RuntimeEnvironment.getApplication()).loadAllCuteFont().getJSONObject("UnicodeFont");
        assertEquals("Ⓗⓘ, ④②!", UnicodeFontManger.replaceTextWithFont("Hi, 42!", fonts.getJSONObject("1")));
        assertEquals("ʜɪ 42", UnicodeFontManger.replaceTextWithFont("Hi 42", fonts.getJSONObject("2")));
        assertEquals("ไทย", UnicodeFontManger.replaceTextWithFont("ไทย", fonts.getJSONObject("3")));
        assertEquals("Hi", UnicodeFontManger.replaceTextWithFont("Hi", null));
    }
}
