package com.pelmevia.dev.models;

/**
 * Element type of the calendar screens' event lists; no member of it is read yet.
 */
public class CalendarEvents {
}
