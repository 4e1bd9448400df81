package app.items;

/**
 * A key or a lock; getKind pairs a key with the lock it opens.
 */
public interface KeyHolder {
    int getKind();
}
