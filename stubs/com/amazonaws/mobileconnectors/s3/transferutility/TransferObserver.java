// Stand-in for the S3 transfer observer: passes one local transfer's outcome to its listener.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {
    private final int id;
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    /**
     * Reports one full progress step and COMPLETED, with no IN_PROGRESS state first, unlike real
     * transfers.
     */
    void completed(long bytes) {
        if (listener != null) {
            listener.onProgressChanged(id, bytes, bytes);
            listener.onStateChanged(id, TransferState.COMPLETED);
        }
    }

    void failed(Exception e) {
        if (listener != null) {
            listener.onError(id, e);
        }
    }
}
