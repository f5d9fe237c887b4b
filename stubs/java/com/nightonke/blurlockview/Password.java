// Stand-in for the BlurLockView library's Password type (com.nightonke.blurlockview), which no
// registry serves: the kind of keys the pad shows.
package com.nightonke.blurlockview;

public enum Password {
    NUMBER,
    TEXT
}
