package encoders;

/** Where encoders are registered. */
public interface EncoderConfig {
}
