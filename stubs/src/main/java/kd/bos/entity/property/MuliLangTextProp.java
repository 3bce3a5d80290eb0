/* Stands in for the platform's kd.bos.entity.property.MuliLangTextProp: a multi-language text field. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends FieldProp {
    public MuliLangTextProp(String name, String alias) {
        super(name, alias, "multilang", OrmLocaleValue.class);
    }
}
