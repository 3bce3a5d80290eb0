/* Stands in for the HR base layer's DataTypeEnum: the value types of query fields, by key. */
package kd.hr.hbp.common.model.complexobj;

public enum DataTypeEnum {
    STRING("string"), LONG("long"), INTEGER("integer"), BIGDECIMAL("bigdecimal"), BOOLEAN("boolean"),
    DATE("date"), DATETIME("datetime"), LOCALESTRING("localestring");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }

    /** The type with the given key (any case), or null. */
    public static DataTypeEnum of(String key) {
        for (DataTypeEnum type : values()) {
            if (type.dataTypeKey.equalsIgnoreCase(key)) {
                return type;
            }
        }
        return null;
    }
}
