package io.realm;

import app.model.Contact2;

// Field accessors of "MTSContacts" objects
public interface h {

  // idRef
  public String g();
  // uploaded
  public boolean h();
  // name
  public String i();
  // number
  public String j();
  // user
  public Contact2 k();
}
