/*
 * Shares a text through an ACTION_SEND chooser, attaching a file when one can be found. The
 * Builder sets the text, an optional file, a subject and a type, which defaults to text/plain.
 * share picks a branch from the file: a blank value sends text only, a value that is not an http
 * or https address is used as a local path, and an address is first downloaded on a new thread
 * into the FileHolder's directory. start then runs on the main looper. start attaches the file
 * only if it exists, so a failed download or a missing path still shares the text.
 */
package com.obvomex.ObvoMex.sharing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shares a text (with a subject and a file: a local path or a url, downloaded first) through the apps
 * that take an ACTION_SEND of the given type.
 */
public class ShareIntent {

    private static final String TAG = "ShareIntent: %s";

    /**
     * Where a file to share is downloaded.
     */
    public interface FileHolder {
        /**
         * May return null; download then returns null and only the text is shared.
         */
        File directory();
    }

    public static class Builder {
        private final String text;
        private String file;
        private String subject;
        private String type = "text/plain";

        public Builder(String text) {
            this.text = text;
        }

        public Builder setFile(String file) {
            this.file = file;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public ShareIntent build() {
            return new ShareIntent(text, file, subject, type);
        }
    }

    private final String text;
    private final String file;
    private final String subject;
    private final String type;

    private ShareIntent(String text, String file, String subject, String type) {
        this.text = text;
        this.file = file;
        this.subject = subject;
        this.type = type;
    }

    public void share(final Context context, final FileHolder fileHolder) {
        if (StringUtils.isBlank(file)) {
            start(context, null);
        } else if (!file.startsWith("http://") && !file.startsWith("https://")) {
            start(context, new File(file));
        } else {
            // Bound to the main looper so start and startActivity run on the UI thread even though
            // the download runs elsewhere.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null result, whether from no directory or a failed download, reaches start
                    // and leads to a text-only share.
                    final File downloaded = download(file, fileHolder.directory());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            start(context, downloaded);
                        }
                    });
                }
            }).start();
        }
    }

    private void start(Context context, File attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // A local path that does not exist is dropped without an error, and the text is sent
        // alone.
        if (attachment != null && attachment.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        }
        try {
            context.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException is a RuntimeException, so it has to be caught first; if it
            // were not, it would go to the retry branch below.
            L.w(TAG, e);
        } catch (RuntimeException e) {
            // the file's uri may be refused: share the text only
            L.w(TAG, e);
            // The retry sends the same intent with only the stream removed, keeping the text,
            // subject and type.
            intent.removeExtra(Intent.EXTRA_STREAM);
            context.startActivity(Intent.createChooser(intent, subject));
        }
    }

    private static File download(String url, File directory) {
        if (directory == null) {
            return null;
        }
        if (!directory.exists()) {
            // The result of mkdirs is not checked; if the directory still does not exist,
            // FileOutputStream below throws and the method returns null.
            directory.mkdirs();
        }
        // Example: an address whose path ends in /media/photo.jpg?size=2 gives the segment
        // photo.jpg; getName then drops any directory part left in a segment.
        String name = Uri.parse(url).getLastPathSegment();
        name = name == null ? null : new File(name).getName();
        // A blank, "." or ".." name falls back to shared_file, so the target always lies directly
        // in the directory; a second file with the same name overwrites the first.
        File target = new File(directory, StringUtils.isBlank(name) || name.equals(".") || name.equals("..") ? "shared_file" : name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(url).openStream();
            out = new FileOutputStream(target);
            IoUtils.copyStream(in, out, null);
            // The target is returned only after the finally block has closed both streams.
            return target;
        } catch (IOException e) {
            L.w(TAG, e);
            return null;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
    }
}
