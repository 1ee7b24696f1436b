/* Stand-in for the platform's entity property interface: a named field of a dynamic entity type. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** Field type as written in the entity metadata: long, int, string, date, bool, decimal, ref, mulref, combo, entry. */
    String getType();

    Object getValueFast(Object dataEntity);
}
