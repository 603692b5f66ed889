package io.anyline2;

/** Maps a value of one type to another. */
public interface Mapper<F, T> {
    T map(F from);
}
