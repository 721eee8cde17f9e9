// Stand-in for the circular loading button library's OnAnimationEndListener (br.com.simplepass, not served here).
package br.com.simplepass.loading_button_lib.interfaces;

public interface OnAnimationEndListener {
    void onAnimationEnd();
}
