// Stand-in for MakeMoji (emoji keyboard SDK, not served here): told the link of a tapped hypermoji.
package com.makemoji.mojilib;

public interface HyperMojiListener {

    void onClick(String url);
}
