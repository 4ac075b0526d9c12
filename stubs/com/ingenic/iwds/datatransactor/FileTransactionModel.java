/*
 * Stand-in for the Ingenic IWDS SDK's file transfer (see Watch.java). Sending: the watch takes the
 * file (confirm, progress, onSendResult with the link's code). Receiving: Watch.deliverFile offers
 * a file (onRequestSendFile); once the phone confirms, it is copied into the app's files dir and
 * onFileArrived gets the copy.
 */
package com.ingenic.iwds.datatransactor;

import android.content.Context;

import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.Watch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileTransactionModel {
    private static final int CHUNK_SIZE = 64 * 1024;

    public final FileTransactionModelCallback callback;
    public final String uuid;
    private final Context mContext;
    private File mOffered;

    public FileTransactionModel(Context context, FileTransactionModelCallback callback, String uuid) {
        mContext = context;
        this.callback = callback;
        this.uuid = uuid;
    }

    public void start() {
        synchronized (Watch.class) {
            Watch.fileModels.add(this);
            DeviceDescriptor device = Watch.device;
            if (device != null) {
                Watch.post(() -> callback.onLinkConnected(device, true));
            }
            if (Watch.isChannelAvailable()) {
                Watch.post(() -> callback.onChannelAvailable(true));
            }
        }
    }

    public boolean isStarted() {
        synchronized (Watch.class) {
            return Watch.fileModels.contains(this);
        }
    }

    public void requestSendFile(String path) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        int code = isStarted() ? Watch.send(uuid, file) : 1;
        if (code == 0) {
            Watch.post(callback::onConfirmForReceiveFile);
            Watch.post(() -> callback.onSendFileProgress(100));
        }
        DataTransactor.DataTransactResult result = new DataTransactor.DataTransactResult(file, code);
        Watch.post(() -> callback.onSendResult(result));
    }

    /** The watch offers a file to this model (see Watch.deliverFile). */
    public void offer(File file) {
        mOffered = file;
        FileInfo info = new FileInfo(file.getName(), file.length(), CHUNK_SIZE, 0);
        Watch.post(() -> callback.onRequestSendFile(info));
    }

    public void notifyConfirmForReceiveFile() {
        File offered = mOffered;
        mOffered = null;
        if (offered == null) {
            return;
        }
        File dir = new File(mContext.getFilesDir(), "iwds");
        File target = new File(dir, offered.getName());
        try {
            dir.mkdirs();
            Files.copy(offered.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Watch.post(callback::onCancelForReceiveFile);
            return;
        }
        Watch.post(() -> callback.onRecvFileProgress(100));
        Watch.post(() -> callback.onFileArrived(target));
    }

    public interface FileTransactionModelCallback {
        void onChannelAvailable(boolean isAvailable);

        void onCancelForReceiveFile();

        void onConfirmForReceiveFile();

        void onFileArrived(File file);

        void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected);

        void onRecvFileProgress(int progress);

        void onRequestSendFile(FileInfo info);

        void onSendFileProgress(int progress);

        void onSendResult(DataTransactor.DataTransactResult result);
    }
}
