/*
 * Mirrors transfer progress into views supplied by the caller. The transfer side reports
 * onTotalSize, then onInit for each file, byte increments through onProgress, and onFinish. Each
 * callback that touches the UI posts a runnable to the fragment's activity and drops the update
 * when the fragment has no activity. The byte counters are shared between these callbacks and the
 * runnables, which change them on the UI thread. stop clears the running flag, which onProgress
 * returns from then on, and asks the fragment's SftpManager to cancel.
 */
package com.server.auditor.ssh.client.transfer;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import timber.log.Timber;

class SftpTransferProgressMonitor implements TransferProgressListener {
    /**
     * Returned from every onProgress call; only stop sets it to false.
     */
    private boolean running = true;

    private final SftpTransferController controller;
    private final SftpFileSystemFragment fragment;

    private final TextView hiddenLabel;
    private final ProgressBar fileProgressBar;
    private final TextView sourceView;
    private final TextView destinationView;
    private final TextView sizeView;
    private final TextView totalPercentView;
    private final ProgressBar totalProgressBar;

    // representing files in batch mode
    private final TextView filePercentView;
    private final TextView bytesTotalView;

    /**
     * Reset to 0 at each onInit. Float keeps the percent computation in floating point instead of
     * integer division.
     */
    private float fileBytesDone;
    /**
     * Accumulates across every file of the batch and is never reset by onInit.
     */
    private float totalBytesDone;

    private float fileSize;
    /**
     * 0 means no total has been reported, and the overall percent views are then left untouched.
     */
    private long totalSize = 0;

    SftpTransferProgressMonitor(SftpTransferController controller,
                                SftpFileSystemFragment sftpFragment,
                                TextView hiddenLabel,
                                ProgressBar fileProgressBar,
                                TextView sourceFileView,
                                TextView destinationView,
                                TextView sizeView,
                                TextView percentView,
                                ProgressBar progressBar,
                                TextView filePercentView,
                                TextView bytesTotalView) {

        this.controller = controller;
        fragment = sftpFragment;
        totalBytesDone = 0;

        this.hiddenLabel = hiddenLabel;

        this.fileProgressBar = fileProgressBar;
        this.sourceView = sourceFileView;
        this.destinationView = destinationView;
        this.sizeView = sizeView;
        this.totalPercentView = percentView;
        this.totalProgressBar = progressBar;
        this.filePercentView = filePercentView;
        this.bytesTotalView = bytesTotalView;
    }

