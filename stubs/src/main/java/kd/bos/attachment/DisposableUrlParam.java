/*
 * Stands in for the platform's kd.bos.attachment.DisposableUrlParam: what a one-time download URL is
 * made for - the file's path, the entity, permission item and record it is checked against.
 */
package kd.bos.attachment;

import java.io.Serializable;

public class DisposableUrlParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entityNum;
    private String path;
    private String permItem;
    private Object pkId;

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPermItem() {
        return permItem;
    }

    public void setPermItem(String permItem) {
        this.permItem = permItem;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
