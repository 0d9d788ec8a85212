/*
 * Stand-in for the Firebase Realtime Database client: why a read was cancelled. The in-process
 * database has no access rules, so it never cancels a read.
 */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
