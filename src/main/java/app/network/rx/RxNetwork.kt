/*
 * Turns callback-based HTTP calls into RxJava observables. Each method wraps one HttpRequests call
 * in Observable.create and adapts its callback into onNext followed by onCompleted. The work runs
 * on the IO scheduler and results are delivered on the Android main thread. Failures never reach
 * onError through these callbacks: they arrive as a normal DownloadResponse item carrying code and
 * errorMsg, so subscribers have to inspect each item to tell success from failure.
 */
package app.network.rx

import http.request.HttpRequests
import http.response.RawResponse
import app.network.callback.DataCallback
import app.network.callback.ProgressCallback
import app.network.request.FileParams
import app.download.listener.DownloadListener
import app.download.response.DownloadResponse
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 基于 Rx 的网络访问库的封装
 */
object RxNetwork {

    /**
     * Nothing is sent until subscription. Each new subscriber starts its own
     * HttpRequests.getRequest call on an IO thread.
     */
    @JvmStatic
    fun <T> request(reqParams: Any, rspClazz: Class<T?>): Observable<DownloadResponse<T?>> {
        return Observable
                .create<DownloadResponse<T?>> { s ->
                    HttpRequests.getRequest(reqParams, rspClazz, object : DataCallback<T?> {
                        // A success item carries the raw response info and the parsed data, which
                        // may be null. Its code and errorMsg are left as DownloadResponse sets
                        // them.
                        override fun onSuccess(data: T?, meta: RawResponse) {
                            s.onNext(DownloadResponse<T?>().apply {
                                setInfo(meta)
                                this.data = data
                            })
                            s.onCompleted()
                        }

                        // meta may be null when no raw response exists, and setInfo receives it as
                        // is. The failure is emitted as a value, then the stream completes.
                        override fun onFailed(code: Int, msg: String, meta: RawResponse?) {
                            s.onNext(DownloadResponse<T?>().apply {
                                this.code = code
                                errorMsg = msg
                                setInfo(meta)
                            })
                            s.onCompleted()
                        }
                    })
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Behaves like request in every respect but sends the call through HttpRequests.postRequest.
     */
    @JvmStatic
    fun <T> requestSimple(reqParams: Any, rspClazz: Class<T?>): Observable<DownloadResponse<T?>> {
        return Observable
                .create<DownloadResponse<T?>> { s ->
                    HttpRequests.postRequest(reqParams, rspClazz, object : DataCallback<T?> {
                        override fun onSuccess(data: T?, meta: RawResponse) {
                            s.onNext(DownloadResponse<T?>().apply {
                                setInfo(meta)
                                this.data = data
                            })
                            s.onCompleted()
                        }

                        override fun onFailed(code: Int, msg: String, meta: RawResponse?) {
                            s.onNext(DownloadResponse<T?>().apply {
                                this.code = code
                                errorMsg = msg
                                setInfo(meta)
                            })
                            s.onCompleted()
                        }
                    })
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The FileParams bound guarantees the upload path receives a file holder. listener is optional
     * and is skipped when null.
     */
    @JvmStatic
    fun <T, E : FileParams> requestWithProgress(reqParams: E, rspClazz: Class<T?>, listener: DownloadListener?): Observable<DownloadResponse<T?>> {
        return Observable
                .create<DownloadResponse<T?>> { s ->

                    HttpRequests.uploadRequest<T?>(reqParams, rspClazz, object : ProgressCallback<T?> {
                        override fun onSuccess(data: T?, meta: RawResponse) {
                            s.onNext(DownloadResponse<T?>().apply {
                                setInfo(meta)
                                this.data = data
                            })
                            s.onCompleted()
                        }

                        override fun onFailed(code: Int, msg: String, meta: RawResponse?) {
                            s.onNext(DownloadResponse<T?>().apply {
                                this.code = code
                                errorMsg = msg
                                setInfo(meta)
                            })
                            s.onCompleted()
                        }

                        // Progress and start events go straight to the listener, not through the
                        // subscriber. They therefore run on whichever thread HttpRequests calls
                        // them from, not on the main thread set by observeOn.
                        override fun onProgress(bytesRead: Long, totalBytes: Long, isDone: Boolean, progress: Int) {
                            listener?.onProgress(bytesRead, totalBytes, isDone, progress)
                        }

                        override fun onStart() {
                            listener?.onStart()
                        }

                    })
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
