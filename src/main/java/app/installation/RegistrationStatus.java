package app.installation;

/** Registration state of an installation. */
public enum RegistrationStatus {
    ATTEMPT_MIGRATION
}
