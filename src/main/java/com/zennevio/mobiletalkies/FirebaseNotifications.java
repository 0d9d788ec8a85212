/*
 * Subclasses FirebaseMessagingService without overriding anything, so the base class handling
 * applies.
 */
package com.zennevio.mobiletalkies;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseNotifications extends FirebaseMessagingService {
}
