/*
 * Minimal contract: a view model exposes the object it wraps.
 */
package com.obvomex.ObvoMex.ui.viewmodel;

public interface ViewModel<T> {

    T getSource();
}
