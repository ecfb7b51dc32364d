/*
 * Wraps an OkHttp response body so that every read reports progress to a DownloadListener. Content
 * type and length come from the wrapped body. source() adds a counting ForwardingSource, which
 * adds startsPoint, the bytes saved before a resumed download, to the running total. Only loading
 * is called here; the other listener events are left to the caller.
 */
package com.sp.sdk.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 报告下载进度的 ResponseBody(断点续传: 进度从 startsPoint 算起)
 */
public class DownloadResponseBody extends ResponseBody {
    private final ResponseBody mBody;
    /**
     * Offset in bytes added to every progress value; pass 0 for a fresh download.
     */
    private final long mStartsPoint;
    private final DownloadListener mListener;
    private BufferedSource mSource;

    public DownloadResponseBody(Response originalResponse, long startsPoint, DownloadListener listener) {
        mBody = originalResponse.body();
        mStartsPoint = startsPoint;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        // This is the length of this response only, so for a resumed download it does not include
        // mStartsPoint.
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once, so repeated source() calls share one stream and one byte counter.
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                private long mRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // -1 marks the end of the stream and is not counted. Example: when resuming at
                    // 1000 bytes, reads of 400 and then 300 report 1400 and then 1700.
                    if (n != -1) {
                        mRead += n;
                        if (mListener != null) {
                            mListener.loading((int) (mRead + mStartsPoint));
                        }
                    }
                    return n;
                }
            });
        }
        return mSource;
    }
}
