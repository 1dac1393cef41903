/*
 * Completion callback for image loads, with a no-op implementation for callers that ignore
 * results.
 */
package com.squareup.picasso;

public interface Callback {

    void onSuccess();

    void onError();

        public class EmptyCallback implements Callback {
          @Override public void onSuccess() {
          }

          @Override public void onError() {
          }
        }
}
