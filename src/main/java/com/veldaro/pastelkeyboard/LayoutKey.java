/*
 * A keyboard key that remembers its row and, for cancel keys, shifts the touch point before the
 * hit test.
 */
package com.veldaro.pastelkeyboard;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

public class LayoutKey extends Keyboard.Key {
    private Keyboard.Row mParent;

    public LayoutKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
        super(res, parent, x, y, parser);
        mParent = parent;

    }

    /**
     * For example, a touch at y=110 on a cancel key is tested as y=100.
     */
    @Override
    public boolean isInside(int x, int y) {

        // Cancel keys test the touch point 10px higher
        return super.isInside(x, codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10: y);

    }

    public Keyboard.Row getParent() {
        return mParent;
    }

    public void setParent(Keyboard.Row parent) {
        this.mParent = parent;
    }

}
