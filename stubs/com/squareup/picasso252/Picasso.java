// Stand-in for Picasso 2.5.2 (com.squareup.picasso), of which Target names only where an image came from.
package com.squareup.picasso252;

public class Picasso {
    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }
}
