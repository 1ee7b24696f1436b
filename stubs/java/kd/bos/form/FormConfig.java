/* Stand-in for the platform's form configuration: caption and, for entities, the list and picker list form ids. */
package kd.bos.form;

public class FormConfig {
    private String caption;
    private String listFormId;
    private String f7ListFormId;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getListFormId() {
        return listFormId;
    }

    public void setListFormId(String listFormId) {
        this.listFormId = listFormId;
    }

    public String getF7ListFormId() {
        return f7ListFormId;
    }

    public void setF7ListFormId(String f7ListFormId) {
        this.f7ListFormId = f7ListFormId;
    }
}
