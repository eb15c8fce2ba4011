/*
 * Read-only accessors that s implements and that s's static copy methods read sources through.
 */
package io.realm;

import app.model.Story2;

public interface t {

    public String getKey();
    public Story2 getLastStory();
}
