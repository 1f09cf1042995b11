// Stand-in for the Intercom SDK's Intercom client: keeps the user it is told of and counts the messenger openings; no chat is shown.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static Intercom client;

    private Registration registration;
    private int messengerOpenings;

    private Intercom() {
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
    }

    public static synchronized Intercom client() {
        if (client == null) {
            client = new Intercom();
        }
        return client;
    }

    public void registerUnidentifiedUser() {
        registration = null;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public void displayMessenger() {
        messengerOpenings++;
    }

    /** The identified user registered now, or null for an unidentified one. */
    public Registration getRegistration() {
        return registration;
    }

    /**
     * Intercom's client has no such method; it lets tests see how often the messenger was asked
     * for.
     */
    public int getMessengerOpenings() {
        return messengerOpenings;
    }
}
