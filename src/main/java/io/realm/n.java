/*
 * Accessor contract for group fields, implemented by the managed proxy. The copy and insert code
 * casts each app.model.Group to it to read values.
 */
package io.realm;

import app.model.Setting;

import java.util.Date;

public interface n {

    public RealmList<String> A();

    public RealmList<String> B();

    public RealmList<String> C();

    public boolean K_();

    public Date p();

    public String q();

    public String r();

    public String s();

    public String t();

    public String v();

    public String w();

    public boolean x();

    public Setting y();

    public String z();
}
