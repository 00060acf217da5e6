/*
 * Drives the compose bar from its views and from bus events. Each edit goes to the bus as typing
 * and, when the helpdesk is on, as an article search; the answers come back through the listener
 * and fill the articles list. A picked file is measured, announced with an upload URL request
 * keyed by that request's ID in uploads, uploaded when the matching URL event arrives, and posted
 * as a message on success. The listener is registered only between onStart and onStop, and each
 * callback that acts moves its work to the UI thread.
 */
package im.crisp.client.internal.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.articles.ArticlesAdapter;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.event.ActionEvent;
import im.crisp.client.internal.event.ChannelEvent;
import im.crisp.client.internal.event.DataEvent;
import im.crisp.client.internal.event.EventItem;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.model.MessageActions;
import im.crisp.client.internal.network.FileUploadTask;
import im.crisp.client.internal.request.ChatRequest;
import im.crisp.client.internal.utils.Smiley;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * The compose bar: sends text and files, reports typing, opens media selection, inserts picked
 * smileys and shows helpdesk article suggestions.
 */
public final class ComposeFragment extends Fragment {

    /**
     * Used when the resolver reports no MIME type, so the upload request always has one.
     */
    private static final String DEFAULT_TYPE = "application/octet-stream";

    private AppCompatEditText field;
    private RecyclerView articlesView;
    private ArticlesAdapter articlesAdapter;

    /**
     * Uploads waiting for their URL or still running, by the ID of their upload URL request. The
     * map also keeps each upload alive, since FileUploadTask holds its listener weakly.
     */
    private final HashMap<String, Upload> uploads = new HashMap<>();

