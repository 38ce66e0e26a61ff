package components;

public interface ComponentSource {
}
