/*
 * 排班看板表格列过滤：一列的过滤方案 {"FieldName": [列名], "Compare": [比较符], "Value": [值...]}。
 * RosterPlugin 解析前端的列过滤事件，按列名合并后存入页面缓存 getGridDataByFilter。
 */
package kd.wtc.wts.common.model;

import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

public class AttFileFilterModel {

    /**
     * The three lists together form one column's filter. fastjson maps the capitalized JSON keys
     * FieldName, Compare and Value onto them through the annotated accessors.
     */
    private List<String> fieldName;
    private List<String> compare;
    /**
     * Object elements keep whatever JSON type the client sent, such as a string or a number, as
     * parsed; readers must cast.
     */
    private List<Object> value;

    /**
     * The same name is on both getter and setter so that writing and parsing use one key; without
     * it on one side, that direction falls back to "fieldName".
     */
    @JSONField(name = "FieldName")
    public List<String> getFieldName() {
        return fieldName;
    }

    @JSONField(name = "FieldName")
    public void setFieldName(List<String> fieldName) {
        this.fieldName = fieldName;
    }

    @JSONField(name = "Compare")
    public List<String> getCompare() {
        return compare;
    }

    @JSONField(name = "Compare")
    public void setCompare(List<String> compare) {
        this.compare = compare;
    }

    @JSONField(name = "Value")
    public List<Object> getValue() {
        return value;
    }

    @JSONField(name = "Value")
    public void setValue(List<Object> value) {
        this.value = value;
    }
}
