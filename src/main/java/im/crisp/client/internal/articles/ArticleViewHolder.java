/*
 * Shows one helpdesk article as a single text row and passes taps on that row to the listener
 * given at construction. The adapter builds each holder with that listener and calls bind for each
 * position. The item view itself must be an AppCompatTextView, because the constructor casts it to
 * one.
 */
package im.crisp.client.internal.articles;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.internal.event.ChannelEvent;

public class ArticleViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatTextView textView;
    private final ArticleClickListener listener;

    ArticleViewHolder(final @NonNull View itemView, ArticleClickListener listener) {
        super(itemView);

        textView = (AppCompatTextView) itemView;
        this.listener = listener;
    }

    private void onClick(final @NonNull ChannelEvent.HelpdeskArticle article, final View v) {
        listener.onArticleClick(article);
    }

    final void bind(final @NonNull ChannelEvent.HelpdeskArticle article) {
        textView.setText(article.getTitle());

        // A null listener leaves the row with no click handler, so onClick never runs against a
        // null listener.
        if (listener != null) {
            textView.setOnClickListener(v -> onClick(article, v));
        }
    }

    public interface ArticleClickListener {
        void onArticleClick(ChannelEvent.HelpdeskArticle article);
    }
}
