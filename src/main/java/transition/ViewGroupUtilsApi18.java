package transition;

/**
 * From API 18 on; suppressLayout is the same call on every release this app runs on.
 */
class ViewGroupUtilsApi18 extends ViewGroupUtilsImpl {
}
