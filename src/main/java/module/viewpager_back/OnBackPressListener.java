/*
 * Back-press callback whose boolean result is handed back to the caller.
 */
package module.viewpager_back;

public interface OnBackPressListener {
    public boolean onBackPressed();
}
