/* Stand-in for the platform's inline style of a shown form; the host draws nothing, so the size is not kept. */
package kd.bos.form;

public class StyleCss {

    public void setWidth(String width) {
    }

    public void setHeight(String height) {
    }
}
