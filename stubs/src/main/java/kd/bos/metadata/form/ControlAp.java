/* Stands in for the platform's kd.bos.metadata.form.ControlAp: a control of a form, by key. */
package kd.bos.metadata.form;

public class ControlAp<T> {
    private final String key;

    public ControlAp(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
