/*
 * Wraps a list of squares, stored as passed, as one geometry.
 */
package io.anyline2.model;

import java.util.List;

public class ALSquareVector implements ALGeometry {
    public List<ALSquare> squares;

    public ALSquareVector(List<ALSquare> squares) {
        this.squares = squares;
    }
}
