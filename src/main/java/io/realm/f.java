/*
 * Getter contract for record fields; the copy code reads unmanaged records through it.
 */
package io.realm;

import java.util.Date;

public interface f {
    boolean l();
    boolean m();
    boolean n();
    boolean o();
    int p();
    app.model.Contact2 q();
    Date r();
    long s();
    String t();
}
