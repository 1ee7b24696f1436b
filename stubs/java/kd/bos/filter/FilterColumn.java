/* Stand-in for the platform's filter column: a field of a filter container and its default values. */
package kd.bos.filter;

public class FilterColumn {
    private final String fieldName;
    private Object[] defaultValues;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = defaultValues;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValues = new Object[]{defaultValue};
    }

    @Override
    public String toString() {
        return fieldName;
    }
}
