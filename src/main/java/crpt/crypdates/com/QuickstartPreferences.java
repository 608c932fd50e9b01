package crpt.crypdates.com;

/**
 * Constants for Google Cloud Messaging (GCM) preferences
 */
public class QuickstartPreferences {

    /**
     * Preference keys and broadcast names shared by the GCM registration flow.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
