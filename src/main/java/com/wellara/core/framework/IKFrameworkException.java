package com.wellara.core.framework;

/** IKFramework could not be set up. */
public class IKFrameworkException extends RuntimeException {
    public IKFrameworkException(String message) {
        super(message);
    }
}
