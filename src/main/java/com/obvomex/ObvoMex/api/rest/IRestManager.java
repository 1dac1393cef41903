/*
 * Runs REST commands asynchronously or synchronously, cancels them and shuts down.
 */
package com.obvomex.ObvoMex.api.rest;

import com.obvomex.ObvoMex.api.model.response.Response;

public interface IRestManager<T> {

    void perfomRestComand(IRestCommand<T> restCommand);

    Response performRestCommandSync(IRestCommand<T> restCommand);

    void cancelRestComand(IRestCommand<T> restCommand);

    void close();


}