    /**
     * Registered at construction, as the Activity Result API requires before the fragment is
     * created. The result is a content URI, or null on cancel.
     */
    private final ActivityResultLauncher<String> filePicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onFilePicked);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.crisp_fragment_compose, container, false);

        field = rootView.findViewById(R.id.crisp_field_compose);
        // Every change passes through afterTextChanged, including the clear after sending and each
        // smiley insertion.
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the text after the change is sent
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the text after the change is sent
            }

            @Override
            public void afterTextChanged(Editable s) {
                onDraftChanged(s.toString());
            }
        });

        // requireContext throws if the fragment is detached when an article is tapped.
        articlesAdapter = new ArticlesAdapter(article -> article.open(requireContext()));
        articlesView = rootView.findViewById(R.id.crisp_recycler_articles);
        articlesView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        articlesView.setAdapter(articlesAdapter);

        rootView.findViewById(R.id.crisp_button_send).setOnClickListener(v -> send());
        // The button only asks the bus to show media selection. A chosen smiley comes back through
        // onSmiley.
        rootView.findViewById(R.id.crisp_button_smileys).setOnClickListener(v -> CrispBus.getInstance().toggleMediaSelection(true));
        rootView.findViewById(R.id.crisp_button_attach).setOnClickListener(v -> filePicker.launch("*/*"));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the removal in onStop, so bus callbacks reach this fragment only while it is
        // started.
        CrispBus.getInstance().addListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        CrispBus.getInstance().removeListener(listener);
    }

    /**
     * Every draft goes out as typing; a non-blank one also searches the helpdesk when the settings
     * enable it.
     */
    private void onDraftChanged(@NonNull String text) {
        // Goes out for every edit, an empty draft included. The search below also needs settings
        // and non-blank text.
        CrispBus.getInstance().sendCompose(text);

        // The settings may not have arrived yet, and a null ready event skips the search.
        ReadyEvent readyEvent = ChatSession.getInstance().getReadyEvent();
        // Trimmed so that a draft of only spaces does not search. For example, "  help " searches
        // "help".
        String query = text.trim();
        if (readyEvent != null && readyEvent.settings.isHelpdeskEnabled() && !query.isEmpty()) {
            CrispBus.getInstance().sendRequest(ChatRequest.articles(query));
        }
    }

    private void send() {
        Editable draft = field.getText();
        // A null Editable counts as empty, and surrounding white space is dropped. For example, "
        // hi  " posts "hi", while "   " posts nothing.
        String text = draft == null ? "" : draft.toString().trim();
        if (text.isEmpty()) {
            return;
        }

        CrispBus.getInstance().postMessage(Message.fromContent(new TextContent(text)));
        // Cleared only after posting. The watcher then reports the now empty draft as typing.
        field.setText("");
    }

    /**
     * Replaces the selection, or inserts at the cursor when nothing is selected.
     */
    private void insertSmiley(@NonNull Smiley smiley) {
        Editable draft = field.getText();
        if (draft == null) {
            return;
        }
        // With no cursor the selection ends are -1. Clamping them to 0 puts the smiley at the
        // start of the text.
        int start = Math.max(field.getSelectionStart(), 0);
        int end = Math.max(field.getSelectionEnd(), 0);
        // A selection made backwards has start after end, so the two are ordered first. For
        // example, start 7 and end 3 replace characters 3 to 7.
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        // A code renders only where white space or the text's ends set it apart
        String code = smiley.getCode();
        // Example: in "hi there" with the cursor at 2, 'i' comes before, so a space is prepended.
        // The character after is a space, so nothing is appended, giving "hi CODE there".
        if (from > 0 && !Character.isWhitespace(draft.charAt(from - 1))) {
            code = " " + code;
        }
        if (to < draft.length() && !Character.isWhitespace(draft.charAt(to))) {
            code += " ";
        }
        draft.replace(from, to, code);
    }

    private void showArticles(@NonNull List<ChannelEvent.HelpdeskArticle> articles) {
        // Search results and suggestions share this one list, so each call replaces what was shown
        // before. An empty list hides the view.
        articlesAdapter.setArticles(articles);
        articlesView.setVisibility(articles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the picked file's name, size and type, then asks the relay where to upload it. A
     * provider that gives no name or size falls back to the URI's last segment and the bytes it
     * serves.
     */
    private void onFilePicked(Uri uri) {
        // Null when the user leaves the picker without choosing.
        if (uri == null) {
            return;
        }
        // The application context outlives this fragment, and the upload and its toasts may finish
        // after the fragment is gone.
        Context context = requireContext().getApplicationContext();
        ContentResolver resolver = context.getContentResolver();

        // Fallback name, replaced below by the provider's display name when it gives one.
        String name = uri.getLastPathSegment();
        // -1 marks an unknown size, so a provider's 0 is kept as a real, empty file.
        long size = -1;
        // try-with-resources closes the cursor and skips a null one. A null cursor or an empty
        // result leaves both fallbacks in place.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // getColumnIndex gives -1 for a column the provider lacks, and null cells are
                // skipped too, so neither one overrides a fallback.
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) name = cursor.getString(nameIndex);
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex);
            }
        }
        if (size < 0) {
            // Counts by reading the whole stream, and gives -1 if the stream cannot be opened or
            // read.
            size = countBytes(resolver, uri);
        }
        // The name is still null when the URI has no path segment. Either gap stops here with a
        // toast, before any request is made.
        if (name == null || size < 0) {
            Toast.makeText(context, R.string.crisp_compose_upload_failed, Toast.LENGTH_LONG).show();
            return;
        }

        String type = resolver.getType(uri);
        if (type == null) {
            type = DEFAULT_TYPE;
        }

        // Keyed by the request's ID, which the URL event carries back to startUpload.
        ChatRequest request = ChatRequest.uploadUrl(name, type, size);
        uploads.put(request.getId(), new Upload(context, request.getId(), uri, name, type, size));
        CrispBus.getInstance().sendRequest(request);
    }

    private static long countBytes(@NonNull ContentResolver resolver, @NonNull Uri uri) {
        // A null stream, an I/O failure or a permission failure all give -1, the marker
        // onFilePicked treats as unknown.
        try (InputStream input = resolver.openInputStream(uri)) {
            if (input == null) {
                return -1;
            }
            long size = 0;
            // Bytes are counted, not kept. For example, a 20000-byte file may take reads of 8192,
            // 8192 and 3616.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                size += read;
            }
            return size;
        } catch (IOException | SecurityException e) {
            return -1;
        }
    }

    /**
     * Runs on the UI thread. Answers to other requests are ignored.
     */
    private void startUpload(@NonNull ActionEvent event) {
        // Both URLs are needed: the file goes to one, and the posted message links to the other.
        // An event without either leaves the entry in the map untouched.
        Upload upload = uploads.get(event.getId());
        if (upload != null && event.getUploadUrl() != null && event.getResourceUrl() != null) {
            upload.start(event.getUploadUrl(), event.getResourceUrl());
        }
    }

    /**
     * One picked file: uploaded once its URL arrives, then sent as a file message.
     */
    private final class Upload implements FileUploadTask.UploadListener {
        private final Context context;
        private final String id;
        private final Uri uri;
        private final String name;
        private final String type;
        private final long size;
        private URL resourceUrl;

        Upload(Context context, String id, Uri uri, String name, String type, long size) {
            this.context = context;
            this.id = id;
            this.uri = uri;
            this.name = name;
            this.type = type;
            this.size = size;
        }

        void start(@NonNull URL uploadUrl, @NonNull URL resourceUrl) {
            this.resourceUrl = resourceUrl;
            new FileUploadTask(context, uri, uploadUrl, type, (int) size, this).execute();
        }

        @Override
        public void onSuccess() {
            // Removing the entry ends the map's hold on this Upload. The message uses the name,
            // resource URL and type kept since the pick.
            uploads.remove(id);
            CrispBus.getInstance().postMessage(Message.fromContent(new ErrorEvent(name, resourceUrl, type)));
        }

        @Override
        public void onError(int errorStatus) {
            // The entry is dropped on failure as well, so the file must be picked again. The
            // status code is not shown to the user.
            uploads.remove(id);
            Toast.makeText(context, R.string.crisp_compose_upload_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the upload URL, article and smiley callbacks act, and the others do nothing here. Each
     * acting callback drops its event when getActivity is null, which happens once the fragment is
     * detached.
     */
    private final CrispBus.Listener listener = new CrispBus.Listener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onGalleryClosed() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onMessageAdded(@NonNull Message message) {

        }

        @Override
        public void onMessageRemoved(@NonNull Message message) {

        }

        @Override
        public void onIdentityField(MessageActions.IdentityFieldType type) {

        }

        @Override
        public void onAnimation(AnimationContent animation) {

        }

        @Override
        public void onMessageConfirmed(@NonNull Message message) {

        }

        @Override
        public void onMessageSent(@NonNull Message message) {

        }

        @Override
        public void onMessageUpdated(@NonNull Message message) {

        }

        @Override
        public void onMessageFailed(@NonNull Message message) {

        }

        @Override
        public void onGalleryOpened(@NonNull ErrorEvent file) {

        }

        @Override
        public void onUploadUrlGenerated(@NonNull ActionEvent actionEvent) {
            // Moved to the UI thread, where the uploads map is read and the upload started.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> startUpload(actionEvent));
        }

        @Override
        public void onArticlesSearched(@NonNull ChannelEvent channelEvent) {
            Activity activity = getActivity();
            // With several searches in flight, the list shows whichever answer was posted last.
            if (activity != null) activity.runOnUiThread(() -> showArticles(channelEvent.getArticles()));
        }

        @Override
        public void onArticlesSuggested(@NonNull DataEvent dataEvent) {
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> showArticles(dataEvent.getArticles()));
        }

        @Override
        public void onAnimationsListed(@NonNull EventItem eventItem) {

        }

        @Override
        public void onSessionState(@NonNull LoadEvent loadEvent) {

        }

        @Override
        public void onSettings(@NonNull ReadyEvent readyEvent) {

        }

        @Override
        public void onSmiley(Smiley smiley) {
            Activity activity = getActivity();
            // insertSmiley edits the field's text, so it runs on the UI thread like the other
            // callbacks.
            if (activity != null) activity.runOnUiThread(() -> insertSmiley(smiley));
        }

        @Override
        public void onFailure(@NonNull Throwable throwable) {

        }

        @Override
        public void onMessagesRead(@NonNull List<Long> ids) {

        }

        @Override
        public void onMediaSelectionToggled(boolean isVisible) {

        }
    };
}
