/*
 * Supplies a list of Smiley items to a RecyclerView. Each row is inflated from crisp_row_smiley
 * and wrapped in a SmileyViewHolder, which shows the image at that position.
 */
package im.crisp.client.internal.smiley;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.utils.Smiley;

import java.util.List;

public class SmileyAdapter
        extends RecyclerView.Adapter {

    private final List<Smiley> smileys;

    public SmileyAdapter(List<Smiley> smileys) {
        // The list is kept by reference and its size is read on every call.
        this.smileys = smileys;
    }

    @Override
    public int getItemCount() {
        return smileys.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SmileyViewHolder) holder).bind(smileys.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View smileyView = layoutInflater.inflate(R.layout.crisp_row_smiley, parent, false);
        return new SmileyViewHolder(smileyView);
    }
}
