/* Stand-in for the platform's event args of an operation's transaction begin (nothing read from them here). */
package kd.bos.entity.plugin.args;

public class BeginOperationTransactionArgs {
}
