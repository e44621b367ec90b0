/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelmevia.dev.managerclasses;

public class KaHObRosterDuty {
}
