/*
 * Shows up to three operator avatars in a row, plus one extra slot showing a count when there are
 * more. The list is copied at construction, so later changes to the caller's list do not reach the
 * view.
 */
package im.crisp.client.internal.avatars;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.model.MessageAction;

import java.util.ArrayList;
import java.util.List;

public final class OperatorAvatarAdapter extends RecyclerView.Adapter {
    private static final int MAX_AVATARS = 3;

    private final ArrayList<MessageAction> operators;

    public OperatorAvatarAdapter(@NonNull List<MessageAction> operators) {
        super();

        this.operators = new ArrayList<>(operators);
    }

    @Override
    public int getItemCount() {
        // With MAX_AVATARS of 3, two operators give two rows, and four or more give four rows:
        // three avatars and one count slot. So with exactly four operators, the fourth avatar is
        // replaced by "4+".
        return Math.min(operators.size(), MAX_AVATARS + 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final OperatorViewHolder operatorView = (OperatorViewHolder) holder;
        if (position < MAX_AVATARS)
            operatorView.showOperator(operators.get(position));
        else
            // The last slot shows the total operator count
            operatorView.showMoreCount(operators.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View view = inflater.inflate(R.layout.crisp_row_operator, parent, false);

        return new OperatorViewHolder(view);
    }

}
