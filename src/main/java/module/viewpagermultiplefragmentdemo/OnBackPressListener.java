/*
 * Back-press callback implemented by RootFragment, which forwards it to BackPressImpl.
 */
package module.viewpagermultiplefragmentdemo;

public interface OnBackPressListener {
    boolean onBackPressed();
}
