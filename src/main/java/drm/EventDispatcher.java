package drm;

public class EventDispatcher {
}
