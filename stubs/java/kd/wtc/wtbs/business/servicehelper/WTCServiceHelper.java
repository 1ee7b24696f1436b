/*
 * Stand-in for the suite's remote business-service call. The host answers the calls the project
 * makes: IAttStateInfoService.queryFrozenScopeByFileBoId gives, per file boid, the frozen ranges
 * (start -> end, an empty bound open) of the wtp_attfrozenscope rows, by start.
 */
package kd.wtc.wtbs.business.servicehelper;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class WTCServiceHelper {

    public static Object invokeWtcWtpBizService(String serviceName, String methodName, Object[] args) {
        if ("IAttStateInfoService".equals(serviceName) && "queryFrozenScopeByFileBoId".equals(methodName)) {
            Map<Long, Map<Date, Date>> scopes = new LinkedHashMap<>();
            Collection<?> fileBoIds = (Collection<?>) args[0];
            for (DynamicObject dy : Store.query("wtp_attfrozenscope", new QFilter[]{new QFilter("attfilebase", "in", fileBoIds)}, "startdate")) {
                scopes.computeIfAbsent(WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase"), k -> new LinkedHashMap<>())
                        .put(dy.getDate("startdate"), dy.getDate("enddate"));
            }
            return scopes;
        }
        throw new UnsupportedOperationException(serviceName + "." + methodName);
    }
}
