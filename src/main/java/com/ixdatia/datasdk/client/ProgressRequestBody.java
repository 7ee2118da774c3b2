/*
 * Streams a file as a request body in 2048-byte chunks and reports upload progress to an
 * UploadCallbacks listener. As OkHttp calls writeTo, each chunk read from the file posts a
 * ProgressUpdater to the main looper before the chunk is written to the sink. The finish and error
 * callbacks instead run on the thread that calls writeTo.
 */
package com.ixdatia.datasdk.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * 描述：自定义进度长度请求体
 */
public class ProgressRequestBody extends RequestBody {
    private static final String TAG = ProgressRequestBody.class.getSimpleName();
    // 缓存大小
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    private UploadCallbacks mListener;
    private File mFile;
    private int mIndex;

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        private int mIndex;

        public ProgressUpdater(long uploaded, long total, int index) {
            mUploaded = uploaded;
            mTotal = total;
            mIndex = index;
        }

        @Override
        public void run() {
            // Integer percentage of the bytes read so far; for a 5000-byte file the posts carry
            // 40, 81 and 100.
            mListener.onProgressUpdate((int) (100 * mUploaded / mTotal), mIndex);
        }
    }

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage, int index);

        void onUploadFinish(int index);

        void onUploadError();
    }

    public ProgressRequestBody(final File file, int index, UploadCallbacks listener) {
        Log.i(TAG, "初始化…" + file.getPath());
        mFile = file;
        mIndex = index;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        // The same media type is reported for every file, whatever its contents.
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    /**
     * 重写调用实现上传进度监听
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();

        long uploaded = 0;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        try {
            int read;
            // Progress callbacks are posted to the main thread's looper rather than run on the
            // thread calling writeTo.
            Handler handler = new Handler(Looper.getMainLooper());
            Log.i(TAG, "开始上传…");
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                // 更新进度
                handler.post(new ProgressUpdater(uploaded, fileLength, mIndex));
                Log.i(TAG, "上传中…" + (uploaded * 100 / fileLength));
                sink.write(buffer, 0, read);
            }
            // The zero check covers an empty file, where the loop never ran and no progress was
            // posted.
            Log.i(TAG, "上传完成…" + (fileLength == 0 ? 100 : uploaded * 100 / fileLength));
            mListener.onUploadFinish(mIndex);
        } catch (Exception e) {
            mListener.onUploadError();
            // The listener is told first, then the exception is rethrown so OkHttp still sees the
            // failure.
            throw e;
        } finally {
            // The stream is closed whether the upload finished or failed.
            in.close();
        }

    }
}
