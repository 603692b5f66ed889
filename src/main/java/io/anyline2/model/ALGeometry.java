package io.anyline2.model;

/**
 * A shape that the core reports as visual feedback.
 */
public interface ALGeometry {
}
