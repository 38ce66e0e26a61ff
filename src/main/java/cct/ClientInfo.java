package cct;

/** A log request type. */
public class ClientInfo {
}
