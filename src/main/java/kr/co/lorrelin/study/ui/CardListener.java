/*
 * Callbacks a study card fires for swipes, accent changes and flip taps.
 */
package kr.co.lorrelin.study.ui;

public interface CardListener {
    void onSwipeLeft();
    void onSwipeRight();
    void onAccentSelected(int accent);
    void onFlip();
}
