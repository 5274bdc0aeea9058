package loader;

/**
 * Handed in by the caller that initializes modules.
 */
public interface Loader {
}
