package com.obvomex.ObvoMex.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    /**
     * @return the throwable without the wrappers that reflection puts around it
     * (InvocationTargetException, UndeclaredThrowableException): the cause that was really thrown
     */
    public static Throwable tryCleanThrowable(Throwable throwable) {
        Throwable result = throwable;
        while ((result instanceof InvocationTargetException || result instanceof UndeclaredThrowableException)
                && result.getCause() != null) {
            result = result.getCause();
        }
        return result;
    }
}
