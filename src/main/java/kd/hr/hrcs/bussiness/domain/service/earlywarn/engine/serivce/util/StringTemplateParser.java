/* Finds the placeholders of a message text: the names written between "[" and "]" ("#alias", "#alias|lang", system labels). */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTemplateParser {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\[([^\\[\\]]+)]");

    /** The placeholders in the order they appear (empty for an empty or null text). */
    public List<String> parseFields(String text) {
        List<String> fields = new ArrayList<>();
        if (text == null) {
            return fields;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) {
            fields.add(matcher.group(1));
        }
        return fields;
    }
}
