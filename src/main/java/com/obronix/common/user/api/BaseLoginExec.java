package com.obronix.common.user.api;

/**
 * Base of the login executors, which hold request ids and tokens between the steps of a flow.
 */
public abstract class BaseLoginExec {
    /** Drops what the executor holds. */
    public abstract void release();
}
