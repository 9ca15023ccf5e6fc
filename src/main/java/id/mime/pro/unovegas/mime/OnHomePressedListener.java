/*
 * A callback contract with separate methods for a short and a long press of home.
 */
package id.mime.pro.unovegas.mime;

public interface OnHomePressedListener {

    void onHomePressed();
    void onHomeLongPressed();
}
