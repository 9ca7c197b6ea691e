package com.wm.txn;

/**
 * A transaction that resources join; it commits or aborts them all.
 */
public interface ITransaction
{
    public boolean commitTXN() throws TransactionException;

    public boolean commitTXN(boolean wait) throws TransactionException;

    public void abortTXN() throws TransactionException;

    public void abortTXN(boolean wait) throws TransactionException;

    /**
     * The resource joins this transaction and is later told whether it was committed or aborted.
     */
    public void joinTXN(ITransactionResource resource) throws TransactionException;
}
