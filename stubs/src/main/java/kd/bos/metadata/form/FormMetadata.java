/* Stands in for the platform's kd.bos.metadata.form.FormMetadata: the runtime metadata of a form, its controls. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class FormMetadata {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
