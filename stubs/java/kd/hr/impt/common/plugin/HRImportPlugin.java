/* Stand-in for the HR platform's import plug-in interface: hooks of the HR import pipeline, empty by default. */
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {

    default void beforeLoadEntity(BeforeLoadEntityEventArgs args) {
    }

    default void afterParseBillData(AfterParseBillDataEventArgs args) {
    }

    default void afterLoadEntity(AfterLoadEntityEventArgs args) {
    }

    default void afterConvertDynamicObjects(AfterConvertDynamicObjectsEventArgs args) {
    }
}
