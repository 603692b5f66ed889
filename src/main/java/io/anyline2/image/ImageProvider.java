/*
 * The one shared ImageProvider is built when Factory loads. Listeners sit in a
 * CopyOnWriteArrayList, so adding or removing them while another thread walks the list is allowed.
 * A listener added twice appears twice, and each remove drops one entry.
 */
package io.anyline2.image;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.anyline2.Event;

/**
 * A source of frames that hands each one to its listeners.
 */
public interface ImageProvider {
    void addImageReceivedEventListener(Event<AnylineImage> listener);

    void removeImageReceivedEventListener(Event<AnylineImage> listener);

    class Factory {
        private static final ImageProvider instance = new ImageProvider() {
            private final List<Event<AnylineImage>> listeners = new CopyOnWriteArrayList<>();

            @Override
            public void addImageReceivedEventListener(Event<AnylineImage> listener) {
                listeners.add(listener);
            }

            @Override
            public void removeImageReceivedEventListener(Event<AnylineImage> listener) {
                listeners.remove(listener);
            }
        };

        public static ImageProvider getInstance() {
            return instance;
        }
    }
}
