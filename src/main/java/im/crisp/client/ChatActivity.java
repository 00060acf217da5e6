package im.crisp.client;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import im.crisp.client.internal.network.NetworkUtils;
import im.crisp.client.internal.ui.ChatFragment;

/**
 * The chat screen: {@link ChatFragment}, with room above it for the image gallery. Configure the
 * library with {@link Crisp#configure} before starting it.
 */
public final class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crisp_activity_chat);

        // Connectivity changes reach the chat (offline banner, reconnection) while it lives
        NetworkUtils.registerConnectivityCallback(this);

        // On recreation the fragment manager restores ChatFragment itself; adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.crisp_fragment_chat_placeholder, new ChatFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no connectivity change reaches a destroyed
        // screen.
        NetworkUtils.unregisterConnectivityCallback(this);
        super.onDestroy();
    }
}
