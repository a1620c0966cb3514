package com.google.android.libraries.places.api.model;

/**
 * Stand-in for the Places SDK's TypeFilter: the kind of results asked for.
 */
public enum TypeFilter {
    ADDRESS
}
