/* Stands in for the platform's kd.bos.entity.EntryType: the row type of an entry (its table has fentryid, fid, fseq). */
package kd.bos.entity;

public class EntryType extends EntityType {
    private static final long serialVersionUID = 1L;
    private final EntityType parent;

    public EntryType(String name, String alias, EntityType parent) {
        super(name, alias);
        this.parent = parent;
    }

    public EntityType getParent() {
        return parent;
    }
}
