package cct;

/** A log request type. */
public class AutoValue_BatchedLogRequest {
}
