/* Stand-in for the platform's client view proxy: what is sent to the client's controls. */
package kd.bos.form;

public interface IClientViewProxy {
    void setFieldProperty(String key, String property, Object value);
}
