// Stand-in for the number picker library's LimitExceededListener (com.travijuu.numberpicker, not served here).
package com.travijuu.numberpicker.library.Interface;

public interface LimitExceededListener {
    /**
     * A button would have taken the value past a limit; the value stays as it was.
     *
     * @param limit the min or max that stopped it
     * @param exceededValue the value the button would have set
     */
    void limitExceeded(int limit, int exceededValue);
}
