/*
 * Lists the chat's channels as a row of icon buttons, one per channel item. Each holder is bound
 * with the activity so a tap can open its channel from it. The activity and list are fixed at
 * construction and held by reference, and nothing here notifies the view when the list changes.
 */
package im.crisp.client.internal.avatars;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.model.Channel;

import java.util.ArrayList;

public final class ChannelAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private final ArrayList<Channel.ChannelItem> channels;

    public ChannelAdapter(final @NonNull Activity activity,
                           final @NonNull ArrayList<Channel.ChannelItem> channels) {
        this.activity = activity;
        this.channels = channels;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Channel.ChannelItem channel = channels.get(position);
        ((ChannelViewHolder) holder).bind(activity, channel);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View view = inflater.inflate(R.layout.crisp_row_channel, parent, false);

        // Each holder finds its button in the inflated channel row once, so bind only restyles it.
        return new ChannelViewHolder(view);
    }

}
