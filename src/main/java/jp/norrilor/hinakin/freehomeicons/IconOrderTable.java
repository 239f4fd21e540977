package jp.norrilor.hinakin.freehomeicons;

/**
 * One app's place in a widget's icon order, saved as JSON under "iconorder" plus the widget id.
 */
public class IconOrderTable {
    String apppackage;
    int order;
    boolean enable;

    IconOrderTable(String apppackage, int order, boolean enable) {
        this.apppackage = apppackage;
        this.order = order;
        this.enable = enable;
    }
}
