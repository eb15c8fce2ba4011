/*
 * Reports whether a phone number begins with the literal +92 prefix; a number without the plus
 * sign gives false.
 */
package com.soldanix.zapbuddy.Verification;

public class PakistanNumberChecker {

    public static boolean isPakistanNumber(String number){
        boolean pakistanNumber = true;

        if(!number.startsWith("+92")){
            pakistanNumber = false;
        }

        return pakistanNumber;
    }

}
