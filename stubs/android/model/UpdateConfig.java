/*
 * Stand-in for UpdateAppUtils' model.UpdateConfig (not served by any registry): with checkWifi the
 * update dialog warns when the phone is not on Wi-Fi.
 */
package model;

public class UpdateConfig {

    private boolean checkWifi;

    public boolean isCheckWifi() {
        return checkWifi;
    }

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }
}