    @Override
    public boolean onProgress(long count) {
        // With the fragment detached, getActivity is null and this increment is lost from both
        // counters, yet the running flag is still returned.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new UpdateProgressRunnable(this, count));
        }
        return running;
    }

    @Override
    public void onFinish() {
        Timber.d("--- SftpTransferProgressMonitor: end()");
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new EndProgressRunnable(this));
        }
    }

    @Override
    public void onInit(int totalCount,
                       String sourceFileName, String destinationFileName, long fileSize) {
        Timber.d("--- SftpTransferProgressMonitor: Init from %s to %s, size of data: %s", sourceFileName, destinationFileName, fileSize);
        fileBytesDone = 0;
        // Set to 1 here and replaced by the real size when InitProgressRunnable runs on the UI
        // thread. Keeping it non-zero keeps the percent division finite until then.
        this.fileSize = 1;
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    new InitProgressRunnable(this, sourceFileName, destinationFileName, fileSize));
        }
    }

    @Override
    public void onTotalSize(long size) {
        Timber.d("--- SftpTransferProgressMonitor: Total size = %s", size);
        // Stored directly rather than posted, because the runnables read it later. It must arrive
        // before onInit for the single-file check in InitProgressRunnable to see it.
        totalSize = size;
    }

    @Override
    public void stop() {
        Timber.d("--- SftpTransferProgressMonitor: stop()");
        // Later onProgress calls return false; cancelTransferring asks the manager to abort the
        // current transfer.
        running = false;
        ((SftpManager) fragment.getSftpManager()).cancelTransferring();
    }


    class UpdateProgressRunnable implements Runnable {
        private final long bytes;
        private final SftpTransferProgressMonitor monitor;

        UpdateProgressRunnable(SftpTransferProgressMonitor monitor,
                               long bytes) {
            this.monitor = monitor;
            this.bytes = bytes;
        }

        @Override
        public void run() {
            // Worked example: a 2,000-byte file with 1,500 bytes done receives 500 more, so 2,000
            // / 2,000 * 100 gives 100. Overshooting to 2,100 bytes would give 105, which is
            // clamped to 100. These total-named views show the current file's percent.
            monitor.fileBytesDone += bytes;
            int percent = Math.round(monitor.fileBytesDone / monitor.fileSize * 100.0F);

            if (percent > 100) {
                percent = 100;
            }

            totalPercentView.setText(String.valueOf(percent) + "%");
            if (totalProgressBar.isIndeterminate()) {
                totalProgressBar.setIndeterminate(false);
            }
            totalProgressBar.setProgress(percent);
            totalBytesDone += bytes;

            // Batch percent, for example 2,500 of 10,000 bytes gives 25. The file-named bar and
            // label carry this overall figure.
            if (totalSize != 0) {
                int totalPercent = Math.round(totalBytesDone / totalSize * 100.0F);
                if (totalPercent > 100) {
                    totalPercent = 100;
                }
                filePercentView.setText(String.valueOf(totalPercent) + "%");

                if (fileProgressBar.isIndeterminate()) {
                    fileProgressBar.setIndeterminate(false);
                }
                fileProgressBar.setProgress(totalPercent);
            }
        }
    }

    class EndProgressRunnable implements Runnable {
        private final SftpTransferProgressMonitor monitor;

        EndProgressRunnable(SftpTransferProgressMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public void run() {
            // Only a finished remote-to-local transfer opens a file. The flag is cleared first so
            // that a later finish does not open it again.
            if (monitor.controller.remoteToLocal) {
                monitor.controller.remoteToLocal = false;

                // A pending URI opens the downloaded file at pendingPath; without one the
                // controller opens the file externally with a null argument.
                if (monitor.controller.pendingUri != null) {
                    monitor.controller.openLocalFile(monitor.controller.sftpFragment,
                            monitor.controller.pendingPath, monitor.controller.pendingUri);
                } else {
                    monitor.controller.openFileExternally(monitor.controller.sftpFragment, null);
                }
            }
        }
    }

    class InitProgressRunnable implements Runnable {
        private final String from;
        private final String to;
        private final long size;
        private final SftpTransferProgressMonitor monitor;

        InitProgressRunnable(SftpTransferProgressMonitor monitor,
                             String from, String to, long size) {
            this.monitor = monitor;
            this.from = from;
            this.to = to;
            this.size = size;
        }

        @Override
        public void run() {
            // Swaps the placeholder label for the progress container, the parent view of the file
            // bar.
            hiddenLabel.setVisibility(View.GONE);
            ((View) fileProgressBar.getParent()).setVisibility(View.VISIBLE);

            sourceView.setText(from);
            destinationView.setText(to);

            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(SftpTransferController.formatFileSize(size, true));
            // Replaces the 1 set in onInit. With a size of 0, percent becomes 0 while nothing is
            // done (Math.round of NaN is 0), and any bytes then clamp it to 100.
            monitor.fileSize = size;

            totalPercentView.setVisibility(View.VISIBLE);
            totalPercentView.setText(String.valueOf(0));
            totalProgressBar.setMax(100);

            // fileSize here is the outer field just set to this file's size. A single 4 MB file
            // with a 4 MB total hides the overall bar and label, because they would repeat the
            // file percent.
            if (totalSize == fileSize) {
                fileProgressBar.setVisibility(View.GONE);
                filePercentView.setVisibility(View.GONE);
            } else {
                fileProgressBar.setVisibility(View.VISIBLE);
                fileProgressBar.setMax(100);
                bytesTotalView.setText(SftpTransferController.formatFileSize(totalSize, true));
            }
        }
    }
}
