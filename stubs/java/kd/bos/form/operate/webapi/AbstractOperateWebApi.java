/* Stand-in for the platform's operation web API that the importer saves through: the entity and operation number. */
package kd.bos.form.operate.webapi;

public class AbstractOperateWebApi {
    private final String entityNumber;
    private String operationNumber;

    public AbstractOperateWebApi(String entityNumber, String operationNumber) {
        this.entityNumber = entityNumber;
        this.operationNumber = operationNumber;
    }

    public String getOperationNumber() {
        return operationNumber;
    }

    public void setOperationNumber(String operationNumber) {
        this.operationNumber = operationNumber;
    }
}
