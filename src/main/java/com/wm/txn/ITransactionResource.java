package com.wm.txn;

/**
 * A resource that takes part in a transaction and is told its outcome.
 */
public interface ITransactionResource
{
    /**
     * txnJoin names the transaction; txnAborted or txnCommitted reports its outcome.
     */
    public void txnJoin(ITransaction txn) throws TransactionException;

    public void txnAborted() throws TransactionException;

    public void txnCommitted() throws TransactionException;
}
