/*
 * Wraps one FileTransactionModel, created with a fixed UUID, and turns the model's callback into
 * calls on two plain listener lists: channel listeners and file listeners. Progress, arrivals and
 * send results go out to every registered FileListener in the order it was registered. Every
 * incoming send request is confirmed at once. getTransporter keeps a single lazily created
 * instance. The listener lists are iterated directly, so adding or removing a listener from inside
 * a callback would make the for-each loop throw ConcurrentModificationException.
 */
package com.normezo.watch.transport;

import android.content.Context;

import androidx.annotation.NonNull;

import com.normezo.watch.util.Log;
import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.datatransactor.DataTransactor;
import com.ingenic.iwds.datatransactor.FileInfo;
import com.ingenic.iwds.datatransactor.FileTransactionModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The initialization:
 * <p>
 *
 * <pre class="prettyprint">
 * FileTransporter mFileTransporter = FileTransporter.getTransporter(Context);
 * </pre>
 *
 * </p>
 *
 * FileTransporter is a class for transmitting files between two devices
 */
public class FileTransporter {

    private static final String LOG_TAG = "Trans-File";

    /**
     * Passed unchanged to the FileTransactionModel constructor.
     */
    public static final String UUID = "c37721af-c98f-49d9-af33-329bb84e17f2";

    public FileTransactionModel transactionModel;
    public List<Transporter.ChannelListener> channelListeners = new ArrayList<>();
    public List<FileListener> fileListeners = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so this is non-null when the constructor
     * passes it to the model.
     */
    public FileTransactionModel.FileTransactionModelCallback transactionCallback =
            new FileTransactionModel.FileTransactionModelCallback() {

                @Override
                public void onChannelAvailable(boolean available) {
                    for (Transporter.ChannelListener l : channelListeners) {
                        l.onChannelChanged(available);
                    }
                }

                // Both receive-file notifications are left empty, so listeners hear nothing about
                // them.
                @Override
                public void onCancelForReceiveFile() {
                }

                @Override
                public void onConfirmForReceiveFile() {

                }

                @Override
                public void onFileArrived(File file) {
                    Log.d(LOG_TAG, "OnFileArrived : " + file);
                    for (FileListener l : fileListeners) {
                        l.onFileArrived(file);
                    }
                }

                // Link changes are not forwarded; listeners hear only channel availability through
                // onChannelAvailable.
                @Override
                public void onLinkConnected(DeviceDescriptor remote, boolean isConnected) {

                }

                @Override
                public void onRecvFileProgress(int progress) {
                    Log.d(LOG_TAG, "OnReceiveFileProgress : " + progress);
                    for (FileListener l : fileListeners) {
                        l.onReceiveFileProgress(progress);
                    }
                }

                @Override
                public void onRequestSendFile(FileInfo fileInfo) {
                    Log.d(LOG_TAG, "OnRequestSendFile : " + "<Name:" + fileInfo.name + ", Length:"
                            + fileInfo.length + ", ChunkSize:" + fileInfo.chunkSize
                            + ", ChunkIndex:" + fileInfo.chunkIndex + ">");
                    // Accepts every request, whatever its name or length, without asking any
                    // FileListener first.
                    transactionModel.notifyConfirmForReceiveFile();
                }

                @Override
                public void onSendFileProgress(int progress) {
                    Log.d(LOG_TAG, "OnSendFileProgress : " + progress);
                    for (FileListener l : fileListeners) {
                        l.onSendFileProgress(progress);
                    }
                }

                @Override
                public void onSendResult(DataTransactor.DataTransactResult dataTransactResult) {
                    Log.d(LOG_TAG, "OnSendResult : " + dataTransactResult.getResultCode() + ", " +
                            dataTransactResult.getTransferedObject());
                    // Only results whose transferred object is a File reach listeners; anything
                    // else is logged above and then dropped.
                    if (dataTransactResult.getTransferedObject() == null ||
                            !(dataTransactResult.getTransferedObject() instanceof File)) {
                        return;
                    }
                    for (FileListener l : fileListeners) {
                        l.onSendResult(dataTransactResult);
                    }
                }
            };


    public FileTransporter(Context context) {
        Log.d(LOG_TAG, "UUID : " + UUID);
        transactionModel = new FileTransactionModel(context, transactionCallback, UUID);
    }

    public static FileTransporter instance;

    /**
     * Not synchronized, and only the first caller's context is kept; later contexts are ignored
     * once the instance exists.
     */
    public static FileTransporter getTransporter(Context context) {
        if (instance == null) {
            instance = new FileTransporter(context);
        }
        return instance;
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice per event; remove drops
     * only its first occurrence.
     */
    public void addChannelListener(Transporter.ChannelListener channelListener) {
        channelListeners.add(channelListener);
    }

    public void removeChannelListener(Transporter.ChannelListener channelListener) {
        channelListeners.remove(channelListener);
    }

    public void addFileListener(FileTransporter.FileListener fileListener) {
        fileListeners.add(fileListener);
    }

    public void removeFileListener(FileTransporter.FileListener fileListener) {
        fileListeners.remove(fileListener);
    }

    /**
     * To transport file to remote device
     */
    public void send(@NonNull File file) {
        // file.length() reports 0 for a missing file, so the log line shows 0.
        Log.d(LOG_TAG, "Send File : " + file.getAbsolutePath() + ", " + file.length());
        try {
            // A FileNotFoundException is only printed, so the caller gets no signal that the
            // request was not made.
            transactionModel.requestSendFile(file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * To start transportation channel
     */
    public void start() {
        // Calling this again after the model reports it has started does nothing.
        if(!transactionModel.isStarted()) {
            Log.d(LOG_TAG, "Start!!");
            transactionModel.start();
        }
    }

    /**
     * Registered through addFileListener; its four methods are called from transactionCallback for
     * every registered listener.
     */
    public interface FileListener {

        /**
         * To receive file from remote device
         */
        void onFileArrived(File file);

        /**
         * Called on the progress of receiving
         */
        void onReceiveFileProgress(int progress);

        /**
         * Callback of result of sending file
         */
        void onSendResult(DataTransactor.DataTransactResult dataTransactResult);

        /**
         * Called on the progress of sending
         */
        void onSendFileProgress(int progress);
    }
}
