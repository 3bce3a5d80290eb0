/* Stands in for the platform's kd.bos.dataentity.metadata.ISimpleProperty: a property stored in one column. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
