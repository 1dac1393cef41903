// Stand-in for the Facebook SDK (sign-in service, not rebuilt here): the error a Facebook callback is given.
package com.facebook;

public class FacebookException extends RuntimeException {
}
