/*
 * Holds two custom permission name strings as constants under a nested permission class.
 */
package com.pelmevia.dev.activities;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.pelmevia.shravasti_prod.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.pelmevia.dev.activities.permission.MAPS_RECEIVE";
    }
}
