/*
 * Declares four player mode values, Loop, Sigle, Radom and PAUSE, with no behaviour.
 */
package com.valratro.library.xenum;

public enum EPlayerType {
    Loop,Sigle,Radom,PAUSE
}
