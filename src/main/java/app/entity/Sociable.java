package app.entity;

/**
 * Marks a creature whose recent tasks the renderer shows.
 */
public interface Sociable {
}
