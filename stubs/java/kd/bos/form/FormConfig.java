/* Stand-in for the platform's form configuration: caption and, for entities, the list form id. */
package kd.bos.form;

public class FormConfig {
    private String caption;
    private String listFormId;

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
}
