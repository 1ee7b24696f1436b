/* Stand-in for the suite's shared message texts. */
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum WTCBaseLocalString {
    OPERATE_SUCCESS("操作成功。", "WTCBaseLocalString_0");

    private final String text;
    private final String key;

    WTCBaseLocalString(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String getName() {
        return ResManager.loadKDString(text, key, "wtc-wtbs-common");
    }
}
