/* Stand-in for the platform's show types of a form. */
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer
}
