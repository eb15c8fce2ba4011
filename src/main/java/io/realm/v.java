/*
 * Declares only getters and no setters: five return long, thirteen boolean, twenty-one String and
 * four int, while four return Contact2, one returns Group and one returns CallRecord. Every member
 * is abstract, so an implementing class must supply all forty-nine of them.
 */
package io.realm;

import app.model.CallRecord;
import app.model.Group;
import app.model.Contact2;

public interface v {

    long aA();

    long aB();


    boolean aC();

    boolean aD();

    boolean aE();

    boolean aF();


    boolean aG();

    boolean aH();

    boolean aI();

    boolean aJ();


    boolean aK();

    boolean aL();

    boolean aM();

    boolean aN();


    boolean aO();

    long aP();


    String aQ();

    String aR();

    String aS();

    String aT();


    String aU();

    String aV();

    String aW();

    String aX();


    String aY();

    String aZ();

    long ay();

    long az();

    String ba();

    String bb();

    String bc();

    String bd();

    String be();

    String bf();

    String bg();

    String bh();

    String bi();

    String bj();

    String bk();

    int bl();

    int bm();

    int bn();

    int bo();


    Contact2 bp();

    Contact2 bq();

    Contact2 br();

    Contact2 bs();


    Group bt();

    CallRecord bu();
}
