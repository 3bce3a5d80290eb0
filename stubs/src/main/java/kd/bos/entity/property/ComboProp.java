/* Stands in for the platform's kd.bos.entity.property.ComboProp: a field whose values are the items of a list. */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name, String alias) {
        super(name, alias, "combo", String.class);
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
