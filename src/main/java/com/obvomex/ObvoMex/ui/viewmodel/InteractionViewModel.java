/*
 * View model whose source also carries a creation date.
 */
package com.obvomex.ObvoMex.ui.viewmodel;

import java.util.Date;

public interface InteractionViewModel<T> extends ViewModel<T> {

    Date createdDate();
}
