/*
 * Stand-in for UpdateAppUtils' model.UiConfig (not served by any registry): the look of the update
 * dialog. Only the "SIMPLE" look, a plain system dialog, is provided.
 */
package model;

public class UiConfig {

    private String uiType = "SIMPLE";

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }
}
