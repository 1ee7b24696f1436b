/* Stand-in for the platform's form operation status (new, or read-only view). */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, VIEW
}
