package io.anyline2;

/** A listener for one kind of event. */
public interface Event<T> {
    void eventReceived(T data);
}
