/*
 * Namespace holding two nested interfaces that declare no members.
 */
package com.ixmevo.managecenter.net;

public interface Paths {
    public interface Class{
    }

    public interface Htmlpages {
    }
}
