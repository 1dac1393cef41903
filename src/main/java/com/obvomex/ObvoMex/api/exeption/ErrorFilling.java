/*
 * Collects several InvalidData validation errors in one exception, so a caller can throw once
 * after gathering every failing field; the list starts with the constructor's error and grows
 * through addError.
 */
package com.obvomex.ObvoMex.api.exeption;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for multiple errors on data filling
 */
public class ErrorFilling extends IllegalArgumentException {

    private static final long serialVersionUID = -4340575907183085870L;

    private List<InvalidData> mErrors = new ArrayList<>( 5 );

    public ErrorFilling( InvalidData pError ) {
        super( null, null );
        mErrors.add( pError );
    }

    /**
     * @param pError
     *            to add
     */
    public final void addError( InvalidData pError ) {
        mErrors.add( pError );
    }

    /**
     * @return all errors
     */
    public final List<InvalidData> getErrors() {
        // Returns a copy, so callers cannot change the stored list through it.
        return new ArrayList<>( mErrors );
    }

    public boolean isEmpty() {
        return mErrors.size() <= 0;
    }

}
