/* Stand-in for the platform's operation web API that the importer saves through: its operation number. */
package kd.bos.form.operate.webapi;

public class AbstractOperateWebApi {
    private String operationNumber;

    public AbstractOperateWebApi(String operationNumber) {
        this.operationNumber = operationNumber;
    }

    public String getOperationNumber() {
        return operationNumber;
    }

    public void setOperationNumber(String operationNumber) {
        this.operationNumber = operationNumber;
    }
}
