package drm;

public class UnsupportedSchemeException extends Exception {
}
