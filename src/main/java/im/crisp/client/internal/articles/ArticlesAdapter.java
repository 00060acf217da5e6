/*
 * Feeds a RecyclerView a list of helpdesk articles, one row each, and gives every row holder the
 * same click listener. The list starts empty, so no rows show until setArticles is called.
 * setArticles swaps in the whole list by reference and redraws every row.
 */
package im.crisp.client.internal.articles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.event.ChannelEvent;

import java.util.ArrayList;
import java.util.List;

public class ArticlesAdapter extends RecyclerView.Adapter {
    private final ArticleViewHolder.ArticleClickListener listener;

    private List<ChannelEvent.HelpdeskArticle> articles = new ArrayList<>();

    public ArticlesAdapter(ArticleViewHolder.ArticleClickListener listener) {
        this.listener = listener;
    }

    public final void setArticles(final List<ChannelEvent.HelpdeskArticle> articles) {
        // Keeps the caller's list itself, not a copy; a null list would make getItemCount throw.
        this.articles = articles;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions run from zero to getItemCount minus one, so get stays in range, and every
        // holder came from onCreateViewHolder, which makes the cast below hold.
        final ChannelEvent.HelpdeskArticle article = articles.get(position);

        ((ArticleViewHolder) holder).bind(article);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        final View view = inflater.inflate(R.layout.crisp_row_helpdesk_article, parent, false);

        return new ArticleViewHolder(view, listener);
    }

}
