/* Stand-in for the platform's filter object: the filter fields registered on an entity and the built result. */
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class FilterObject {
    private final Map<String, FilterField> fields = new LinkedHashMap<>();
    private final FilterResult filterResult = new FilterResult();

    /** Filters of an entity; fields are resolved on it by FilterField.create. */
    public FilterObject(MainEntityType entityType) {
    }

    public void addField(FilterField field) {
        fields.put(field.getFieldName(), field);
    }

    public FilterField getField(String fieldName) {
        return fields.get(fieldName);
    }

    public FilterResult getFilterResult() {
        return filterResult;
    }
}
