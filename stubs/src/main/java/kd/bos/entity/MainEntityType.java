/*
 * Stands in for the platform's kd.bos.entity.MainEntityType: an entity of the schema with its
 * entries, its multi-language table and any views the given SQL names it by.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainEntityType extends EntityType {
    private static final long serialVersionUID = 1L;
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    private final List<String> views = new ArrayList<>();

    public MainEntityType(String name, String alias) {
        super(name, alias);
        allEntities.put(name, this);
    }

    /** This entity and its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public List<String> getViews() {
        return views;
    }
}
