/*
 * Gson reads the "results" array into AnimationContent items. The list starts empty, so
 * getAnimations returns an empty list when the key is absent.
 */
package im.crisp.client.internal.event;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.protocol.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to an animation list request ("media:animation:listed").
 */
public final class EventItem extends Event {

    @SerializedName("results")
    private List<AnimationContent> animations = new ArrayList<>();

    /**
     * Package-private, and the super call fixes the event name this class stands for.
     */
    EventItem() {
        super("media:animation:listed");
    }

    @NonNull
    public List<AnimationContent> getAnimations() {
        return animations;
    }
}
