/* Stands in for the platform's kd.bos.dataentity.entity.ILocaleString: a text in several languages, by language key. */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    /** The text in the current user's language (falling back to zh_CN, then any). */
    String getLocaleValue();

    void setLocaleValue(String value);
}
